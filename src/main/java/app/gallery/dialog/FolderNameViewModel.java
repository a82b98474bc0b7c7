/*
 * Holds the folder dialog's media type, parent path, folder and rename flag across fragment
 * recreation. init records them only on its first call, which the initialized flag tracks.
 */
package app.gallery.dialog;

import androidx.lifecycle.ViewModel;

import gallery.ui.MediaItem;

import model.MediaType;

public class FolderNameViewModel extends ViewModel {
    public MediaType mediaType;
    public MediaItem folder;
    public boolean renameMode;
    public String parentPath;
    public boolean initialized;

    public void init(MediaType mediaType, String parentPath, MediaItem folder, boolean renameMode) {
        if (initialized) return;
        initialized = true;

        this.mediaType = mediaType;
        this.parentPath = parentPath;
        this.folder = folder;
        this.renameMode = renameMode;
    }
}
