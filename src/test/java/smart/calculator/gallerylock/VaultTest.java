/*
 * Robolectric tests for the vault home screen and its album folder grids. They cover the tabs
 * shown after a real or decoy unlock, folder cards with file counts, and creating, renaming,
 * deleting and restoring albums. freshInstall runs before each test: it resets process-wide state,
 * runs io work inline and sends computation work to a scheduler that only the test moves. It also
 * deletes every vault and output folder and points primary storage at the folder holding Download.
 * Tests build albums on disk with albumWith, open MainActivity directly or by unlocking the
 * calculator, and call settle after each UI step. tabs and cards read the screen back as string
 * lists so assertions compare plain lists.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.StringIds;
import app.ads.ViewIds;
import app.restore.ui.RestoreViewModel;
import gallery.ui.MediaItem;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import model.DialogEvent;
import model.MediaType;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.activity.PreferencesActivity;
import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import storage.RecordStore;

/**
 * The vault home and its album folders, from the unlocked calculator or MainActivity as the app
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * Computation scheduler for every test. Its time moves only on advanceTimeBy, which is how the
     * delete countdown is stepped in 2-second increments.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void freshInstall() {
        TestState.reset();
        // Trampoline runs io work on the calling thread before the call returns, so file
        // operations finish before the assertions that follow them.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Covers all four vault directories (real and decoy, images and videos), so albums left by
        // an earlier test never appear as cards.
        for (MediaType type : new MediaType[]{MediaType.IMAGE, MediaType.VIDEO})
            for (boolean decoy : new boolean[]{false, true})
                deleteTree(StorageUtils.getVaultDirectory(decoy, type));
        // The Calculator folder receives restored files; clearing it keeps an earlier restore from
        // satisfying a later read.
        deleteTree(new File(StorageUtils.getCalculatorFolderPath()));
        primaryStorageHoldsDownloads();
    }

    /**
     * Robolectric keeps the public Download folder outside its external storage directory; on a
     * device Download/Calculator lies on the primary storage, as StorageUtils expects.
     */
    static void primaryStorageHoldsDownloads() {
        // Two levels above the Calculator folder is the directory that holds Download; for a path
        // ending in Download/Calculator this is the storage root.
        File primary = new File(StorageUtils.getCalculatorFolderPath()).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        try {
            // StorageUtils caches the primary storage path in a static; nulling it makes the next
            // lookup use the external storage directory set just above instead of a value from an
            // earlier test.
            Field cached = StorageUtils.class.getDeclaredField("cachedPrimaryStoragePath");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void resetRx() {
        // Removes both scheduler handlers so they do not carry over into other test classes in the
        // same process.
        RxJavaPlugins.reset();
    }

    // ---- vault home

    @Test
    public void home_pinOpensImagesVideosAndBrowserTabs() {
        CalculatorTest.savePassword("2580");
        // The PIN followed by = on the calculator is what opens the vault; the helper asserts that
        // MainActivity was started.
        MainActivity home = unlock("2580=");
        assertEquals(List.of("Images", "Videos", "Browser"), tabs(home));
        assertEquals(home.getString(R.string.app_name), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertFalse(StorageUtils.isFakeVault);
    }

    @Test
    public void home_decoyPinShowsTwoTabsOverTheDecoyVault() throws IOException {
        CalculatorTest.savePassword("2580");
        albumWith(false, MediaType.IMAGE, "Real", 1);
        albumWith(true, MediaType.IMAGE, "Decoy", 2);
        // Set before the calculator launches, so typing 4321= reaches the decoy vault rather than
        // failing as a wrong PIN.
        PrefsHelper.putBoolean("decoy_locker", true);
        MainActivity home = unlock("4321=");
        assertEquals(List.of("Images", "Videos"), tabs(home));
        // Only the decoy album appears, with its two files, and the Browser tab is absent.
        // Together these show the decoy vault is a separate directory and a reduced home.
        assertEquals(List.of("Decoy (2)"), cards(page(home, 0)));
    }

    @Test
    public void home_settingsOpensPreferences() {
        MainActivity home = openVault();
        // performIdentifierAction runs the settings item as if tapped and returns true only when
        // something handled it.
        assertTrue(((com.google.android.material.appbar.MaterialToolbar) home.findViewById(ViewIds.toolbar))
                .getMenu().performIdentifierAction(ViewIds.actionSettings, 0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- album grids

    @Test
    public void grid_foldersShowAsCardsWithCountsAndEmptyStateWithout() throws IOException {
        // Cards read "name (file count)", so Trip with two files shows as "Trip (2)", listed
        // before Work.
        albumWith(false, MediaType.IMAGE, "Trip", 2);
        albumWith(false, MediaType.IMAGE, "Work", 1);
        MainActivity home = openVault();
        Fragment images = page(home, 0);
        assertEquals(List.of("Trip (2)", "Work (1)"), cards(images));
        assertEquals(View.GONE, images.requireView().findViewById(ViewIds.emptyText).getVisibility());

        ((TabLayout) home.findViewById(ViewIds.mainTabs)).getTabAt(1).select();
        // settle lets the pager create the Videos page so page(home, 1) is not null.
        settle();
        Fragment videos = page(home, 1);
        // With no video albums the grid is empty and the empty-state text is visible with the
        // no-video-folders message.
        assertEquals(List.of(), cards(videos));
        TextView empty = videos.requireView().findViewById(ViewIds.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(home.getString(StringIds.noVideoFolders), empty.getText().toString());
    }

    // ---- new folder

    @Test
    public void newFolder_validNameCreatesFolderAndCard() {
        MainActivity home = openVault();
        Fragment images = page(home, 0);
        View fab = images.requireView().findViewById(ViewIds.addFolderFab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The button is on the Images page, so the new folder goes to the real image vault.
        fab.performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(ViewIds.nameInput);
        name.setText("Holiday");
        // setText revalidates the name at once; a valid name turns OK on without any settle.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // The folder exists on disk and its card shows a count of 0, since it holds no files.
        assertTrue(new File(StorageUtils.getVaultDirectory(false, MediaType.IMAGE), "Holiday").isDirectory());
        assertEquals(List.of("Holiday (0)"), cards(images));
    }

    @Test
    public void newFolder_emptyInvalidOrTakenNameKeepsOkOffWithError() throws IOException {
        // An empty video album, made only so "Clips" is a name already taken.
        albumWith(false, MediaType.VIDEO, "Clips", 0);
        MainActivity home = openVault();
        ((TabLayout) home.findViewById(ViewIds.mainTabs)).getTabAt(1).select();
        settle();
        page(home, 1).requireView().findViewById(ViewIds.addFolderFab).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(ViewIds.nameInput);
        TextInputLayout layout = dialog.findViewById(ViewIds.nameInputLayout);
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled because the input is empty.
        assertFalse(ok.isEnabled());

        // Each setText is checked at once. A slash is an invalid name, an existing album name is
        // taken, and whitespace alone counts as empty, each with its own error.
        name.setText("a/b");
        assertEquals(home.getString(StringIds.errorInvalidName), layout.getError().toString());
        assertFalse(ok.isEnabled());
        name.setText("Clips");
        assertEquals(home.getString(StringIds.errorNameExists), layout.getError().toString());
        assertFalse(ok.isEnabled());
        name.setText("  ");
        assertEquals(home.getString(StringIds.errorEmptyName), layout.getError().toString());
        assertFalse(ok.isEnabled());
        name.setText("New clips");
        // A valid name clears the error entirely (null, not an empty string) and enables OK.
        assertNull(layout.getError());
        assertTrue(ok.isEnabled());
    }

    // ---- rename

    @Test
    public void rename_longPressRenameRenamesDirectoryAndCard() throws IOException {
        File trip = albumWith(false, MediaType.IMAGE, "Trip", 2);
        MainActivity home = openVault();
        Fragment images = page(home, 0);
        longPressOption(images, 0, ViewIds.renameOption);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(ViewIds.nameInput);
        // The rename dialog opens prefilled with the folder's current name.
        assertEquals("Trip", name.getText().toString());
        name.setText("Journey");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The old directory is gone and the new one holds both files, so the contents moved with
        // the folder.
        assertFalse(trip.exists());
        assertEquals(2, new File(trip.getParentFile(), "Journey").list().length);
        assertEquals(List.of("Journey (2)"), cards(images));
    }

    @Test
    public void longPress_byTouchShowsActionsWithoutOpeningTheFolder() throws IOException {
        albumWith(false, MediaType.IMAGE, "Trip", 1);
        MainActivity home = openVault();
        View card = grid(page(home, 0)).findViewHolderForAdapterPosition(0).itemView;
        // Down and up share one down time, as one gesture; the coordinates (5, 5) land inside the
        // first card.
        long down = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // settle idles the main looper for a second, longer than the platform long-press timeout.
        // The long press therefore fires while the finger is still down.
        settle();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(ViewIds.renameOption));
        // The release after the long press must not count as a tap, so no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- delete

    @Test
    public void delete_bothConfirmationsThenFolderAndFilesAreGone() throws IOException {
        File clips = albumWith(false, MediaType.VIDEO, "Clips", 3);
        MainActivity home = openVault();
        ((TabLayout) home.findViewById(ViewIds.mainTabs)).getTabAt(1).select();
        settle();
        Fragment videos = page(home, 1);
        longPressOption(videos, 0, ViewIds.deleteOption);

        // The first confirmation is a custom dialog whose yes and no are views rather than
        // AlertDialog buttons.
        Dialog message = ShadowDialog.getLatestDialog();
        message.findViewById(ViewIds.tvPositive).performClick();
        settle();
        AlertDialog countdown = (AlertDialog) ShadowDialog.getLatestDialog();
        View delete = countdown.getButton(DialogInterface.BUTTON_POSITIVE);
        // The delete button of the second dialog starts disabled and stays disabled after 2 s on
        // the test clock. It is enabled by 4 s, so the countdown lasts more than 2 and at most 4
        // seconds.
        assertFalse(delete.isEnabled());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        settle();
        assertFalse(delete.isEnabled());
        // Nothing is removed while the countdown is still running.
        assertTrue(clips.exists());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        settle();
        assertTrue(delete.isEnabled());
        delete.performClick();
        settle();

        assertFalse(clips.exists());
        assertEquals(List.of(), cards(videos));
        // Deleting the only video album brings back the empty-state text.
        assertEquals(View.VISIBLE, videos.requireView().findViewById(ViewIds.emptyText).getVisibility());
    }

    @Test
    public void delete_declinedAtEitherStepKeepsFolder() throws IOException {
        File trip = albumWith(false, MediaType.IMAGE, "Trip", 1);
        MainActivity home = openVault();
        Fragment images = page(home, 0);
        longPressOption(images, 0, ViewIds.deleteOption);
        // Declines at the first step; the folder is then long-pressed again to reach the second
        // step.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tvNegative).performClick();
        settle();
        longPressOption(images, 0, ViewIds.deleteOption);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tvPositive).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        settle();
        assertTrue(trip.exists());
        assertEquals(List.of("Trip (1)"), cards(images));
    }

    // ---- restore

    @Test
    public void restore_internalLocationCopiesFilesOutAndEmptiesAlbum() throws IOException {
        File trip = albumWith(false, MediaType.IMAGE, "Trip", 2);
        RecordStore records = new RecordStore(MyApplication.getInstance());
        // Records an original path for photo0 only; choosing internal storage should ignore it.
        records.saveOriginalPath("photo0.jpg", "/sdcard/DCIM/photo0.jpg");
        MainActivity home = openVault();
        Fragment images = page(home, 0);
        longPressOption(images, 0, ViewIds.restoreOption);
        // Internal storage sends both files to the Calculator folder, even photo0 with its
        // recorded path.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.internalStorageOption).performClick();
        settle();

        File out = new File(StorageUtils.getCalculatorFolderPath());
        assertEquals("content of photo0.jpg", read(new File(out, "photo0.jpg")));
        assertEquals("content of photo1.jpg", read(new File(out, "photo1.jpg")));
        assertEquals(0, trip.list().length);
        // Restoring a file removes its original-path record.
        assertNull(records.getOriginalPath("photo0.jpg"));

        Dialog progress = ShadowDialog.getLatestDialog();
        TextView action = progress.findViewById(ViewIds.actionButton);
        // The progress dialog ends with a done action; the card count updates only after it is
        // tapped.
        assertEquals(home.getString(StringIds.doneActionLabel), action.getText().toString());
        action.performClick();
        settle();
        assertEquals(List.of("Trip (0)"), cards(images));
    }

    @Test
    public void restore_withoutChosenFolderGoesBackToRecordedPathElseDownloads() throws IOException {
        File trip = albumWith(false, MediaType.IMAGE, "Trip", 2);
        // The recorded original lies under the external storage directory, which freshInstall set,
        // so it is a writable path.
        File original = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/photo0.jpg");
        new RecordStore(MyApplication.getInstance()).saveOriginalPath("photo0.jpg", original.getPath());
        RestoreViewModel restore = new RestoreViewModel();
        // Drives RestoreViewModel directly with no dialog and no chosen destination.
        restore.update(new MediaItem(trip.getPath(), "Trip", null, MediaType.IMAGE, 2), null, null, MediaType.IMAGE);
        restore.startRestore();
        settle();
        assertEquals(DialogEvent.COMPLETE, restore.getState());
        // photo0 returns to its recorded path; photo1 has no record and lands in the Calculator
        // folder.
        assertEquals("content of photo0.jpg", read(original));
        assertEquals("content of photo1.jpg", read(new File(StorageUtils.getCalculatorFolderPath(), "photo1.jpg")));
        assertEquals(0, trip.list().length);
    }

    // ---- helpers

    private static MainActivity unlock(String keys) {
        CalculatorActivity calculator = CalculatorTest.launch();
        CalculatorTest.type(calculator, keys);
        Intent next = shadowOf(calculator).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the started intent carries any extras the calculator put on
        // it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return home;
    }

    private static MainActivity openVault() {
        // No intent, as when MainActivity is started directly.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return home;
    }

    private static void settle() {
        // Runs main-looper tasks due within one second. RxJava work on the test clock is not
        // affected and needs advanceTimeBy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> tabs(MainActivity home) {
        TabLayout tabs = home.findViewById(ViewIds.mainTabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static Fragment page(MainActivity home, int position) {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which here matches
        // the tab position.
        return home.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView grid(Fragment page) {
        RecyclerView grid = page.requireView().findViewById(ViewIds.recyclerView);
        // Robolectric does not lay views out by itself. Measuring and laying out at 1000x2000
        // makes the RecyclerView bind its view holders; otherwise findViewHolderForAdapterPosition
        // returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        return grid;
    }

    private static List<String> cards(Fragment page) {
        RecyclerView grid = grid(page);
        List<String> titles = new ArrayList<>();
        // Assumes every item fits in the 2000-pixel layout; an item off-screen has no view holder
        // and would throw.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) card.findViewById(ViewIds.albumTitle)).getText().toString());
        }
        return titles;
    }

    private static void longPressOption(Fragment page, int position, int option) {
        // A long click shows the options dialog; the option view is then clicked on the newest
        // dialog.
        grid(page).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        settle();
    }

    private static File albumWith(boolean decoy, MediaType type, String name, int files) throws IOException {
        File album = new File(StorageUtils.getVaultDirectory(decoy, type), name);
        // mkdirs fails when the folder already exists, so a name repeated within one test fails
        // here.
        assertTrue(album.mkdirs());
        for (int i = 0; i < files; i++)
            Files.write(new File(album, "photo" + i + ".jpg").toPath(), ("content of photo" + i + ".jpg").getBytes());
        return album;
    }

    private static String read(File file) throws IOException {
        // Decodes with the platform default charset, as the matching getBytes in albumWith
        // encodes.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        if (children != null) for (File child : children) deleteTree(child);
        // The result of delete is ignored, so a missing path is not an error.
        file.delete();
    }
}
