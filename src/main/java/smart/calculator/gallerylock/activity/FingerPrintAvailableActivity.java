package smart.calculator.gallerylock.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An empty screen that gives fingerprint reading a foreground window while the lock is drawn by a service.
 */
public class FingerPrintAvailableActivity extends AppCompatActivity {

    public static FingerPrintAvailableActivity instance;

    public static void finishInstance() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
