package com.mk.game.lib.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebSettings;

import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;

public class HardwareWrapper {
    private SparseArray<String> values = new SparseArray<>();

    private HardwareWrapper() {
    }

    public static HardwareWrapper getInstance() {
        return HardwareWrapperHolder.instance;
    }

    /**
     * SparseArray has no locking of its own; guarding every put and get with the same monitor
     * keeps readers and writers consistent.
     */
    public void putValue(int key, String value) {
        synchronized (this) {
            values.put(key, value);
        }
    }

    public String getValue(int key) {
        synchronized (this) {
            return values.get(key);
        }
    }

    public String getGameIdOrDefault() {
        String id = getValue(1);
        if (!TextUtils.isEmpty(id)) return id;
        return "-1";
    }

    public String getChannelIdOrDefault() {
        String id = getValue(2);
        if (!TextUtils.isEmpty(id)) return id;
        return "-1";
    }

    public String getUserAgent() {
        String ua = getValue(93);
        if (TextUtils.isEmpty(ua)) {
            // The Context comes from ApplicationContextHelper, so its setContext must have run
            // first.
            ua = WebSettings.getDefaultUserAgent(ApplicationContextHelper.ApplicationContextHelperHolder.instance.getContext());
            putValue(93, ua);
        }
        return ua;
    }

    public int getVersionCode(Context context) {
        try {
            String versionString = getValue(16);
            // A cached value that is empty or not positive triggers a fresh package lookup; a
            // non-numeric cached value throws NumberFormatException and, like a failed lookup,
            // ends in -1.
            if (TextUtils.isEmpty(versionString) || Integer.parseInt(versionString) <= 0) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo =
                        packageManager.getPackageInfo(context.getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                versionString = versionCode + "";
                putValue(16, versionString);
            }
            return Integer.parseInt(versionString);
        } catch (Exception e) {
            return -1;
        }
    }

    public String getAndroidId(Context context) {
        String androidId = getValue(3);
        if (TextUtils.isEmpty(androidId)) {
            androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result is stored too, but TextUtils.isEmpty treats null as empty, so the next
            // call repeats the lookup; callers always get "" instead of null.
            putValue(3, androidId);
        }
        return androidId == null ? "" : androidId;
    }


    public void requestOaid(Context context, final OnOAIDSuccessListener successListener) {
        Hardware.getOaid(context, new Hardware.OnOaidListener() {

            @Override
            public void onResult(String oaid) {
                LogUtil.info("oaid result ====> " + oaid);
                // The value lands in slot 92 before the listener runs, so getValue(92) inside
                // onSuccess already sees it.
                HardwareWrapper.getInstance().putValue(92, oaid);
                if (successListener != null) {
                    successListener.onSuccess(oaid);
                }
            }
        });
    }

    public interface OnOAIDSuccessListener {
        void onSuccess(String oaid);
    }

    private static class HardwareWrapperHolder {
        private static final HardwareWrapper instance = new HardwareWrapper();
    }
}
