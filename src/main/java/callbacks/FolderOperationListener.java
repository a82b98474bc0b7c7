/*
 * Told of a created or renamed folder, passed as its item.
 */
package callbacks;

import gallery.ui.MediaItem;

public interface FolderOperationListener {
    void onFolderCreated(MediaItem item);

    void onFolderRenamed(MediaItem item);
}
