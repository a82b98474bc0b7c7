/*
 * Runs as a foreground service with an ongoing notification. Every 500 ms on the main thread it
 * asks the usage statistics which apps came to the front since its last look. If the newest of
 * them is locked, it records that app in currentPackage and opens the lock screen through
 * LockLauncher, once per app until the locked set is reloaded. If it is the home screen, it
 * reloads the set, which puts back any app the lock screen took out. The set is also reloaded on
 * screen off and on the app's own lock and refresh broadcasts. Nothing happens while "isFrozen" is
 * true or while this app is in front.
 */
package smart.calculator.gallerylock.service;

import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.broadcast.WifiReceiverEngine;
import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.lock.LockLauncher;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;

/**
 * App lock without the accessibility service: polls which app is in front (usage access) and
 * shows the lock screen for a locked one, like {@link ProtectionEngineAccessibility}.
 */
public class AppProtectionEngine extends Service {

    public static final String CHANNEL_ID = "6826526";
    private static final int NOTIFICATION_ID = 6826;
    private static final long POLL_INTERVAL = 500;

    public static String currentPackage;
    /**
     * The locked packages; the lock screen removes the one it unlocked until the user goes home.
     */
    public static HashSet<String> lockedPackages;
    /**
     * True while {@link ProtectionService} holds a lock screen over the screen.
     */
    public static boolean isLockServiceRunning;
    /**
     * Stops a locked app from opening the lock screen again each time it returns to the front;
     * each reload clears it.
     */
    private static String lastHandledPackage = "";

    /**
     * A main-looper handler, so polls run on the main thread, the same thread as the receiver's
     * onReceive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollRunnable = this::poll;
    private long lastEventTime;
    private WifiReceiverEngine radioReceiver;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLockedPackages();
        }
    };

    public static void createNotificationChannel(NotificationManagerCompat notificationManager, String name) {
        notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(name).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel(NotificationManagerCompat.from(this), getString(R.string.app_lock));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_on)
                .setContentTitle(getString(R.string.app_lock_is_on))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        refreshLockedPackages();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AppUtils.ACTION_LOCK);
        filter.addAction(AppUtils.ACTION_REFRESH_LOCKED_APPS);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        radioReceiver = WifiReceiverEngine.register(this);
        // Starting the window now ignores apps that came to the front before the service began.
        lastEventTime = System.currentTimeMillis();
        handler.post(pollRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; onCreate then runs
        // again and restarts polling.
        return START_STICKY;
    }

    private void refreshLockedPackages() {
        // Replaces the whole set from the database, which undoes removals the lock screen made
        // after an unlock.
        lockedPackages = AppDatabase.getInstance(this).getLockedPackages();
        lastHandledPackage = "";
    }

    private void poll() {
        String foreground = foregroundPackage();
        // This app's own package is skipped, so its lock screen coming to the front neither locks
        // nor reloads anything.
        if (foreground != null && !foreground.equals(getPackageName()) && !Prefs.getBoolean("isFrozen", false)) {
            if (lockedPackages != null && lockedPackages.contains(foreground)) {
                // Example: locked app X comes forward and the lock screen opens; when X comes
                // forward again, lastHandledPackage is still X, so no second lock screen opens.
                if (!foreground.equals(lastHandledPackage)) {
                    currentPackage = foreground;
                    lastHandledPackage = foreground;
                    LockLauncher.showLockScreen(foreground, this, false, false, false);
                }
            } else if (foreground.equals(homePackage())) {
                // Going home locks every app again.
                refreshLockedPackages();
                currentPackage = "";
            }
        }
        // The next poll is scheduled at the end of each poll, so polls never overlap.
        handler.postDelayed(pollRunnable, POLL_INTERVAL);
    }

    /**
     * The last app moved to the front since the previous poll, or null if none was.
     */
    private String foregroundPackage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastEventTime, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String foreground = null;
        // A null result from queryEvents is treated like an empty one.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
                // The window moves just past the newest foreground event, so the next query does
                // not see it again. If no such event arrives, the window keeps growing from the
                // same start.
                lastEventTime = event.getTimeStamp() + 1;
            }
        }
        return foreground;
    }

    /**
     * If no launcher resolves this returns null; foreground.equals(null) is then false, and going
     * home never reloads the set.
     */
    private String homePackage() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo == null ? null : resolveInfo.activityInfo.packageName;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        unregisterReceiver(receiver);
        unregisterReceiver(radioReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
