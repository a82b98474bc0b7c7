package smart.calculator.gallerylock;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.TimeZone;

import smart.calculator.gallerylock.activity.PasswordRecoveryActivity;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import startup.StartupState;

/**
 * The app keeps its preferences and modes in statics for the whole process; Robolectric runs many
 * tests in one process, so each test starts from a fresh install's state.
 */
public final class TestState {
    public static void reset() {
        try {
            Field prefs = PrefsHelper.class.getDeclaredField("PREFS");
            prefs.setAccessible(true);
            ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StorageUtils.initialized = false;
        StartupState.loaded.set(true);
        PasswordRecoveryActivity.isActive = false;
        TimeZone.setDefault(null);
    }
}
