/*
 * Forwards the host game's statistics callbacks to the AppLog SDK. active initializes AppLog with
 * the app id from metadata and the HardwareWrapper channel. The config turns on logging, auto
 * tracking, play monitoring, A/B tests and collection at init, and turns off IMEI deduplication.
 * After that, login, logout, registration and purchases become GameReportHelper events or user-id
 * changes, and pause and resume are forwarded to AppLog. Purchases are reported in whole yuan, and
 * any purchase below one yuan is dropped.
 */
package com.mk.game.sdk.statistics.jrtt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.plugin.statistics.StatisticsPlugin;
import com.mk.game.lib.core.proguard.ProguardInterface;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;

import java.util.HashMap;

public class JRTTStatisticsPlugin extends StatisticsPlugin implements ProguardInterface {
    private static final String KEY_JRTT_APP_ID = "JRTT_APP_ID";
    /**
     * 初始化并启动数据统计服务
     *
     * @param activity 当前 Activity
     */
    private void toutiaoInit(Context activity) {
        LogUtil.warn("jrtt active");
        String appId = Hardware.getMetaData(activity, KEY_JRTT_APP_ID);
        LogUtil.warn("jrtt appId = " + appId);
        String channel = HardwareWrapper.getInstance().getChannelIdOrDefault();
        LogUtil.warn("jrtt channel = " + channel);

        // The channel comes from HardwareWrapper, not from getChannelId, which reads it through
        // HumeSDK.
        InitConfig config = new InitConfig(appId,channel); // 第一个参数为appId，第二个参数为渠道名
        config.setUriConfig(0); // 初始化服务地址
        // SDK log output goes to LogUtil.debug with a fixed prefix; the throwable argument is
        // ignored.
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                LogUtil.debug( "game statistics jrtt:" + s );
            }
        });
        config.setImeiEnable(false); // 是否开启IMEI去重
        config.setLogEnable(true); // 是否开启对外log
        config.setAutoTrackEnabled(true); // 是否开启自动点击采集
        config.setEnablePlay(true); // 是否开启 play 监测
        config.setAutoStart(true); // 是否在init的时候就启动采集，false则代表延迟到调用start时才开始采集数据
        config.setAbEnable(true); // App是否需要开启AB实验
        // The context is cast to Activity here, so active must receive an Activity or this throws
        // ClassCastException. Because autoStart is on, collection begins inside this call.
        AppLog.init(activity, config, (Activity) activity);
    }

    @Override
    public void active(Context activity, HashMap<String, String> map) {
        super.active(activity, map);
        /*
            直接调用 toutiaoInit 完成激活
         */
        toutiaoInit(activity);
    }
    @Override
    public String getChannelId(Context activity) {
        return HumeSDK.getChannel(activity);
    }
    @Override
    public void login(Context activity, HashMap<String, String> map) {
        super.login(activity, map);
        // Both values are taken from the map as they are. The login is always reported as
        // successful, and the id becomes AppLog's unique user id, which logout later clears.
        String loginType = map.get("loginType");
        String loginUserId = map.get("userId");
        LogUtil.warn("jrtt loginType = " + loginType);
        LogUtil.warn("jrtt userId = " + loginUserId);
        /**
         * 上传登录事件
         * @param method 登录方式
         * @param is_success 是否登录成功
         */
        GameReportHelper.onEventLogin(loginType, true);
        /*自定义设置用户唯一标识，游戏处理登陆成功以后调用*/
        AppLog.setUserUniqueID(loginUserId);
    }

    @Override
    public void logout(Context activity) {
        super.logout(activity);
        LogUtil.warn("jrtt logout");
        // 传 null 取消原用户的唯一标识
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);

    }

    @Override
    public void onPause(Context activity) {
        super.onPause(activity);
        // Pause and resume go to AppLog unchanged, and neither checks whether active has run.
        AppLog.onPause(activity);
    }

    @Override
    public void onResume(Context activity) {
        super.onResume(activity);
        AppLog.onResume(activity);
    }

    @Override
    public void purchase(Context activity, int type, HashMap<String, String> map) {
        super.purchase(activity, type, map);
        String productType = map.get("productType");
        String productId = map.get("productId");
        String productName = map.get("productName");
        // reportMoney must be a numeric string; parseInt throws on a missing or malformed value.
        int reportMoney = Integer.parseInt(map.get("reportMoney"));
        String productNumberStr = map.get("productNumber");
        // A null or empty productNumber counts as one item.
        int productNumber = TextUtils.isEmpty(productNumberStr) ? 1 : Integer.parseInt(productNumberStr);
        // Integer division to whole yuan drops the remainder: 250 becomes 2 and 99 becomes 0.
        // Anything below 100 is only logged and never reported.
        int amount = reportMoney / 100;
        if (amount < 1) {
            LogUtil.warn("jrtt 金额低于一元");
            return;
        }
        /**
         * 订单成功时可以上传充值事件
         * @param product_type  商品类型
         * @param product_name  商品名称
         * @param product_id 商品ID
         * @param product_count 商品数量
         * @param payment_channel 支付渠道
         * @param currency 货币名称
         * @param is_success 是否支付成功
         * @param revenue 交易金额(元)
         */
        GameReportHelper.onEventPurchase(productType, productName, productId, productNumber, getPurchaseChannel(type), "CNY", true, amount);
    }

    @Override
    public void register(Context activity, HashMap<String, String> map) {
        super.register(activity, map);
        // Registration is always reported as successful, with the registerType taken from the map.
        String registerType = map.get("registerType");
        LogUtil.warn("jrtt registerType = " + registerType);
        /**
         * 上传注册事件
         * @param method 注册方式
         * @param is_success 是否注册成功
         */
        GameReportHelper.onEventRegister(registerType, true);
    }

}
