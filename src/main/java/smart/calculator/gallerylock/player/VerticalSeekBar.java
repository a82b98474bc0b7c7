/*
 * SeekBar that draws and responds vertically, with the minimum at the bottom and the maximum at
 * the top. Measuring and size changes hand the parent the width and height swapped. The canvas is
 * rotated before the normal drawing runs. Touches become progress directly from the Y coordinate,
 * not through the parent's horizontal tracking.
 */
package smart.calculator.gallerylock.player;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Padding is forced to zero on every pass, so the drawn track spans the full height that
        // the touch mapping uses.
        setPadding(0, 0, 0, 0);
        // Rotating by -90 and then shifting by -height puts the start of the horizontal bar at the
        // bottom edge, so progress grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    // Width and height are swapped because the bar is drawn rotated
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The parent lays out its track and thumb against the swapped size, which treats the view
        // height as the length of the bar.
        super.onSizeChanged(h, w, oldH, oldW);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the event.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Touch Y maps to progress from the top. With max 100 and height 400, y=100 gives
                // fromTop=25 and progress 75.
                int fromTop = (int) (getMax() * event.getY() / getHeight());
                // A touch above the top or below the bottom gives a value outside 0..max, and
                // setProgress clamps it.
                setProgress(getMax() - fromTop);
                // Re-applies the swapped size so the parent lays out the bar again for the new
                // progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Every other action, including cancel, is still consumed without changing progress.
        return true;
    }
}
