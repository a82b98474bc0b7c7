package app.gallery.dialog;

import androidx.lifecycle.ViewModel;

import gallery.ui.MediaItem;

import model.MediaType;

public class FolderNameViewModel extends ViewModel {
    public MediaType callback;
    public MediaItem folder;
    public boolean renameMode;
    public String parentPath;
    public boolean initialized;

    /**
     * Only the first call stores values. Later calls after recreation bring empty fields and are
     * ignored.
     */
    public void init(MediaType callback, String parentPath, MediaItem folder, boolean renameMode) {
        if (initialized) return;
        initialized = true;

        this.callback = callback;
        this.parentPath = parentPath;
        this.folder = folder;
        this.renameMode = renameMode;
    }
}
