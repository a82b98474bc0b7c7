/*
 * Receives a per-item operation together with the item it targets.
 */
package callbacks;

import gallery.ui.MediaItem;

import model.FileAction;

public interface FileActionListener {
    void onFileAction(FileAction action, MediaItem item);
}
