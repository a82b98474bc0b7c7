/*
 * Exercises the calculator front of the app as the launcher opens it: live arithmetic and input
 * rules, first-run PIN setup, unlocking into the real or decoy vault, instant unlock and the theme
 * picker. Each test starts from TestState.reset and may first save a password or flags through
 * PrefsHelper. It then launches the activity and presses keys with type, whose characters map to
 * keypad ids. Results are read from the input and result text views, toasts, dialogs, started
 * activities and saved preferences.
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
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.StringIds;
import app.ads.StyleIds;
import app.ads.ViewIds;
import smart.calculator.gallerylock.activity.LoadingActivity;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ThemeHelper;
import startup.StartupState;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * DIGITS[n] is the key id of digit n, so type can index it with c - '0'.
     */
    static final int[] DIGITS = {ViewIds.keyZero, ViewIds.keyOne, ViewIds.keyTwo, ViewIds.keyThree, ViewIds.keyFour,
            ViewIds.keyFive, ViewIds.keySix, ViewIds.keySeven, ViewIds.keyEight, ViewIds.keyNine};

    @Before
    public void freshInstall() {
        TestState.reset();
    }

    /** The calculator as the launcher starts it. */
    static CalculatorActivity launch() {
        // The launcher intent of the package is passed, so the activity starts as a real launch
        // would.
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("smart.calculator.gallerylock");
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class, launch).setup().get();
        // Idling runs posted work, such as dialogs and activity starts, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types keys: digits, + - x / r(√) . 0(0) and D for "00", = C and < (backspace). */
    static void type(Activity activity, String keys) {
        for (char c : keys.toCharArray()) {
            // Any character not listed, such as '<', falls through to backspace. '0' is a digit,
            // so only 'D' gives the double-zero key.
            int id = Character.isDigit(c) ? DIGITS[c - '0'] : c == '+' ? ViewIds.keyPlus : c == '-' ? ViewIds.keyMinus
                    : c == 'x' ? ViewIds.keyMultiply : c == '/' ? ViewIds.keyDivide : c == 'r' ? ViewIds.keySqrt
                    : c == '.' ? ViewIds.keyDot : c == 'D' ? ViewIds.keyDoubleZero : c == '=' ? ViewIds.keyEquals
                    : c == 'C' ? ViewIds.keyClear : ViewIds.keyBackspace;
            activity.findViewById(id).performClick();
        }
        // The looper runs once after all the keys, not after each one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void savePassword(String password) {
        // Saved under the key the unlock path reads. Tests that skip this see the first-run setup.
        PrefsHelper.putString("password", password);
    }

    @Test
    public void start_launcherShowsKeypadUnderMyApplicationWithSplashOnColdStart() {
        // Clearing loaded makes this a cold start, so the launch also starts LoadingActivity.
        StartupState.loaded.set(false);
        CalculatorActivity activity = launch();
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.keyEquals).getVisibility());
        assertEquals("0", text(activity, ViewIds.inputText));
    }

    @Test
    public void arithmetic_evaluatesLiveAndOnEquals() {
        savePassword("1234");
        CalculatorActivity activity = launch();
        // The result updates live: 12+3x4 gives 24, because 3x4 is worked first and then 12+12.
        type(activity, "12+3x4");
        assertEquals("12+3x4", text(activity, ViewIds.inputText));
        assertEquals("24", text(activity, ViewIds.resultText));
        // "=" moves the result into the input line.
        type(activity, "=");
        assertEquals("24", text(activity, ViewIds.inputText));
        // A root with nothing to take it of leaves the input at 0.
        type(activity, "Cr");
        assertEquals("0", text(activity, ViewIds.inputText));
        // 2r9 reads as 2 times the root of 9: 2x3 gives 6.
        type(activity, "C2r9=");
        assertEquals("6", text(activity, ViewIds.inputText));
        // Backspace drops the last character, so 12 becomes 1.
        type(activity, "C12<");
        assertEquals("1", text(activity, ViewIds.inputText));
        type(activity, "C");
        assertEquals("0", text(activity, ViewIds.inputText));
        // Division by zero puts the expression error in the result line, not a number.
        type(activity, "9/0=");
        assertEquals(activity.getString(StringIds.expressionError), text(activity, ViewIds.resultText));
    }

    @Test
    public void arithmetic_dotAndDoubleZeroRules() {
        savePassword("1234");
        CalculatorActivity activity = launch();
        // A dot on empty input is ignored and the input stays 0.
        type(activity, ".");
        assertEquals("0", text(activity, ViewIds.inputText));
        // A second dot in one number is dropped, so 1.5. stays 1.5.
        type(activity, "1.5.");
        assertEquals("1.5", text(activity, ViewIds.inputText));
        // After an operator a new number may take its own dot.
        type(activity, "+2.");
        assertEquals("1.5+2.", text(activity, ViewIds.inputText));
        // D gives 00. Typing + and then x keeps only the later operator, giving 00x.
        type(activity, "CD+x");
        assertEquals("00x", text(activity, ViewIds.inputText));
    }

    @Test
    public void firstRun_pinTypedTwiceIsSavedAndOpensVault() {
        CalculatorActivity activity = launch();
        // With no saved password, the setup panel and a hint dialog show.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.setupPanel).getVisibility());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint);
        assertTrue(hint.isShowing());
        // A two-digit entry is refused with a toast. Four digits move on to the confirmation
        // prompt.
        type(activity, "12=");
        assertEquals(activity.getString(StringIds.passwordTooShort), ShadowToast.getTextOfLatestToast());
        type(activity, "C1234=");
        assertEquals(activity.getString(StringIds.confirmPasswordHint), text(activity, ViewIds.messageText));
        // A matching second entry saves the PIN and opens MainActivity.
        type(activity, "1234=");
        assertEquals("1234", PrefsHelper.getString("password", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRun_mismatchShowsToastAndStartsOver() {
        CalculatorActivity activity = launch();
        // Two different entries save nothing, and setup returns to the first prompt.
        type(activity, "1234=5678=");
        assertEquals(activity.getString(StringIds.passwordMismatch), ShadowToast.getTextOfLatestToast());
        assertNull(PrefsHelper.getString("password", null));
        assertEquals(activity.getString(StringIds.setPasswordHint), text(activity, ViewIds.messageText));
        type(activity, "4321=4321=");
        assertEquals("4321", PrefsHelper.getString("password", null));
    }

    @Test
    public void unlock_passwordOpensRealVault() {
        savePassword("2580");
        // The flag starts true so the test proves a real unlock resets it.
        StorageUtils.isFakeVault = true;
        CalculatorActivity activity = launch();
        type(activity, "2580");
        // Without instant unlock, the PIN alone starts nothing; "=" is needed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        type(activity, "=");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(StorageUtils.isFakeVault);
        // The calculator finishes once the vault is open.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlock_decoyPasswordOpensDecoyVaultOnlyWhenDecoyIsOn() {
        savePassword("2580");
        CalculatorActivity activity = launch();
        // 4321 starts nothing while decoy_locker is off. Launched again with it on, the same entry
        // opens MainActivity with isFakeVault set.
        type(activity, "4321=");
        assertNull(shadowOf(activity).getNextStartedActivity());
        PrefsHelper.putBoolean("decoy_locker", true);
        activity = launch();
        type(activity, "4321=");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StorageUtils.isFakeVault);
    }

    @Test
    public void unlock_instantUnlockNeedsNoEquals() {
        savePassword("2580");
        // With instaUnlockEnabled, the vault opens as soon as the typed digits match, without "=".
        PrefsHelper.putBoolean("instaUnlockEnabled", true);
        CalculatorActivity activity = launch();
        type(activity, "2580");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theme_chosenSwatchIsSavedAndCalculatorReturnsInIt() {
        savePassword("2580");
        CalculatorActivity activity = launch();
        activity.findViewById(ViewIds.themeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView swatches = dialog.findViewById(ViewIds.list);
        // The picker offers 16 swatches.
        assertEquals(16, swatches.getAdapter().getItemCount());
        // Measuring and laying out by hand creates the view holders the test clicks.
        swatches.measure(0, 0);
        swatches.layout(0, 0, 1000, 1000);
        // Picking position 3 and confirming saves themeIndex 3, and the calculator restarts
        // itself.
        swatches.findViewHolderForAdapterPosition(3).itemView.findViewById(ViewIds.swatchRoot).performClick();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PrefsHelper.getInt("themeIndex", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), next.getComponent().getClassName());
        // The new instance is built from the restart intent. Index 3 maps to Theme4 and
        // themeColor4, one-based names for a zero-based index.
        CalculatorActivity again = Robolectric.buildActivity(CalculatorActivity.class, next).setup().get();
        assertEquals(StyleIds.Theme4, ThemeHelper.getThemeResId());
        TypedValue primary = new TypedValue();
        // Resolving colorPrimary from the activity's theme shows the style was really applied, not
        // just saved.
        again.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, primary, true);
        assertEquals(again.getColor(R.color.themeColor4), primary.data);
    }
}
