/*
 * Static helpers for keeping image and video files in private vault folders and for reaching
 * removable storage. They find storage roots, decide when an SD-card target needs a granted
 * document tree, and resolve or create DocumentFiles under that tree. Alongside these sit small
 * UI, intent, formatting and network utilities. State is shared through PrefsHelper keys: the
 * granted "treeUri", the rate counter, the folder-creation flags and the "cmpName" component.
 * Vault paths are fixed in the static initializer from MyApplication's files dir. isSdCardPath,
 * built on a lazily cached primary storage path, drives the permission checks, findSdCardRoot and
 * findRemovableStoragePath.
 */
package smart.calculator.gallerylock.utils;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.common.collect.Lists;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.android.gms.tasks.Task;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.OkHttpClient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.documentfile.provider.DocumentFile;

import app.ads.ArrayIds;
import app.ads.StringIds;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import model.MediaType;
import data.MediaLoader;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import org.apache.commons.io.FilenameUtils;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.apache.commons.io.IOUtils;

import callbacks.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smart.calculator.gallerylock.CalculatorActivity;
import smart.calculator.gallerylock.other.MyApplication;

/**
 * Abstract and made up only of static members, so it acts as a namespace and cannot be
 * instantiated directly.
 */
public abstract class StorageUtils {

    /**
     * Precompiled splitter used by listStorageRoots to break the external storage path into
     * segments.
     */
    public static Pattern slashPattern = Pattern.compile("/");
    /**
     * Filled on the first getPrimaryStoragePath call and never refreshed, so the primary path is
     * read once per process.
     */
    private static String cachedPrimaryStoragePath;

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Looks up the MediaStore row whose DATA column matches path and returns its content URI. The
     * video collection is used for VIDEO and the images collection for every other type. Returns
     * null when no row matches or on any exception, including a null cursor.
     */
    public static Uri findMediaUri(String path, MediaType type) {
        try {
            Uri uri;
            if (type == MediaType.VIDEO)
                uri = MediaStore.Video.Media.getContentUri("external");
            else
                uri = MediaStore.Images.Media.getContentUri("external");

            String[] projection = {
                    MediaStore.Images.Media._ID
            };

            // The path is a LIKE argument, so any _ or % it contains is treated as a wildcard.
            Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{path}, null);
            // The cursor is closed on both the empty and the found path before returning.
            if (!cursor.moveToFirst()) { cursor.close(); return null; }

            int columnIndex = cursor.getColumnIndex(projection[0]);
            long fileId = cursor.getLong(columnIndex);

            Uri mediaUri = ContentUris.withAppendedId(uri, fileId);
            cursor.close();
            return mediaUri;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns an empty string instead of null when the field has no Editable.
     */
    public static String getTextString(AppCompatEditText textView) {
        Editable editable = textView.getText();
        return editable != null ? editable.toString() : "";
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * The authority is the package name, so a FileProvider with that authority and a path entry
     * covering the file must be declared; otherwise getUriForFile throws IllegalArgumentException.
     */
    public static Uri getFileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName(), new File(path));
    }

    /**
     * Checks the app-specific "Calculator" external dirs on each volume and returns the first one
     * outside primary storage. Returns null if none qualifies or an exception occurs.
     */
    @Nullable
    public static String findRemovableStoragePath(Context context) {
        try {
            for (File file : ContextCompat.getExternalFilesDirs(context, "Calculator")) {
                if (isSdCardPath(file.getAbsolutePath()))
                    return file.getAbsolutePath();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Takes the first entry from listStorageRoots that lies outside primary storage;
     * findDocumentFile uses its length to strip the volume prefix.
     */
    @Nullable
    public static String findSdCardRoot(Context context) {
        for (String path : (ArrayList<String>) listStorageRoots(context)) {
            if (isSdCardPath(path))
                return path;
        }
        return null;
    }

    /**
     * Returns a raw ArrayList of String paths, which callers cast.
     */
    public static ArrayList listStorageRoots(Context context) {
        ArrayList<String> list = new ArrayList<>();

        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");

        // Without EMULATED_STORAGE_TARGET, the primary root comes from EXTERNAL_STORAGE. Failing
        // that it is /storage/sdcard0 when that exists, else Environment's external storage
        // directory.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (!TextUtils.isEmpty(rawExternalStorage)) {
                list.add(rawExternalStorage);
            } else {
                File sdCard = new File("/storage/sdcard0");
                if (!sdCard.exists())
                    list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                else
                    list.add("/storage/sdcard0");
            }
        } else {
            // Given "/storage/emulated/0", the last segment "0" parses as a number and the entry
            // becomes TARGET + "/0". A non-numeric segment such as "sdcard" becomes "", so the
            // bare target is used.
            final String[] folders = slashPattern.split(Environment.getExternalStorageDirectory().getAbsolutePath());
            String lastFolder = folders[folders.length - 1];
            try {
                Integer.valueOf(lastFolder);
            } catch (NumberFormatException ignored) {
                lastFolder = "";
            }
            if (!TextUtils.isEmpty(lastFolder)) {
                list.add(rawEmulatedStorageTarget + File.separator + lastFolder);
            } else {
                list.add(rawEmulatedStorageTarget);
            }
        }
        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // SECONDARY_STORAGE may hold several roots joined by File.pathSeparator, which is ':'
            // on Android.
            Collections.addAll(list, rawSecondaryStorage.split(File.pathSeparator));
        }

        // Only the readable roots found through the app's external files dirs are returned.
        list.clear();
        // Skips duplicates and keeps only paths that exist as readable directories.
        for (String path : getExternalStorageRoots(context)) {
            File f = new File(path);
            if (!list.contains(path) && isReadableDirectory(f))
                list.add(path);
        }


        return list;
    }

    /**
     * Derives each volume root by cutting its app-specific external files dir at "/Android/data".
     * For example, /storage/1234-5678/Android/data/<pkg>/files/external becomes
     * /storage/1234-5678.
     */
    static String[] getExternalStorageRoots(Context context) {
        List<String> roots = new ArrayList<String>();

        for (File file : context.getExternalFilesDirs("external")) {
            // Unavailable volumes appear as null entries and are skipped.
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // Canonicalizing resolves symbolic links; on IOException the raw prefix is
                        // kept.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    roots.add(path);
                }
            }
        }
        // Falls back to a fixed path so callers always receive at least one entry.
        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1");
        }
        return roots.toArray(new String[0]);
    }

    private static boolean isReadableDirectory(File dir) {
        return dir.canRead() && dir.isDirectory();
    }

    /**
     * Any path that does not start with the primary storage path counts as SD card, including
     * app-internal paths under /data and relative paths. With primary /storage/emulated/0,
     * "/storage/1234-5678/DCIM" gives true and "/storage/emulated/0/DCIM" gives false. A null path
     * throws inside the try and yields false.
     */
    public static boolean isSdCardPath(String path) {
        try {
            return !path.startsWith(getPrimaryStoragePath());
        } catch (Exception ignored) {
        }
        return false;
    }

    private static String getPrimaryStoragePath() {
        if (cachedPrimaryStoragePath == null)
            cachedPrimaryStoragePath = Environment.getExternalStorageDirectory().getPath();
        return cachedPrimaryStoragePath;
    }

    public static View inflateLayout(Context context, int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout params of the inflated root element are not applied.
        return inflater.inflate(layout, null, false);
    }

    public static View inflateLayoutWithParent(Context context, int layout, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent only supplies layout params; the view is not attached because attachToRoot is
        // false.
        return inflater.inflate(layout, parent, false);
    }

    public static boolean isAndroid13OrNewer() {
        // TIRAMISU is API level 33.
        return isSdkAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * Blank or whitespace-only input is rejected first. The whole string must then consist of
     * letters, digits, spaces and the listed symbols. A null value throws inside the try and
     * yields false.
     */
    public static boolean isAlphanumericName(String value) {
        try {
            if (value.trim().isEmpty())
                return false;
            return value.matches("[a-zA-Z0-9-_ ]*");
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Only existence matters; NameNotFoundException means the package is absent or not
            // visible to this app.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Compiles a fresh pattern from the platform email regex on each call and requires the whole
     * string to match. A null argument throws.
     */
    public static boolean isValidEmail(String emailId) {
        Pattern emailPattern = Pattern.compile(Patterns.EMAIL_ADDRESS.pattern());
        Matcher m = emailPattern.matcher(emailId);
        return m.matches();
    }

    /**
     * Both ends are inclusive: min 3 and max 5 gives nextInt(3) + 3, a value in 3..5. If max <
     * min, the bound is not positive and nextInt throws IllegalArgumentException.
     */
    public static int randomInRange(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Completion listener that deliberately discards the review flow's outcome.
     */
    private static void ignoreResult(Task voidTask) {
        // Ignore result of request
    }

    /**
     * Only a successful request yields a ReviewInfo to launch; a failed request ends quietly.
     */
    private static void launchReviewFlow(ReviewManager reviewManager, Activity activity, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(StorageUtils::ignoreResult);
        }
    }

    /**
     * Two asynchronous steps: request the review info, then launch the flow from that task's
     * completion listener.
     */
    public static void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task task = manager.requestReviewFlow();
        task.addOnCompleteListener(reviewTask -> launchReviewFlow(manager, activity, reviewTask));
    }

    /**
     * The counter starts at 1 and is incremented on every call. Stored values 1 and 2 do nothing,
     * and 3 requests a review, so a review is requested on the 3rd, 6th, 9th… call.
     */
    public static void showRatePromptIfDue(Activity activity) {
        int count = PrefsHelper.getInt("rateCount", 1);
        if (count % 3 == 0)
            requestReview(activity);
        PrefsHelper.putInt("rateCount", count + 1);
    }

    public static void setStatusBarColor(AppCompatActivity activity, int color) {
        try {
            // Any exception is swallowed, so this is best effort.
            activity.getWindow().setStatusBarColor(color);
        } catch (Exception ignored) {
        }
    }

    public static void setNavBarColor(AppCompatActivity activity, int color) {
        try {
            activity.getWindow().setNavigationBarColor(color);
        } catch (Exception ignored) {
        }
    }

    /**
     * Performs a blocking HTTP call on the caller's thread; sendEmailCode runs it on the io
     * scheduler. A new client with five-minute connect, read and write timeouts is built each
     * time, and "code" and "email" are posted as form fields.
     */
    private static void postEmailCode(String code, String email, String url, SingleEmitter emitter) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5L, TimeUnit.MINUTES).readTimeout(5L, TimeUnit.MINUTES).writeTimeout(5L, TimeUnit.MINUTES);
            OkHttpClient okHttpClient = builder.build();
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("code", code);
            formBodyBuilder.add("email", email);
            FormBody requestBody = formBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Connection", "close")
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            // Any 2xx or 3xx status is success and delivers the body text. Other statuses throw,
            // and the catch reports the error.
            if (response.code() >= 200 && response.code() <= 399) {
                // Checking isDisposed keeps results from reaching a subscriber that has already
                // been disposed.
                if (!emitter.isDisposed())
                    emitter.onSuccess(response.body().string());
            } else
                throw new Exception("Error");
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    /**
     * A null callback is allowed and simply ignored.
     */
    private static void notifySuccess(ResultCallback callback, String result) {
        if (callback != null)
            callback.onResult(result);
    }

    /**
     * Failure reaches the callback as a null result, so callers detect errors by null. The
     * Throwable itself is not forwarded.
     */
    private static void notifyFailure(ResultCallback callback, Throwable t) {
        if (callback != null)
            callback.onResult(null);
    }

    /**
     * The request runs on the io scheduler and the callback fires on the main thread. The caller
     * owns the returned Disposable; disposing it, for example with disposeAll, stops the callback
     * from firing.
     */
    public static Disposable sendEmailCode(String url, ResultCallback callback, String code, String email) {
        return Single.create(emitter -> postEmailCode(code, email, url, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notifySuccess(callback, (String) result), t -> notifyFailure(callback, t));
    }

    /**
     * Decodes the embedded constant on each call; nothing is cached.
     */
    public static String getEmailCodeUrl() {
        return decodeBase64("aHR0cHM6Ly9tb2Jpc29mdHdhcmVzLmNvbS9lbWFpbHMvbWFpbGNvZGUucGhw");
    }

    public static String decodeBase64(String input) {
        // Invalid Base64 input makes decode throw IllegalArgumentException. The decoded bytes are
        // read as UTF-8.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        String decodedString = new String(decodedBytes, Charsets.UTF_8);
        return decodedString;
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block-level elements with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    private static Uri getShareUri(AppCompatActivity activity, MediaFile mediaFile) {
        return getFileUri(activity, mediaFile.path);
    }

    /**
     * Converts each file path to a FileProvider URI. One file uses ACTION_SEND with a single
     * stream. Several use ACTION_SEND_MULTIPLE, copying the list into an ArrayList because
     * putParcelableArrayListExtra requires one. An empty list makes uris.get(0) throw, which shows
     * the share error toast instead.
     */
    public static void shareMedia(AppCompatActivity activity, List<MediaFile> mediaFiles, MediaType type) {
        try {
            List<Uri> uris = FluentIterable.from(mediaFiles).transform(mediaFile -> getShareUri(activity, mediaFile)).toList();
            boolean multiple = mediaFiles.size() > 1;

            Intent intent = new Intent();
            intent.setAction(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (multiple)
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, Lists.newArrayList(uris));
            else
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));

            intent.setType(type == MediaType.IMAGE ? "image/*" : "video/*");
            // Custom extra set on the share intent, alongside the stream.
            intent.putExtra("isFromSelf", true);
            Intent chooserIntent = Intent.createChooser(intent, activity.getString(StringIds.shareChooserTitle));
            activity.startActivity(chooserIntent);
        } catch (Exception ignored) {
            StorageUtils.showShortToastRes(activity, StringIds.shareError);
        }
    }

    public static boolean itemNeedsDocumentAccess(MediaItem mediaItem, String destinationPath) {
        // Blocks the calling thread until MediaLoader emits its list.
        return needsDocumentAccess(MediaLoader.load(mediaItem.mediaType, mediaItem.path).blockingGet(), destinationPath);
    }

    /**
     * A stored tree URI means no further permission is needed. Otherwise the result is true if any
     * path is on the SD card; an empty list gives false.
     */
    public static boolean needsStoragePermission(List<String> list) {
        try {
            String treeUri = PrefsHelper.getString("treeUri", null);
            if (treeUri != null)
                return false;

            for (String path : list) {
                if (isSdCardPath(path))
                    return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A non-null dirPath on primary storage returns false at once. Otherwise a target path is
     * built for each file. Only the first target found on the SD card decides the result: true
     * when no tree URI is stored, or when findDocumentFile cannot resolve it. For example, with
     * dirPath null, originalPath "/storage/1234-5678/a.jpg" and no tree URI, the result is true.
     */
    public static boolean needsDocumentAccess(List<MediaFile> mediaFiles, @Nullable String dirPath) {
        try {
            // TreeUri will be null if absent
            String treeUri = PrefsHelper.getString("treeUri", null);
            if (dirPath == null || isSdCardPath(dirPath)) {
                String calculatorPath = StorageUtils.getCalculatorFolderPath();
                for (MediaFile mediaFile : mediaFiles) {
                    File file;
                    // Without a destination, the file goes back to its original path if known,
                    // otherwise into the calculator folder under its caption.
                    if (Strings.isNullOrEmpty(dirPath)) {
                        if (Strings.isNullOrEmpty(mediaFile.originalPath))
                            file = new File(calculatorPath, mediaFile.caption);
                        else
                            file = new File(mediaFile.originalPath);
                    } else
                        file = new File(dirPath, mediaFile.caption);

                    if (isSdCardPath(file.getPath())) {
                        if (Strings.isNullOrEmpty(treeUri))
                            return true;

                        // Passing isFilePath false only resolves the document and creates nothing.
                        DocumentFile documentFile = findDocumentFile(file.getPath(),
                                Uri.parse(treeUri), false);

                        return documentFile == null;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        try {
            // Returns false when the file is missing or could not be removed; exceptions also
            // yield false.
            return file.delete();
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean deleteFileByPath(String path) {
        try {
            return new File(path).delete();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * mkdir creates only the last directory level. The result is true only when the parent was
     * created by this call, so it is false if the parent already exists or its own parent is
     * missing.
     */
    public static boolean createParentDirs(File file) {
        boolean success = false;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && dir.mkdir())
                success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    // Appends "(n)" to the base name until no file of that name exists.
    public static File getUniqueFile(File file) {
        try {
            String extension = FilenameUtils.getExtension(file.getName());
            String baseName = FilenameUtils.getBaseName(file.getName());
            // Names are built from the original base name, so suffixes do not stack: "a.jpg"
            // becomes "a(1).jpg", then "a(2).jpg". An extensionless "notes" becomes "notes(1)". At
            // most 999 alternatives are tried, and the last candidate is returned even if it
            // exists.
            for (int i = 1; i < 1000 && file.exists(); i++) {
                file = new File(file.getParent(), baseName + "(" + i + ")" + (extension.isEmpty() ? "" : "." + extension));
            }
        } catch (Exception ignored) {
        }
        return file;
    }

    /**
     * Uses 1024-based units with digitGroups = floor(log base 1024 of size). For 1536, 3.186 /
     * 3.010 truncates to 1, so 1536 / 1024 formats as "1.5 kB". Valid for sizes below 1024^5,
     * where the index would pass "TB".
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0 B";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void scanMediaFile(Context context, File dataFile, MediaType type) {
        try {
            // Starts an asynchronous scan with no MIME type and no completion callback; errors are
            // swallowed.
            MediaScannerConnection.scanFile(context, new String[]{dataFile.getPath()}, null, null);
        } catch (Exception ignored) {
        }
    }

    public static void scanMediaFileAt(Context context, File dataFile, MediaType type, long addedTime) {
        try {
            // Same asynchronous scan as scanMediaFile: no MIME type, no callback, errors
            // swallowed.
            MediaScannerConnection.scanFile(context, new String[]{dataFile.getPath()}, null, null);
        } catch (Exception ignored) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10 dp at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void showShortToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShortToastRes(Context context, @StringRes int text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLongToastRes(Context context, @StringRes int text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Skips disposables that are already disposed.
     */
    public static void disposeAll(Disposable... disposables) {
        try {
            for (Disposable disposable : disposables)
                if (!disposable.isDisposed())
                    disposable.dispose();
        } catch (Exception ignored) {
        }
    }

    /**
     * With hours > 0, minutes and seconds are reduced to their remainders. For 3,725,000 ms: hours
     * 1, minutes 62 − 60 = 2, seconds 3725 − 3720 = 5, giving "01:02:05". Under an hour, 125,000
     * ms gives "02:05". isRemaining prefixes "-".
     */
    public static String formatDuration(long millisecondsDuration, boolean isRemaining) {
        long hours = TimeUnit.MILLISECONDS.toHours(millisecondsDuration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisecondsDuration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisecondsDuration);

        if (hours > 0) {
            minutes = minutes - TimeUnit.HOURS.toMinutes(hours);
            seconds = seconds - TimeUnit.MINUTES.toSeconds(minutes + TimeUnit.HOURS.toMinutes(hours));

            return String.format(Locale.getDefault(), "%s%02d:%02d:%02d", isRemaining ? "-" : "", hours, minutes, seconds);
        } else {
            seconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);

            return String.format(Locale.getDefault(), "%s%02d:%02d", isRemaining ? "-" : "", minutes, seconds);
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row; an empty name falls back to the DocumentFile name.
     * Any failure, such as a null cursor, a missing column or an empty cursor, yields a random
     * UUID name ending in ".mp4" for VIDEO or ".jpg" otherwise.
     */
    public static String getFileName(Uri uri, MediaType type) {
        try {
            Context context = MyApplication.getInstance();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            Preconditions.checkNotNull(cursor);

            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            String fileName = cursor.getString(nameIndex);
            IOUtils.closeQuietly(cursor);

            // Fall back to the document file's name when the column is empty
            if (Strings.isNullOrEmpty(fileName)) {
                DocumentFile file = Preconditions.checkNotNull(DocumentFile.fromSingleUri(context, uri));
                return Preconditions.checkNotNull(file.getName());
            }
            return fileName;
        } catch (Exception e) {
            return UUID.randomUUID().toString() + (type == MediaType.VIDEO ? ".mp4" : ".jpg");
        }
    }

    /**
     * nextInt(9999) gives 0..9998, zero-padded to four digits; 42 becomes "0042".
     */
    public static String generateRandomCode() {
        Random rand = new SecureRandom();
        int n = rand.nextInt(9999);
        return String.format(Locale.getDefault(),"%04d", n);
    }

    /**
     * Works only when the attribute resolves to a color resource reference. A literal color leaves
     * resourceId 0, which makes getColor throw.
     */
    public static int getThemeColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }

    /**
     * The target class comes from "cmpName", defaulting to CalculatorActivity. setClassName
     * overrides the component set by the constructor. If that activity is not found,
     * CalculatorActivity itself is launched.
     */
    public static void openCalculator(Activity activity) {
        try {
            String className = PrefsHelper.getString("cmpName", CalculatorActivity.class.getName());
            Intent intent = new Intent(activity, CalculatorActivity.class);
            intent.setClassName(activity, className);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(activity, CalculatorActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the raw data field, such as a literal color or an encoded dimension, without
     * resolving a resource id.
     */
    public static int getThemeAttributeValue(Context context, int attrId) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, outValue, true);
        return outValue.data;
    }

    /**
     * Tries three launches in order. First the stored component with both extras, then
     * CalculatorActivity with only canBackPress, then the package's launch intent with
     * canBackPress. A null launch intent in the last step throws to the caller.
     */
    public static void openCalculatorWithFlags(Activity activity, boolean canBackPress, boolean isFromLock) {
        try {
            String className = PrefsHelper.getString("cmpName", CalculatorActivity.class.getName());
            Intent intent = new Intent(activity, CalculatorActivity.class);
            intent.putExtra("canBackPress", canBackPress);
            intent.putExtra("isFromLock", isFromLock);
            intent.setClassName(activity, className);
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent2 = new Intent(activity, CalculatorActivity.class);
                intent2.putExtra("canBackPress", canBackPress);
                activity.startActivity(intent2);
            } catch (Exception e2) {
                Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                launchIntentForPackage.putExtra("canBackPress", canBackPress);
                activity.startActivity(launchIntentForPackage);
            }
        }
    }

    /**
     * Shows the home screen without finishing the calling activity.
     */
    public static void goToHome(Activity activity) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(startMain);
    }

    /**
     * getVaultDirectory and createVaultFolders take their own isFakeVault parameter, which shadows
     * this static field.
     */
    public static boolean isFakeVault;
    /**
     * The final path fields are assigned once in the static initializer at the end of the class.
     */
    public static final String lockerVaultPath;
    public static final String fakeVaultPath;
    public static final String videosFolderName;
    public static final String imagesFolderName;
    public static final String calculatorFolderPath;

    /**
     * Combined with "_FAKE" or "_REAL" to form a separate preference key for each vault.
     */
    private static final String FOLDER_MKDIR_PREFIX = "FOLDER_MKDIR_PREFIX";

    /**
     * For example, the real vault with IMAGE gives <filesDir>/lockerVault/<imagesFolderName>. The
     * directory and its parents are created on demand, and the mkdirs result is ignored.
     */
    public static File getVaultDirectory(boolean isFakeVault, MediaType type) {
        File dir = new File(isFakeVault ? fakeVaultPath : lockerVaultPath,
                type == MediaType.IMAGE ? imagesFolderName : videosFolderName);
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    public static String getCalculatorFolderPath() {
        return calculatorFolderPath;
    }

    public static void createVaultFolders(boolean isFakeVault) {
        String prefix = FOLDER_MKDIR_PREFIX + (isFakeVault ? "_FAKE" : "_REAL");
        // The stored flag defaults to true, meaning not yet created, so alreadyCreated turns true
        // once the flag is stored as false.
        boolean alreadyCreated = !PrefsHelper.getBoolean(prefix, true);

        if (!alreadyCreated) {
            // The flag is cleared before the directories are made, so creation is attempted once
            // per vault even if mkdirs fails.
            PrefsHelper.putBoolean(prefix, false);
            File videos = new File(getVaultDirectory(isFakeVault, MediaType.VIDEO), "Videos");
            File images = new File(getVaultDirectory(isFakeVault, MediaType.IMAGE), "Pictures");

            if (!videos.exists())
                videos.mkdirs();
            if (!images.exists())
                images.mkdirs();
        }
    }

    /**
     * Matches the extension, without its dot, exactly against the string-array resources, with
     * images checked before videos. Anything unmatched or failing yields UNKNOWN.
     */
    public static MediaType getMediaType(String path) {
        try {
            Context context = MyApplication.getInstance();
            String extension = FilenameUtils.getExtension(path);
            List<String> imageExtensions = Lists.newArrayList(context.getResources().getStringArray(ArrayIds.imageExtensions));
            if (imageExtensions.contains(extension))
                return MediaType.IMAGE;

            List<String> videoExtensions = Lists.newArrayList(context.getResources().getStringArray(ArrayIds.videoExtensions));
            if (videoExtensions.contains(extension))
                return MediaType.VIDEO;

            return MediaType.UNKNOWN;
        } catch (Exception ignored) {
            return MediaType.UNKNOWN;
        }
    }

    /**
     * Returns null when no tree has been granted or on any exception.
     */
    public static DocumentFile findDocumentFile(String path, Uri treeUri, boolean isFilePath) {
        if (treeUri == null)
            return null;

        try {
            MyApplication context = MyApplication.getInstance();
            // Strips the SD root and its slash: with root /storage/1234-5678,
            // "/storage/1234-5678/DCIM/a.jpg" becomes "DCIM/a.jpg".
            String relativePath = path.substring(findSdCardRoot(context).length() + 1);

            DocumentFile rootFile = DocumentFile.fromTreeUri(context, treeUri);
            // The tree root's document id and the relative path are joined with no separator
            // between them.
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                    DocumentsContract.getDocumentId(rootFile.getUri()) + relativePath);
            DocumentFile resultDocument = DocumentFile.fromSingleUri(context, documentUri);
            // For a file path, each directory segment is walked from the tree root, and missing
            // directories are created. The file is then created in the last directory with a null
            // MIME type and returned.
            if (isFilePath) {
                String[] parts = relativePath.split("/");
                int resultIndex = parts.length - 1;
                DocumentFile document = null;
                for (int i = 0; i < resultIndex; i++) {
                    if (document == null)
                        document = rootFile;
                    DocumentFile nextDocument = document.findFile(parts[i]);

                    if (nextDocument == null) {
                        document = document.createDirectory(parts[i]);
                    } else {
                        document = nextDocument;
                    }
                }

                // A path directly under the root has no directory segments, so the loop leaves
                // document null and the root is used.
                if (document == null && relativePath.equals(new File(path).getName()))
                    document = rootFile;

                resultDocument = document.createFile(null, parts[resultIndex]);
            }
            return resultDocument;
        } catch (Exception ignored) {
            return null;
        }
    }

    static {
        // Runs at class load and needs MyApplication.getInstance() to be non-null, otherwise class
        // initialization fails.
        File filesDir = MyApplication.getInstance().getFilesDir();
        lockerVaultPath = new File(filesDir, "lockerVault").getPath();
        fakeVaultPath = new File(filesDir, "fakeVault").getPath();

        videosFolderName = "Videos1769";
        imagesFolderName = "Images1769";

        // Public Downloads/Calculator folder, used by needsDocumentAccess as the default
        // destination.
        calculatorFolderPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Calculator").getPath();
    }
}
