/*
 * Serializable album record holding a path, display title, cover image path, media type and item
 * count in public mutable fields set by the constructor.
 */
package gallery.ui;

import java.io.Serializable;

import model.MediaType;

public class MediaItem implements Serializable {
    public String  path;
    public String  title;
    public MediaType mediaType;
    public String  coverPath;
    public int     count;

    public MediaItem(String path, String title, String coverPath,MediaType mediaType, int count) {
        this.path      = path;
        this.title     = title;
        this.mediaType = mediaType;
        this.coverPath = coverPath;
        this.count     = count;
    }
}
