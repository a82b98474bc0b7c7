package smart.calculator.gallerylock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.LayoutIds;

import startup.StartupState;

/**
 * Splash shown over the calculator on a cold start; it closes itself after a moment.
 */
public class LoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLoading);
        StartupState.loaded.set(true);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1000L);
    }

    @Override
    public void onBackPressed() {
    }
}
