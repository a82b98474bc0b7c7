/*
 * Loads an anchored adaptive banner into a caller's FrameLayout, and separately tests whether a
 * timestamp falls inside an hour window. loadBanner sizes the AdView through createAdSize and
 * sends the request. When the ad loads it replaces the container's children, the container is
 * shown, and the owner's pause, resume and destroy are passed to the view. Clicks are reported
 * through AdTracker.track.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.ads.mediation.admob.AdMobAdapter;

import tracking.AdTracker;

public abstract class BannerAds {
	// True while fewer than the given number of hours have passed since the given time.
	public static boolean isExpired(long expirationThresholdHours, long lastUpdatedTime) {
		long currentTimeMillis = System.currentTimeMillis();
		// Example: 24 hours gives 24 × 3,600,000 = 86,400,000 ms. The multiplication runs in long
		// because the hours argument is long.
		long expirationThresholdMillis = expirationThresholdHours * 60 * 60 * 1000;
		// A lastUpdatedTime later than now gives a negative difference, so the method returns
		// true.
		return currentTimeMillis - lastUpdatedTime < expirationThresholdMillis;
	}

	/**
	 * Only the first collapsible element is read. Omitting it, or passing null or an empty array,
	 * sends a plain request without the collapsible extra.
	 */
	public static void loadBanner(Context context, LifecycleOwner owner, FrameLayout container, Boolean... collapsible) {
		AdView adView = new AdView(context);
		// StringIds.bannerAdUnitId is passed on as the ad unit id, so that field must keep naming the intended
		// string.
		adView.setAdUnitId(context.getString(StringIds.bannerAdUnitId));
		adView.setAdSize(createAdSize(context));
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				AdTracker.track(1);
			}

			@Override
			public void onAdLoaded() {
				// Existing children are removed first, so after a load the container holds only
				// this AdView.
				container.removeAllViews();
				container.addView(adView);
				container.setVisibility(View.VISIBLE);
				// The observer is registered only after the ad has loaded, so lifecycle events
				// before that point never reach the AdView.
				owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
					@Override
					public void onDestroy(@NonNull LifecycleOwner source) {
						adView.destroy();
					}

					@Override
					public void onPause(@NonNull LifecycleOwner source) {
						adView.pause();
					}

					@Override
					public void onResume(@NonNull LifecycleOwner source) {
						adView.resume();
					}
				});
			}

			// A failed load is ignored, so the container keeps its previous children and
			// visibility.
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			}
		});

		AdRequest.Builder builder;
		if(collapsible != null && collapsible.length > 0 && collapsible[0]) {
			Bundle extras = new Bundle();
			extras.putString("collapsible", "bottom");
			builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} else {
			builder = new AdRequest.Builder();
		}

		adView.loadAd(builder.build());
	}

	// Ad size for the full screen width in dp.
	private static AdSize createAdSize(Context context) {
		Display display = ContextCompat.getSystemService(context, WindowManager.class).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// The cast truncates. For example, 1080 px at density 2.625 is 411.43, which gives 411 dp.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}
}
