/*
 * Receives a tap on an album item, and whether it was long-pressed.
 */
package callbacks;

import gallery.ui.MediaItem;

public interface AlbumListener {
    void onAlbumClick(MediaItem item, boolean longPress);
}
