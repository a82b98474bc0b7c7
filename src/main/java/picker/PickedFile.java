package picker;

import android.net.Uri;

/**
 * A file picked from the device's media, known by its path and its MediaStore uri.
 */
public class PickedFile {
    public String path;
    public Uri uri;

    public PickedFile(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }
}
