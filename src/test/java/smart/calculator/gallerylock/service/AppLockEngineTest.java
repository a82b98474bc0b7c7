/*
 * Checks two ways the app lock starts under Robolectric. The accessibility service must launch the
 * lock activity only for a package stored in the locked-apps table. The boot broadcast must start
 * the fallback AppProtectionEngine service only while the isAccess preference is false. Each test
 * first calls TestState.reset(). Started activities and services are then read back, in start
 * order, from the ShadowApplication queues.
 */
package smart.calculator.gallerylock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import smart.calculator.gallerylock.TestState;
import smart.calculator.gallerylock.activity.AppProtectionActivity;
import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * The app-lock engines: the accessibility service and the boot receiver that starts the fallback service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockEngineTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowApp = shadowOf(app);
        TestState.reset();
    }

    /**
     * Builds a window-state-changed event that carries only a package name, so tests can feed
     * events to the engine by hand.
     */
    private static AccessibilityEvent windowOf(String packageName) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    @Test
    public void windowOfLockedAppStartsLockScreenForIt() {
        ContentValues row = new ContentValues();
        row.put(AppDatabase.COLUMN_PACKAGE, "com.example.bank");
        AppDatabase.getInstance(app).getWritableDatabase().insert(AppDatabase.TABLE_LOCKED_APPS, null, row);
        ProtectionEngineAccessibility engine = Robolectric.setupService(ProtectionEngineAccessibility.class);
        // Robolectric's setupService does not connect an accessibility service, so this is called
        // directly. The test expects it to set isAccess to true.
        engine.onServiceConnected();
        assertTrue(PrefsHelper.getBoolean("isAccess", false));

        // Neither the app's own package nor an unlisted package may start anything, so the
        // activity queue must still be empty.
        engine.onAccessibilityEvent(windowOf(app.getPackageName()));
        engine.onAccessibilityEvent(windowOf("com.example.notes"));
        assertNull(shadowApp.getNextStartedActivity());

        // Only the listed package launches AppProtectionActivity, with the fromAccess extra set
        // and currentPackage holding the locked package.
        engine.onAccessibilityEvent(windowOf("com.example.bank"));
        Intent lock = shadowApp.getNextStartedActivity();
        assertEquals(AppProtectionActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("fromAccess", false));
        assertEquals("com.example.bank", ProtectionEngineAccessibility.currentPackage);
    }

    @Test
    public void bootStartsEngineServiceOnlyWhenAppLockOnAndAccessibilityOff() {
        PrefsHelper.putBoolean("isAccess", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs from the main looper, so the looper is idled before the service queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());

        PrefsHelper.putBoolean("isAccess", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppProtectionEngine.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
