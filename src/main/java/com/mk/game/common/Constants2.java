package com.mk.game.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mk.game.lib.core.frame.support.v4.content.ContextCompat;

public class Constants2 {

    /**
     * 是否已获得外部存储写权限
     */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
