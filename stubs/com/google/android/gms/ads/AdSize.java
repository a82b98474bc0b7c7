// Stand-in for the ads SDK's banner size (not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    /** The anchored adaptive banner size for the given width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }
}
