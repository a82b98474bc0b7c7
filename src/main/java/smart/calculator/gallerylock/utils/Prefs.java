package smart.calculator.gallerylock.utils;

/**
 * The app-lock name of the preference store: reads and writes go to {@link PrefsHelper}.
 */
public abstract class Prefs extends PrefsHelper {

    public static void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    public static void putInt(String key, int value) {
        putInt2(key, value);
    }
}
