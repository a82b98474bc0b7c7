/*
 * Checks protection features beside the app lock under Robolectric: a fake cover set by a
 * swipe-trained close button, Wi-Fi and Bluetooth locks enforced by the AppProtectionEngine
 * service, and uninstall protection that follows device-admin broadcasts. Each test starts from
 * reset state with the password "1357". Screens and the engine are started through open() and
 * startEngine(), which keep their controllers so closeAll() can tear every one down afterwards.
 * Timed behaviour is driven by advancing the main looper with idle().
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import smart.calculator.gallerylock.activity.AppProtectionActivity;
import smart.calculator.gallerylock.activity.ProtectionCoverActivity;
import smart.calculator.gallerylock.activity.ProtectionCoverValidationActivity;
import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.other.MyAdmin;
import smart.calculator.gallerylock.service.AppProtectionEngine;
import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * Protection settings beside the app lock: the fake cover, the Wi-Fi and Bluetooth locks, uninstall protection.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionSettingsTest {
    /**
     * Controllers of every activity and service started, in the order they were opened.
     */
    private final List<ComponentController<?, ?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        TestState.reset();
        PrefsHelper.putString("password", "1357");
    }

    /** Windows left open would stay in the process for the next test class. */
    @After
    public void closeAll() {
        for (ComponentController<?, ?> component : opened) {
            // Activities go through pause, stop and destroy in lifecycle order; services were only
            // created, so destroy is enough.
            if (component instanceof ActivityController) ((ActivityController<?>) component).pause().stop().destroy();
            else ((ServiceController<?>) component).destroy();
        }
        // Runs anything posted to the main looper during teardown.
        idle(0);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the test touches it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private void startEngine() {
        // Only onCreate runs; the engine gets no start command.
        opened.add(Robolectric.buildService(AppProtectionEngine.class).create());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Adds a row to the locked-apps table; the tests lock Wi-Fi and Bluetooth under the names
     * "com.wifi" and "com.bt".
     */
    private void lock(String pseudoPackage) {
        ContentValues row = new ContentValues();
        row.put(AppDatabase.COLUMN_PACKAGE, pseudoPackage);
        AppDatabase.getInstance(app).getWritableDatabase().insert(AppDatabase.TABLE_LOCKED_APPS, null, row);
    }

    private static void swipe(View view, float fromX, float toX) {
        // Both events share one down time, the up comes 100 ms later and y stays at 10, so only
        // the horizontal distance differs between swipes.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void swipeOfAtLeast45PercentAcrossCloseSetsFakeCover() {
        Activity training = open(ProtectionCoverValidationActivity.class, null);
        // Lets layout run so the close view has a real width.
        idle(0);
        View close = training.findViewById(R.id.tvClose);
        int width = close.getWidth();
        // Wide enough that 40% and 46% of it are whole pixels apart (12 pixels at a width of 200).
        assertTrue(width > 200);

        // 40% of the width is short of the threshold: nothing is saved and the screen stays.
        swipe(close, 0, width * 0.40f);
        assertFalse(training.isFinishing());
        assertFalse(PrefsHelper.getBoolean("isFakeCover", false));

        // 46% crosses it: the fake cover is saved and the screen finishes with RESULT_OK.
        swipe(close, 0, width * 0.46f);
        assertTrue(training.isFinishing());
        assertTrue(PrefsHelper.getBoolean("isFakeCover", false));
        assertEquals(Activity.RESULT_OK, shadowOf(training).getResultCode());
    }

    @Test
    public void coverScreenTicksSavedChoiceAndNoCoverClearsIt() {
        ProtectionCoverActivity cover = open(ProtectionCoverActivity.class, null);
        assertEquals(cover.getString(R.string.fake_cover), ((Toolbar) cover.findViewById(R.id.toolbar)).getTitle().toString());
        // With nothing saved, the no-cover option is ticked.
        assertEquals(View.VISIBLE, cover.findViewById(R.id.tickNoCover).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.tickForceClose).getVisibility());

        cover.findViewById(R.id.ivForceClose).performClick();
        // Tapping force close starts the training screen for a result rather than saving the
        // choice at once.
        ShadowActivity.IntentForResult training = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(ProtectionCoverValidationActivity.class.getName(), training.intent.getComponent().getClassName());
        Activity trainingScreen = open(ProtectionCoverValidationActivity.class, training.intent);
        idle(0);
        View close = trainingScreen.findViewById(R.id.tvClose);
        // A full-width swipe is well past the threshold, so training finishes with RESULT_OK.
        swipe(close, 0, close.getWidth());
        shadowOf(cover).receiveResult(training.intent, shadowOf(trainingScreen).getResultCode(), null);
        assertEquals(app.getString(R.string.fake_cover_has_been_set), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.tickForceClose).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.tickNoCover).getVisibility());

        cover.findViewById(R.id.ivNoCover).performClick();
        // The default true means a false here proves the preference was written as false.
        assertFalse(PrefsHelper.getBoolean("isFakeCover", true));
        assertEquals(app.getString(R.string.fake_cover_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.tickNoCover).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.tickForceClose).getVisibility());
    }

    private void wifiTurnedOn(WifiManager wifi) {
        // The shadow's state changes first, then the broadcast tells receivers; 600 ms of
        // main-looper time lets the engine's delayed reaction run.
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle(600);
    }

    @Test
    public void wifiLockTurnsWifiOffAndRightPinTurnsItBackOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        startEngine();
        wifiTurnedOn(wifi);
        assertTrue(wifi.isWifiEnabled());
        // With nothing locked, Wi-Fi stays on and no lock screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        lock("com.wifi");
        wifiTurnedOn(wifi);
        // Once Wi-Fi is locked, the same event turns it back off and starts the lock screen with
        // the "wifiLock" flag.
        assertFalse(wifi.isWifiEnabled());
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(AppProtectionActivity.class.getName(), lockScreen.getComponent().getClassName());
        assertTrue(lockScreen.getBooleanExtra("wifiLock", false));

        AppProtectionActivity lock = open(AppProtectionActivity.class, lockScreen);
        // Keys 1, 3, 5 and 7 enter the password saved in setUp.
        for (int key : new int[]{R.id.rl1, R.id.rl3, R.id.rl5, R.id.rl7}) {
            lock.findViewById(key).performClick();
        }
        idle(1000);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(lock.isFinishing());
        // After unlocking, a later Wi-Fi event neither turns Wi-Fi off again nor starts another
        // lock screen.
        wifiTurnedOn(wifi);
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bluetoothLockTurnsBluetoothOffAndShowsLock() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on and locked before the engine starts, so the engine sees the lock at
        // once.
        bluetooth.enable();
        lock("com.bt");
        startEngine();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        // 1100 ms lets the engine's delayed handling of the turning-on state run; it then turns
        // Bluetooth off and starts the lock screen with "btLock".
        idle(1100);
        assertFalse(bluetooth.isEnabled());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("btLock", false));
    }

    @Test
    public void uninstallProtectionFollowsDeviceAdminState() {
        // Sent as a broadcast, so it reaches whichever receiver the app registers for device-admin
        // events.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        idle(0);
        assertTrue(PrefsHelper.getBoolean("uninstall", false));
        assertEquals("Calculator uninstall protection on", ShadowToast.getTextOfLatestToast());

        MyAdmin admin = new MyAdmin();
        // The disable case calls onReceive directly on a new MyAdmin instead of broadcasting.
        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertFalse(PrefsHelper.getBoolean("uninstall", true));
        assertEquals("Calculator uninstall protection off", ShadowToast.getTextOfLatestToast());
        // onDisableRequested returns the warning text shown before admin rights are removed.
        assertEquals(app.getString(R.string.off_uninstall_protection_cause_less_secure),
                admin.onDisableRequested(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)).toString());
    }
}
