package gallery.ui;

import android.net.Uri;

import com.google.common.base.Strings;

import model.MediaType;

public class MediaFile {
    public String    path, caption, originalPath;
    public MediaType mediaType;
    /**
     * 0 means no staggered height has been chosen yet; MediaGridAdapter then picks and stores one.
     */
    public int       cachedHeight;
    /**
     * The MediaStore uri of a picked device file, written by the import when it looks one up.
     */
    public Uri       mediaUri;
    public MediaFile(String path, String caption, String originalPath, MediaType mediaType) {
        this.path      = path;
        this.caption   = caption;
        this.originalPath     =
                originalPath;
        this.mediaType = mediaType;
    }

    /**
     * The hash depends only on the normalized path, not on caption, originalPath, type or
     * cachedHeight.
     */
    @Override
    public int hashCode() {
        return Strings.nullToEmpty(this.path).hashCode();
    }
}
