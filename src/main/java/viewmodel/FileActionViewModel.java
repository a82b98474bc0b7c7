package viewmodel;

import androidx.lifecycle.ViewModel;

import gallery.ui.MediaItem;

public class FileActionViewModel extends ViewModel {
    private MediaItem item;

    /**
     * Keeps the first non-null item, so a recreated dialog with an empty field gets it back.
     */
    public void init(MediaItem item) {
        if (this.item == null) this.item = item;
    }

    public MediaItem getItem() {
        return item;
    }
}
