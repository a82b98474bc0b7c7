package picker;

import android.net.Uri;

/**
 * A picture or video of a device bucket as the import picker lists it: its title, path and uri.
 */
public class MediaItem extends PickedFile {
    public MediaItem(String name, String path, Uri uri) {
        super(path, uri);
        this.caption = name;
    }
}
