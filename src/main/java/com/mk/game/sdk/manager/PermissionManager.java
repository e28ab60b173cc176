/*
 * Decides whether to ask the user for the SDK's necessary permissions and records each outcome in
 * preferences, so later launches can skip the prompt. requestPermissions reads the phone-state
 * grant, two never-request flags and the last refusal time. It then either calls the listener's
 * onDone at once or hands PermissionHelper a callback wrapped in NecessaryPermissionsTarget. That
 * callback sets the flags on a grant or never-ask-again, clears them and stamps the time on a
 * denial, and forwards onDoneSignal to the listener. requestPermissionsByFlags separately fills
 * PermissionHelper's necessary-permission list from two booleans.
 */
package com.mk.game.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.mk.game.permission.PermissionCallback;
import com.mk.game.permission.PermissionHelper;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.frame.support.v4.content.ContextCompat;
import com.mk.game.lib.core.permissions.target.NecessaryPermissionsTarget;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.PreferenceUtil;

import java.util.Arrays;
import java.util.LinkedList;

public class PermissionManager {
    public static void requestPermissions(final Activity activity, final OnPermissionListener permissionListener) {
        boolean shouldRequest = true;
        // A request is skipped in three cases: the check is required and READ_PHONE_STATE is
        // already granted, both never-request flags are true, or the last refusal is under 172800
        // seconds old.
        if (PermissionHelper.isPermissionCheckRequired(activity)
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // 已授予读取手机状态权限，不用继续判断
            LogUtil.info("not need request permission");
            shouldRequest = false;
        } else if (!PreferenceUtil.getBoolean("READ_PHONE_STATE_NEVER_REQUEST", false) ||
                !PreferenceUtil.getBoolean("STORAGE_NEVER_REQUEST", false)) {
            // 判断是否可以拒绝后再次申请
            long refusePermissionTime = PreferenceUtil.getLong("REFUSE_PERMISSION_TIME", -1L);
            LogUtil.debug("refusePermissionTime:" + refusePermissionTime);
            // -1 is the stored default, meaning no refusal was ever saved, so the request goes
            // ahead. Example: a refusal saved at 1000 with now at 100000 gives 99000 < 172800, so
            // the request is skipped; with now at 174000 the gap of 173000 allows it.
            if (refusePermissionTime != -1) {
                // 当前时间和refusePermissionTime之间相差不到两天，不在申请权限
                long now = VerificationPlatform.currentTimeSeconds();
                if (now - refusePermissionTime < 172800) {
                    shouldRequest = false;
                }
            }
        } else {
            shouldRequest = false;
        }
        // On a skip the listener is told at once, the same call onDoneSignal makes after a real
        // request.
        if (!shouldRequest){
            permissionListener.onDone();
            return;
        }
        // 动态请求必要权限
        PermissionCallback permissionCallback = new PermissionCallback() {
            // Reports completion after a real request, and here the listener is null-checked
            // before use.
            @Override
            public void onDoneSignal() {
                LogUtil.info("CheckPermissions Done: Call init proxy");
                if (permissionListener != null) {
                    permissionListener.onDone();
                }
            }

            // A grant sets the matching never-request flag, so once both permissions are granted
            // the final else branch above skips future requests.
            @Override
            public void onPermissionGranted(String... grantedPermissions) { // 必要权限授予后的逻辑
                LogUtil.info("Necessary Permissions Granted: " + Arrays.toString(grantedPermissions));
                for (String grantedPermission : grantedPermissions) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(grantedPermission)) {
                        PreferenceUtil.put("READ_PHONE_STATE_NEVER_REQUEST", true);
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(grantedPermission)) {
                        PreferenceUtil.put("STORAGE_NEVER_REQUEST", true);
                    }
                }
            }

            @Override
            public void onPermissionDenied(String... deniedPermissions) { // 必要权限被拒绝时的逻辑
                // Each denial overwrites the refusal time, starting a new 172800-second wait. It
                // also clears the matching flags, so requests can resume once that wait ends.
                LogUtil.error("Necessary Permissions Denied: " + Arrays.toString(deniedPermissions));
                PreferenceUtil.put("REFUSE_PERMISSION_TIME", VerificationPlatform.currentTimeSeconds()); // 保存本次的拒绝时间
                for (String deniedPermission : deniedPermissions) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(deniedPermission)) {
                        PreferenceUtil.put("READ_PHONE_STATE_NEVER_REQUEST", false);
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(deniedPermission)) {
                        PreferenceUtil.put("STORAGE_NEVER_REQUEST", false);
                    }
                }
            }

            @Override
            public void onNeverAskAgain(String... neverAskPermissions) { // 权限被拒绝且不再询问时的逻辑
                LogUtil.error("Necessary Permissions Never Ask Again: " + Arrays.toString(neverAskPermissions));
                for (String neverAskPermission : neverAskPermissions) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(neverAskPermission)) {
                        PreferenceUtil.put("READ_PHONE_STATE_NEVER_REQUEST", true);
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(neverAskPermission)) {
                        PreferenceUtil.put("STORAGE_NEVER_REQUEST", true);
                    }
                }
            }
        };
        PermissionHelper.requestPermissions(activity, new NecessaryPermissionsTarget(permissionCallback));
    }

    /**
     * Builds the list with phone state first, then storage. With both flags false, an empty list
     * is passed.
     */
    public static void requestPermissionsByFlags(final boolean phoneStatePermission, final boolean storagePermission) {
        LinkedList<String> permissions = new LinkedList<>();
        if (phoneStatePermission) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (storagePermission) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        PermissionHelper.setNecessaryPermissions(permissions);
    }

    /**
     * Called directly when the request is skipped, or from onDoneSignal after a request.
     */
    public interface OnPermissionListener {
        void onDone();
    }
}
