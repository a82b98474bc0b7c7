/*
 * FrameLayout that measures itself as a square.
 */
package smart.calculator.gallerylock.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // With no size from either spec, the children are measured normally first and the smaller
        // of the two resulting sides is used.
        if (widthSize == 0 && heightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
            return;
        }
        int size;
        if (widthSize == 0 || heightSize == 0) {
            // If only one side has a size, that side is used: width 600 and height 0 give 600.
            size = Math.max(widthSize, heightSize);
        } else {
            size = Math.min(widthSize, heightSize);
        }
        // Shrink the square a little when little height is available
        if(heightSize <= 490){
            // A height of 490 px or less shrinks the side by 60 px, for example 400 becomes 340.
            // Sizes under 60 turn negative.
            size = size -60;
        }
        // The same exact spec is passed for both sides, so the children are measured against a
        // size-by-size square.
        int dimensionSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        super.onMeasure(dimensionSpec, dimensionSpec);
    }
}
