/*
 * Shows one toast at a time through a singleton that keeps the current ToastCompat. Each call
 * cancels the previous toast, then builds a fresh one from the platform's own toast layout, looked
 * up by name, and restyles its text and background before showing it.
 */
package com.mk.game.lib.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mk.game.lib.core.widget.ToastCompat;

public class ToastUtil {

   private ToastCompat toast;

   /**
    * The holder class creates the singleton lazily and thread-safely on the first getInstance
    * call.
    */
   private static class ToastUtilHolder {
      private static final ToastUtil instance = new ToastUtil();
   }

   public static ToastUtil getInstance() {
      return ToastUtilHolder.instance;
   }

   public void show(Context context, String msg) {
      if (context == null)
         return;
      if (TextUtils.isEmpty(msg)) {
         return;
      }
      showWithDuration(context, msg, Toast.LENGTH_SHORT);
   }

   public void showWithDuration(Context context, String msg, int duration) {
      if (TextUtils.isEmpty(msg)) {
         return;
      }
      if (null != toast) {
         // Cancelling and clearing first makes a new message replace the old one at once instead
         // of waiting behind it.
         toast.cancel();
         toast = null;
      }
      Context applicationContext = context.getApplicationContext();
      // 不存在就创建
      if (toast == null) {
         toast = new ToastCompat(applicationContext);
         LayoutInflater inflate = (LayoutInflater) applicationContext
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         Resources r = applicationContext.getResources();
         View v = inflate.inflate(
               // com.android.internal.R.layout.transient_notification
               r.getIdentifier("transient_notification", "layout", "android"),
               null);
         TextView tv = v.findViewById(
               // com.android.internal.R.id.message
               r.getIdentifier("message", "id", "android")
         );
         tv.setText(msg);
         toast.setView(v);
         // The duration is written to the mDuration field through ToastCompat instead of a setter.
         ToastCompat.setFieldValue(toast, "mDuration", duration);

         final ViewGroup group = (ViewGroup) toast.getView();
         // Styling applies only when the root's first child is a TextView; otherwise the default
         // look stays.
         if (group != null && group.getChildCount() >= 1) {
            final View first = group.getChildAt(0);
            if (first instanceof TextView) {
               final TextView tv2 = (TextView) first;
               tv2.setGravity(Gravity.CENTER);
               tv2.setTextColor(android.graphics.Color.BLACK);
               tv2.setTextSize(10f);
               // At 480 dpi this padding is 48 by 30 pixels.
               int paddingHorizontal = DensityUtil.dpToPx(applicationContext, 16);
               int paddingVertical = DensityUtil.dpToPx(applicationContext, 10);
               tv2.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
               tv2.getLayoutParams();

               group.setBackgroundDrawable(null);
               // If monkey_toast_corners_bg is missing the id is 0, which clears the background.
               first.setBackgroundResource(
                     ResourceIdUtil.getDrawableId(applicationContext, "monkey_toast_corners_bg"));
            }
            // Any exception here is swallowed so the toast is still shown.
            try {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                  group.setFitsSystemWindows(true);
               }
            } catch (Exception e) {

            }
         }
      } else {
         toast.setText(msg);
         ToastCompat.setFieldValue(toast, "mDuration", duration);
      }
      toast.show();
   }
}
