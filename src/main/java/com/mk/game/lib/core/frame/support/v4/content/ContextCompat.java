/*
 * Checks a permission for the running process by passing this process's pid and uid to
 * Context.checkPermission.
 */
package com.mk.game.lib.core.frame.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * 检查本进程是否拥有某权限：PackageManager.PERMISSION_GRANTED（0）或 PERMISSION_DENIED（-1）。
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
