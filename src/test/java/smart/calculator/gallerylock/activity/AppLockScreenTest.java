/*
 * Robolectric tests for the lock screen that the accessibility engine starts over a locked app.
 * setUp installs a Bank package with a label, resets app state, saves PIN 1357, and marks Bank and
 * Mail as locked before the engine loads that list. open feeds the engine a window-change event
 * for a package. lockBank builds AppProtectionActivity from the intent that event starts. Helpers
 * type digits on the keypad, pick items from the overflow popup and draw patterns with synthetic
 * touches. The tests cover unlocking and letting the app through until home, counting failed
 * attempts, intruder photos and mail, password recovery and lock colours.
 */
package smart.calculator.gallerylock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;


import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import smart.calculator.gallerylock.MailServer;
import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.TestState;
import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.database.IntruderDatabase;
import smart.calculator.gallerylock.patternView.PatternLockView;
import smart.calculator.gallerylock.service.ProtectionEngineAccessibility;
import smart.calculator.gallerylock.utils.PatternStorage;
import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * The lock screen over a locked app, started by the accessibility engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreenTest {
    /**
     * Bank is installed so its label can be looked up; Mail is only locked and never installed.
     */
    private static final String BANK = "com.example.bank";
    private static final String MAIL = "com.example.mail";
    /**
     * Never matches the saved PIN; each call to type enters all of it as one failed attempt.
     */
    private static final String WRONG_PIN = "2468024680246";
    /**
     * Indexed by digit, so KEYS[c - '0'] gives the key for character c.
     */
    private static final int[] KEYS = {R.id.rl0, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7,
            R.id.rl8, R.id.rl9};

    private Application app;
    private ProtectionEngineAccessibility engine;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // AsyncTasks run inline on the calling thread, so their work is done when the triggering
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo bank = new PackageInfo();
        bank.packageName = BANK;
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = BANK;
        bank.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(bank);
        TestState.reset();
        // Must come after reset, which clears all preferences.
        PrefsHelper.putString("password", "1357");
        for (String locked : new String[]{BANK, MAIL}) {
            ContentValues row = new ContentValues();
            row.put(AppDatabase.COLUMN_PACKAGE, locked);
            // CONFLICT_IGNORE skips the insert instead of failing when the row already exists.
            AppDatabase.getInstance(app).getWritableDatabase().insertWithOnConflict(AppDatabase.TABLE_LOCKED_APPS, null, row,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
        engine = Robolectric.setupService(ProtectionEngineAccessibility.class);
        // The engine loads the table only when this is called, so it must follow the inserts and
        // precede any event.
        engine.refreshLockedPackages();
    }

    private void open(String packageName) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        engine.onAccessibilityEvent(event);
    }

    private AppProtectionActivity lockBank() {
        open(BANK);
        // The lock screen is built from the intent the engine started, so it opens for the package
        // that was opened.
        Intent lock = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AppProtectionActivity.class, lock).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void type(AppProtectionActivity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // Clicks happen back to back; the idle after the last one lets delayed handling of the
            // entry run.
            lock.findViewById(KEYS[digit - '0']).performClick();
        }
        idle(1000);
    }

    private void chooseMenuItem(AppProtectionActivity lock, int itemId) {
        lock.findViewById(R.id.ivMore).performClick();
        idle(0);
        // The overflow opens a popup window; its ListView is found in the content view so an item
        // can be clicked by id.
        ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks every row whose menu id matches, passing a freshly made row view.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle(0);
    }

    /**
     * Depth-first search returning the first ListView found, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static void draw(PatternLockView view, int... dots) {
        if (view.getWidth() == 0) {
            // Lays the view out at 600x600 when it has no size yet, so each of the 3x3 cells is
            // 200 pixels.
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 600, 600);
        }
        float cell = view.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        // Sends dots.length + 1 events: DOWN on the first dot, MOVE through the rest, then UP
        // repeating the last dot through the clamped index. Dot d is at column d % 3 and row d /
        // 3, so dot 4 is touched at (300, 300) and dot 2 at (500, 100), 50 ms apart.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
    }

    @Test
    public void rightPinUnlocksAndAppIsLetThroughUntilUserGoesHome() {
        AppProtectionActivity lock = lockBank();
        assertEquals("Bank", ((TextView) lock.findViewById(R.id.lock_textView1)).getText().toString());
        type(lock, "135");
        // Three of four digits leave the lock open; the fourth completes the PIN and finishes it.
        assertFalse(lock.isFinishing());
        type(lock, "7");
        assertTrue(lock.isFinishing());

        open(MAIL);
        // Unlocking Bank does not unlock Mail.
        assertEquals(AppProtectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        open(BANK);
        // Bank is let through after its unlock, so no lock screen starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Home";
        // Registers a home-screen app so opening its package counts as going home, which locks
        // Bank again.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        open("com.example.launcher");
        open(BANK);
        assertEquals(AppProtectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPinShakesAndCountsUntilFifthSendsHome() {
        AppProtectionActivity lock = lockBank();
        LinearLayout dots = lock.findViewById(R.id.ll_dots);
        type(lock, WRONG_PIN);
        // A wrong attempt vibrates for 300 ms and clears the entry dots.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(0, dots.getChildCount());
        for (int attempt = 2; attempt <= 4; attempt++) {
            type(lock, WRONG_PIN);
        }
        // Four wrong attempts neither close the lock nor start anything.
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(lock, WRONG_PIN);
        // The fifth wrong attempt shows the limit toast, starts the home screen and finishes the
        // lock.
        assertEquals(app.getString(R.string.maximum_try_over), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPinAtTheSetTryCountStoresIntruderPhotoAndMailsIt() throws Exception {
        MailServer server = new MailServer();
        PrefsHelper.putString("mailApiUrl", server.url("/mail"));
        PrefsHelper.putBoolean("isSelfie", true);
        // With tryCount at 2, the photo is taken on the second wrong attempt.
        PrefsHelper.putInt("tryCount", 2);
        PrefsHelper.putString("regEmail", "owner@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppProtectionActivity lock = lockBank();

        type(lock, WRONG_PIN);
        // The first attempt runs on the real clock. Fixing local time at 15:00 before the second
        // keeps the photo and mail on one time stamp.
        TestState.setLocalClockTo15h();
        type(lock, WRONG_PIN);
        String form = server.nextForm(10);
        server.close();
        assertNotNull(form);
        // The form body is URL-encoded, so the @ in the address appears as %40.
        assertTrue(form.contains("name=Bank"));
        assertTrue(form.contains("email=owner%40example.com"));
        assertTrue(form.contains("numCounts=2"));
        try (Cursor rows = new IntruderDatabase(app).getReadableDatabase()
                .query(IntruderDatabase.TABLE_INTRUDERS, new String[]{"path", "label"}, null, null, null, null, null)) {
            // Exactly one intruder row, labelled Bank, whose photo is a non-empty file under
            // files/lockerVault/selfieVault.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Bank", rows.getString(1));
            File photo = new File(rows.getString(0));
            assertEquals(new File(app.getFilesDir(), "lockerVault/selfieVault"), photo.getParentFile());
            assertTrue(photo.length() > 0);
            // The & after the name stops a longer file name that starts with it from matching.
            assertTrue(form, form.contains("fileName=" + photo.getName() + "&"));
        }
        assertTrue(PrefsHelper.getBoolean("isNew", false));
    }

    @Test
    public void drawnPatternUnlocks() {
        PrefsHelper.putBoolean("isPatternSet", true);
        // The pattern 0124 is the top row then the centre; draw takes the same dots in order.
        PrefsHelper.putString(PatternStorage.KEY_PATTERN, "0124");
        AppProtectionActivity lock = lockBank();
        lock.findViewById(R.id.btnPattern).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        draw(dialog.findViewById(R.id.patternView), 0, 1, 2, 4);
        assertFalse(dialog.isShowing());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void shortPatternIsRefusedWithoutCountingAndWrongPatternCounts() {
        PrefsHelper.putBoolean("isPatternSet", true);
        PrefsHelper.putString(PatternStorage.KEY_PATTERN, "0124");
        AppProtectionActivity lock = lockBank();
        lock.findViewById(R.id.btnPattern).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.tvTitle);
        for (int attempt = 1; attempt <= 5; attempt++) {
            // Five patterns of three dots are each refused with the four-dot message.
            draw(dialog.findViewById(R.id.patternView), 0, 1, 2);
        }
        assertEquals(app.getString(R.string.connect_at_least_4_dots), title.getText().toString());
        for (int attempt = 1; attempt <= 4; attempt++) {
            // Four wrong four-dot patterns leave the lock open, so the short ones were not
            // counted.
            draw(dialog.findViewById(R.id.patternView), 0, 1, 2, 5);
        }
        assertEquals(app.getString(R.string.wrong_pattern), title.getText().toString());
        assertFalse(lock.isFinishing());

        // One wrong PIN then sends the user home, so pattern and PIN failures share a single count
        // that reached five.
        type(lock, WRONG_PIN);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPasswordOpensRecoveryOnlyWithSavedEmail() {
        AppProtectionActivity lock = lockBank();
        chooseMenuItem(lock, R.id.action_forgot_password);
        // With no saved email, recovery refuses with a toast and starts nothing.
        assertEquals(app.getString(R.string.sorry_you_did_not_save_any_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PrefsHelper.putString("regEmail", "owner@example.com");
        chooseMenuItem(lock, R.id.action_forgot_password);
        // most recent first: the recovery screen is started after the home screen
        assertEquals(PasswordRecoveryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The home screen is started along with recovery.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void choosingSwatchStoresLockColoursAndRecolours() {
        AppProtectionActivity lock = lockBank();
        chooseMenuItem(lock, R.id.action_change_theme);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gvColorList);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The first swatch stores a main and a dark colour.
        assertEquals(0xFF009688, PrefsHelper.getInt("lockBgColor", 0));
        assertEquals(0xFF00796B, PrefsHelper.getInt("lockBgColorDark", 0));
        // Recolouring is delayed; after two seconds the background and status bar show the stored
        // main colour.
        idle(2000);
        assertEquals(0xFF009688, ((ColorDrawable) lock.findViewById(R.id.rll_main).getBackground()).getColor());
        assertEquals(0xFF009688, lock.getWindow().getStatusBarColor());
    }
}
