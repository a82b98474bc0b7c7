/*
 * Watches window-state changes through accessibility events and opens LockLauncher's lock screen
 * when a package in the locked set comes to the foreground. Returning to the default home app,
 * switching off the screen, a refresh broadcast or opening recents clears the "already handled"
 * marker, so the next visit locks again. State lives in static fields that other code can read.
 * Connecting marks the "isAccess" pref, stops AppProtectionEngine and registers receivers.
 * Destruction unregisters them and starts AppProtectionEngine again.
 */
package smart.calculator.gallerylock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import java.util.HashSet;

import smart.calculator.gallerylock.broadcast.WifiReceiverEngine;
import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.lock.LockLauncher;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;

public class ProtectionEngineAccessibility extends AccessibilityService {

    private ScreenEventReceiver screenReceiver;
    private WifiReceiverEngine radioReceiver;

    /**
     * Locked package names, reloaded from AppDatabase by refreshLockedPackages and replaced as a
     * whole set on each reload.
     */
    public static HashSet<String> lockedPackages = new HashSet<>();
    public static String currentPackage = "";
    /**
     * Package already sent to the lock screen. While an event's package equals it, no second lock
     * screen is launched. An empty string means nothing is handled yet.
     */
    public static String lastHandledPackage = "";

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * service, the main thread.
     */
    private final Handler handler = new Handler();

    private final Runnable refreshRunnable = this::refreshLockedPackages;

    public void refreshLockedPackages() {
        lockedPackages = AppDatabase.getInstance(getApplicationContext()).getLockedPackages();
        // Clearing the marker makes the next locked package show the lock screen again, even if it
        // was the last one handled.
        lastHandledPackage = "";
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }

        // Concatenating with an empty string turns a null package name into the text "null"
        // instead of throwing.
        String packageName = "" + accessibilityEvent.getPackageName();
        // Events from this app's own windows, such as its lock screen, must not trigger another
        // lock.
        if (packageName.equals(getPackageName())) {
            return;
        }

        if (Prefs.getBoolean("isFrozen", false)) {
            return;
        }

        // System UI is locked only on recents screens. Any other System UI event clears the marker
        // and falls through; it then fails the locked check below because the package was just
        // tested.
        if (packageName.equals("com.android.systemui")) {
            if (lockedPackages.contains(packageName)) {
                handleSystemUi(packageName, accessibilityEvent);
                return;
            }
            lastHandledPackage = "";
        }

        if (lockedPackages.contains(packageName)) {
            handleLockedPackage(packageName);
            return;
        }

        // Finds the default home app. A window change to it counts as leaving every app.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo == null) {
            return;
        }

        if (packageName.equals(resolveInfo.activityInfo.packageName)) {
            boolean lockImmediately = Prefs.getBoolean("immediately", true);
            if (lockImmediately) {
                // When the last handled package was com.facebook.katana, the reload is delayed 100
                // ms through the handler instead of running at once.
                if (lastHandledPackage != null && lastHandledPackage.equals("com.facebook.katana")) {
                    handler.postDelayed(refreshRunnable, 100);
                } else {
                    refreshLockedPackages();
                }
            }

            // The reset broadcast and the field clearing happen on every return home, whether or
            // not the "immediately" pref triggered a reload.
            sendBroadcast(new Intent(AppUtils.ACTION_RESET_LOCK));
            lastHandledPackage = "";
            currentPackage = "";
        }
    }

    private void handleLockedPackage(String packageName) {
        // Example: two events for the same locked app in a row launch one lock screen. The second
        // is skipped until something resets lastHandledPackage.
        if (!lastHandledPackage.equals(packageName)) {
            currentPackage = packageName;
            lastHandledPackage = packageName;
            LockLauncher.showLockScreen(packageName, this, true, false, false);
        }
    }

    // System UI is only locked while the recents screen is shown.
    private void handleSystemUi(String packageName, AccessibilityEvent accessibilityEvent) {
        String className = String.valueOf(accessibilityEvent.getClassName());
        boolean isRecents = className.equals("com.android.internal.policy.impl.RecentApplicationsDialog") ||
                className.equals("com.android.systemui.recent.RecentsActivity") ||
                className.equals("com.android.systemui.recents.RecentsActivity");

        if (isRecents && !lastHandledPackage.equals(packageName)) {
            currentPackage = packageName;
            lastHandledPackage = packageName;
            LockLauncher.showLockScreen(packageName, this, true, false, false);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, so failures are ignored
        // and teardown continues.
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
            if (radioReceiver != null) {
                unregisterReceiver(radioReceiver);
            }
        } catch (Exception ignored) {
        }

        if (!AppUtils.isAccessibilityEnabled(getApplicationContext())) {
            Prefs.putBoolean("isAccess", false);
        }

        // Starts the monitoring service that onServiceConnected stopped.
        AppUtils.startServiceCompat(this, new Intent(getApplicationContext(), AppProtectionEngine.class));

        super.onDestroy();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        Prefs.putBoolean("isAccess", true);

        refreshLockedPackages();
        sendBroadcast(new Intent(AppUtils.ACTION_ACCESSIBILITY_CONNECTED));

        // Only one monitor runs at a time: onDestroy starts this service again.
        stopService(new Intent(getApplicationContext(), AppProtectionEngine.class));

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(AppUtils.ACTION_REFRESH_LOCKED_APPS);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        screenReceiver = new ScreenEventReceiver();
        // Registered as not exported, so the refresh action is taken only from broadcasts that
        // other apps cannot send.
        ContextCompat.registerReceiver(this, screenReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        radioReceiver = WifiReceiverEngine.register(this);
    }

    class ScreenEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Both screen off and an explicit refresh reload the locked set, which also clears the
            // handled marker.
            if (Intent.ACTION_SCREEN_OFF.equals(action) || AppUtils.ACTION_REFRESH_LOCKED_APPS.equals(action)) {
                refreshLockedPackages();
                return;
            }

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only the "recentapps" reason resets the lock state. Other reasons for closing
                // system dialogs are ignored.
                if (reason != null && reason.equals("recentapps")) {
                    ProtectionEngineAccessibility.this.sendBroadcast(new Intent(AppUtils.ACTION_RESET_LOCK));
                    lastHandledPackage = "";
                    currentPackage = "";
                }
            }
        }
    }
}
