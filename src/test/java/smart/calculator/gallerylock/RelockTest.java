/*
 * Checks that a PIN-protected vault, sent to the background and brought back, opens the calculator
 * as a lock screen, and that one return from an outside screen (the account picker opened by the
 * recovery email screen) is let through. Each test first resets shared state and starts the
 * androidx startup provider, which registers the process lifecycle observers the relock depends
 * on. backgroundAndBack is the shared round trip: pause and stop, let two seconds of main-looper
 * time pass, then restart and resume. The assertions then read which activity the resumed screen
 * started.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.android.material.textfield.TextInputLayout;

import app.ads.ViewIds;
import smart.calculator.gallerylock.activity.EmailAndQuestionSetActivity;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * Re-lock on return from the background. ProcessLifecycleOwner works only in the first test of a JVM,
 * so this class runs in its own fork.
 */
@RunWith(RobolectricTestRunner.class)
public class RelockTest {
    @Before
    public void freshInstall() {
        TestState.reset();
        // Without this provider the startup initializers never run, so going to the background
        // would not be noticed at all.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** Sends the app to the background and brings it back. */
    static void backgroundAndBack(ActivityController<?> screen) {
        screen.pause().stop();
        // idleFor advances the fake clock, so delayed main-thread work posted on stop also runs; a
        // plain idle() runs only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.restart().resume();
        // Runs the work posted by resume, so any lock screen it starts is already recorded before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returningToTheOpenVaultShowsTheCalculatorExceptOnceAfterAnOutsideScreen() {
        // A stored PIN gives the app a lock to show on return.
        PrefsHelper.putString("password", "1234");
        ActivityController<MainActivity> vault = Robolectric.buildActivity(MainActivity.class).setup();
        backgroundAndBack(vault);
        Intent shown = shadowOf(vault.get()).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), shown.getComponent().getClassName());
        // The extra defaults are the opposite of the expected values, so a missing extra fails the
        // assertion.
        assertTrue(shown.getBooleanExtra("isFromLock", false));
        assertFalse(shown.getBooleanExtra("canBackPress", true));

        // The recovery email screen opens the account picker, an outside screen: the return from it is let through.
        ActivityController<EmailAndQuestionSetActivity> setup = Robolectric.buildActivity(EmailAndQuestionSetActivity.class).setup();
        // The vault goes to the background behind the setup screen, so only the setup screen takes
        // part in the returns below.
        vault.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) setup.get().findViewById(ViewIds.emailLayout)).findViewById(
                com.google.android.material.R.id.text_input_end_icon).performClick();
        // The end icon of the email field is expected to launch an activity from the Google Play
        // services package.
        assertEquals("com.google.android.gms", shadowOf(setup.get()).getNextStartedActivity().getPackage());
        // Clears the picker launch, so the checks below see only what the returns start.
        shadowOf(setup.get()).clearNextStartedActivities();
        backgroundAndBack(setup);
        // The first return after the outside screen starts nothing.
        assertNull(shadowOf(setup.get()).getNextStartedActivity());
        // The exemption lasts one return only, so a second round trip must relock.
        backgroundAndBack(setup);
        assertEquals(CalculatorActivity.class.getName(), shadowOf(setup.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
