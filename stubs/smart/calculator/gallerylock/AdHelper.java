// Stand-in for the app's ad helper on the ads stand-in: no ad is ever delivered, so the slot stays empty.
package smart.calculator.gallerylock;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

import callbacks.ResultCallback;
import smart.calculator.gallerylock.ads.AdCloseListener;

public abstract class AdHelper {
    private static AdCloseListener lastCloseListener;

    public static void showNativeAd(Context context, FrameLayout adParent, NativeAdView adView,
                                    ResultCallback<Boolean> onReady, AdCloseListener onClosed) {
        lastCloseListener = onClosed;
        onReady.onResult(false);
    }

    public static void showBanner(Activity activity, FrameLayout adLayout) {
    }

    /** Test hook: the user closes the native ad slot shown last. */
    public static void closeNativeAd() {
        if (lastCloseListener != null) lastCloseListener.onAdClosed();
    }
}
