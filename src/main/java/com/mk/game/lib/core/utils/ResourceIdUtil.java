/*
 * Looks up resources by name at runtime instead of through generated constants. Every lookup goes
 * through getResourceId, which searches the context's package for the given name and type and
 * returns 0 when nothing matches, logging that at error level. The id getters pass that 0 back as
 * is, while the value getters return a fallback instead of calling Resources with it.
 */
package com.mk.game.lib.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceIdUtil {
   public static int getColorId(Context context, String name) {
      return getResourceId(context, name, "color");
   }

   public static int getDrawableId(Context context, String name) {
      return getResourceId(context, name, "drawable");
   }

   /**
    * 获取color
    *
    * @param name
    * @return color
    */
   public static int getColor(Context context, String name) {
      Resources r = context.getResources();
      int id = getResourceId(context, name, "color");
      if (id != 0) {
         return r.getColor(id);
      }
      // 0 as a color int is fully transparent, so a missing color can't be told apart from a real
      // transparent one.
      return 0;
   }

   /**
    * 获取Drawable
    *
    * @param name 名称
    * @return Drawable
    */
   public static Drawable getDrawable(Context context, String name) {
      Resources r = context.getResources();
      int id = getResourceId(context, name, "drawable");
      if (id != 0) {
         return r.getDrawable(id);
      }
      // A missing drawable gives null, and getString below does the same for a missing string.
      return null;
   }

   public static String getString(Context context, String name) {
      Resources r = context.getResources();
      int id = getResourceId(context, name, "string");
      return id != 0 ? r.getString(id) : null;
   }

   public static int getViewId(Context context, String name) {
      return getResourceId(context, name, "id");
   }

   public static int getLayoutId(Context context, String name) {
      return getResourceId(context, name, "layout");
   }

   public static int getStringId(Context context, String name) {
      return getResourceId(context, name, "string");
   }

   public static int getStyleId(Context context, String name) {
      return getResourceId(context, name, "style");
   }

   private static int getResourceId(Context context, String name, String resType) {
      // The package searched is the context's own, so a name that exists only in another package
      // also yields 0.
      int resId = context.getResources().getIdentifier(name, resType,
            context.getPackageName());
      if (resId == 0) {
         // This log only appears when LogUtil.level is 5 or more.
         LogUtil.error("resource " + name + ", type " + resType + ", undefined.");
      }
      return resId;
   }
}
