/*
 * Drives the gallery import end to end under Robolectric: the folder screen starts the bucket
 * chooser, which starts the file chooser, whose import shows a progress dialog; restore and delete
 * then run on the imported pictures. Device pictures are real files on Robolectric's external
 * storage, indexed in an in-memory SQLite table that DeviceMedia serves under the MediaStore
 * authority. RxJava's io scheduler is replaced by a TestScheduler, so background work runs only
 * when settle() triggers it together with the main looper. The two class-level shadows make chosen
 * paths undeletable through FileUtils.deleteQuietly and add an SD-card volume to
 * getExternalFilesDirs; setup clears their static state.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ads.ViewIds;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import io.reactivex.rxjava3.subjects.PublishSubject;
import model.MediaType;
import smart.calculator.gallerylock.activity.ViewCollectionActivity;
import smart.calculator.gallerylock.mediaChooser.NewMediaFileActivity;
import smart.calculator.gallerylock.mediaChooser.NewMediaFolderActivity;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import storage.RecordStore;

/**
 * Import from the device gallery into a vault folder, from the folder screen's import button, and
 * the SD-card access dialogs of restore and delete. The device's MediaStore is a provider on
 * Robolectric's content resolver; files it names lie on external storage or on a removable volume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.commons.io",
        shadows = {ImportTest.UndeletableFiles.class, ImportTest.SdCardVolume.class})
public class ImportTest {
    // Captured at class load so reset() can undo olderAndroid(), whose change to the static
    // SDK_INT would otherwise leak into later tests in the same process.
    private static final int SDK = Build.VERSION.SDK_INT;
    // Tree URI of volume 1234-5678, the same name as the directory sdCamera lives under; saving it
    // as "treeUri" means access to that volume was already granted.
    private static final String SD_TREE = "content://com.android.externalstorage.documents/tree/1234-5678%3A";
    // Setup routes every Schedulers.io() request here, so import, restore and delete work stays
    // queued until settle() calls triggerActions.
    private final TestScheduler io = new TestScheduler();
    private DeviceMedia media;
    private File album, camera, sdCamera;
    // Set by open() so a test can recreate the screen it last started, as the rotation case does.
    private ActivityController<?> lastOpened;

    @Before
    public void freshInstall() {
        TestState.reset();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        VaultTest.primaryStorageHoldsDownloads();
        File vault = StorageUtils.getVaultDirectory(false, MediaType.IMAGE);
        // The vault folder is wiped on every run so pictures left by earlier tests never show up
        // in the album.
        deleteTree(vault);
        album = new File(vault, "Trip");
        assertTrue(album.mkdirs());
        File primary = Environment.getExternalStorageDirectory();
        camera = fresh(new File(primary, "DCIM/Camera"));
        // A sibling of the primary storage directory, not a child of it, so its pictures count as
        // being on a removable volume; SdCardVolume.root and SD_TREE use the same volume name.
        sdCamera = fresh(new File(primary.getParentFile(), "1234-5678/DCIM/Camera"));
        // Every MediaStore query the app sends through the content resolver lands in this
        // provider's single table.
        media = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadows keep their state in static fields, which outlive a test; clearing them means
        // only the current test's undeletable paths and SD root apply.
        UndeletableFiles.paths.clear();
        SdCardVolume.root = null;
    }

    @After
    public void reset() {
        // Removes both the io scheduler handler and any subscribe hook that
        // pressWhenProgressReaches installed.
        RxJavaPlugins.reset();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    // ---- import

    @Test
    public void import_bothPicturesOfTheBucketMoveIntoTheFolder() throws IOException {
        // The last argument is the date_added value, so the two rows get different ages (2 and 1).
        File a = devicePicture(camera, "a.jpg", 2);
        File b = devicePicture(camera, "b.jpg", 1);
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        NewMediaFolderActivity buckets = open(folder, NewMediaFolderActivity.class);
        // Both pictures share one bucket, whose name is shown with its count appended,
        // "Camera(2)".
        assertEquals(List.of("Camera(2)"), texts(buckets, ViewIds.FOLDER_NAME));
        // The separate count view is hidden for a bucket on primary storage; the SD-card test
        // expects it visible.
        assertEquals(View.GONE, grid(buckets).getChildAt(0).findViewById(ViewIds.FOLDER_COUNT).getVisibility());

        NewMediaFileActivity files = pickAllAndImport(buckets);
        // Every cursor DeviceMedia handed out must be closed once the import has finished.
        assertTrue(media.cursorsClosed());
        assertEquals("2/2 selected", ((Toolbar) files.findViewById(ViewIds.TOOLBAR)).getTitle().toString());
        // Both pictures have been moved off the device, so the file chooser falls back to its
        // empty state.
        assertEquals(View.VISIBLE, files.findViewById(ViewIds.EMPTY_ANIMATION).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("2 added.", text(progress, ViewIds.summaryText));
        assertEquals("picture a.jpg", read(new File(album, "a.jpg")));
        assertEquals("picture b.jpg", read(new File(album, "b.jpg")));
        RecordStore records = new RecordStore(ApplicationProvider.getApplicationContext());
        // The record is keyed by the file name inside the album and holds the full path the
        // picture was taken from.
        assertEquals(a.getPath(), records.getOriginalPath("a.jpg"));
        assertEquals(b.getPath(), records.getOriginalPath("b.jpg"));
        // Import moves rather than copies: the originals are gone once their copies are in the
        // album.
        assertFalse(a.exists());
        assertFalse(b.exists());

        // Only after the results travel back up does the folder screen reload and list both
        // pictures.
        closeAndReturn(progress, folder, buckets, files);
        assertEquals(2, grid(folder).getAdapter().getItemCount());
    }

    @Test
    public void restore_importedPictureGoesBackToItsRecordedPlace() throws IOException {
        File a = devicePicture(camera, "a.jpg", 1);
        ViewCollectionActivity folder = importAll();
        assertFalse(a.exists());

        // Restoring to the recorded place moves the file back to a's exact path, empties the album
        // and drops its record.
        restoreAllToOriginalPlace(folder);
        assertEquals("picture a.jpg", read(a));
        assertEquals(0, album.list().length);
        assertNull(new RecordStore(ApplicationProvider.getApplicationContext()).getOriginalPath("a.jpg"));
    }

    @Test
    public void import_cancelMidwayKeepsTheCopiedFileAndLeavesTheRest() throws IOException {
        File a = devicePicture(camera, "a.jpg", 2);
        File b = devicePicture(camera, "b.jpg", 1);
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        NewMediaFolderActivity buckets = open(folder, NewMediaFolderActivity.class);
        // The hook has to be in place before the import subscribes to its progress subject. It
        // clicks the action button as "2/2" is emitted, before the app handles that step, and the
        // assertions below show the second picture was then never copied.
        pressWhenProgressReaches("2/2", ViewIds.actionButton);
        NewMediaFileActivity files = pickAllAndImport(buckets);

        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Cancelled. 1 added.", text(progress, ViewIds.summaryText));
        assertEquals(List.of("a.jpg"), List.of(album.list()));
        RecordStore records = new RecordStore(ApplicationProvider.getApplicationContext());
        assertEquals(a.getPath(), records.getOriginalPath("a.jpg"));
        // b was never imported, so it has no record and its original is untouched.
        assertNull(records.getOriginalPath("b.jpg"));
        assertFalse(a.exists());
        assertEquals("picture b.jpg", read(b));

        closeAndReturn(progress, folder, buckets, files);
        assertEquals(1, grid(folder).getAdapter().getItemCount());
    }

    @Test
    public void import_originalThatCannotBeRemovedIsOfferedForDeletion() throws IOException {
        File a = devicePicture(camera, "a.jpg", 1);
        // deleteQuietly refuses a's path, so the import copies it but the original stays on the
        // device.
        UndeletableFiles.paths.add(a.getPath());
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        NewMediaFileActivity files = pickAllAndImport(open(folder, NewMediaFolderActivity.class));
        ActivityController<?> filesScreen = lastOpened;
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("1 added.", text(progress, ViewIds.summaryText));
        assertTrue(a.exists());

        // Pressing the action button now asks for the originals to be deleted through MediaStore's
        // delete request, which DeviceMedia.call records.
        progress.findViewById(ViewIds.actionButton).performClick();
        settle();
        assertEquals(List.of(media.uriOf(a)), media.deleteRequests);
        // The screen waits for the system's answer instead of finishing.
        assertFalse(files.isFinishing());
        // Keeps the request code of the confirmation screen so the answer can be delivered to the
        // recreated activity.
        ShadowActivity.IntentSenderRequest request = shadowOf(files).getLastIntentSenderRequest();

        // turning the phone while the system asks neither asks again nor loses the answer
        Activity turned = filesScreen.recreate().get();
        settle();
        // Still exactly one request: the recreated screen did not send a second delete request.
        assertEquals(List.of(media.uriOf(a)), media.deleteRequests);
        // The answer reaches only the new instance; it finishing with RESULT_OK shows the pending
        // request survived recreation.
        shadowOf(turned).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        settle();
        assertTrue(turned.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
    }

    @Test
    public void sdCard_cancelStopsDeletingTheRemainingOriginals() throws IOException {
        // Both SD pictures resist direct deletion, so removing the originals has to go through the
        // SD tree's documents provider.
        UndeletableFiles.paths.add(devicePicture(sdCamera, "a.jpg", 2).getPath());
        UndeletableFiles.paths.add(devicePicture(sdCamera, "b.jpg", 1).getPath());
        // sdCamera is root/DCIM/Camera, so root is the volume directory 1234-5678.
        SdCardVolume.root = sdCamera.getParentFile().getParentFile();
        // Registered under the external storage documents authority, so document deletes through
        // the saved tree are recorded in its deleted list.
        SdDocuments documents = Robolectric.setupContentProvider(SdDocuments.class, "com.android.externalstorage.documents");
        // A saved tree means access was already granted, so no access dialog appears.
        PrefsHelper.putString("treeUri", SD_TREE);
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        pickAllAndImport(open(folder, NewMediaFolderActivity.class));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("2 added.", text(progress, ViewIds.summaryText));

        // Switched only after the import, so the import ran at the runner's SDK while the deletion
        // goes down the pre-Android 11 path through the SD tree.
        olderAndroid();
        // Cancelling when the deletion progress reports "1/2" leaves exactly one document deleted,
        // as the last assertion checks.
        pressWhenProgressReaches("1/2", ViewIds.cancelButton);
        progress.findViewById(ViewIds.actionButton).performClick();
        settle();
        assertEquals(1, documents.deleted.size());
    }

    // ---- SD card access

    @Test
    public void sdCard_restoreWithoutAccessAsksForItAndGoesOnOnceGranted() throws IOException {
        // Deletable and on the SD card, with no tree saved, so the restore is the first step to
        // need SD access.
        devicePicture(sdCamera, "a.jpg", 1);
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        NewMediaFolderActivity buckets = open(folder, NewMediaFolderActivity.class);
        // Unlike a primary-storage bucket, the SD bucket shows its separate count view.
        assertEquals(View.VISIBLE, grid(buckets).getChildAt(0).findViewById(ViewIds.FOLDER_COUNT).getVisibility());
        NewMediaFileActivity files = pickAllAndImport(buckets);
        closeAndReturn(ShadowDialog.getLatestDialog(), folder, buckets, files);

        restoreAllToOriginalPlace(folder);
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Access to the SD card", title(access));
        // Nothing is restored before access is settled: the picture is still in the album.
        assertEquals(1, album.list().length);
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button launches the system's document tree picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        Uri tree = Uri.parse(SD_TREE);
        // The picker returns the SD tree with read and write grant flags, as a real pick would.
        shadowOf(folder).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once granted, the tree URI is saved and the restore goes ahead, showing its progress
        // dialog.
        assertEquals(tree.toString(), PrefsHelper.getString("treeUri", null));
        Dialog restore = ShadowDialog.getLatestDialog();
        assertTrue(restore.isShowing());
        assertEquals("Restoring…", text(restore, ViewIds.messageText));
    }

    @Test
    public void sdCard_deleteWithoutAccessSkipsOnlyAfterTheWarning() throws IOException {
        // On the SD card, undeletable directly, and with no saved tree, so deleting the original
        // needs SD access.
        File a = devicePicture(sdCamera, "a.jpg", 1);
        UndeletableFiles.paths.add(a.getPath());
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        NewMediaFileActivity files = pickAllAndImport(open(folder, NewMediaFolderActivity.class));
        Dialog progress = ShadowDialog.getLatestDialog();

        olderAndroid();
        progress.findViewById(ViewIds.actionButton).performClick();
        settle();
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allow access to the SD card", title(access));
        // Declining access does not skip right away; a second, separate warning dialog must be
        // confirmed first.
        access.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(access, warning);
        assertEquals("Skip", title(warning));
        // While the warning is open the file screen is still waiting.
        assertFalse(files.isFinishing());

        // Confirming the skip closes the access dialog, leaves the original in place, saves no
        // tree and lets the screen finish with RESULT_OK.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(access.isShowing());
        assertTrue(a.exists());
        assertNull(PrefsHelper.getString("treeUri", null));
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
    }

    // ---- helpers

    /** The folder screen as the album grid opens it. */
    private ViewCollectionActivity openFolder() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ViewCollectionActivity.class)
                .putExtra("currentDir", album.getPath()).putExtra("isVideoFolder", false);
        // setup() runs the activity through create, start and resume; its loading waits on the io
        // scheduler until settle().
        ViewCollectionActivity folder = Robolectric.buildActivity(ViewCollectionActivity.class, intent).setup().get();
        settle();
        return folder;
    }

    /** Imports every file of the first bucket and goes back to the reloaded folder screen. */
    private ViewCollectionActivity importAll() {
        ViewCollectionActivity folder = openFolder();
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        NewMediaFolderActivity buckets = open(folder, NewMediaFolderActivity.class);
        NewMediaFileActivity files = pickAllAndImport(buckets);
        closeAndReturn(ShadowDialog.getLatestDialog(), folder, buckets, files);
        return folder;
    }

    /** Opens the first bucket, selects all its files and presses the import button. */
    private NewMediaFileActivity pickAllAndImport(NewMediaFolderActivity buckets) {
        // Clicking the first bucket starts the file chooser for a result, which open() picks up
        // below.
        grid(buckets).getChildAt(0).performClick();
        settle();
        NewMediaFileActivity files = open(buckets, NewMediaFileActivity.class);
        // Select all from the menu, then the floating button starts the import.
        shadowOf(files).clickMenuItem(ViewIds.SELECT_ALL);
        files.findViewById(ViewIds.FAB).performClick();
        settle();
        return files;
    }

    /** Closes the import dialog and hands each screen's result to the one that started it. */
    private void closeAndReturn(Dialog progress, ViewCollectionActivity folder, NewMediaFolderActivity buckets,
                                NewMediaFileActivity files) {
        // On a finished import the action button closes the dialog and finishes the file screen.
        progress.findViewById(ViewIds.actionButton).performClick();
        settle();
        assertTrue(files.isFinishing());
        // Order matters: the file chooser's result must reach the bucket chooser before that
        // screen finishes and hands its own result to the folder screen, which reloads in the
        // final settle().
        handBack(buckets, files);
        assertTrue(buckets.isFinishing());
        handBack(folder, buckets);
        settle();
    }

    /** Selection mode, select all, then restore to "choose another folder": the recorded places. */
    private void restoreAllToOriginalPlace(ViewCollectionActivity folder) {
        // Enters selection mode, whose toolbar holds the select-all and storage-location actions.
        shadowOf(folder).clickMenuItem(ViewIds.actionSelect);
        Toolbar selection = folder.findViewById(ViewIds.selectionToolbar);
        selection.getMenu().performIdentifierAction(ViewIds.actionSelectAll, 0);
        // Set just before the storage-location action, so the dialog it opens has the
        // custom-location option clicked next.
        olderAndroid();
        selection.getMenu().performIdentifierAction(ViewIds.actionStorageLocation, 0);
        settle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.customLocationOption).performClick();
        settle();
    }

    /** Below Android 11 restore offers other folders and picked files are deleted through the SD tree. */
    private static void olderAndroid() {
        // Q is API 29, below Android 11 (API 30); the value stays until reset() restores SDK after
        // the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
    }

    /** Presses the progress dialog's button once its progress reaches the given step, e.g. "2/2". */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void pressWhenProgressReaches(String step, int button) {
        // The hook wraps only observers that subscribe to a PublishSubject and passes all other
        // sources through unchanged. It stays installed for the rest of the test, until
        // RxJavaPlugins.reset().
        RxJavaPlugins.setOnObservableSubscribe((source, observer) -> !(source instanceof PublishSubject) ? observer
                : new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(Object value) {
                // Matched by equals on the emitted value, so only an exact step string such as
                // "1/2" triggers the click. The click comes before the value is forwarded, so the
                // app sees the button press before it handles that step.
                if (step.equals(value))
                    ShadowDialog.getLatestDialog().findViewById(button).performClick();
                observer.onNext(value);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Peeking leaves the started intent queued, so handBack can later take it as the request
        // to answer.
        Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
        // Fails at once if the previous screen started some other activity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        lastOpened = controller;
        settle();
        return controller.get();
    }

    private static void handBack(Activity parent, Activity child) {
        // receiveResult matches the intent the parent started and feeds it the child's result code
        // and data, as returning from the child would.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void settle() {
        // Each round runs queued io work, then 500 ms of main-looper time. Work on one side posts
        // to the other, for example an io result shown on the main thread that starts more io, so
        // four rounds settle chains of up to four such hops.
        for (int i = 0; i < 4; i++) {
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(ViewIds.RECYCLER_VIEW);
        // Robolectric does not lay views out by itself; measuring and laying out at 1000×2000
        // makes the RecyclerView bind children, so getChildAt and the visibility checks have views
        // to inspect.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        return grid;
    }

    // Only children that are laid out, those fitting in the 1000×2000 area, are read.
    private static List<String> texts(Activity activity, int id) {
        RecyclerView grid = grid(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private File devicePicture(File dir, String name, long added) throws IOException {
        File file = new File(dir, name);
        // The content "picture <name>" is what read() later compares to prove which file ended up
        // where.
        Files.write(file.toPath(), ("picture " + name).getBytes());
        // The file also has to be indexed in DeviceMedia, or the app's gallery query would not
        // list it.
        media.add(file, added);
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static File fresh(File dir) {
        deleteTree(dir);
        // Fails the test if the directory cannot be created.
        assertTrue(dir.mkdirs());
        return dir;
    }

    // Depth first, so a directory is empty before its own delete; a missing file gives a null
    // listing and the delete does nothing.
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** The device's MediaStore: pictures with their bucket, and the system's delete requests. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Every URI the app put in a delete request, in order.
         */
        final List<Uri> deleteRequests = new ArrayList<>();
        /**
         * Every cursor query() handed out, kept so cursorsClosed() can check them all.
         */
        private final List<Cursor> cursors = new ArrayList<>();
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which is new for each provider instance.
            db = SQLiteDatabase.create(null);
            // Columns carry MediaStore's names, so queries written with those names run against
            // this one table.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        void add(File file, long added) {
            ContentValues row = new ContentValues();
            // Strips the last extension: "a.jpg" gives title "a".
            row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put("_data", file.getPath());
            // The bucket id is the hash of the lowercased parent path, so pictures in one
            // directory share a bucket.
            row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
            // The bucket's display name is the directory's own name, e.g. "Camera" for
            // DCIM/Camera.
            row.put("bucket_display_name", file.getParentFile().getName());
            row.put("date_added", added);
            db.insert("files", null, row);
        }

        /**
         * Looks up the row by path and builds its external images URI; the first picture added
         * gets _id 1 and so .../images/media/1.
         */
        Uri uriOf(File file) {
            try (Cursor cursor = db.query("files", new String[]{"_id"}, "_data = ?", new String[]{file.getPath()},
                    null, null, null)) {
                cursor.moveToFirst();
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query, whatever its URI, runs on the same table, with no
            // grouping.
            Cursor cursor = db.query("files", projection, selection, args, null, null, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        boolean cursorsClosed() {
            for (Cursor cursor : cursors) if (!cursor.isClosed()) return false;
            return true;
        }

        /** MediaStore.createDeleteRequest: records the files and returns the system's confirmation screen. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The delete request's URIs arrive as ClipData under "clip_data"; each item is
            // recorded in order.
            ClipData clip = extras.getParcelable("clip_data", ClipData.class);
            for (int i = 0; i < clip.getItemCount(); i++) deleteRequests.add(clip.getItemAt(i).getUri());
            Bundle result = new Bundle();
            // The PendingIntent returned under "result" plays the system confirmation screen the
            // app then launches.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent("android.provider.action.CONFIRM_DELETE"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The SD card's documents provider: the documents the app deletes through the saved tree. */
    public static class SdDocuments extends DeviceMedia {
        /**
         * The document URIs the app asked this provider to delete.
         */
        final List<Uri> deleted = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the "uri" extra is recorded and null is returned; nothing on
            // disk is removed.
            deleted.add(extras.getParcelable("uri", Uri.class));
            return null;
        }
    }

    /** A phone with an SD card: its app folder is the second of the external files folders. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardVolume extends ShadowContextImpl {
        /**
         * The removable volume's directory; null means the phone has no SD card.
         */
        static File root;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // With a root set, the second entry copies the app's files-folder layout under that
            // volume.
            File primary = getExternalFilesDir(type);
            return root == null ? new File[]{primary}
                    : new File[]{primary, new File(root, "Android/data/smart.calculator.gallerylock/files/" + type)};
        }
    }

    /** Files the app may not delete itself, as Android 11+ refuses for other apps' media. */
    @Implements(FileUtils.class)
    public static class UndeletableFiles {
        /**
         * Paths deleteQuietly must refuse; static, so setup clears it between tests.
         */
        static final Set<String> paths = new HashSet<>();

        @Implementation
        protected static boolean deleteQuietly(File file) {
            // Listed paths, and null, yield false without touching the disk; any other file goes
            // to forceDelete, and an IOException from it also yields false.
            if (file == null || paths.contains(file.getPath())) return false;
            try {
                FileUtils.forceDelete(file);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
