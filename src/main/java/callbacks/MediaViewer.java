package callbacks;

import android.view.MenuItem;

import gallery.ui.MediaFile;

/**
 * A viewer page: its file, and the menu actions that the page handles itself.
 */
public interface MediaViewer {
    MediaFile getMedia();

    void onMenuItemClicked(MenuItem item);
}
