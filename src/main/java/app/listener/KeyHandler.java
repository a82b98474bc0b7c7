package app.listener;

import android.view.KeyEvent;

/**
 * A page of MainActivity that wants the activity's key events (the browser's back key).
 */
public interface KeyHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
