/*
 * Static helpers that read and write long values in the private SharedPreferences file named by
 * PREFS_NAME.
 */
package com.solmelix.view.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * Public and not final, so assigning it changes which file every later call uses.
     */
    public static String PREFS_NAME = "SharedSettings";

    /**
     * 获取long类型(如果获取不到返回默认值-1)
     */
    public static long getLong2(Context context, String name) {
        // A missing key gives -1 here, so a stored -1 cannot be told apart from no value.
        return getLongOrDefault(context, name, -1);
    }

    /**
     * 获取long类型(如果获取不到返回默认值)
     */
    public static long getLongOrDefault(Context context, String name, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(name, defaultValue);
    }

    /**
     * 设置long类型
     */
    public static boolean putLong(Context context, String name, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(name, value);
        // commit writes at once and reports whether the write succeeded, and that result is
        // returned.
        boolean success = editor.commit();
        return success;
    }
}
