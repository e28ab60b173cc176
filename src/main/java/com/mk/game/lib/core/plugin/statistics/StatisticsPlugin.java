package com.mk.game.lib.core.plugin.statistics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mk.game.lib.core.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 统计插件
 */
public abstract class StatisticsPlugin implements Serializable
{
    /**
     * Set by PluginBean.invokeGetInstance; null for instances created any other way.
     */
    public PluginBeanList.PluginBean mPluginBean;
    
    /**
     * Changed only through initPluginSuccess; false until that is called.
     */
    private boolean isInitPlugin;
    
    /**
     * 激活上报
     * 
     * @param context Context
     * @param params 激活上报的业务层上需要传入的自定义字段
     */
    public void active(Context context, HashMap<String, String> params)
    {
        // Every reporting hook here only logs. A subclass overrides just the events its SDK
        // reports, and the rest do nothing else.
        LogUtil.debug(getClass().getSimpleName() + " plugin active");
    }
    
    /**
     * 角色、玩家信息上报
     * 
     * @param context Context
     * @param params 角色、玩家信息上报的业务层上需要传入的自定义字段
     */
    public void uploadRoleInfo(Context context, HashMap<String, String> params)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin uploadRoleInfo");
    }
    
    /**
     * 注册信息上报
     * 
     * @param context Context
     * @param params 注册信息上报的业务层上需要传入的自定义字段
     */
    public void register(Context context, HashMap<String, String> params)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin register");
    }
    
    /**
     * 登录信息上报
     * 
     * @param context Context
     * @param params 登录信息上报的业务层上需要传入的自定义字段
     */
    public void login(Context context, HashMap<String, String> params)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin login");
    }
    
    /**
     * 登出信息上报
     * 
     * @param context Context
     */
    public void logout(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin logout");
    }
    
    /**
     * 充值信息上报
     * 
     * @param context Context
     * @param payType 支付渠道
     * @param params 充值信息上报的业务层上需要传入的自定义字段
     */
    public void purchase(Context context, int payType, HashMap<String, String> params)
    {
        // payType is the internal code; getPurchaseChannel turns it into the name a statistics SDK
        // expects.
        LogUtil.debug(getClass().getSimpleName() + " plugin purchase");
    }
    
    /**
     * 是否完成实名认证
     * 
     * @param context Context
     * @param status true:完成实名认证，false:没有完成实名认证
     */
    public void realName(Context context, boolean status)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin realName:" + status);
    }

    /**
     * 获取支付渠道，将sdk内部支付渠道转换为统计sdk需要的渠道。2:阿里支付，1:微信支付
     * 
     * @param payType payType
     * @return String
     */
    public String getPurchaseChannel(int payType)
    {
        // 2 gives "ali" and 1 gives "wechat". Any other value, including 0 or a negative, gives
        // "unknow", so the result is never null.
        if (2 == payType)
        {
            return "ali";
        }
        else if (1 == payType)
        {
            return "wechat";
        }
        else
        {
            return "unknow";
        }
    }

    /**
     * 获得渠道Id
     *
     * @param context Context
     * @return String
     */
    public abstract String getChannelId(Context context);

    /**
     * 生命周期,onDestroy
     * @param context
     */
    public void onDestroy(Context context)
    {
        // Like the reporting hooks, each lifecycle default only logs, so a plugin overrides only
        // the callbacks it needs.
        LogUtil.debug(getClass().getSimpleName() + " plugin onDestroy");
    }
    
    /**
     * 生命周期,onPause
     * @param context
     */
    public void onPause(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onPause");
    }
    
    /**
     * 生命周期,onRestart
     * @param context
     */
    public void onRestart(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onRestart");
    }
    
    /**
     * 生命周期,onResume
     * @param context
     */
    public void onResume(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onResume");
    }
    
    /**
     * 生命周期,onStop
     * @param context
     */
    public void onStop(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onStop");
    }
    
    /**
     * 生命周期,onActivityResult
     * @param context
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onActivityResult");
    }
    
    /**
     * 生命周期,onRequestPermissionsResult
     * @param context
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onRequestPermissionsResult");
    }
    
    /**
     * 生命周期,onApplicationAttachBaseContext
     * @param context
     */
    public void onApplicationAttachBaseContext(Context context)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onApplicationAttachBaseContext");
    }
    
    /**
     * 生命周期,onCreate
     * @param application Application
     */
    public void onApplicationCreate(Application application)
    {
        LogUtil.debug(getClass().getSimpleName() + " plugin onApplicationCreate");
    }
    
    /**
     * 该插件是否支持通过服务对其直接控制，默认true
     * @return true if support control by service
     */
    public boolean isSupportControlByService()
    {
        // By default every plugin opts in; a subclass returns false to keep itself out of service
        // control.
        return true;
    }
    
    @Override
    public String toString()
    {
        // This nests mPluginBean's own toString, so the bean's fields appear in the output, or
        // "null" if it was never set.
        return "StatisticsPlugin{" + "mPluginBean=" + mPluginBean + ", isInitPlugin=" + isInitPlugin + '}';
    }
    
    public synchronized void initPluginSuccess(boolean isInitSuccess)
    {
        // Each call overwrites the flag, so a later false clears an earlier success.
        isInitPlugin = isInitSuccess;
    }
    
    public boolean isInitPlugin()
    {
        // Stays false until initPluginSuccess(true) has run.
        return isInitPlugin;
    }
}
