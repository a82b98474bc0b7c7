/*
 * Drives the vault's folder screen end to end under Robolectric. Each test builds an album of
 * dated files on disk, opens it through the home screen's album card, acts through menus, taps and
 * dialogs, and then checks the grid, the files on disk, the started intents and the result codes.
 * RxJava work is made deterministic: IO work runs inline and timed work waits for the test clock.
 * Main-looper tasks run only when settle is called. The helpers at the bottom lay out lists by
 * hand so that view holders exist, and every screen opened is recorded so it can be torn down
 * after the test.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.ViewIds;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import model.MediaType;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.activity.MovPLayerActivity;
import smart.calculator.gallerylock.activity.PictureExpandActivity;
import smart.calculator.gallerylock.activity.TransferActivity;
import smart.calculator.gallerylock.activity.ViewCollectionActivity;
import smart.calculator.gallerylock.mediaChooser.NewMediaFolderActivity;
import smart.calculator.gallerylock.utils.DialogHelper;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import storage.RecordStore;

/**
 * The folder screen as an album card opens it, and what it reaches: actions on the selection, the
 * picture viewer, the video player, the move to another folder, the camera and the import.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * Stands in for RxJava's computation scheduler, so timers such as the slideshow interval and
     * the delete countdown fire only when a test calls advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * The home screen, built on the first openAlbum call and reused after that. JUnit makes a new
     * instance for each test, so it starts out null in every test.
     */
    private MainActivity home;
    /**
     * Every controller built through open, kept so that closeScreens can take each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Gives each test an empty vault. The order matters: the vault path and the FileProvider roots
     * are redirected first, the schedulers are replaced before any screen can subscribe, and then
     * both vault media folders and the restore folder are wiped.
     */
    @Before
    public void freshInstall() throws IOException {
        TestState.reset();
        vaultInThisAppsFiles();
        // The trampoline scheduler runs IO work on the calling thread, so file operations have
        // finished by the time the click that started them returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Anything left here by an earlier test would make album's mkdirs fail and would add extra
        // cells to the grid.
        for (MediaType type : new MediaType[]{MediaType.IMAGE, MediaType.VIDEO})
            deleteTree(StorageUtils.getVaultDirectory(false, type));
        // Restore copies land in this folder, so clearing it means the restore tests read only
        // this test's copies.
        deleteTree(new File(StorageUtils.getCalculatorFolderPath()));
        VaultTest.primaryStorageHoldsDownloads();
    }

    /**
     * Runs after every test, including a failed one, so no activity or scheduler hook leaks into
     * the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // Puts back the default schedulers that freshInstall replaced.
        RxJavaPlugins.reset();
    }

    // ---- folder grid

    @Test
    public void grid_threeImagesShowThreeCells_viewTypeAndSortChangeLayoutAndOrder() throws IOException {
        // The files get increasing modification times, a being the oldest. The default order
        // therefore shows c, b, a.
        album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg", "c.jpg");
        ViewCollectionActivity folder = openAlbum(0, 0);
        assertEquals("Trip", ((Toolbar) folder.findViewById(ViewIds.toolbar)).getTitle().toString());
        assertEquals(List.of("c.jpg", "b.jpg", "a.jpg"), cells(folder));
        RecyclerView grid = folder.findViewById(ViewIds.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // A span count of three is the default grid, and in that layout the cell's info bar stays
        // hidden.
        assertEquals(View.GONE, cell(folder, 0).findViewById(ViewIds.infoBar).getVisibility());

        // Each press of the view-type item moves to the next layout: the three-column grid, then a
        // one-column list that shows the info bar, then a staggered grid. The stored view_type is
        // 2 after two presses.
        menu(folder, ViewIds.actionViewType);
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, cell(folder, 0).findViewById(ViewIds.infoBar).getVisibility());
        menu(folder, ViewIds.actionViewType);
        assertTrue(grid.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(2, PrefsHelper.getInt("view_type", 5));

        // The sort item opens a popup. Choosing oldFirst closes the popup and reverses the
        // newest-first order.
        menu(folder, ViewIds.actionSort);
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(ViewIds.oldFirst).performClick();
        settle();
        assertFalse(sort.isShowing());
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), cells(folder));
    }

    // ---- select and act

    @Test
    public void select_hintShowsOnce_longPressSelectsOne_selectAllTakesAllAndAgainClears() throws IOException {
        // This covers the first open of a folder, when the selection hint is shown once and its
        // preference flag is turned off.
        album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg", "c.jpg");
        ViewCollectionActivity folder = openAlbum(0, 0);
        ShowcaseView hint = find((ViewGroup) folder.getWindow().getDecorView(), ShowcaseView.class);
        assertTrue(hint.isShowing());
        assertFalse(PrefsHelper.getBoolean("canShowSelectionHint", true));
        // While the hint is up, Back dismisses only the hint and the folder screen stays open.
        folder.onBackPressed();
        settle();
        assertFalse(hint.isShowing());

        // The long press on position 1 (b.jpg) starts selection mode. The title counts selected
        // items over the total.
        longPress(folder, 1);
        Toolbar selection = folder.findViewById(ViewIds.selectionToolbar);
        assertEquals(View.VISIBLE, selection.getVisibility());
        assertEquals("1/3", selection.getTitle().toString());
        assertEquals(View.VISIBLE, cell(folder, 1).findViewById(ViewIds.checkMark).getVisibility());
        // Once selection mode is on, a plain tap toggles a cell instead of opening it.
        cell(folder, 2).performClick();
        settle();
        assertEquals("2/3", selection.getTitle().toString());

        selectionMenu(folder, ViewIds.actionSelectAll);
        assertEquals("3/3", selection.getTitle().toString());
        // A second select-all with everything selected clears the whole selection, so the title
        // drops from 3/3 to 0/3.
        selectionMenu(folder, ViewIds.actionSelectAll);
        assertEquals("0/3", selection.getTitle().toString());
        // Back leaves selection mode and hides its toolbar, but does not finish the activity.
        folder.onBackPressed();
        settle();
        assertEquals(View.GONE, selection.getVisibility());
        assertFalse(folder.isFinishing());
    }

    @Test
    public void delete_removesSelectedFilesAfterBothConfirmations() throws IOException {
        // The grid shows c, b, a, so positions 0 and 2 select c.jpg and a.jpg, and only b.jpg
        // should survive.
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg", "c.jpg");
        ViewCollectionActivity folder = openAlbum(0, 0);
        menu(folder, ViewIds.actionSelect);
        cell(folder, 0).performClick();
        cell(folder, 2).performClick();
        settle();
        // The selection-menu item used here leads to the two-step delete confirmation that
        // confirmTwice walks through.
        selectionMenu(folder, ViewIds.actionCopy);
        confirmTwice();
        assertEquals(List.of("b.jpg"), List.of(trip.list()));
        assertEquals(List.of("b.jpg"), cells(folder));
        // The folder reports RESULT_OK so that the screen that opened it knows its contents
        // changed.
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
    }

    @Test
    public void restore_copiesSelectionToDownloadCalculatorAndRemovesItFromVault() throws IOException {
        // Here the grid order is b, a. The long press starts selection mode, and select-all then
        // takes both files.
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg");
        ViewCollectionActivity folder = openAlbum(0, 0);
        longPress(folder, 0);
        selectionMenu(folder, ViewIds.actionSelectAll);
        selectionMenu(folder, ViewIds.actionStorageLocation);
        // The storage-location dialog offers a destination. Choosing internal storage copies each
        // file into the calculator folder and removes it from the album.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.internalStorageOption).performClick();
        settle();
        File out = new File(StorageUtils.getCalculatorFolderPath());
        assertEquals("content of a.jpg", read(new File(out, "a.jpg")));
        assertEquals("content of b.jpg", read(new File(out, "b.jpg")));
        assertEquals(0, trip.list().length);
        // The grid is refreshed only after the button on the follow-up result dialog is pressed,
        // and then the empty-state text appears.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.actionButton).performClick();
        settle();
        assertEquals(List.of(), cells(folder));
        assertEquals(View.VISIBLE, folder.findViewById(ViewIds.emptyText).getVisibility());
    }

    @Test
    public void share_firesChooserWithContentUrisOfTheFiles() throws IOException {
        // The shared URIs come from the app's FileProvider authority, not from file paths. Their
        // order follows the grid, newest first.
        album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg");
        ViewCollectionActivity folder = openAlbum(0, 0);
        longPress(folder, 0);
        selectionMenu(folder, ViewIds.actionSelectAll);
        selectionMenu(folder, ViewIds.actionShare);
        // The chooser may not be the first intent started, so started skips ahead to the first
        // intent with that action.
        Intent chooser = started(folder, Intent.ACTION_CHOOSER);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        List<String> names = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", uri.getScheme());
            assertEquals("smart.calculator.gallerylock", uri.getAuthority());
            names.add(uri.getLastPathSegment());
        }
        assertEquals(List.of("b.jpg", "a.jpg"), names);
    }

    @Test
    public void move_intoFolderMadeInTransferScreen_sourceNoLongerShowsThem() throws IOException {
        // Long-pressing position 0 selects c.jpg, the newest file, so only c.jpg should move into
        // the new folder.
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg", "c.jpg");
        ViewCollectionActivity folder = openAlbum(0, 0);
        longPress(folder, 0);
        selectionMenu(folder, ViewIds.actionTransfer);
        Intent open = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(TransferActivity.class.getName(), open.getComponent().getClassName());

        // The intent the folder screen started is opened directly as a TransferActivity, standing
        // in for the system launching it.
        TransferActivity transfer = open(TransferActivity.class, open).get();
        settle();
        transfer.findViewById(ViewIds.newFolderButton).performClick();
        settle();
        // Tapping the new-folder button shows a name dialog. Confirming it with Best lists that
        // folder, and the label carries its item count, here zero.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(ViewIds.nameInput)).setText("Best");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RecyclerView folders = transfer.findViewById(ViewIds.recyclerView);
        layout(folders);
        assertEquals(1, folders.getAdapter().getItemCount());
        View best = folders.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Best(0)", ((TextView) best.findViewById(ViewIds.folderName)).getText().toString());
        best.performClick();
        settle();
        // Two toasts are expected from confirming the move, and the last one reads Moved. Counting
        // from here ignores any toasts shown earlier.
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tvPositive).performClick();
        settle();

        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(trip.getParentFile(), "Best/c.jpg").isFile());
        assertTrue(transfer.isFinishing());
        // The transfer screen's result code is passed back to the folder screen, as the system
        // would deliver it. That result makes the folder finish.
        shadowOf(folder).receiveResult(open, shadowOf(transfer).getResultCode(), null);
        assertTrue(folder.isFinishing());
        // Opening the album again goes through the same home screen and shows that c.jpg has left
        // Trip.
        assertEquals(List.of("b.jpg", "a.jpg"), cells(openAlbum(0, 0)));
    }

    // ---- picture viewer

    @Test
    public void viewer_tapOpensThatPicture_swipeShowsNext_infoShowsNameSizeDate() throws IOException {
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg", "c.jpg");
        // Recording an original path for a.jpg gives the info dialog a value for its original-path
        // row.
        new RecordStore(RuntimeEnvironment.getApplication()).saveOriginalPath("a.jpg", "/storage/emulated/0/DCIM/a.jpg");
        // Position 1 in c, b, a is b.jpg, so the viewer opens on page 1.
        PictureExpandActivity viewer = openPicture(openAlbum(0, 0), 1).get();
        Toolbar bar = viewer.findViewById(ViewIds.toolbar);
        assertEquals("b.jpg", bar.getTitle().toString());
        ViewPager2 pager = viewer.findViewById(ViewIds.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.beginFakeDrag());
        // Ten leftward drags of 100 pixels carry the pager past the halfway point, so it settles
        // on the next page (index 2, a.jpg) and the toolbar title follows it.
        for (int i = 0; i < 10; i++) pager.fakeDragBy(-100);
        pager.endFakeDrag();
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("a.jpg", bar.getTitle().toString());

        menu(viewer, ViewIds.action_info);
        Dialog info = ShadowDialog.getLatestDialog();
        File a = new File(trip, "a.jpg");
        assertEquals("a.jpg", text(info, ViewIds.tvName));
        assertEquals(StorageUtils.formatFileSize(a.length()), text(info, ViewIds.tvFileSize));
        // The expected date is built with the same helper and pattern the dialog uses, so the
        // check does not depend on the time zone.
        assertEquals(DialogHelper.getFormattedFileDate(a.getPath(), "dd MMM yyyy h:mm a"), text(info, ViewIds.tvAddedDate));
        assertEquals("/storage/emulated/0/DCIM/a.jpg", text(info, ViewIds.tvOriginalPath));
    }

    @Test
    public void viewer_deleteRemovesPictureAfterBothConfirmationsAndCloses() throws IOException {
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg");
        // The album order is b, a, so position 0 opens b.jpg, and deleting it leaves only a.jpg.
        PictureExpandActivity viewer = openPicture(openAlbum(0, 0), 0).get();
        menu(viewer, ViewIds.action_delete);
        confirmTwice();
        assertEquals(List.of("a.jpg"), List.of(trip.list()));
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void viewer_restoreCopiesPictureOutAndCloses() throws IOException {
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg");
        // Position 1 opens a.jpg. Restoring it copies it out and removes it from the vault, and
        // the viewer closes once the result dialog's button is pressed.
        PictureExpandActivity viewer = openPicture(openAlbum(0, 0), 1).get();
        menu(viewer, ViewIds.action_move);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.internalStorageOption).performClick();
        settle();
        assertEquals("content of a.jpg", read(new File(StorageUtils.getCalculatorFolderPath(), "a.jpg")));
        assertEquals(List.of("b.jpg"), List.of(trip.list()));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.actionButton).performClick();
        settle();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void viewer_slideshowFromFolderAdvancesByIntervalAndPauses() throws IOException {
        album(MediaType.IMAGE, "Trip", "a.jpg", "b.jpg", "c.jpg");
        // The interval preference is 3, which the slideshow reads as seconds between pages.
        PrefsHelper.putInt("interval", 3);
        ViewCollectionActivity folder = openAlbum(0, 0);
        menu(folder, ViewIds.actionSlideshow);
        Intent open = shadowOf(folder).getNextStartedActivityForResult().intent;
        ActivityController<PictureExpandActivity> controller = open(PictureExpandActivity.class, open);
        // The slideshow does not advance until its window gains focus, so this step is needed
        // before the clock is moved.
        controller.windowFocusChanged(true);
        settle();
        PictureExpandActivity viewer = controller.get();
        ViewPager2 pager = viewer.findViewById(ViewIds.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // After 2 of the 3 seconds the page is still 0. One more second reaches the interval and
        // moves the pager to page 1.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        settle();
        assertEquals(0, pager.getCurrentItem());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        settle();
        assertEquals(1, pager.getCurrentItem());
        menu(viewer, ViewIds.action_pause_slide_show);
        // Once paused, even three intervals' worth of clock time leaves the page where it is.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        settle();
        assertEquals(1, pager.getCurrentItem());
    }

    // ---- video

    @Test
    public void video_tapStartsPlayerOnThatFile() throws IOException {
        // new.mp4 is newer, so the grid shows new, old, and position 1 is old.mp4.
        File clips = album(MediaType.VIDEO, "Clips", "old.mp4", "new.mp4");
        ViewCollectionActivity folder = openAlbum(1, 0);
        cell(folder, 1).performClick();
        settle();
        Intent play = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(MovPLayerActivity.class.getName(), play.getComponent().getClassName());
        MovPLayerActivity player = open(MovPLayerActivity.class, play).get();
        assertEquals("old.mp4", ((TextView) player.findViewById(ViewIds.videoTitle)).getText().toString());
        VideoView video = player.findViewById(ViewIds.videoView);
        // The player is expected to load the vault file's own path into the VideoView.
        assertEquals(new File(clips, "old.mp4").getPath(), shadowOf(video).getVideoPath());
    }

    // ---- camera and import

    @Test
    public void capture_outputUriPointsIntoFolder_resultShowsNewFile() throws IOException {
        File trip = album(MediaType.IMAGE, "Trip", "a.jpg");
        // Registering a matching camera activity and granting CAMERA lets the capture button find
        // a handler instead of failing. The package name is only a placeholder.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, filter(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ViewCollectionActivity folder = openAlbum(0, 0);
        folder.findViewById(ViewIds.fabCapture).performClick();
        settle();
        Intent capture = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("smart.calculator.gallerylock", output.getAuthority());

        // The camera app writes to the file behind the URI (the provider's "vault" root is files/).
        File taken = new File(folder.getFilesDir(), output.getPath().substring("/vault/".length()));
        // Canonical paths are compared because the vault path may be a symbolic link into the
        // files directory.
        assertEquals(trip.getCanonicalFile(), taken.getParentFile().getCanonicalFile());
        Files.write(taken.toPath(), "a new photo".getBytes());
        shadowOf(folder).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        // The new file's modification time is the current time, later than the fixed album times,
        // so it is listed first.
        assertEquals(List.of(taken.getName(), "a.jpg"), cells(folder));
    }

    @Test
    public void importButton_startsImportIntoThisFolder() throws IOException {
        File clips = album(MediaType.VIDEO, "Clips", "a.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // Tab 1 holds the video albums, so the import request should carry the video flag along
        // with the folder's path.
        ViewCollectionActivity folder = openAlbum(1, 0);
        folder.findViewById(ViewIds.fabNewFolder).performClick();
        settle();
        Intent open = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(NewMediaFolderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(clips.getPath(), open.getStringExtra("currentDir"));
        assertTrue(open.getBooleanExtra("isVideoFolder", false));
    }

    // ---- helpers

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Opens the vault home and taps the album card at the position on the pictures (0) or videos (1) tab. */
    private ViewCollectionActivity openAlbum(int tab, int position) {
        if (home == null) {
            home = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
            settle();
        }
        ((TabLayout) home.findViewById(ViewIds.mainTabs)).getTabAt(tab).select();
        settle();
        RecyclerView albums = home.getSupportFragmentManager().findFragmentByTag("f" + tab).requireView().findViewById(ViewIds.recyclerView);
        layout(albums);
        albums.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        ViewCollectionActivity folder = open(ViewCollectionActivity.class, open).get();
        settle();
        return folder;
    }

    /**
     * Taps the cell, then opens as a PictureExpandActivity the intent that the folder screen
     * started for a result.
     */
    private ActivityController<PictureExpandActivity> openPicture(ViewCollectionActivity folder, int position) {
        cell(folder, position).performClick();
        settle();
        Intent open = shadowOf(folder).getNextStartedActivityForResult().intent;
        ActivityController<PictureExpandActivity> viewer = open(PictureExpandActivity.class, open);
        settle();
        return viewer;
    }

    /**
     * The default category is added because implicit activity intents match only filters that
     * declare it.
     */
    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** The started intent with the action, among all started so far. */
    private static Intent started(Activity activity, String action) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (action.equals(next.getAction())) return next;
        return null;
    }

    /**
     * Lays out the grid first because Robolectric does not lay out views by itself, and without a
     * layout findViewHolderForAdapterPosition would return null.
     */
    private static View cell(ViewCollectionActivity folder, int position) {
        RecyclerView grid = folder.findViewById(ViewIds.recyclerView);
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads every cell's name label in adapter order, laying out the grid again for each cell.
     */
    private static List<String> cells(ViewCollectionActivity folder) {
        RecyclerView grid = folder.findViewById(ViewIds.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            names.add(((TextView) cell(folder, i).findViewById(ViewIds.nameText)).getText().toString());
        return names;
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null if there
     * is none.
     */
    private static <T extends View> T find(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The press lands at the cell's centre. For example, a 360-pixel-wide cell with its left edge
     * at 0 is pressed at x = 180.
     */
    private static void longPress(ViewCollectionActivity folder, int position) {
        View cell = cell(folder, position);
        RecyclerView grid = folder.findViewById(ViewIds.recyclerView);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for two seconds of looper time passes the long-press timeout before
        // the up event is sent.
        settle();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * The boolean result is ignored here, so pressing an item that is not in the menu does not
     * fail the test.
     */
    private static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    private static void selectionMenu(ViewCollectionActivity folder, int item) {
        // The assertion fails when the item is not in the selection menu or its handler does not
        // consume the press.
        assertTrue(((Toolbar) folder.findViewById(ViewIds.selectionToolbar)).getMenu().performIdentifierAction(item, 0));
        settle();
    }

    /** The message dialog, then the countdown dialog whose button unlocks after three seconds. */
    private void confirmTwice() {
        // The first click answers the message dialog. The countdown dialog then starts with its
        // button disabled.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tvPositive).performClick();
        settle();
        AlertDialog countdown = (AlertDialog) ShadowDialog.getLatestDialog();
        View delete = countdown.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(delete.isEnabled());
        // Four seconds on the RxJava clock passes the three-second countdown, and settle then runs
        // the main-thread update that enables the button.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        settle();
        delete.performClick();
        settle();
    }

    /**
     * The view is measured and laid out at a fixed 1080 by 4000 pixels, which is tall enough for
     * every cell in these small albums to get a view holder.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Advances the main looper's clock by two seconds and runs every task that falls due,
     * including delayed posts and long-press checks.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Files in the given order, oldest first. */
    private static File album(MediaType type, String name, String... files) throws IOException {
        File album = new File(StorageUtils.getVaultDirectory(false, type), name);
        assertTrue(album.mkdirs());
        long time = 1_600_000_000_000L;
        for (String file : files) {
            File f = new File(album, file);
            Files.write(f.toPath(), ("content of " + file).getBytes());
            assertTrue(f.setLastModified(time += 60_000));
        }
        return album;
    }

    private static String read(File file) throws IOException {
        // Decodes the bytes with the platform default charset, which is enough for the ASCII
        // contents that album writes.
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * StorageUtils fixes the vault path, and FileProvider its roots, at their first use in the
     * process, under the folders of that test's app; each test's app has its own. On a device they
     * are one: the vault becomes a link into this test's files, and FileProvider reads its roots anew.
     */
    private static void vaultInThisAppsFiles() throws IOException {
        // Empties FileProvider's static cache of roots, so the next URI lookup builds its roots
        // from this test's app.
        try {
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Path vault = Paths.get(StorageUtils.lockerVaultPath);
        Path files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lockerVault").toPath();
        // Nothing needs relinking when the fixed vault path already is this app's lockerVault
        // folder.
        if (vault.equals(files)) return;
        Files.createDirectories(files);
        // A link left by an earlier test is removed as a link. Passing it to deleteTree would
        // follow it and empty that test's files instead.
        if (Files.isSymbolicLink(vault)) Files.delete(vault);
        else deleteTree(vault.toFile());
        Files.createDirectories(vault.getParent());
        Files.createSymbolicLink(vault, files);
    }

    /**
     * Deletes children before their parent because File.delete removes only empty directories.
     * listFiles returns null for a plain file or a missing path, and a failed delete is ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
