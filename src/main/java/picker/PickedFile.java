package picker;

import android.net.Uri;

import java.io.File;

import gallery.ui.MediaFile;

/**
 * A file picked from the device's media, known by its path and its MediaStore uri (mediaUri). It is
 * the media file the import copies, so the import's list and the delete dialog's list are one.
 */
public class PickedFile extends MediaFile {
    public PickedFile(String path, Uri uri) {
        super(path, new File(path).getName(), null, null);
        this.mediaUri = uri;
    }
}
