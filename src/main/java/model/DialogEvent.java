package model;

/**
 * State of a progress dialog. order ranks the states: NONE before INITIALIZE before RUNNING, then the
 * finished states, then DISMISS_DIALOG.
 */
public enum DialogEvent {
    NONE(0), INITIALIZE(1), RUNNING(2), COMPLETE(3), ERROR(3), CANCELLED(3), DISMISS_DIALOG(4);

    public final int order;

    DialogEvent(int order) {
        this.order = order;
    }
}
