/*
 * Turns a content or file Uri into a filesystem path. getPath picks a strategy by the kind of Uri.
 * Document Uris from the external storage, downloads or media providers are decoded from their
 * document id. Plain content Uris are queried for the "_data" column through queryDataColumn, file
 * Uris give their own path, and anything left over falls to getPathFromContent. Any exception
 * along the way makes getPath return the Uri's string form instead of a path.
 */
package smart.calculator.gallerylock.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import smart.calculator.gallerylock.other.MyApplication;

public abstract class FilePathResolver {
    /**
     * Returns the "_data" value of the first row, or null when the query gives no cursor or no
     * rows. The cursor is closed on every path, including when getColumnIndexOrThrow throws.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = "_data";
        final String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // Document ids look like "primary:DCIM/a.jpg": the part before the colon names
                    // the volume and the rest is the path inside it, giving <external
                    // storage>/DCIM/a.jpg for the primary volume. An id without a colon makes
                    // split[1] throw, which ends in the Uri string.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type))
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    else {
                        // For other volumes, each known storage root is tried in turn and the
                        // first existing file wins. If none exists, control falls through to
                        // getPathFromContent.
                        ArrayList<String> sdCardList = StorageUtils.listStorageRoots(MyApplication.getInstance());
                        for (String rootSdCard : sdCardList) {
                            final File file = new File(rootSdCard, split[1]);
                            if (file.exists())
                                return file.getPath();
                        }
                    }
                } else if (isDownloadsDocument(uri)) {
                    String id;
                    Uri contentUri;
                    try {
                        id = DocumentsContract.getDocumentId(uri);
                        // Some providers return the file path directly as "raw:<path>"
                        if (!TextUtils.isEmpty(id)) {
                            if (id.startsWith("raw:")) return id.replaceFirst("raw:", "");
                        }
                        // A numeric id is appended to the public downloads content Uri, so id 42
                        // becomes row 42 there. A non-numeric id makes parseLong throw, and the
                        // original Uri is queried instead.
                        contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    } catch (NumberFormatException ignored) {
                        contentUri = uri;
                    }
                    return queryDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    String type;
                    // Ids like "image:42" pick the MediaStore table by type and look up the row
                    // whose _id is 42.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    type = split[0];
                    Uri contentUri = switch (type) {
                        case "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        case "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        case "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        default -> null;
                    };
                    return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            } else {
                // Non-document content Uris are queried for _data directly, while file Uris
                // already carry the path.
                if ("content".equalsIgnoreCase(uri.getScheme()))
                    return queryDataColumn(context, uri, null, null);
                else if ("file".equalsIgnoreCase(uri.getScheme()))
                    return uri.getPath();
            }
            return getPathFromContent(context, uri);
        }
        catch (Exception e) {
            // Any failure returns the Uri itself as a string, so callers may receive a value that
            // is not a path.
            return uri.toString();
        }
    }

    /**
     * Last fallback: reads the MediaStore DATA column from the Uri. It uses the Uri's own path
     * when there is no cursor or the value is null or empty.
     */
    private static String getPathFromContent(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        String path;
        if (cursor == null) path = uri.getPath();
        else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
        }
        return (path == null || path.isEmpty()) ? uri.getPath() : path;
    }
    /**
     * These authority checks let getPath choose a decoding strategy.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
