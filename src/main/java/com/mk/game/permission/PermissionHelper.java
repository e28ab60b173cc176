/*
 * Requests the configured permission list for an Activity. requestPermissions copies the shared
 * list, then either reports every permission as granted at once or adds a headless
 * PermissionFragment that carries only the missing ones. The fragment asks the system when it is
 * created. When the answer arrives, it removes itself and forwards the result to
 * NecessaryPermissionsTarget, which drives the PermissionCallback.
 */
package com.mk.game.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.mk.game.lib.core.frame.support.v4.content.ContextCompat;
import com.mk.game.lib.core.permissions.target.NecessaryPermissionsTarget;
import com.mk.game.lib.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求：通过挂在 Activity 上的无界面 Fragment 发起请求并接收结果，结果交给 NecessaryPermissionsTarget。
 */
public class PermissionHelper {
    private static final String FRAGMENT_TAG = "MKPermissionFragment";
    /**
     * Lets the fragment ignore results that belong to other requests.
     */
    private static final int REQUEST_CODE = 0x4D4B;

    /**
     * 需要请求的权限（由 PermissionManager 按 meta-data 开关设置）
     */
    private static final List<String> necessaryPermissions = new ArrayList<>();

    public static void setNecessaryPermissions(List<String> permissions) {
        // Locks on the list itself, as requestPermissions does while copying, so a reader never
        // sees a half-replaced list.
        synchronized (necessaryPermissions) {
            necessaryPermissions.clear();
            necessaryPermissions.addAll(permissions);
        }
    }

    /**
     * 系统与应用的 targetSdkVersion 都不低于 Android 6.0 时才需要运行时请求权限。
     */
    public static boolean isPermissionCheckRequired(Context context) {
        // Both conditions are required: on an older device, or with an older targetSdkVersion,
        // declared permissions are granted at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    /**
     * 请求必要权限。已全部授予（或无需运行时请求）时直接按已授予回调；否则只请求尚未授予的权限。
     */
    public static void requestPermissions(Activity activity, NecessaryPermissionsTarget target) {
        String[] permissions;
        synchronized (necessaryPermissions) {
            permissions = necessaryPermissions.toArray(new String[0]);
        }
        List<String> missing = new ArrayList<>();
        if (isPermissionCheckRequired(activity)) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // This path reports the full list, not just the missing ones; with no permissions
        // configured, the target still gets empty arrays and onDoneSignal runs.
        if (missing.isEmpty()) {
            int[] results = new int[permissions.length];
            // 数组默认值即 PERMISSION_GRANTED（0）
            target.onResult(activity, permissions, results);
            return;
        }
        LogUtil.debug("request permissions: " + missing);
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.target = target;
        // commitAllowingStateLoss avoids an IllegalStateException when the activity has already
        // saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 无界面 Fragment：加入 Activity 后发起请求，收到结果后移除自己。
     */
    public static class PermissionFragment extends Fragment {
        String[] permissions;
        NecessaryPermissionsTarget target;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 重建后的实例没有请求目标，直接移除
            if (target == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Activity activity = getActivity();
            // The fragment removes itself before forwarding, and clearing target afterwards keeps
            // a repeated result from reaching the target twice.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (target != null) {
                target.onResult(activity, permissions, grantResults);
                target = null;
            }
        }
    }
}
