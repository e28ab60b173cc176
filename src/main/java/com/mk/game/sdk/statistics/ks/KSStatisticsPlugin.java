/*
 * Forwards the host game's statistics callbacks to the TurboAgent SDK. active initializes
 * TurboAgent only in the main process, which it finds by comparing the current process name with
 * the package name, and then reports app activation. Login reports a retention milestone chosen
 * from loginDay, and purchase converts reportMoney to yuan. Role callbacks report creation or
 * level-up, and pause and resume are forwarded as page events.
 */
package com.mk.game.sdk.statistics.ks;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.plugin.statistics.StatisticsPlugin;
import com.mk.game.lib.core.proguard.ProguardInterface;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

public class KSStatisticsPlugin extends StatisticsPlugin implements ProguardInterface {

    public static final String KEY_KS_APP_ID = "KS_APP_ID";
    public static final String KEY_KS_APP_NAME = "KS_APP_NAME";

    /**
     * Finds the current process name by matching its pid against the running app processes. It
     * returns null when no entry matches or when any exception occurs; the exception is printed
     * and swallowed.
     */
    public static String getProcessName(Context context) {
        String processName = null;
        try{
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == pid) {
                    processName = info.processName;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return processName ;
    }
    /**
     * 初始化快手SDK，只在主进程中执行
     *
     * @param activity 当前 Activity
     */
    private void ksInit(Context activity) {
        String processName = getProcessName(activity);
        // equals is false for a null name, so a failed lookup, like any secondary process, skips
        // initialization entirely.
        if (activity.getPackageName().equals(processName)) {
            String appId = Hardware.getMetaData(activity, KEY_KS_APP_ID);
            String appName = Hardware.getMetaData(activity, KEY_KS_APP_NAME);
            // The channel comes from getChannelId, which falls back to the HardwareWrapper id; it
            // is read again for the log line below.
            TurboConfig.TurboConfigBuilder configBuilder = TurboConfig.TurboConfigBuilder.create(activity)
                    // 设置主app的appId
                    .setAppId(appId)
                    // 设置主app的应用名称
                    .setAppName(appName)
                    // 设置主app的渠道
                    .setAppChannel(getChannelId(activity));


                 /*开启debug日志*/
                 configBuilder.setEnableDebug(true);
            TurboAgent.init(configBuilder.build());
                LogUtil.warn("ks appId = " + appId);
                LogUtil.warn("ks appName = " + appName);
                LogUtil.warn("ks appChannel = " + getChannelId(activity));
                LogUtil.warn("ks init");
        }
    }


    /**
     * The milestone is one day past loginDay: 0 reports 24-hour retention, 1 the 2nd day, 6 the
     * week, 13 the 14th day and 29 the 30th day. Any value other than 0–6, 13 and 29 reports
     * nothing, and activity is unused.
     */
    private void stay(Context activity, int loginDay) {
        LogUtil.warn("ks stay loginDay = " + loginDay);
        switch (loginDay) {
            case 0:
                TurboAgent.on24hStay();
                LogUtil.warn("ks on24hStay");
                break;
            case 1:
                TurboAgent.on2dayStay();
                LogUtil.warn("ks on2dayStay");
                break;
            case 2:
                TurboAgent.on3dayStay();
                LogUtil.warn("ks on3dayStay");
                break;
            case 3:
                TurboAgent.on4dayStay();
                LogUtil.warn("ks on4dayStay");
                break;
            case 4:
                TurboAgent.on5dayStay();
                LogUtil.warn("ks on5dayStay");
                break;
            case 5:
                TurboAgent.on6dayStay();
                LogUtil.warn("ks on6dayStay");
                break;
            case 6:
                TurboAgent.onWeekStay();
                LogUtil.warn("ks onWeekStay");
                break;
            case 13:
                TurboAgent.on14dayStay();
                LogUtil.warn("ks on14dayStay");
                break;
            case 29:
                TurboAgent.on30dayStay();
                LogUtil.warn("ks on30dayStay");
                break;
        }
    }

    @Override
    public void active(Context activity, HashMap<String, String> map) {
        // Activation is reported after ksInit even when the main-process check skipped
        // initialization.
        super.active(activity, map);
        /*
            初始化快手SDK
         */
        ksInit(activity);
        //上传激活事件
        TurboAgent.onAppActive();
        LogUtil.warn("ks active");
    }
    @Override
    public String getChannelId(Context activity) {
        // An empty channel falls back to the channel id stored in HardwareWrapper.
        String channel =  TurboHelper.getChannel(activity);
        if (TextUtils.isEmpty(channel)) {
            LogUtil.warn("ks channel id is null !!!");
            channel = HardwareWrapper.getInstance().getChannelIdOrDefault();
        }
        return channel;
    }
    @Override
    public void login(Context activity, HashMap<String, String> map) {
        super.login(activity, map);

        String loginDay = map.get("loginDay");
        // loginDay must be present and numeric; Integer.parseInt throws NumberFormatException for
        // null or non-numeric text.
        stay(activity, Integer.parseInt(loginDay));
    }


    @Override
    public void onPause(Context activity) {
        // The context is cast to Activity for the page event, so both lifecycle callbacks need an
        // Activity.
        super.onPause(activity);
        //到页面离开事件
        TurboAgent.onPagePause((Activity) activity);
    }

    @Override
    public void onResume(Context activity) {
        super.onResume(activity);
        //到页面出现事件
        TurboAgent.onPageResume((Activity) activity);
    }

    @Override
    public void purchase(Context activity, int type, HashMap<String, String> map) {
        super.purchase(activity, type, map);
        // Dividing by 100.0 keeps the fraction and applies no minimum: 199 reports 1.99 and 50
        // reports 0.5.
        String reportMoney = map.get("reportMoney");
        //充值成功事件，reportMoney 单位为分，上报金额单位为元
        TurboAgent.onPay(Integer.parseInt(reportMoney) / 100.0);
        LogUtil.warn("ks onPay money = " + Integer.parseInt(reportMoney) / 100.0);
    }

    @Override
    public void register(Context activity, HashMap<String, String> map) {
        // Registration carries no details; the map is passed only to the superclass.
        super.register(activity, map);
        //注册账号成功事件
        TurboAgent.onRegister();
        LogUtil.warn("ks register");
    }

    @Override
    public void uploadRoleInfo(Context activity, HashMap<String, String> map) {
        super.uploadRoleInfo(activity, map);

        // roleLevel is parsed only for a level-up (type 5), so other types need no level.
        int dataType = Integer.parseInt(map.get("dataType"));
        String roleName = map.get("roleName");
        // dataType 4 reports role creation, 5 reports a level-up with roleLevel, and any other
        // value reports nothing. dataType must parse as an integer.
        if (dataType == 4) {
            //创建角色事件
            TurboAgent.onGameCreateRole(roleName);
        } else if (dataType == 5) {
            //升级角色事件
            TurboAgent.onGameUpgradeRole(Integer.parseInt(map.get("roleLevel")));
        }
    }

}
