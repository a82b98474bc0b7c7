// Replacement for the drag-to-dismiss helper library (not served): attaches a dismiss behaviour to a view.
package drag;

import android.view.View;

import behavior.DismissBehavior;

public class DragDismiss {
    private final View view;

    private DragDismiss(View view) {
        this.view = view;
    }

    public static DragDismiss attach(View view) {
        return new DragDismiss(view);
    }

    public DismissBehavior with(DismissBehavior behavior) {
        behavior.attachTo(view);
        return behavior;
    }
}
