/*
 * NecessaryPermissionsTarget calls these methods after placing each permission in one list
 * according to its result.
 */
package com.mk.game.permission;

/**
 * 权限请求结果回调。各结果方法只在对应列表非空时调用，onDoneSignal 总是最后调用一次。
 */
public interface PermissionCallback {

    void onDoneSignal();

    void onPermissionGranted(String... grantedPermissions);

    void onPermissionDenied(String... deniedPermissions);

    /**
     * 被拒绝且系统不再弹出请求（用户勾选了不再询问）的权限。
     */
    void onNeverAskAgain(String... neverAskPermissions);
}
