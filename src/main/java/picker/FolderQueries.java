package picker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

import model.MediaType;

/**
 * The device's picture or video buckets (folders) in MediaStore. MediaStore refuses GROUP BY since
 * Android 10, so the rows are counted here.
 */
public abstract class FolderQueries {
    /**
     * One row per bucket with bucket_id, bucket_display_name, count, and the _data and _id of its
     * newest item, which is the cover.
     */
    public static Cursor query(Context context, MediaType type) {
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MediaQueries.contentUri(type),
                new String[]{MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Object[] bucket = buckets.get(cursor.getString(0));
                if (bucket == null)
                    buckets.put(cursor.getString(0), new Object[]{cursor.getString(0), cursor.getString(1), 1,
                            cursor.getString(2), cursor.getLong(3)});
                else
                    bucket[2] = (int) bucket[2] + 1;
            }
        }
        MatrixCursor result = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "count",
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID});
        for (Object[] bucket : buckets.values()) result.addRow(bucket);
        return result;
    }

    public static Uri coverUri(Cursor cursor, MediaType type) {
        return ContentUris.withAppendedId(MediaQueries.contentUri(type),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }
}
