package com.mk.game.lib.core.helper;

import android.os.Build;
import android.view.View;

import com.mk.game.lib.core.utils.LogUtil;

public class SystemUiHelper {

    public static void setImmersiveMode(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The six flags are OR-ed into one mask; laying out behind the hidden bars
                // together with LAYOUT_STABLE keeps content from resizing when the bars come back,
                // and IMMERSIVE_STICKY lets a swipe reveal them only briefly.
                final int uiOption = (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION") |
                        (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN") |
                        (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION") | // hide nav bar
                        (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_FULLSCREEN") | // hide status bar
                        (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY") |
                        (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
                ReflectionHelper.invokeMethod(decorView, "setSystemUiVisibility", new Class[]{int.class}, new Object[]{uiOption});
            } catch (NullPointerException e) {
                LogUtil.error(e.getMessage());
            }
        }
    }
}
