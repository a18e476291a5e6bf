/*
 * Reads and writes string values by key in one private SharedPreferences file, named by PREF_FILE.
 */
package com.solmera.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static String PREF_FILE = "attendance_remind";
    public static String getPrefString(Context context, String key, String defaultValue) {
        final SharedPreferences settings = context.getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }
    public static void setPrefString(Context context, String key, String value) {
        final SharedPreferences settings = context.getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        // commit writes synchronously before returning, and its success flag is ignored.
        settings.edit().putString(key, value).commit();
    }
}
