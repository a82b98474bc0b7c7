package smart.calculator.gallerylock.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ads.AttrIds;

import callbacks.BooleanCallback;

public abstract class ViewAnimator {

    /**
     * Plays the animation AttrIds.item_click on the view. A non-null callback gets true once, when the
     * animation ends. A null callback just plays it.
     */
    public static void animateWithListener(View view, BooleanCallback callback) {
        Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), AttrIds.item_click);
        if (callback != null){
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.onResult(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // The listener is attached before starting, so the end event cannot be missed.
        view.startAnimation(fadeOut);
    }
}
