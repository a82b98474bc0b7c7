/*
 * Shows the newest row of the intruder table as a full-width overlay window, with the image
 * decoded from the stored path and the label filled into a text line, and takes it down when
 * tapped. onCreate makes the service foreground on the app-lock channel and gets the window
 * manager. onStartCommand builds the overlay once, and stops the service when there is no row or
 * the window can't be added. pictureView is the state the steps share: non-null means the overlay
 * is on screen, so a repeated start adds no second view and onDestroy knows to remove it.
 */
package smart.calculator.gallerylock.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.database.IntruderDatabase;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Started after the owner unlocks while an intruder picture is new: shows the latest one over the
 * screen until it is tapped.
 */
public class IntruPictureViewENgine extends Service {
    private static final int NOTIFICATION_ID = 6827;

    private WindowManager windowManager;
    private View pictureView;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before startForeground on Android 8 and later. A service started
        // with startForegroundService has to call startForeground soon after it starts.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        AppProtectionEngine.createNotificationChannel(notificationManager, getString(R.string.app_lock));
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, AppProtectionEngine.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_on)
                .setContentTitle(getString(R.string.intruder_alert))
                .build());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds the overlay; later starts while it is shown change nothing.
        // A false result means nothing is on screen, so the service ends itself.
        if (pictureView == null && !showLatestPicture()) {
            stopSelf();
        }
        // A killed service is not recreated, so no overlay returns on its own.
        return START_NOT_STICKY;
    }

    private boolean showLatestPicture() {
        // The newest row comes first by _id descending, limited to one. The cursor closes at the
        // end of this block, so both columns are read inside it.
        try (Cursor row = new IntruderDatabase(this).getReadableDatabase().query(IntruderDatabase.TABLE_INTRUDERS,
                new String[]{"path", "label"}, null, null, null, null, "_id DESC", "1")) {
            // With an empty table there is nothing to show, and the caller stops the service.
            if (!row.moveToFirst()) return false;
            pictureView = StorageUtils.inflateLayout(this, R.layout.view_intruder_picture);
            ((ImageView) pictureView.findViewById(R.id.ivIntruder)).setImageBitmap(BitmapFactory.decodeFile(row.getString(0)));
            ((TextView) pictureView.findViewById(R.id.tvIntruder)).setText(getString(R.string.intruder_tried_to_open_s, row.getString(1)));
        }
        // A tap stops the service, and onDestroy then removes the view.
        pictureView.setOnClickListener(v -> stopSelf());
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android 8 on, TYPE_PHONE before.
        // FLAG_NOT_FOCUSABLE leaves key input to the window below, while the overlay still gets
        // touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, AppUtils.isOreoOrAbove()
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        // If addView throws, pictureView is reset so onDestroy does not remove a view that was
        // never added.
        try {
            windowManager.addView(pictureView, params);
        } catch (Exception e) {
            pictureView = null;
            return false;
        }
        // The flag is cleared only once the overlay is up, so Prefs.shouldRestartLock keeps
        // reporting the picture as new after a failed showing.
        Prefs.putBoolean("isNew", false);
        return true;
    }

    @Override
    public void onDestroy() {
        if (pictureView != null) {
            windowManager.removeView(pictureView);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
