/*
 * Static wrappers around the default SharedPreferences. The instance is fetched once, when the
 * class first loads, from MyApplication.getInstance(). So this class must not be used before
 * MyApplication.onCreate has set that instance.
 */
package smart.calculator.gallerylock.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import smart.calculator.gallerylock.other.MyApplication;

public abstract class PrefsHelper {
    private static final SharedPreferences PREFS = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());

    public static boolean getBoolean(String key, boolean defValue) {
        return PREFS.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PREFS.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return PREFS.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right afterwards already sees the new value.
        PREFS.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        PREFS.edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        PREFS.edit().putString(key, value).apply();
    }
}
