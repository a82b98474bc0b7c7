package picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import model.MediaType;

/**
 * The device's pictures or videos in MediaStore.
 */
public abstract class MediaQueries {
    public static Uri contentUri(MediaType type) {
        return type == MediaType.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The _id, title and _data of one bucket's items, newest first.
     */
    public static Cursor query(Context context, String bucketId, MediaType type) {
        return context.getContentResolver().query(contentUri(type),
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.BUCKET_ID + " = ?", new String[]{bucketId},
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }
}
