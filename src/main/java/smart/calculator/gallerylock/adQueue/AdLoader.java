package smart.calculator.gallerylock.adQueue;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import app.ads.StringIds;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.calculator.gallerylock.other.MyApplication;

/**
 * Static queue of preloaded ads shared by every caller. The flag allows one network request at a
 * time.
 */
public abstract class AdLoader {
    private static final AtomicBoolean loading = new AtomicBoolean();
    private static final ConcurrentLinkedQueue<NativeAd> queue = new ConcurrentLinkedQueue<>();
    /**
     * Listeners that asked while a request was in flight, served in turn as ads arrive.
     */
    private static final ConcurrentLinkedQueue<SoftReference<AdLoadListener>> waiting = new ConcurrentLinkedQueue<>();

    /**
     * Exposed for the failure callback, which sets the flag from outside this class.
     */
    static AtomicBoolean getLoading() {
        return loading;
    }

    // Hands the ad to the waiting listener if it is still alive, otherwise keeps it for the next request
    private static void deliverAd(SoftReference<AdLoadListener> listenerRef, NativeAd nativeAd) {
        // Cleared first, so the request below is not refused as still in flight.
        loading.set(false);
        AdLoadListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        } else queue.add(nativeAd);
        // The next waiting listener is served, or with none the next ad is preloaded.
        SoftReference<AdLoadListener> next = waiting.poll();
        loadAd(next == null ? null : next.get());
    }

    public static void loadAd(AdLoadListener listener) {
        // Serve a queued ad first and preload the next one; an empty queue falls through to a new request
        if (listener != null) try {
            // remove() throws when the queue is empty. The catch turns that into a fresh request
            // below.
            listener.onAdLoaded(queue.remove());
            loadAd(null);
            return;
        } catch (Exception ignore) {
        }
        try {
            // A preload with an ad already queued stops here.
            if (!queue.isEmpty()) return;
            if (loading.getAndSet(true)) {
                // The request in flight serves this listener when it delivers.
                if (listener != null) waiting.add(new SoftReference<>(listener));
                return;
            }
            // A soft reference means a pending request does not keep the listener reachable. If it
            // is gone on arrival, the ad is queued instead.
            SoftReference<AdLoadListener> listenerRef = new SoftReference<>(listener);
            String adUnit = MyApplication.getInstance().getString(StringIds.nativeAdUnitId);
            new com.google.android.gms.ads.AdLoader.Builder(MyApplication.getInstance(), adUnit).forNativeAd(nativeAd -> deliverAd(listenerRef, nativeAd)).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadError) {
                    // A failed load only clears the flag, and the listener is never called.
                    AdLoader.getLoading().set(false);
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // Clearing the flag when building the request throws lets a later call try again.
            loading.set(false);
        }
    }

    public interface AdLoadListener {
        void onAdLoaded(NativeAd nativeAd);
    }
}
