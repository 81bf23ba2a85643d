package com.solmelix.uitl;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmelix.view.util.PreferenceHelper;

/**
 * One SharedPreferences file (the library's "SharedSettings", shared with PreferenceHelper) behind
 * typed getters and setters. Unset values read as "", 0 or false, never null, so callers may call
 * equals on a string straight away.
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A helper on the app's preference file. The framework keeps one SharedPreferences object per
     * file, so every helper sees the same values.
     */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    /** Same as getInstance. */
    public static PrefsHelper get(Context context) {
        return getInstance(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Same as putString. */
    public void put(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /** Same as getBoolean. */
    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    /** Same as getBoolean. */
    public boolean readBoolean(String key) {
        return getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Sets the flag key to true. */
    public void setFlag(String key) {
        putBoolean(key, true);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** The stored value of any type, or null when the key is unset. */
    public Object getValue(String key) {
        return prefs.getAll().get(key);
    }
}
