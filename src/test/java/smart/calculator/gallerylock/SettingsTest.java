/*
 * Drives the settings screen and the screens it leads to, and checks the stored preferences,
 * toasts, dialogs and started activities after each action. open builds each screen through its
 * full lifecycle and records it in a static list, so closeScreens can stop and destroy every
 * screen and reset the fake fingerprint sensor and night mode after each test. click and the other
 * input helpers idle the main looper afterwards, so posted work runs before an assertion reads its
 * effects. giveBack imitates the result round trip between a finished screen and the screen that
 * started it. Some tests then use CalculatorTest's launch and type helpers to show that a new PIN
 * actually unlocks.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;

import java.net.URLDecoder;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import app.ads.StringIds;
import app.ads.ViewIds;
import smart.calculator.gallerylock.activity.DuplicateLockerActivity;
import smart.calculator.gallerylock.activity.EmailAndQuestionSetActivity;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.activity.PasswordRecoveryActivity;
import smart.calculator.gallerylock.activity.PasswordStartOverActivity;
import smart.calculator.gallerylock.activity.PreferencesActivity;
import smart.calculator.gallerylock.security.fingerprint.FingerprintHelper;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

/** Settings, PIN reset, decoy, recovery email and question, password recovery, fingerprint unlock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Indexed by digit value, so pin() maps the character '7' to digit_7 through c - '0'.
     */
    static final int[] PIN_KEYS = {ViewIds.digit_0, ViewIds.digit_1, ViewIds.digit_2, ViewIds.digit_3, ViewIds.digit_4,
            ViewIds.digit_5, ViewIds.digit_6, ViewIds.digit_7, ViewIds.digit_8, ViewIds.digit_9};

    @Before
    public void freshInstall() {
        TestState.reset();
    }

    /**
     * Static because the helpers that fill it are static; closeScreens empties it after every
     * test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes this test's screens and the night mode, so no later test recreates them. */
    @After
    public void closeScreens() {
        // Turns off the fake sensor that the fingerprint test turns on, so later tests start with
        // no sensor.
        FingerprintHelper.setSensor(false, false);
        // Destroying each screen ends its lifecycle here, so none of it keeps running into the
        // next test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        // AppCompatDelegate keeps this mode statically, so it would otherwise carry over into
        // later tests in the same JVM.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume; the idle that follows runs work those callbacks
     * posted before the activity is returned.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** Settings, as the vault opens it (MainActivity's menu entry is checked in VaultTest). */
    static PreferencesActivity settings() {
        return open(PreferencesActivity.class, new Intent(ApplicationProvider.getApplicationContext(), PreferencesActivity.class));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String started(Activity activity) {
        Intent intent = next(activity);
        // Returns null when nothing was started, so callers can assertNull on the result.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // A field without an error gives null here rather than an empty string.
        return error == null ? null : error.toString();
    }

    static boolean toastShown(Activity activity, int text) {
        // showedToast looks through every toast shown so far, not only the latest, so it still
        // matches after later toasts.
        return ShadowToast.showedToast(activity.getString(text));
    }

    /** Types a PIN on PasswordStartOverActivity and presses confirm. */
    static void pin(Activity activity, String digits) {
        // Accepts only the characters 0 to 9; c - '0' gives the key index, for example '5' becomes
        // 5.
        for (char c : digits.toCharArray()) activity.findViewById(PIN_KEYS[c - '0']).performClick();
        click(activity, ViewIds.confirm_button);
    }

    static void clearPin(Activity activity) {
        // The tests rely on a long press of delete emptying the whole entry before the next PIN is
        // typed.
        activity.findViewById(ViewIds.delete_button).performLongClick();
    }

    /** Hands what a finished screen returned back to the screen that started it. */
    static void giveBack(Activity caller, Intent request, Activity callee) {
        // The callee must already be finishing, as a real screen would be before its result is
        // delivered.
        assertTrue(callee.isFinishing());
        // receiveResult calls the caller's onActivityResult with the request intent it sent and
        // the callee's result code and data.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settings_eachChoiceIsStoredAndShownAgainOnReopening() {
        PreferencesActivity activity = settings();
        // Robolectric offers no fingerprint sensor by default, so the fingerprint row is expected
        // to stay hidden.
        assertEquals(View.GONE, activity.findViewById(ViewIds.fingerprintLayout).getVisibility());
        click(activity, ViewIds.instaUnlockLayout);
        click(activity, ViewIds.faceDownSwitch);
        assertTrue(PrefsHelper.getBoolean("instaUnlockEnabled", false));
        assertTrue(PrefsHelper.getBoolean("faceDown", false));

        click(activity, ViewIds.intervalLayout);
        // Picking list position 4 is expected to store 20 seconds; getInt's default of 2 makes a
        // missing write fail.
        latestDialog().getListView().performItemClick(null, 4, 4);
        assertEquals(20, PrefsHelper.getInt("interval", 2));

        click(activity, ViewIds.placeDownLayout);
        // Position 1 chooses the website action, which opens a second dialog asking for the URL.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        AlertDialog urlDialog = latestDialog();
        ((EditText) urlDialog.findViewById(ViewIds.urlEditText)).setText("not a url");
        urlDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Invalid input only shows a toast; the dialog must stay open for another try.
        assertEquals(activity.getString(StringIds.invalidUrl), ShadowToast.getTextOfLatestToast());
        assertTrue(urlDialog.isShowing());
        ((EditText) urlDialog.findViewById(ViewIds.urlEditText)).setText("example.org");
        urlDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://example.org", PrefsHelper.getString("URL_Name", null));
        assertEquals(1, PrefsHelper.getInt("placeDownLockIndex", 0));

        click(activity, ViewIds.shareLayout);
        Intent share = next(activity);
        // The share text is wrapped in a chooser, so the text sits in the inner intent under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=smart.calculator.gallerylock"));

        click(activity, ViewIds.nightModeLayout);
        assertTrue(PrefsHelper.getBoolean("isNightMode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        PreferencesActivity again = settings();
        // A freshly opened screen must pick up the night configuration set by the switch above.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(((CompoundButton) again.findViewById(ViewIds.nightModeSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(ViewIds.instaUnlockSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(ViewIds.faceDownSwitch)).isChecked());
        // Checks that each choice made above is shown again from the stored values.
        assertEquals("20 sec", text(again, ViewIds.intervalText));
        assertEquals("Open website: http://example.org", text(again, ViewIds.placeDownText));

        click(again, ViewIds.themeLayout);
        RecyclerView swatches = latestDialog().findViewById(ViewIds.list);
        // The dialog's RecyclerView is never laid out in this test, so without measure and layout
        // findViewHolderForAdapterPosition would return null for position 5.
        swatches.measure(0, 0);
        swatches.layout(0, 0, 1000, 1000);
        swatches.findViewHolderForAdapterPosition(5).itemView.findViewById(ViewIds.swatchRoot).performClick();
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing swatch position 5 and confirming stores theme index 5.
        assertEquals(5, PrefsHelper.getInt("themeIndex", 0));
    }

    @Test
    public void fakeIcon_enablesTheChosenAliasOnlyAndTheCalculatorOpensThroughIt() {
        PreferencesActivity activity = settings();
        Spinner icons = activity.findViewById(ViewIds.fakeIconSpinner);
        // The spinner offers six icons, one for each alias checked below.
        assertEquals(6, icons.getAdapter().getCount());
        icons.setSelection(3);
        // Advances the clock a second so delayed work triggered by the selection also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String chosen = "smart.calculator.gallerylock.CalculatorActivity3";
        // Selecting position 3 stores index 3 and the component name of the fourth alias.
        assertEquals(3, PrefsHelper.getInt("fakeIconIndex", 0));
        assertEquals(chosen, PrefsHelper.getString("cmpName", null));
        PackageManager pm = activity.getPackageManager();
        // Every alias is checked: only the chosen one is enabled and the other five are disabled.
        for (String alias : new String[]{"CalculatorActivity", "CalculatorActivity1", "CalculatorActivity2", "CalculatorActivity3",
                "CalculatorActivity4", "CalculatorActivity5"}) {
            int state = pm.getComponentEnabledSetting(new ComponentName(activity, "smart.calculator.gallerylock." + alias));
            assertEquals(alias, alias.equals("CalculatorActivity3") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
        }
        // A dialog is expected to be showing after the icon change.
        assertTrue(latestDialog().isShowing());
        // openCalculator is expected to launch through the stored alias, not the default
        // component.
        StorageUtils.openCalculator(activity);
        assertEquals(chosen, started(activity));
    }

    @Test
    public void faceDown_placingThePhoneDownOpensTheChosenWebsite() {
        SensorManager sensors = (SensorManager) ApplicationProvider.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // The settings screen can only use the face-down feature when an accelerometer is present,
        // so one is added to the shadow sensor manager.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        PrefsHelper.putInt("placeDownLockIndex", 1);
        PrefsHelper.putString("URL_Name", "http://example.org");
        PreferencesActivity activity = settings();
        click(activity, ViewIds.faceDownLayout);
        // A z value of -9.8 means gravity reads negative along the screen's normal, that is the
        // phone lies face down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, -9.8f}).build());
        // The website is opened from the application context, so the started intent is read from
        // the application's shadow.
        Intent opened = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org", opened.getDataString());
        // A second click turns the feature off; the face-up then face-down events that follow must
        // start nothing.
        click(activity, ViewIds.faceDownLayout);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, -9.8f}).build());
        assertNull(shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
    }

    @Test
    public void resetPin_twoMatchingEntriesSaveTheNewPinThatUnlocks() {
        PrefsHelper.putString("password", "1234");
        PreferencesActivity settings = settings();
        click(settings, ViewIds.resetPasswordLayout);
        PasswordStartOverActivity reset = open(PasswordStartOverActivity.class, next(settings));
        // Three digits are rejected as too short and thirteen as too long; each rejected entry is
        // cleared before the next.
        pin(reset, "123");
        assertEquals(reset.getString(StringIds.password_too_short), ShadowToast.getTextOfLatestToast());
        clearPin(reset);
        pin(reset, "1234567890123");
        assertEquals(reset.getString(StringIds.password_too_long), ShadowToast.getTextOfLatestToast());
        clearPin(reset);
        pin(reset, "5678");
        // A valid first entry switches the screen to the confirm step.
        assertEquals(reset.getString(StringIds.confirm_password_title), text(reset, ViewIds.title_text));
        pin(reset, "5670");
        assertTrue(toastShown(reset, StringIds.passwords_do_not_match));
        // A mismatched confirmation leaves the old PIN stored.
        assertEquals("1234", PrefsHelper.getString("password", null));
        // After the mismatch the new PIN is entered twice again, as a fresh entry and its
        // confirmation.
        pin(reset, "5678");
        pin(reset, "5678");
        assertEquals("5678", PrefsHelper.getString("password", null));
        assertEquals(reset.getString(StringIds.password_reset_done), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());

        // The saved PIN followed by = on the calculator must open the vault.
        CalculatorActivity calculator = CalculatorTest.launch();
        CalculatorTest.type(calculator, "5678=");
        assertEquals(MainActivity.class.getName(), started(calculator));
    }

    @Test
    public void decoy_itsPinOpensTheDecoyVaultAndMayNotEqualTheMainPin() {
        PrefsHelper.putString("password", "1234");
        PreferencesActivity settings = settings();
        // With no decoy set the row reads disabled.
        assertEquals(settings.getString(StringIds.disabled), text(settings, ViewIds.decoyText));
        click(settings, ViewIds.decoyLayout);
        Intent decoyRequest = next(settings);
        DuplicateLockerActivity decoy = open(DuplicateLockerActivity.class, decoyRequest);
        click(decoy, R.id.decoyPinLayout);
        Intent pinRequest = next(decoy);
        PasswordStartOverActivity pinScreen = open(PasswordStartOverActivity.class, pinRequest);
        assertEquals(pinScreen.getString(StringIds.decoy_password_title), text(pinScreen, ViewIds.title_text));
        // A decoy PIN equal to the main PIN is refused and the PIN screen stays open for another
        // entry.
        pin(pinScreen, "1234");
        assertEquals(pinScreen.getString(StringIds.matches_main_password), ShadowToast.getTextOfLatestToast());
        assertFalse(pinScreen.isFinishing());
        clearPin(pinScreen);
        pin(pinScreen, "9876");
        pin(pinScreen, "9876");
        // The decoy PIN is checked only after the PIN screen's result reaches the decoy screen.
        giveBack(decoy, pinRequest, pinScreen);
        assertEquals("9876", PrefsHelper.getString("fakePass", null));
        click(decoy, R.id.decoySwitch);
        assertTrue(PrefsHelper.getBoolean("decoy_locker", false));
        // The decoy screen is finished by hand so giveBack's isFinishing check holds and settings
        // gets its result.
        decoy.finish();
        giveBack(settings, decoyRequest, decoy);
        // The settings row refreshes to enabled once the decoy screen's result arrives.
        assertEquals(settings.getString(StringIds.enabled), text(settings, ViewIds.decoyText));

        CalculatorActivity calculator = CalculatorTest.launch();
        CalculatorTest.type(calculator, "9876=");
        assertEquals(MainActivity.class.getName(), started(calculator));
        // Unlocking with the decoy PIN opens the same vault activity with the fake-vault flag set.
        assertTrue(StorageUtils.isFakeVault);
    }

    @Test
    public void recoverySetup_emailTwiceAndQuestionAreSaved() {
        PreferencesActivity settings = settings();
        assertEquals(settings.getString(StringIds.emailNotSet), text(settings, ViewIds.emailText));
        click(settings, ViewIds.emailLayout);
        Intent request = next(settings);
        EmailAndQuestionSetActivity setup = open(EmailAndQuestionSetActivity.class, request);

        setText(setup, ViewIds.emailInput, "not-an-email");
        click(setup, ViewIds.nextButton);
        // The error is shown on the email field's layout, not as a toast.
        assertEquals(setup.getString(StringIds.invalidEmail), error(setup, ViewIds.emailLayout));
        setText(setup, ViewIds.emailInput, "me@example.org");
        click(setup, ViewIds.nextButton);
        // A valid first address reuses the same field for confirmation, which the hint shows.
        assertEquals(setup.getString(StringIds.confirmEmailHint), ((EditText) setup.findViewById(ViewIds.emailInput)).getHint().toString());
        setText(setup, ViewIds.emailInput, "you@example.org");
        click(setup, ViewIds.nextButton);
        // A different confirmation shows a toast and stores nothing.
        assertEquals(setup.getString(StringIds.emailMismatch), ShadowToast.getTextOfLatestToast());
        assertNull(PrefsHelper.getString("regEmail", null));
        // After the mismatch the address is entered again and then confirmed, hence two entries.
        setText(setup, ViewIds.emailInput, "me@example.org");
        click(setup, ViewIds.nextButton);
        setText(setup, ViewIds.emailInput, "me@example.org");
        click(setup, ViewIds.nextButton);
        assertEquals("me@example.org", PrefsHelper.getString("regEmail", null));

        // Saving with both fields empty puts an error on each.
        click(setup, ViewIds.saveButton);
        assertEquals(setup.getString(StringIds.questionRequired), error(setup, ViewIds.questionLayout));
        assertEquals(setup.getString(StringIds.answerRequired), error(setup, ViewIds.answerLayout));
        setText(setup, ViewIds.questionInput, "What was the name of my very first pet?");
        setText(setup, ViewIds.answerInput, "Rex");
        // The long question is rejected and the screen stays open; the short one below is
        // accepted.
        click(setup, ViewIds.saveButton);
        assertEquals(setup.getString(StringIds.textTooLong), error(setup, ViewIds.questionLayout));
        assertFalse(setup.isFinishing());
        setText(setup, ViewIds.questionInput, "First pet?");
        setText(setup, ViewIds.answerInput, " Rex ");
        click(setup, ViewIds.saveButton);
        assertEquals("First pet?", PrefsHelper.getString("securityQuestion", null));
        // The answer " Rex " is stored trimmed as "Rex".
        assertEquals("Rex", PrefsHelper.getString("securityAnswer", null));
        giveBack(settings, request, setup);
        // The settings row shows the address once the setup result reaches it.
        assertEquals("me@example.org", text(settings, ViewIds.emailText));
    }

    @Test
    public void recoverySetup_pickedAccountIsSavedAtOnceUnlessEdited() {
        EmailAndQuestionSetActivity setup = pickAccount("me@example.org");
        // An address typed over the picked one falls back to the confirm step instead of being
        // saved.
        setText(setup, ViewIds.emailInput, "you@example.org");
        click(setup, ViewIds.nextButton);
        assertNull(PrefsHelper.getString("regEmail", null));
        assertEquals(setup.getString(StringIds.confirmEmailHint), ((EditText) setup.findViewById(ViewIds.emailInput)).getHint().toString());

        // A fresh setup with the picked address left untouched saves it on the first press of
        // next.
        click(pickAccount("me@example.org"), ViewIds.nextButton);
        assertEquals("me@example.org", PrefsHelper.getString("regEmail", null));
    }

    /** Opens the recovery setup and picks the given address in the device's account picker. */
    private static EmailAndQuestionSetActivity pickAccount(String address) {
        EmailAndQuestionSetActivity setup = open(EmailAndQuestionSetActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), EmailAndQuestionSetActivity.class));
        setup.findViewById(ViewIds.emailLayout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        // The picker request is answered with the address under "authAccount", the key
        // AccountManager uses for the account name.
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", address));
        return setup;
    }

    @Test
    public void recovery_8888OpensItOnlyWithARecoveryEmail() {
        PrefsHelper.putString("password", "1234");
        CalculatorActivity calculator = CalculatorTest.launch();
        // 8888 followed by = is the recovery code; without a recovery email it only shows a toast
        // and starts nothing.
        CalculatorTest.type(calculator, "8888=");
        assertEquals(calculator.getString(StringIds.recoveryEmailMissing), ShadowToast.getTextOfLatestToast());
        assertNull(next(calculator));
        PrefsHelper.putString("regEmail", "me@example.org");
        calculator = CalculatorTest.launch();
        CalculatorTest.type(calculator, "8888=");
        assertEquals(PasswordRecoveryActivity.class.getName(), started(calculator));
        // With an email set, the calculator starts the recovery screen and finishes itself.
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void recovery_mailedCodeOrAnswerLeadsToANewPin() throws Exception {
        MailServer mailServer = new MailServer();
        try {
            // Points the code request at the local test server, so the mailed form can be read
            // back.
            PrefsHelper.putString("emailCodeUrl", mailServer.url("/"));
            PrefsHelper.putString("password", "1234");
            PrefsHelper.putString("regEmail", "me@example.org");
            PrefsHelper.putString("securityQuestion", "First pet?");
            PrefsHelper.putString("securityAnswer", "Rex");
            Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PasswordRecoveryActivity.class);
            PasswordRecoveryActivity recovery = open(PasswordRecoveryActivity.class, intent);
            assertTrue(PasswordRecoveryActivity.isActive);

            click(recovery, R.id.sendCodeButton);
            // The request body is expected to arrive; it is URL-encoded, so it is decoded before
            // searching.
            String mail = mailServer.nextForm(20);
            assertNotNull(mail);
            mail = URLDecoder.decode(mail, "UTF-8");
            assertTrue(mail, mail.contains("email=me@example.org"));
            // Takes the four digits after code=; for "email=...&code=4821" the result is "4821".
            String code = mail.replaceAll(".*code=(\\d{4}).*", "$1");
            // The send finishes off the main thread, so this polls up to 100 times with 50 ms
            // sleeps, about 5 seconds, idling each time so the toast posted back can show.
            for (int i = 0; i < 100 && !toastShown(recovery, R.string.recovery_code_sent); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(toastShown(recovery, R.string.recovery_code_sent));
            // Picks a code certain to differ from the mailed one, using 1111 only when the mailed
            // code is 0000.
            setText(recovery, R.id.codeInput, code.equals("0000") ? "1111" : "0000");
            click(recovery, R.id.verifyCodeButton);
            assertEquals(recovery.getString(R.string.recovery_wrong_code), error(recovery, R.id.codeLayout));
            // A wrong code shows an error and starts nothing.
            assertNull(next(recovery));
            setText(recovery, R.id.codeInput, code);
            click(recovery, R.id.verifyCodeButton);
            Intent pinRequest = next(recovery);
            PasswordStartOverActivity pinScreen = open(PasswordStartOverActivity.class, pinRequest);
            assertEquals(pinScreen.getString(StringIds.new_password_title), text(pinScreen, ViewIds.title_text));
            pin(pinScreen, "2468");
            pin(pinScreen, "2468");
            // The new PIN is saved once the PIN screen's result reaches recovery, which then opens
            // the calculator and finishes.
            giveBack(recovery, pinRequest, pinScreen);
            assertEquals("2468", PrefsHelper.getString("password", null));
            assertEquals(CalculatorActivity.class.getName(), started(recovery));
            assertTrue(recovery.isFinishing());

            // Reopens recovery with the same intent to try the security question path.
            recovery = open(PasswordRecoveryActivity.class, intent);
            assertEquals("First pet?", text(recovery, R.id.questionText));
            setText(recovery, R.id.recoveryAnswerInput, "Max");
            click(recovery, R.id.verifyAnswerButton);
            assertEquals(recovery.getString(R.string.recovery_wrong_answer), error(recovery, R.id.recoveryAnswerLayout));
            // The answer is compared after trimming, so " Rex " opens the PIN screen.
            setText(recovery, R.id.recoveryAnswerInput, " Rex ");
            click(recovery, R.id.verifyAnswerButton);
            assertEquals(PasswordStartOverActivity.class.getName(), started(recovery));
        } finally {
            // Closing in finally releases the server even when an assertion fails.
            mailServer.close();
        }
    }

    @Test
    public void fingerprint_rowShownWithSensorAndAMatchOpensTheVault() {
        FingerprintHelper.setSensor(true, false);
        PreferencesActivity settings = settings();
        // A sensor with no enrolled finger shows the row but keeps the switch disabled; a click
        // only shows a toast.
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.fingerprintLayout).getVisibility());
        assertFalse(settings.findViewById(ViewIds.fingerprintSwitch).isEnabled());
        click(settings, ViewIds.fingerprintLayout);
        assertEquals(settings.getString(StringIds.noFingerprintEnrolled), ShadowToast.getTextOfLatestToast());

        FingerprintHelper.setSensor(true, true);
        // Settings is opened again so the row is built against the fake sensor that now has a
        // finger enrolled.
        settings = settings();
        click(settings, ViewIds.fingerprintLayout);
        assertTrue(PrefsHelper.getBoolean("isFinger", false));
        assertEquals(settings.getString(StringIds.fingerprintEnabled), ShadowToast.getTextOfLatestToast());

        PrefsHelper.putString("password", "1234");
        CalculatorActivity calculator = CalculatorTest.launch();
        // A failed touch starts nothing; a matching touch opens the vault.
        FingerprintHelper.touch(false);
        idle();
        assertNull(next(calculator));
        FingerprintHelper.touch(true);
        idle();
        assertEquals(MainActivity.class.getName(), started(calculator));
    }
}
