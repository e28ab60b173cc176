/*
 * Static wrapper over one private SharedPreferences file, opened once when the class loads, with a
 * typed put and matching getters. ApplicationContextHelper must already hold the application when
 * this class is first used, since the file is opened in a static initializer.
 */
package com.mk.game.lib.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mk.game.lib.core.helper.ApplicationContextHelper;

public class PreferenceUtil {
   private static SharedPreferences prefs = ApplicationContextHelper.getInstance().getApplication()
         .getApplicationContext().getSharedPreferences("monkey.sp", Context.MODE_PRIVATE);


   public static void put(String key, Object data) {

      SharedPreferences.Editor editor = prefs.edit();
      // Only String, Long, Integer, Boolean and Float are stored; other types and null write
      // nothing, though apply still runs.
      if (data instanceof String) {
         editor.putString(key, (String) data);
      } else if (data instanceof Long) {
         editor.putLong(key, (Long) data);
      } else if (data instanceof Integer) {
         editor.putInt(key, (Integer) data);
      } else if (data instanceof Boolean) {
         editor.putBoolean(key, (Boolean) data);
      } else if (data instanceof Float) {
         editor.putFloat(key, (Float) data);
      }
      editor.apply();
   }

   public static void remove(String key) {
      // commit writes synchronously, whereas put uses apply, which writes in the background.
      prefs.edit().remove(key).commit();
   }

   public static String getString(String key, String defaultValue) {
      return prefs.getString(key, defaultValue);
   }

   public static int getInt(String key, int defaultValue) {
      return prefs.getInt(key, defaultValue);
   }

   public static long getLong(String key, long defaultValue) {
      return prefs.getLong(key, defaultValue);
   }

   public static boolean getBoolean(String key, boolean defaultValue) {
      return prefs.getBoolean(key, defaultValue);
   }

}
