/*
 * Holds statistics plugin configuration that Gson parses from JSON: a list under the key "plugin"
 * whose entries name a plugin, its class, a description and a version. invokeGetInstance turns one
 * entry into a live StatisticsPlugin by reflection. It loads the named class, calls a static
 * getInstance declared on it or else its no-argument constructor, and links the result back to the
 * entry. Missing classes, methods or constructors are logged as warnings and give null instead of
 * an exception.
 */
package com.mk.game.lib.core.plugin.statistics;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 统计插件列表
 */
public class PluginBeanList implements Serializable
{
    /**
     * Gson fills this from the JSON key "plugin" and leaves it null when that key is absent, so
     * callers of getPluginBeans must handle null as well as an empty list.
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
        
        // 描述
        @SerializedName("description")
        private String description;
        
        // 版本号
        @SerializedName("version")
        private String version;
        
        public String getClassName()
        {
            return className;
        }
        
        public String getDescription()
        {
            return description;
        }
        
        public String getPluginName()
        {
            return pluginName;
        }
        
        public String getVersion()
        {
            return version;
        }
        
        /**
         * 通过反射获取pluginBean所对应的类
         * 
         * @return StatisticsPlugin
         */
        public StatisticsPlugin invokeGetInstance()
        {
            // TextUtils.isEmpty covers both null and "", so either returns null here before any
            // reflection.
            if (TextUtils.isEmpty(getClassName()))
            {
                LogUtil.warn("statisticsPlugin invokeGetInstance: the className is blank");
                return null;
            }
            
            StatisticsPlugin pluginInstance = null;
            
            // If the lookup fails, clazz stays null and the getDeclaredMethod call below throws.
            // The general catch then ends the method with a null result.
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(getClassName());
            }
            catch (ClassNotFoundException e)
            {
                LogUtil.warn("statisticsPlugin invokeGetInstance: do not find " + getClassName());
            }
            try
            {
                // getDeclaredMethod sees only methods declared on this class itself, not inherited
                // ones. invoke(null) needs getInstance to be static; otherwise it throws and the
                // general catch logs and returns null.
                Method method = clazz.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                pluginInstance = (StatisticsPlugin) method.invoke(null);
            }
            catch (NoSuchMethodException e)
            {
                // 有些插件未提供getInstance()
                try
                {
                    // This needs an accessible no-argument constructor. Any exception here,
                    // including the object not being a StatisticsPlugin, is logged and leaves the
                    // result null.
                    pluginInstance = (StatisticsPlugin) clazz.newInstance();
                }
                catch (Exception e2)
                {
                    LogUtil.warn("statisticsPlugin glass.newInstance(): do not find " + getClassName());
                }
            }
            catch (Exception e)
            {
                LogUtil.warn("statisticsPlugin glass.getInstance(): do not find " + getClassName());
            }
            
            if (null == pluginInstance)
            {
                LogUtil.warn("statisticsPlugin: " + getClassName() + " is empty.");
            }
            else
            {
                // Links the plugin back to its configuration entry. If getInstance returns a
                // shared instance, each call overwrites this link, so the entry resolved last
                // wins.
                pluginInstance.mPluginBean = this;
            }
            return pluginInstance;
        }
        
        @Override
        public String toString()
        {
            return "PluginBean{"
                + "pluginName='"
                + pluginName
                + '\''
                + ", className='"
                + className
                + '\''
                + ", description='"
                + description
                + '\''
                + ", version='"
                + version
                + '\''
                + '}';
        }
    }
}
