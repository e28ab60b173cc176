/*
 * Converts dp to pixels from the screen's dpi, 160 dpi being one pixel per dp.
 */
package com.mk.game.lib.core.utils;

import android.content.Context;

public class DensityUtil {

   /**
    * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    */
   public static int dpToPx(Context context, int dip) {
      float density = context.getApplicationContext()
            .getResources().getDisplayMetrics().densityDpi / 160f;
      // The added 0.5 rounds to nearest: 5 dp at 120 dpi is 3.75, which becomes 4.
      return (int) (dip * density + 0.5f);
   }
}
