package viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.List;

import gallery.ui.MediaFile;

/**
 * The files of the open folder. The list set last is also kept in pictures, where the viewer and
 * the player read it by the position they are given.
 */
public class PictureHolder extends ViewModel {
    public static List<MediaFile> pictures;
    private List<MediaFile> items;

    public List<MediaFile> getItems() {
        return items;
    }

    public void setItems(List<MediaFile> items) {
        this.items = items;
        pictures = items;
    }
}
