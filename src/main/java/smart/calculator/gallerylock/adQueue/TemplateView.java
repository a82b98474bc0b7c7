/*
 * Card view that shows one native ad taken from the shared AdLoader queue. The constructor reads a
 * template type attribute, inflates the matching layout and looks up its child views, then asks
 * AdLoader for an ad with setNativeAd as the callback. That callback fills the headline, body,
 * call-to-action, icon and media views and registers them with the NativeAdView. When the context
 * is an AppCompatActivity, the view observes its lifecycle so that the ad is destroyed along with
 * the activity.
 */
package smart.calculator.gallerylock.adQueue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import res.AttrIds;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.concurrent.atomic.AtomicBoolean;

public class TemplateView extends MaterialCardView implements DefaultLifecycleObserver {
    private final AtomicBoolean loading = new AtomicBoolean();
    /**
     * Starting at zero lets the first call pass, because the current clock minus zero is far above
     * 8000 ms.
     */
    private long lastLoadTime = 0;
    private NativeAdView nativeAdView;
    private MediaView mediaView;
    private ImageView iconView;
    private MaterialButton callToActionView;
    private TextView bodyView;
    private TextView headlineView;
    private NativeAd nativeAd;

    /**
     * Does nothing when no ad has been set yet. The field keeps the destroyed ad until setNativeAd
     * replaces it.
     */
    public void destroyAd() {
        if (nativeAd != null) nativeAd.destroy();
    }

    public void loadAd() {
        // Requests are throttled to one per 8 seconds and only one is ever started per view
        if (System.currentTimeMillis() - lastLoadTime > 8000 && !loading.getAndSet(true)) {
            lastLoadTime = System.currentTimeMillis();
            AdLoader.loadAd(this::setNativeAd);
        }
    }

    public void inflateLayout(Context context, int adLayout) {
        // Returns early once children exist, so a second call does not inflate another copy, start
        // another request or register for the lifecycle again.
        if (getChildCount() > 0) return;
        LayoutInflater.from(context).inflate(adLayout, this);
        nativeAdView = findViewById(ViewIds.nativeAdView);
        headlineView = findViewById(ViewIds.adHeadline);
        bodyView = findViewById(ViewIds.adBody);
        callToActionView = findViewById(ViewIds.adCallToAction);
        iconView = findViewById(ViewIds.adIcon);
        mediaView = findViewById(ViewIds.adMedia);
        // The views are looked up before the request starts because setNativeAd dereferences them.
        loadAd();
        // With any other kind of context the view does not register itself, so onDestroy is not
        // reached from here and the ad has to be released through destroyAd.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(this);
        }
    }

    public TemplateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        try {
            TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, AttrIds.templateView);
            try {
                // Type 1 picks the alternate template; 0, which is the default when the attribute
                // is absent, and every other value pick the default template.
                int templateType = styledAttributes.getInt(AttrIds.templateViewType, 0);
                inflateLayout(context, templateType == 1 ? LayoutIds.adTemplateAlt : LayoutIds.adTemplateDefault);
            } finally {
                styledAttributes.recycle();
            }
        } catch (Exception ignore) {
            inflateLayout(context, LayoutIds.adTemplateDefault);
        }
    }

    private void setNativeAd(NativeAd nativeAd) {
        // The previous ad is destroyed before the field is overwritten, because its reference
        // would otherwise be lost.
        destroyAd();
        this.nativeAd = nativeAd;
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String btnText = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(headlineView);
        // Media and body views are optional in a template and are bound only when the layout has
        // them; the headline, call-to-action, icon and badge views are dereferenced without a null
        // check.
        if (mediaView != null) nativeAdView.setMediaView(mediaView);
        findViewById(ViewIds.adBadge).setVisibility(VISIBLE);
        headlineView.setText(headline);
        callToActionView.setVisibility(View.VISIBLE);
        callToActionView.setText(btnText);
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else iconView.setVisibility(GONE);
        if (bodyView != null) {
            bodyView.setText(body);
            nativeAdView.setBodyView(bodyView);
        }
        // Called last, after every asset view is registered and filled, so the NativeAdView
        // attaches the ad to the complete set of views.
        nativeAdView.setNativeAd(nativeAd);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        destroyAd();
    }
}
