/*
 * Forwards the host game's statistics callbacks (activation, resume, login, registration, purchase
 * and role events) to the GDTAction SDK. active first initializes GDTAction with the user action
 * set id and secret key read from metadata and the HardwareWrapper channel, then raises a private
 * flag. onResume checks that flag, so START_APP is logged on resume only after initialization. The
 * other callbacks read values from the string map the host passes and report them without checking
 * the flag.
 */
package com.mk.game.sdk.statistics.gdt;

import android.app.Application;
import android.content.Context;

import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.plugin.statistics.StatisticsPlugin;
import com.mk.game.lib.core.proguard.ProguardInterface;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTStatisticsPlugin extends StatisticsPlugin implements ProguardInterface {

    public static final String KEY_USER_ACTION_SET_ID = "GDT_USER_ACTION_SET_ID";
    public static final String KEY_APP_SECRET_KEY = "GDT_APP_SECRET_KEY";

    /**
     * Set only by gdtActive, after GDTAction.init returns, and never cleared in this class; until
     * it is set, onResume reports nothing.
     */
    private AtomicBoolean isActive = new AtomicBoolean(false);

    /* SDK 激活 */
    private void gdtActive(Context activity) {
        String userActionSetId = Hardware.getMetaData(activity, KEY_USER_ACTION_SET_ID);
        String appSecretKey = Hardware.getMetaData(activity, KEY_APP_SECRET_KEY);
        // The channel comes from HardwareWrapper, not from getChannelId.
        String channel = HardwareWrapper.getInstance().getChannelIdOrDefault();

        LogUtil.warn("userActionSetId:" + userActionSetId);
        LogUtil.warn("channelId:" + channel);
        GDTAction.init(activity, userActionSetId, appSecretKey, ChannelType.CHANNEL_TENCENT, channel);

        this.isActive.set(true);
    }

    /* 上报启动信息 */
    private void reportAppStart() {
        GDTAction.logAction("START_APP");
    }


    @Override
    public void active(Context activity, HashMap<String, String> map) {
        super.active(activity, map);
        // Initialization has to come before reportAppStart, because START_APP is logged through
        // GDTAction, which gdtActive has just set up.
        gdtActive(activity);
        // 无论APP是从前台进还是从后台切到前台，都需要上报启动信息
        reportAppStart();
    }

    @Override
    public String getChannelId(Context activity) {
        return ChannelReaderUtil.getChannel(activity);
    }

    @Override
    public void login(Context activity, HashMap<String, String> map) {
        super.login(activity, map);
        String loginType = map.get("loginType");
        String userId = map.get("userId");
        // Keeps at most the first 32 characters: a 40-character id is cut to its first 32, and a
        // 10-character id stays whole. The map must hold userId, because substring is called on it
        // directly.
        userId = userId.substring(0, Math.min(32, userId.length()));
        /*
         * 将用户 userId 授权上报广点通平台
         * userId 最大长度为 32 个字符
         */
        LogUtil.error("userId = " + userId);
        ActionUtils.onLogin(loginType, true);
        GDTAction.setUserUniqueId(userId);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
    }

    @Override
    public void onResume(Context activity) {
        super.onResume(activity);
        if (!this.isActive.get()) {
            return;
        }
        reportAppStart();
    }

    @Override
    public void purchase(Context activity, int type, HashMap<String, String> map) {
        super.purchase(activity, type, map);
        String reportMoney = map.get("reportMoney");
        String productName = map.get("productName");

        // The amount goes into the payload as the unchanged reportMoney string. If any put throws
        // JSONException, the stack trace is printed and no PURCHASE event is sent.
        JSONObject payload = new JSONObject();
        try {
            payload.put("payment_channel", this.getPurchaseChannel(type));
            payload.put("content_name", productName);
            payload.put("value", reportMoney);
            GDTAction.logAction("PURCHASE", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(Context activity, HashMap<String, String> map) {
        super.register(activity, map);

        String registerType = map.get("registerType");
        ActionUtils.onRegister(registerType, true);
    }

    @Override
    public void uploadRoleInfo(Context activity, HashMap<String, String> map) {
        super.uploadRoleInfo(activity, map);

        // roleLevel is parsed only for a level-up (type 5), so other types need no level.
        int dataType = Integer.parseInt(map.get("dataType"));
        String roleName = map.get("roleName");
        // dataType 4 reports role creation and 5 reports a level-up; any other value sends no
        // event. dataType must be present and numeric, or parseInt throws.
        if (dataType == 4) {
            ActionUtils.onCreateRole(roleName);
        } else if (dataType == 5) {
            ActionUtils.onUpdateLevel(Integer.parseInt(map.get("roleLevel")));
        }
    }

}
