// Replacement for the drag-to-dismiss helper library (not served): a one-finger vertical drag moves the view; released past a third of
// its height or flung, it is dismissed, else it springs back.
package behavior;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import drag.DragDirection;
import drag.DragState;
import draglisteners.DragCallback;

public class DismissBehavior {
    private static final float DISMISS_PROGRESS = 0.3f;
    private final List<DragCallback> callbacks = new ArrayList<>();
    private float startX, startY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public List<DragCallback> callbacks() {
        return callbacks;
    }

    public void attachTo(View view) {
        view.setOnTouchListener(this::onTouch);
    }

    private boolean onTouch(View view, MotionEvent event) {
        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                dragging = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker != null) velocityTracker.addMovement(event);
                float dx = event.getRawX() - startX, dy = event.getRawY() - startY;
                if (!dragging && event.getPointerCount() == 1 && Math.abs(dy) > config.getScaledTouchSlop()
                        && Math.abs(dy) > 2 * Math.abs(dx)) dragging = true;
                if (!dragging) return false;
                view.setTranslationY(dy);
                for (DragCallback callback : callbacks)
                    callback.onDragProgress(direction(dy), DragState.DRAGGING, 0, false, progress(view, dy));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!dragging) return false;
                dragging = false;
                float dy = event.getRawY() - startY;
                int velocityX = 0;
                float velocityY = 0;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                    velocityY = velocityTracker.getYVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                boolean leaving = event.getActionMasked() == MotionEvent.ACTION_UP && (progress(view, dy) >= DISMISS_PROGRESS
                        || Math.abs(velocityY) > config.getScaledMinimumFlingVelocity() * 10 && Math.signum(velocityY) == Math.signum(dy));
                if (leaving) {
                    for (DragCallback callback : callbacks) callback.onDismissed(direction(dy), DragState.RELEASED, velocityX);
                } else {
                    view.animate().translationY(0).start();
                    for (DragCallback callback : callbacks)
                        callback.onDragProgress(direction(dy), DragState.RELEASED, velocityX, false, 0f);
                }
                return true;
            }
            default:
                return false;
        }
    }

    private static DragDirection direction(float dy) {
        return dy < 0 ? DragDirection.UP : DragDirection.DOWN;
    }

    private static float progress(View view, float dy) {
        return view.getHeight() == 0 ? 0f : Math.min(1f, Math.abs(dy) / view.getHeight());
    }
}
