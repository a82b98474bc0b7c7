package viewer;

import androidx.lifecycle.ViewModel;

import gallery.ui.MediaFile;

/**
 * The picture of one viewer page; it outlives the page fragment, whose own field is empty after
 * recreation.
 */
public class PictureViewModel extends ViewModel {
    private MediaFile picture;

    /**
     * Keeps the first picture given; later calls, e.g. with null after recreation, change nothing.
     */
    public void setPicture(MediaFile picture) {
        if (this.picture == null) this.picture = picture;
    }

    public MediaFile getPicture() {
        return picture;
    }
}
