/*
 * Draws a 3 x 3 grid of dots and turns one touch stroke into an ordered list of distinct dots. A
 * dot is taken when a touch point, including batched move samples, lies within 35% of the smaller
 * cell side from a cell centre and that dot is not already in the list. Dots the stroke passes
 * between are not filled in. The listener hears when a stroke starts, each time a dot is added,
 * when the finger lifts after joining at least one dot, and when the pattern is cleared, and it
 * always gets a copy of the list. The view mode changes only the colour, and a new stroke or a
 * clear resets it.
 */
package smart.calculator.gallerylock.patternView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots; the user joins at least some of them with one stroke.
 */
public class PatternLockView extends View {

    /**
     * Drawing compares only against MODE_WRONG, which draws in red; any other value draws in
     * white.
     */
    public static final int MODE_CORRECT = 0;
    public static final int MODE_WRONG = 2;

    private static final int DOT_COUNT = 3;

    /**
     * Joined dots in stroke order; the list never holds the same dot twice.
     */
    private final List<PatternDot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private boolean aspectRatioEnabled;
    private int viewMode = MODE_CORRECT;
    /**
     * The last touch point. While drawing is true, a line runs from the last dot to this point.
     */
    private float touchX, touchY;
    private boolean drawing;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    /**
     * Also resets the mode to correct and notifies the listener, even when the pattern was already
     * empty.
     */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = MODE_CORRECT;
        invalidate();
        if (listener != null) listener.onPatternCleared();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            // If one side measures 0, the square takes the other side instead of collapsing.
            if (size == 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    private float cellWidth() {
        return getWidth() / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return getHeight() / (float) DOT_COUNT;
    }

    private PatternDot dotAt(float x, float y) {
        // Example on a 300 x 300 view: a touch at (160, 40) lands in column 1, row 0. The cell
        // centre is (150, 50), so dx = 10 and dy = -10, within the hit radius of 35, and dot (0,
        // 1) is taken.
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        // The cast truncates toward zero, so a point just left of or above the view lands in
        // column or row 0; the distance test then rejects it.
        if (column < 0 || row < 0 || column >= DOT_COUNT || row >= DOT_COUNT) return null;
        float dx = x - (column + 0.5f) * cellWidth();
        float dy = y - (row + 0.5f) * cellHeight();
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        if (dx * dx + dy * dy > hitRadius * hitRadius) return null;
        for (PatternDot dot : pattern) {
            if (dot.row == row && dot.column == column) return null;
        }
        return new PatternDot(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and leaves the touch to its parent.
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new stroke starts from an empty list, dropping the previous pattern and any
                // wrong mode.
                pattern.clear();
                viewMode = MODE_CORRECT;
                drawing = true;
                if (listener != null) listener.onPatternStart();
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are checked as well, so a fast swipe still picks a dot it
                // crossed between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                addDotAt(touchX, touchY);
                drawing = false;
                // A stroke that joined no dot reports nothing on lift; the listener has only had
                // onPatternStart.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void addDotAt(float x, float y) {
        PatternDot dot = dotAt(x, y);
        if (dot == null) return;
        pattern.add(dot);
        if (listener != null) listener.onPatternChanged(new ArrayList<>(pattern));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = viewMode == MODE_WRONG ? Color.RED : Color.WHITE;
        // The dot radius is 12% of the smaller cell side. Joined dots are drawn 1.5 times larger,
        // and lines are 60% of the radius wide.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        linePaint.setColor(color);
        linePaint.setStrokeWidth(radius * 0.6f);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < pattern.size(); i++) {
            PatternDot dot = pattern.get(i);
            float x = (dot.column + 0.5f) * cellWidth();
            float y = (dot.row + 0.5f) * cellHeight();
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, linePaint);
            lastX = x;
            lastY = y;
        }
        // Lines are drawn before the dots, so the dots sit on top of them.
        if (drawing && !pattern.isEmpty()) canvas.drawLine(lastX, lastY, touchX, touchY, linePaint);
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = false;
                for (PatternDot dot : pattern) {
                    if (dot.row == row && dot.column == column) selected = true;
                }
                dotPaint.setColor(selected ? color : Color.LTGRAY);
                canvas.drawCircle((column + 0.5f) * cellWidth(), (row + 0.5f) * cellHeight(), selected ? radius * 1.5f : radius, dotPaint);
            }
        }
    }

    /**
     * One dot of the grid, by row and column from the top left.
     */
    public static class PatternDot {
        private final int row;
        private final int column;

        public PatternDot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
