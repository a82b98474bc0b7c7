package smart.calculator.gallerylock.utils;

/**
 * The app-lock name of the preference store: reads and writes go to {@link PrefsHelper}.
 */
public abstract class Prefs extends PrefsHelper {

    /**
     * Keeps the last lock event (category, action, label) of a locked package.
     */
    public static void saveLockEvent(String category, String action, String label, String packageName) {
        putString("lockEvent_" + packageName, category + "|" + action + "|" + label);
    }

    /**
     * After an unlock: an intruder picture taken since the owner last looked waits to be shown.
     */
    public static boolean shouldRestartLock() {
        return getBoolean("isNew", false);
    }
}
