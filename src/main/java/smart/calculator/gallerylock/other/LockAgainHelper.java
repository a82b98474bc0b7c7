/*
 * Sends the app back to its calculator screen whenever the whole process returns to the
 * foreground. It tracks the latest started or resumed activity through activity callbacks and
 * listens for the process ON_START event. On that event, unless the current activity is exempt or
 * a skip is pending, it opens the calculator and moves the task to the back. setSkipCount lets
 * callers let the next foreground returns through.
 */
package smart.calculator.gallerylock.other;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdActivity;

import com.google.common.collect.Sets;

import java.util.HashSet;

import smart.calculator.gallerylock.CalculatorActivity;
import smart.calculator.gallerylock.activity.AppProtectionActivity;
import smart.calculator.gallerylock.activity.FingerPrintAvailableActivity;
import smart.calculator.gallerylock.activity.GalleryReceiverActivity;
import smart.calculator.gallerylock.activity.LockNewAppsDialogActivity;
import smart.calculator.gallerylock.activity.MSActivity;
import smart.calculator.gallerylock.activity.PasswordRecoveryActivity;
import smart.calculator.gallerylock.activity.PasswordStartOverActivity;
import smart.calculator.gallerylock.utils.StorageUtils;

public class LockAgainHelper implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Activities in this set never trigger the redirect, and they do not use up a pending skip
     * either.
     */
    private static final HashSet<Class<?>> EXEMPT_ACTIVITIES = Sets.newHashSet(
            CalculatorActivity.class ,
            AdActivity.class,
            FingerPrintAvailableActivity.class,
            AppProtectionActivity.class,
            MSActivity.class,
            PasswordRecoveryActivity.class,
            LockNewAppsDialogActivity.class,
            PasswordStartOverActivity.class,
            GalleryReceiverActivity.class);

    /**
     * Number of upcoming foreground returns to let through. It is reduced on each non-exempt
     * return and never goes below 0.
     */
    private int skipCount;

    private Activity currentActivity;

    /**
     * Reaches the helper held by MyApplication, so it only works once that instance has been
     * created.
     */
    public static void setSkipCount(int count) {
        MyApplication.getInstance().getLockAgainHelper().skipCount = count;
    }

    public LockAgainHelper(MyApplication myApplication) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        myApplication.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whatever activity was destroyed. A foreground return before the next start or
        // resume therefore does nothing.
        this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    // When the app returns to the foreground, send it back unless a skip was requested
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Relies on the activity callbacks having run before the process ON_START event, so the
        // field holds the activity now coming to the front.
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (!EXEMPT_ACTIVITIES.contains(activity.getClass())) {
                if (this.skipCount <= 0) {
                    StorageUtils.openCalculatorWithFlags(this.currentActivity, false, true);
                    this.currentActivity.overridePendingTransition(0, 0);
                    this.currentActivity.moveTaskToBack(true);
                }
                // With skipCount 2 the return is let through and the count becomes 1. With 0 the
                // redirect happens, the count drops to -1, and it is clamped back to 0.
                this.skipCount = Math.max(--this.skipCount, 0);
            }
        }
    }
}
