/*
 * start drops any earlier listener, then registers a new one on the default accelerometer using
 * the application context. Each reading goes to onSensorChanged, which fires onPlacedDown only
 * when the phone turns from not face down to face down. stop unregisters and forgets that
 * listener, so start and stop can be repeated in any order.
 */
package features;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * Watches the accelerometer. When the phone is placed face down it closes the app (goes to the
 * home screen) or opens the website chosen in settings ("placeDownLockIndex" 1, "URL_Name").
 * One listener serves the whole process, so any instance stops what another started.
 */
public class FaceDownDetector {
    private static final float FACE_DOWN_Z = -8f;
    private static SensorManager sensorManager;
    private static Listener listener;

    public void start(Context context) {
        // Unregistering first matters because listener is static: without it, the old listener
        // would stay registered but no longer be reachable to remove.
        stop();
        Context app = context.getApplicationContext();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer nothing is registered and listener stays null.
        if (sensor == null) return;
        listener = new Listener(app);
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        if (sensorManager != null && listener != null) sensorManager.unregisterListener(listener);
        listener = null;
    }

    private static final class Listener implements SensorEventListener {
        private final Context context;
        private boolean faceDown;

        Listener(Context context) {
            this.context = context;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Screen down, gravity reads about -9.8 on z, which is below -8; faceDown keeps the
            // last reading, so -9.5 then -9.6 fires once, and a later reading of -3 re-arms it.
            boolean down = event.values[2] < FACE_DOWN_Z;
            if (down && !faceDown) onPlacedDown();
            faceDown = down;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private void onPlacedDown() {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            if (PrefsHelper.getInt("placeDownLockIndex", 0) == 1) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefsHelper.getString("URL_Name", "")));
            }
            // The context is the application rather than an activity, so starting an activity
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
