/*
 * Application singleton that sets up app-wide state at process start. It applies the saved night
 * mode, tracks each live BaseSecureActivity through lifecycle callbacks, and creates the lock
 * helper and the AppComponent. It then starts Mobile Ads and configures Firebase Remote Config.
 * Other classes reach it through getInstance(), which returns null until onCreate runs, and
 * PrefsHelper depends on that value being set first. The ad setup in initAds runs only after the
 * Mobile Ads SDK reports that its initialisation has finished.
 */
package smart.calculator.gallerylock.other;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import core.AppComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import services.AdsConfig;
import services.AnalyticsInit;

import smart.calculator.gallerylock.activity.BaseSecureActivity;
import smart.calculator.gallerylock.adQueue.AdLoader;
import smart.calculator.gallerylock.utils.PrefsHelper;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned at the very start of onCreate and read through getInstance().
     */
    private static MyApplication instance;
    public static long jumpCount = 3;
    static {
        // Runs once when the class loads, so it is already in effect before any activity inflates
        // vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Holds only BaseSecureActivity instances between their create and destroy callbacks; other
     * activity types are never added.
     */
    public final HashSet<BaseSecureActivity> activities = new HashSet<>();
    private AppComponent component;
    private LockAgainHelper lockAgainHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    public LockAgainHelper getLockAgainHelper() {
        return lockAgainHelper;
    }

    /**
     * Called by MobileAds.initialize once the SDK finishes. Analytics starts first, then one ad
     * load is requested, then AdsConfig is initialised.
     */
    private void initAds(InitializationStatus initStatus) {
        AnalyticsInit.init(this);
        AdLoader.loadAd(null);
        AdsConfig.init(this);
    }

    public AppComponent getComponent() {
        return component;
    }
    /**
     * Recreates each tracked activity rather than finishing it. The loop walks a copy, so
     * lifecycle callbacks that add or remove entries while it runs cannot disturb the iteration.
     */
    public void finishAllActivities() {
        for (BaseSecureActivity activity : new ArrayList<>(activities)) {
            androidx.core.app.ActivityCompat.recreate(activity);
        }
    }

    /**
     * A missing "isNightMode" value counts as false, which forces day mode rather than following
     * the system setting.
     */
    public void applyNightMode() {
        AppCompatDelegate.setDefaultNightMode(PrefsHelper.getBoolean("isNightMode", false) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof BaseSecureActivity) {
            activities.add(((BaseSecureActivity) activity));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof BaseSecureActivity) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onCreate() {
        // Must come before anything touches PrefsHelper, because its static field reads
        // getInstance() when the class loads; applyNightMode just below is that first use.
        instance = this;
        super.onCreate();
        applyNightMode();
        // Registered before any activity is created, so every BaseSecureActivity reaches the
        // activities set.
        registerActivityLifecycleCallbacks(this);
        // Shows the calculator again when the app comes back from the background.
        lockAgainHelper = new LockAgainHelper(this);
        component = new AppComponent(this);
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Collections.singletonList("TEST_DEVICE_ID_PLACEHOLDER"))
                .build();
        MobileAds.setRequestConfiguration(configuration);
        // Initialisation is asynchronous; initAds runs from the completion callback, not at this
        // point.
        MobileAds.initialize(this, this::initAds);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Remote Config may fetch from the server at most once every 3600 seconds, that is, once
        // an hour. The settings call below is not awaited.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        config.setConfigSettingsAsync(settings);
    }
}
