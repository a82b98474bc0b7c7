// Stand-in for the app's ad helper on the ads stand-in: no ad is ever delivered, so the slot stays empty.
package smart.calculator.gallerylock;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

import callbacks.ResultCallback;
import smart.calculator.gallerylock.ads.AdCloseListener;

public abstract class AdHelper {

    public static void showNativeAd(Context context, FrameLayout adParent, NativeAdView adView,
                                    ResultCallback<Boolean> onReady, AdCloseListener onClosed) {
        onReady.onResult(false);
    }
}
