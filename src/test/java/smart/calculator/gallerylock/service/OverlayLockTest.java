/*
 * Drives the overlay lock end to end. An accessibility event for the locked bank package makes the
 * engine queue ProtectionService, which the tests build from that intent and then feed PIN key
 * clicks through its dialog. setUp installs a labelled bank package, stores the PIN 1357 and a
 * locked-apps row, allows overlays and then refreshes the engine, so each test starts with exactly
 * one locked app. Any service a test leaves in running is destroyed afterwards. The checks cover
 * unlocking, the wrong-PIN limit, the intruder photo and mail, the ad-close path, password
 * recovery and the timed hint banner of OverlayDemoEngine.
 */
package smart.calculator.gallerylock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;


import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import smart.calculator.gallerylock.AdHelper;
import smart.calculator.gallerylock.MailServer;
import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.TestState;
import smart.calculator.gallerylock.activity.PasswordRecoveryActivity;
import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.database.IntruderDatabase;
import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * The lock screen drawn over the screen by ProtectionService, and the hint banner service.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayLockTest {
    private static final String BANK = "com.example.bank";
    /**
     * Uses only even digits, so it shares no digit with the stored PIN 1357 and each entry is
     * wrong from its first key.
     */
    private static final String WRONG_PIN = "2468024680246";
    /**
     * Indexed by digit value: KEYS[d] is the key view for digit d, which type() relies on through
     * digit - '0'.
     */
    private static final int[] KEYS = {R.id.rl0, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7,
            R.id.rl8, R.id.rl9};

    private Application app;
    private ProtectionEngineAccessibility engine;
    private ServiceController<?> running;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Makes AsyncTask bodies run at once on the calling thread, so work handed to them has
        // finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installs a package named BANK with the label Bank. The tests expect that label on the
        // lock dialog, in the intruder row and in the mailed form.
        PackageInfo bank = new PackageInfo();
        bank.packageName = BANK;
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = BANK;
        bank.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(bank);
        TestState.reset();
        // The PIN the lock compares against. Two tests type it to unlock.
        PrefsHelper.putString("password", "1357");
        ContentValues row = new ContentValues();
        row.put(AppDatabase.COLUMN_PACKAGE, BANK);
        AppDatabase.getInstance(app).getWritableDatabase().insert(AppDatabase.TABLE_LOCKED_APPS, null, row);
        // Grants the draw-over-apps permission before any lock starts, since the tests expect a
        // TYPE_APPLICATION_OVERLAY dialog.
        ShadowSettings.setCanDrawOverlays(true);
        engine = Robolectric.setupService(ProtectionEngineAccessibility.class);
        // Called after the row above is inserted. Every open(BANK) in the tests depends on the
        // engine treating BANK as locked.
        engine.refreshLockedPackages();
    }

    /** Overlay windows left open would stay in the process for the next test class. */
    @After
    public void closeWindows() {
        // Tests that destroy their service themselves set running to null first, so it is never
        // destroyed twice.
        if (running != null) running.destroy();
        idle(0);
    }

    /**
     * Sends one window event and reports whether any service is now waiting in the start queue.
     * Peeking leaves that intent in place for lockBank to take.
     */
    private boolean open(String packageName) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        engine.onAccessibilityEvent(event);
        return shadowOf(app).peekNextStartedService() != null;
    }

    /** The accessibility engine sees the bank app and starts the overlay lock for it. */
    private ServiceController<ProtectionService> lockBank() {
        open(BANK);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProtectionService.class.getName(), started.getComponent().getClassName());
        // The started intent is passed on, so the service gets the engine's extras, and
        // startCommand(0, 1) delivers them to onStartCommand with start id 1.
        ServiceController<ProtectionService> lock = Robolectric.buildService(ProtectionService.class, started).create().startCommand(0, 1);
        running = lock;
        return lock;
    }

    /**
     * Advances the paused main looper by the given time and runs every task due by then. idle(0)
     * runs only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks one key per digit, then idles a second so work the dialog posts with a delay has run
     * before the caller checks.
     */
    private static void type(Dialog lock, String digits) {
        for (char digit : digits.toCharArray()) {
            lock.findViewById(KEYS[digit - '0']).performClick();
        }
        idle(1000);
    }

    @Test
    public void rightPinRemovesOverlayAndLetsAppThrough() {
        ServiceController<ProtectionService> controller = lockBank();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lock.getWindow().getAttributes().type);
        assertEquals("Bank", ((TextView) lock.findViewById(R.id.lock_textView1)).getText().toString());
        assertTrue(AppProtectionEngine.isLockServiceRunning);

        // Three digits leave the dialog up. The fourth completes 1357 and must close it and stop
        // the service.
        type(lock, "135");
        assertTrue(lock.isShowing());
        type(lock, "7");
        assertFalse(lock.isShowing());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Cleared before the manual destroy so closeWindows does not destroy the service again.
        running = null;
        controller.destroy();
        assertFalse(AppProtectionEngine.isLockServiceRunning);
        // Once unlocked, opening the bank again must queue no new lock service.
        assertFalse(open(BANK));
    }

    @Test
    public void wrongPinsCountUntilFifthSendsHome() {
        lockBank();
        Dialog lock = ShadowDialog.getLatestDialog();
        for (int attempt = 1; attempt <= 4; attempt++) {
            type(lock, WRONG_PIN);
        }
        // Four wrong entries must only vibrate, with the shadow reporting 300 ms for the latest
        // vibration, while the dialog stays up and no activity starts.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(lock.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The fifth wrong entry shows the maximum-tries toast, starts the home screen and closes
        // the dialog.
        type(lock, WRONG_PIN);
        assertEquals(app.getString(R.string.maximum_try_over), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(lock.isShowing());
    }

    @Test
    public void wrongPinAtTheSetTryCountStoresIntruderPhotoAndMailsIt() throws Exception {
        MailServer server = new MailServer();
        // Points the app's mail endpoint at the local MailServer, so the mailed form can be read
        // back.
        PrefsHelper.putString("mailApiUrl", server.url("/mail"));
        PrefsHelper.putBoolean("isSelfie", true);
        // With tryCount 2, the second wrong entry is the one expected to take the intruder photo
        // and send the mail.
        PrefsHelper.putInt("tryCount", 2);
        PrefsHelper.putString("regEmail", "owner@example.com");
        // Camera permission is granted before the lock starts, so photo capture is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ServiceController<ProtectionService> controller = lockBank();
        Dialog lock = ShadowDialog.getLatestDialog();

        type(lock, WRONG_PIN);
        TestState.setLocalClockTo15h();
        type(lock, WRONG_PIN);
        String form = server.nextForm(10);
        // The server is closed before the assertions, so a failing check does not leave it open.
        server.close();
        assertNotNull(form);
        assertTrue(form.contains("name=Bank"));
        // The form is URL-encoded, so the @ of the address arrives as %40.
        assertTrue(form.contains("email=owner%40example.com"));
        try (Cursor rows = new IntruderDatabase(app).getReadableDatabase()
                .query(IntruderDatabase.TABLE_INTRUDERS, new String[]{"path", "label"}, null, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("Bank", rows.getString(1));
            File photo = new File(rows.getString(0));
            assertTrue(photo.length() > 0);
            // The trailing & makes sure the fileName field holds exactly the stored photo's name,
            // not just a prefix of it.
            assertTrue(form, form.contains("fileName=" + photo.getName() + "&"));
        }
        // Capturing a photo must raise isNew, which the later viewer step clears.
        assertTrue(PrefsHelper.getBoolean("isNew", false));

        // the owner unlocks and is shown the new picture
        type(lock, "1357");
        running = null;
        controller.destroy();
        Intent viewer = shadowOf(app).getNextStartedService();
        // After unlocking and destroying the lock service, the next started service must be the
        // intruder picture viewer.
        assertEquals(IntruPictureViewENgine.class.getName(), viewer.getComponent().getClassName());
        ServiceController<IntruPictureViewENgine> shown = Robolectric.buildService(IntruPictureViewENgine.class, viewer)
                .create().startCommand(0, 1);
        running = shown;
        // The default of true in this read shows that isNew was written as false, not just left
        // absent.
        assertFalse(PrefsHelper.getBoolean("isNew", true));
    }

    @Test
    public void closingAdGoesHomeAndLocksAgainNextTime() {
        ServiceController<ProtectionService> controller = lockBank();
        Dialog lock = ShadowDialog.getLatestDialog();
        AdHelper.closeNativeAd();
        // Idles a second so the delayed close handling runs before the checks.
        idle(1000);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(lock.isShowing());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Closing the ad does not unlock BANK, so the next open queues the lock service again.
        assertTrue(open(BANK));
    }

    @Test
    public void forgotPasswordPostsRecoveryNotificationOnNewerAndroid() {
        lockBank();
        Dialog lock = ShadowDialog.getLatestDialog();
        lock.findViewById(R.id.ivMore).performClick();
        // With no regEmail saved, the forgot-password item only shows a toast and leaves the lock
        // up.
        lock.findViewById(R.id.llForgetPassword).performClick();
        assertEquals(app.getString(R.string.sorry_you_did_not_save_any_email), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());

        PrefsHelper.putString("regEmail", "owner@example.com");
        lock.findViewById(R.id.ivMore).performClick();
        lock.findViewById(R.id.llForgetPassword).performClick();
        idle(1000);
        assertEquals(app.getString(R.string.tap_notification_to_reset_password), ShadowToast.getTextOfLatestToast());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The content intent must be immutable. getSavedIntents returns its whole intent stack, so
        // the recovery screen is checked as the last one.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(PasswordRecoveryActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        // Sending the recovery notification also starts the home screen and closes the lock.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(lock.isShowing());
    }

    @Test
    public void hintBannerIsAddedAndServiceStopsAfterThreeAndAHalfSeconds() throws InterruptedException {
        // Wall-clock start is taken before the service is built, so the elapsed time checked later
        // covers the banner's whole life.
        long started = System.currentTimeMillis();
        ServiceController<OverlayDemoEngine> controller = Robolectric.buildService(OverlayDemoEngine.class,
                new Intent(app, OverlayDemoEngine.class).putExtra("showIcon", true)).create().startCommand(0, 1);
        View banner = controller.get().overlayView;
        // Runs the posted work so the banner is attached before it is checked.
        idle(0);
        assertTrue(banner.isAttachedToWindow());
        assertTrue(((TextView) banner.findViewById(R.id.textView1)).getText().toString().contains("our calculator"));
        assertTrue(((ImageView) banner.findViewById(R.id.imageView1)).getDrawable() != null);

        // the banner's timer is a thread sleeping in real time
        Intent stopped = null;
        // Polls every 50 ms for at most 10 s, running due looper tasks each round, until the
        // service shows up in the stopped queue. If it never does, stopped stays null.
        while (stopped == null && System.currentTimeMillis() - started < 10000) {
            Thread.sleep(50);
            idle(0);
            stopped = shadowOf(app).getNextStoppedService();
        }
        // The stop must not come before 3.5 s have passed since the start.
        assertTrue(System.currentTimeMillis() - started >= 3500);
        assertEquals(OverlayDemoEngine.class.getName(), stopped.getComponent().getClassName());
        running = null;
        controller.destroy();
        idle(0);
        // Destroying the service must detach the banner from the window.
        assertFalse(banner.isAttachedToWindow());
    }
}
