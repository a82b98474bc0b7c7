package smart.calculator.gallerylock.activity;

import android.view.KeyEvent;

import app.listener.KeyHandler;

/**
 * The vault home, opened by the calculator after unlock.
 */
public class MainActivity extends BaseSecureActivity {
    public KeyHandler keyHandler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler != null && keyHandler.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
}
