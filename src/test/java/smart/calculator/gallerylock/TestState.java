package smart.calculator.gallerylock;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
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
        StorageUtils.isFakeVault = false;
        StartupState.loaded.set(true);
        PasswordRecoveryActivity.isActive = false;
        TimeZone.setDefault(null);
    }

    /**
     * Sets the default time zone so the local clock reads 15:00:00.000 now, until the next reset: a
     * 12-hour field would read 03, and what follows within a second keeps one time stamp.
     */
    public static void setLocalClockTo15h() {
        TimeZone.setDefault(new SimpleTimeZone((int) (15 * DateUtils.HOUR_IN_MILLIS - System.currentTimeMillis() % DateUtils.DAY_IN_MILLIS), "15h"));
    }
}
