// Stand-in for the ads SDK (not rebuilt): the frame that holds a native ad's views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The asset-view setters ignore their views here, while the ads SDK registers each view for the
 * ad's click handling.
 */
public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setBodyView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void destroy() {
        nativeAd = null;
    }
}
