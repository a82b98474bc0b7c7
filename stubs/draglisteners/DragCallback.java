// Replacement for the drag-to-dismiss helper library (not served): told of the drag progress and of the dismissal.
package draglisteners;

import drag.DragDirection;
import drag.DragState;

public abstract class DragCallback {
    public abstract void onDragProgress(DragDirection direction, DragState state, int velocityX, boolean isLeaving, float progress);

    public abstract void onDismissed(DragDirection direction, DragState state, int velocityX);
}
