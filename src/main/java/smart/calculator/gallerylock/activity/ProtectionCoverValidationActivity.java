/*
 * Asks the user to swipe across the close button from left to right before the fake cover is
 * turned on. A tap on the button shows a hint toast, and the demo button plays a sliding hand
 * animation. The touch listener records where the finger went down, compares it with where it
 * lifted, and on a long enough swipe sets "isFakeCover", returns RESULT_OK and finishes. The
 * threshold is computed after the button has been laid out.
 */
package smart.calculator.gallerylock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;
import smart.calculator.gallerylock.utils.StorageUtils;

public class ProtectionCoverValidationActivity extends BaseActivity {

    /**
     * Hand image that is revealed and animated by the demo button.
     */
    private AppCompatImageView touchImage;

    /**
     * X position of the last ACTION_DOWN, used as the start of the swipe distance.
     */
    private int touchStartX;

    private int touchEndX;

    /**
     * Minimum rightward distance in pixels. It stays 0 until the posted layout callback runs.
     */
    private int swipeThreshold;


    private void playDemoAnimation(Animation animation,  View view) {
        this.touchImage.setVisibility(View.VISIBLE);
        this.touchImage.startAnimation(animation);
    }

    private void computeSwipeThreshold(MaterialTextView view) {
        // Uses 45% of the button width; a 400 px wide button gives 400 * 45 / 100 = 180 px.
        this.swipeThreshold = (view.getWidth() * 45) / 100;
    }

    private void showSwipeHint(View view) {
        StorageUtils.showShortToastRes(getApplicationContext(), R.string.swipe_from_left_to_right_on_button);
    }

    // A left-to-right swipe across at least the threshold enables the fake cover
    private boolean onSwipeTouch( View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // A threshold under 50 means the width was not measured yet or is very
        // narrow, so 200 px is used instead.
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchStartX = (int) motionEvent.getX();
            if (this.swipeThreshold < 50) {
                this.swipeThreshold = 200;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            int x = (int) motionEvent.getX();
            this.touchEndX = x;
            // Only rightward movement counts: start 20 and end 250 give 230, which enables the
            // cover when the threshold is 180. A leftward swipe gives a negative value and never
            // passes.
            int distance = x - this.touchStartX;
            if (distance >= this.swipeThreshold) {
                Prefs.putBoolean("isFakeCover", true);
                setResult(RESULT_OK);
                finish();
            }
        }
        // Returning false lets the button handle the event too, so a plain tap still reaches the
        // click listener and shows the hint.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cover_validation);
        this.touchImage = findViewById(R.id.ivTouch);
        Animation demoAnimation = AnimationUtils.loadAnimation(this, R.anim.move_left_to_right);
        findViewById(R.id.btDemo).setOnClickListener(view -> playDemoAnimation(demoAnimation, view));
        MaterialTextView closeButton = findViewById(R.id.tvClose);
        // Posted so that it runs after layout, when getWidth returns the measured width and not 0.
        closeButton.post(() -> computeSwipeThreshold(closeButton));
        closeButton.setOnClickListener(v -> showSwipeHint(v));
        closeButton.setOnTouchListener((v, motionEvent) -> onSwipeTouch(v, motionEvent));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the screen but still falls through to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }
}
