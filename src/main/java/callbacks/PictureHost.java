package callbacks;

/**
 * The viewer activity, told by its pages of taps and of the page now shown.
 */
public interface PictureHost {
    void onPictureTapped();

    void setCurrentPage(MediaViewer mediaViewer);
}
