// Stand-in for the ads SDK's banner view (not rebuilt): a load never delivers an ad and reports the failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) post(() -> listener.onAdFailedToLoad(new LoadAdError(3, "No fill")));
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
