/*
 * Keeps single-line text inside its width by lowering the font size one pixel at a time from the
 * XML size, stopping at a third of that size. The size is fitted again when the text changes and
 * when the width changes.
 */
package smart.calculator.gallerylock.libs.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text that shrinks, down to a third of its XML size, so the whole text fits the
 * width.
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * The XML size in pixels, read once. Each fit starts again from this size, so the text can
     * grow back after it has shrunk.
     */
    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize == 0) return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // Example: starting from 60 px, the loop stops at 20 px at the latest, even if the text
        // still overflows.
        while (size > maxTextSize / 3 && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // TextView's constructor can call this method before maxTextSize is assigned, while the
        // field still reads 0; this check skips fitting until then.
        if (maxTextSize != 0) fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends only on width, so a change in height alone does not fit again.
        if (w != oldw) fitText(w);
    }
}
