package listeners;

import model.ActionType;
import model.DialogEvent;

/**
 * Host of a progress dialog (delete, restore, import): told of every state and of the dismissal.
 */
public interface ActionListener {
    void onAction(ActionType actionType, DialogEvent dialogEvent);
}
