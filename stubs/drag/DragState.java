// Replacement for the drag-to-dismiss helper library (not served): whether the finger is still on the view.
package drag;

public enum DragState {
    DRAGGING, RELEASED
}
