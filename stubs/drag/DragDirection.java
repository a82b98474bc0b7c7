// Replacement for the drag-to-dismiss helper library (not served): the way the view is dragged.
package drag;

public enum DragDirection {
    UP, DOWN
}
