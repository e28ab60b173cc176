/*
 * Base type for verification plugins created from configuration entries. Subclasses supply
 * getPlatform and may override init, login and the two check hooks, whose defaults log, report the
 * platform to the login callback, or return false.
 */
package com.mk.game.lib.core.plugin.verification.base;

import android.content.Context;

import com.mk.game.callback.VerificationListener;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.Serializable;

/**
 * 认证插件
 */
public abstract class VerificationPlugin implements Serializable
{
    public PluginBeanList.PluginBean mPluginBean;
    
    public void init(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin init");
    }
    
    public void login(Context context, VerificationListener loginCallback)
    {
        if (null != loginCallback)
        {
            // A null callback is allowed; when present, it receives the platform id from
            // getPlatform before the log line.
            loginCallback.onPlatform(getPlatform());
        }
        LogUtil.debug(getClass().getSimpleName() + " plugin login");
    }
    
    public abstract int getPlatform();
    
    /**
     * 检查是否支持认证验证 true:支持，false:不支持
     * 
     * @param context context
     * @return boolean
     */
    public boolean checkVerifyEnable(Context context)
    {
        // Defaults to unsupported, so verification stays off unless a subclass overrides this.
        return false;
    }
    
    /**
     * 检查SDK是否初始化成功 true:成功，false:失败
     * 
     * @param context context
     * @return boolean
     */
    public boolean checkInitSuccess(Context context)
    {
        return false;
    }
    
    @Override
    public String toString()
    {
        return "VerificationPlugin{" + "mPluginBean=" + mPluginBean + '}';
    }
}
