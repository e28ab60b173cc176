/*
 * Connects the game SDK's statistics plugin callbacks to the Baidu action SDK. onApplicationCreate
 * initialises Baidu with an id and a key read through Hardware. active then turns on clipboard
 * reading and sets the privacy status. Later callbacks report permission results, purchases and
 * registrations as Baidu actions. Clipboard reading stays disabled from initialisation until
 * active runs, so the order of these two calls decides when it is on.
 */
package com.mk.game.sdk.statistics.baidu;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.mobads.action.BaiduAction;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.plugin.statistics.StatisticsPlugin;
import com.mk.game.lib.core.proguard.ProguardInterface;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduStatisticsPlugin extends StatisticsPlugin implements ProguardInterface {

    public static final String KEY_BAIDU_USER_ACTION_SET_ID = "BAIDU_USER_ACTION_SET_ID";
    public static final String KEY_BAIDU_APP_SECRET_KEY = "BAIDU_APP_SECRET_KEY";

    private void baiduSDKInit(Application application) {
        // Passes -1 as the default for when no id is found, and that value still reaches
        // BaiduAction.init unchanged.
        long userActionSetId = Hardware.getLong(application, KEY_BAIDU_USER_ACTION_SET_ID, -1L);
        LogUtil.warn("baidu userActionSetId = " + userActionSetId);
        String appSecretKey = Hardware.getMetaData(application, KEY_BAIDU_APP_SECRET_KEY);
        BaiduAction.setPrintLog(true);
        BaiduAction.init(application, userActionSetId, appSecretKey);
        BaiduAction.setActivateInterval(application, 30);
        BaiduAction.enableClip(false);
    }

    @Override
    public void active(Context context, HashMap<String, String> deviceInfoMap) {
        super.active(context, deviceInfoMap);
        // Before Android 6.0, permissions are granted at install and no runtime result ever
        // arrives, so this reports READ_PHONE_STATE to Baidu as granted, using request code 1024.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
       BaiduAction.enableClip(true);
        BaiduAction.setPrivacyStatus(1);
    }

    @Override
    public String getChannelId(Context context) {
        return VerificationPlatform.getChannelId(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        baiduSDKInit(application);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        // Forwards the whole result arrays to Baidu once if any entry is READ_PHONE_STATE. The
        // break stops a second forward, and results without that permission are not passed on.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void purchase(Context context, int payChannel , HashMap<String, String> orderInfoMap) {
        super.purchase(context, payChannel, orderInfoMap);
        try {
            // The amount stays a string, so reportMoney 600 gives {purchase_money: "600"}. If the
            // map has no reportMoney entry, put with a null value leaves purchase_money out and
            // the event is logged with an empty object.
            String reportMoney = orderInfoMap.get("reportMoney");
            JSONObject json = new JSONObject();
            json.put("purchase_money", reportMoney);
            BaiduAction.logAction("PURCHASE", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(Context context, HashMap<String, String> accountInfoMap) {
        super.register(context, accountInfoMap);
        BaiduAction.logAction("REGISTER");
    }
}
