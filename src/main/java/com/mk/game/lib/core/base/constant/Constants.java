/*
 * Holds fixed string keys grouped into nested classes (SDK switches, third-party identifiers,
 * private-storage keys, statistics type names), a shared directory name, and one helper that
 * checks external-storage write permission. Everything is static and constant apart from that
 * helper, which asks the system afresh on each call.
 */
package com.mk.game.lib.core.base.constant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mk.game.lib.core.frame.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Keys and paths shared across the SDK. SDK_DIR_NAME uses File.separator, so on Android it reads
 * "MKGameSDK/AndroidGameSDK".
 */
public class Constants {
    // 项目当前使用的路径
    public static final String SDK_DIR_NAME = "MKGameSDK" + File.separator + "AndroidGameSDK";

    /**
     * Keys for the SDK's own settings, all prefixed MK_; two login-mode switches sit next to the
     * permission switches below.
     */
    public static class MonKeySDK {
        public static final String KEY_MK_APP_ID = "MK_GAME_ID";
        public static final String KEY_MK_CHANNEL_ID = "MK_CHANNEL_ID";
        public static final String KEY_MK_STATISTICS_SDK_TYPE = "MK_STATISTICS_SDK_TYPE";
        public static final String KEY_MK_JUST_OPEN_WX_LOGIN = "MK_JUST_OPEN_WX_LOGIN";
        public static final String KEY_MK_JUST_OPEN_ACCOUNT_LOGIN = "MK_JUST_OPEN_ACCOUNT_LOGIN";

        /**
         * 是否显示权限提示
         */
        public static final String KEY_MK_IS_OPEN_PERMISSION_TIPS = "MK_IS_OPEN_PERMISSION_TIPS";
        /**
         * 是否自动申请权限
         */
        @Deprecated
        public static final String KEY_MK_IS_OPEN_PERMISSION_APPLY = "MK_IS_OPEN_PERMISSION_APPLY";
        /**
         * Per-permission switch for the phone-state request, kept alongside the deprecated general
         * apply key above.
         */
        public static final String KEY_MK_IS_OPEN_PERMISSION_APPLY_PHONE_STATE = "MK_IS_OPEN_PERMISSION_APPLY_PHONE_STATE";
        /**
         * Per-permission switch for the storage request, the storage counterpart of the
         * phone-state key.
         */
        public static final String KEY_MK_IS_OPEN_PERMISSION_APPLY_STORAGE = "MK_IS_OPEN_PERMISSION_APPLY_STORAGE";
    }

    /**
     * 第三方 SDK 使用的标识段
     */
    public static class ThirdSDK {
        /**
         * Key names only; each is a plain string with no value or default attached here.
         */
        public static final String KEY_WX_APP_ID = "WX_APP_ID";
        public static final String KEY_JPUSH_APPKEY = "JPUSH_APPKEY";
    }

    /**
     * 私有存储段使用的 key
     */
    public static class SPKeyConfig {
        /**
         * 最近一次登陆方式
         */
        public static final String KEY_LATEST_LOGIN_VIEW_TYPE = "LATEST_LOGIN_VIEW_TYPE";

        /**
         * 最后一次登陆的uid
         */
        public static final String KEY_LATEST_LOGIN_UID = "LATEST_LOGIN_UID";
        /**
         * 是否是首次启动app true:首次启动 false:不是首次启动
         */
        public static final String KEY_FIRST_START_APP = "FIRST_START_APP";
        /**
         * 拒绝权限的时间
         */
        public static final String KEY_REFUSE_PERMISSION_TIME = "REFUSE_PERMISSION_TIME";
        /**
         * app版本更新标记
         */
        public static final String KEY_MD5_UPGRADE_URL = "MD5_UPGRADE_URL";
        /**
         * 是否不再提示版本更新
         */
        public static final String KEY_IS_NO_LONGER_UPGRADE_TIPS = "IS_NO_LONGER_UPGRADE_TIPS";

        /**
         * 合规检测
         */
        public static final String KEY_COMPLIANCE_CHECK_STATUS = "COMPLIANCE_CHECK_STATUS";
        /**
         * 是否启用自动登录
         */
        public static final String KEY_ALLOW_AUTO_LOGIN = "ALLOW_AUTO_LOGIN";
        /**
         * 是否存在安装包文件
         */
        public static final String KEY_EXIST_APK_FILE = "EXIST_APK_FILE";
        /**
         * 是否强制不上报统计信息
         */
        public static final String KEY_FOCUS_NOT_REPORT_STATISTICS = "FOCUS_NOT_REPORT_STATISTICS";
        /**
         * 读取电话状态权限是否请求过而且不再询问了
         */
        public static final String KEY_READ_PHONE_STATE_NEVER_REQUEST= "READ_PHONE_STATE_NEVER_REQUEST";
        /**
         * 读取存储权限请求过而且不再询问了
         */
        public static final String KEY_STORAGE_NEVER_REQUEST= "STORAGE_NEVER_REQUEST";
    }

    /**
     * Type names for statistics; "default" is the only one declared.
     */
    public static class Statistics {
        /**
         *  默认统计
         */
        public static final String TYPE_NAME_DEFAULT = "default";

    }

    /**
     * 是否已获得外部存储写权限
     */
    public static boolean hasStoragePermission(Context context) {
        // Only PERMISSION_GRANTED yields true, so a denied or any other non-granted result gives
        // false; only WRITE_EXTERNAL_STORAGE is checked, not read access.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
