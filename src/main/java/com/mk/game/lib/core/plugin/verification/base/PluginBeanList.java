/*
 * Holds verification plugin configuration parsed by Gson: a list under the JSON key "plugin" whose
 * entries name a plugin and its class. invokeGetInstance loads each entry's class by reflection.
 * It calls a static getInstance when the class declares one and otherwise its no-argument
 * constructor, then records the entry on the resulting VerificationPlugin. Missing classes or
 * methods are logged and give null.
 */
package com.mk.game.lib.core.plugin.verification.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

public class PluginBeanList implements Serializable
{
    /**
     * This is null when the JSON has no "plugin" key, so callers of getPluginBeans must check for
     * null.
     */
    @SerializedName("plugin")
    private List<PluginBean> mPluginBeans;
    
    public List<PluginBean> getPluginBeans()
    {
        return mPluginBeans;
    }
    
    public static class PluginBean implements Serializable
    {
        // 插件名称
        @SerializedName("pluginName")
        private String pluginName;
        
        // 插件对应的类
        @SerializedName("className")
        private String className;
        
        public String getClassName()
        {
            return className;
        }
        
        public String getPluginName()
        {
            return pluginName;
        }
        
        /**
         * 通过反射获取pluginBean所对应的类
         * 
         * @return VerificationPlugin
         */
        public VerificationPlugin invokeGetInstance()
        {
            // A null or empty className stops here with null and skips reflection.
            if (TextUtils.isEmpty(getClassName()))
            {
                LogUtil.warn("verificationPlugin invokeGetInstance: the className is blank");
                return null;
            }
            
            VerificationPlugin pluginInstance = null;
            
            // A failed lookup leaves clazz null. That, a non-static getInstance, or a result that
            // is not a VerificationPlugin all end in the general catch with a null result.
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(getClassName());
            }
            catch (ClassNotFoundException e)
            {
                LogUtil.warn("verificationPlugin invokeGetInstance: do not find " + getClassName());
            }
            try
            {
                // Only a getInstance declared directly on the loaded class is found. A class that
                // only inherits one goes to the constructor fallback below.
                Method method = clazz.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                pluginInstance = (VerificationPlugin) method.invoke(null);
            }
            catch (NoSuchMethodException e)
            {
                // 有些插件未提供getInstance()
                try
                {
                    // Reached only when the class declares no getInstance. The class needs an
                    // accessible no-argument constructor, and any exception leaves the result
                    // null.
                    pluginInstance = (VerificationPlugin) clazz.newInstance();
                }
                catch (Exception e2)
                {
                    LogUtil.warn("verificationPlugin glass.newInstance(): do not find " + getClassName());
                }
            }
            catch (Exception e)
            {
                LogUtil.warn("verificationPlugin glass.getInstance(): do not find " + getClassName());
            }
            
            if (null == pluginInstance)
            {
                LogUtil.warn("verificationPlugin: " + getClassName() + " is empty.");
            }
            else
            {
                // Stores the entry on the plugin, where VerificationPlugin.toString prints it. A
                // shared instance from getInstance keeps only the most recently resolved entry.
                pluginInstance.mPluginBean = this;
            }
            return pluginInstance;
        }
        
        @Override
        public String toString()
        {
            return "PluginBean{pluginName='" + pluginName + '\'' + ", className='" + className + '\'' + '}';
        }
    }
}
