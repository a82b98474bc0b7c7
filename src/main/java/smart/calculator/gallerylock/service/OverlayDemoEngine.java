/*
 * Shows a short-lived bottom strip over other apps with a text hint and an image, then shuts
 * itself down. Creating the service inflates the layout and attaches it through the WindowManager,
 * and each start command only picks which drawable the image shows. A background thread waits 3.5
 * seconds and then stops the service on the main thread, and onDestroy detaches the view. The view
 * fields are shared between the creation path, the start command and teardown.
 */
package smart.calculator.gallerylock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.StorageUtils;

public class OverlayDemoEngine extends Service {

    public View overlayView;
    public WindowManager windowManager;

    /**
     * Assigned before addView is tried, so onStartCommand still finds a non-null view even when
     * attaching the window failed.
     */
    private ImageView imageView;

    private void showOverlay() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        overlayView = StorageUtils.inflateLayout(this, R.layout.view_overlay_demo);
        imageView = overlayView.findViewById(R.id.imageView1);
        TextView tvInfo = overlayView.findViewById(R.id.textView1);

        tvInfo.setText(parseHtml(getResources().getString(R.string.scroll_to_find_our_calculator)));

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.x = 0;
        params.y = 0;

        // From Oreo on, apps may not add TYPE_SYSTEM_OVERLAY windows, so TYPE_APPLICATION_OVERLAY
        // is chosen there.
        params.type = AppUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSPARENT;

        // Together with MATCH_PARENT width and WRAP_CONTENT height, this pins a full-width strip
        // as tall as its content to the bottom edge.
        params.gravity = Gravity.BOTTOM;

        // If the window cannot be added, the service stops at once and the auto-stop thread is
        // never started.
        try {
            windowManager.addView(overlayView, params);

        } catch (Exception exception) {
            stopSelf();
            return;
        }

        // Stop the demo overlay after a short delay.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Running this in finally stops the service even if the sleep is interrupted.
                    // Posting through the view moves the stopService call onto the main thread.
                    overlayView.post(() -> {
                        stopOverlayService();
                    });
                }
            }

            private void stopOverlayService() {
                stopService(new Intent(getApplicationContext(), OverlayDemoEngine.class));
            }

        };
        thread.start();
    }

    public static Spanned parseHtml(String html) {
        return Html.fromHtml(html);
    }

    private void removeOverlay() {
        try {
            // removeView throws for a view that was never attached, such as after a failed
            // addView, so the error is ignored.
            windowManager.removeView(overlayView);
        } catch (Exception ignored) {
        }
    }

    public void startOverlay() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        showOverlay();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so the overlay and imageView exist by the
        // time the icon is chosen.
        startOverlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOverlay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Drawable icon;
        boolean showIcon = false;
        // Because the service returns START_STICKY, a restart can deliver a null intent. In that
        // case showIcon stays false and the scroll_find drawable is used.
        if (intent != null) {
            showIcon = intent.getBooleanExtra("showIcon", false);
        }
        if (showIcon) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        } else {
            icon = ContextCompat.getDrawable(this, R.drawable.scroll_find);
        }
        // The drawable is set through post, which queues it on the view's UI thread.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(icon);
            }
        });
        return START_STICKY;
    }
}
