/*
 * Keeps at most one loading dialog through a single static instance. show always dismisses the
 * previous dialog before building a new transparent, untitled one around a ProgressBar, and
 * dismiss may be called when nothing is showing.
 */
package com.mk.game.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 页面上的 loading：一个只含进度圈的对话框，同一时间只显示一个
 */
public class LoadingUtil {

    private static final LoadingUtil INSTANCE = new LoadingUtil();

    private Dialog dialog;

    public static LoadingUtil getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, boolean cancelable) {
        dismiss();
        dialog = new Dialog(activity);
        // Must come before setContentView, or the window feature request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
