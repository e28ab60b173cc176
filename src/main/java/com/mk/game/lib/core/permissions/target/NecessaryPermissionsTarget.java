/*
 * Sorts one permission request's results into granted, denied and never-ask lists, reports each
 * non-empty list to a PermissionCallback, and then always signals done.
 */
package com.mk.game.lib.core.permissions.target;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mk.game.permission.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 必要权限请求的目标：把系统返回的结果分为已授予、已拒绝、不再询问三类，交给回调。
 */
public class NecessaryPermissionsTarget {
    private final PermissionCallback callback;

    public NecessaryPermissionsTarget(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * 分发一次请求结果，最后调用 onDoneSignal。
     */
    public void onResult(Activity activity, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        // The loop stops at the shorter array, so a permission without a matching result is
        // dropped; for example, 3 permissions with 2 results report only the first two.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // A refused permission goes to never-ask only on Android 6.0 or later when the
            // activity reports no rationale to show; otherwise it counts as denied.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                neverAsk.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionGranted(granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            callback.onPermissionDenied(denied.toArray(new String[0]));
        }
        if (!neverAsk.isEmpty()) {
            callback.onNeverAskAgain(neverAsk.toArray(new String[0]));
        }
        callback.onDoneSignal();
    }
}
