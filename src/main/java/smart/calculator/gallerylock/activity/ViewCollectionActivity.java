/*
 * Shows the media of one folder, whose path and image/video kind come from the launching intent,
 * in a RecyclerView laid out by the stored view_type preference. The user can capture new media,
 * create sub-folders, sort, run a slideshow and act on a multi-selection. The item list lives in a
 * PictureHolder ViewModel and is filled by loadItems, which runs MediaLoader off the main thread
 * and refreshes the adapter and empty-state views on it; most actions that change the folder end
 * by calling loadItems again. Selection keys are item positions, so selection-driven actions index
 * straight into items. Child screens that return RESULT_OK have that result passed on to this
 * screen's caller and trigger a reload, except transfer, which closes this screen.
 */
package smart.calculator.gallerylock.activity;

import app.delete.DeleteDialogFragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import data.MediaLoader;

import app.gallery.dialog.StorageLocationDialog;

import io.reactivex.rxjava3.disposables.Disposable;

import gallery.ui.MediaFile;
import gallery.ui.MediaGridAdapter;
import gallery.ui.MediaItem;


import listeners.ActionListener;
import callbacks.StorageLocationListener;

import model.ActionType;
import model.DialogEvent;
import model.MediaType;

import io.reactivex.rxjava3.core.SingleObserver;

import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;

import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.MenuIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import app.restore.ui.RestoreProgressFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import smart.calculator.gallerylock.other.LockAgainHelper;

import selection.MediaDetailsLookup;
import selection.MediaKeyProvider;

import viewmodel.PictureHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import smart.calculator.gallerylock.mediaChooser.NewMediaFolderActivity;
import smart.calculator.gallerylock.utils.DialogHelper;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class ViewCollectionActivity extends BaseSecureActivity implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, ActionListener, StorageLocationListener {

    /**
     * The same list object is held by the PictureHolder view model and the adapter, so it is
     * mutated in place and never reassigned after onCreate.
     */
    private List<MediaFile> items;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private MediaGridAdapter adapter;
    private String currentDir;
    /**
     * Holds only the most recent load subscription; each loadItems call overwrites it, and
     * onDestroy disposes it.
     */
    private Disposable disposable;
    private LinearLayout emptyLayout;
    private AppCompatImageView emptyImage;
    private MaterialTextView emptyText;
    private FloatingActionMenu fabMenu;
    private MaterialToolbar selectionToolbar;
    private MaterialToolbar toolbar;
    private MediaType mediaType;
    /**
     * Keys are treated as positions in items: select-all builds keys 0..size-1, and getItemForKey
     * uses a key directly as a list index.
     */
    private SelectionTracker<Long> selectionTracker;

    /*=======================================
     * INIT / VIEW + STATE BIND
     *======================================*/

    private void initViews() {
        toolbar = findViewById(ViewIds.toolbar);
        selectionToolbar = findViewById(ViewIds.selectionToolbar);
        emptyText = findViewById(ViewIds.emptyText);
        recyclerView = findViewById(ViewIds.recyclerView);
        emptyLayout = findViewById(ViewIds.emptyLayout);

        // The back arrow of the selection toolbar leaves selection mode. fabMenu is looked up
        // later in onCreate, but it is set by the time a click can arrive.
        selectionToolbar.setNavigationOnClickListener(this::exitSelectionMode);
        selectionToolbar.setOnMenuItemClickListener(this);
    }

    private void exitSelectionMode(View view) {
        fabMenu.showMenu(true);
        // Mode is switched off before the selection is cleared. The selection observer only turns
        // the mode on for a non-empty selection, so clearing here leaves it off, and
        // updateSelectionUi then swaps back to the normal toolbar.
        adapter.setSelectionMode(false);

        selectionTracker.clearSelection();
        updateSelectionUi();
    }

    private void openFabMenu(View view) {
        fabMenu.toggle(true);
    }

    private void captureMedia(boolean isVideo, File currentDir, boolean isAllPermissionsGranted) {
        try {
            if (isAllPermissionsGranted) {
                // mediaType picks the camera action and name prefix, while isVideo picks the
                // extension. Both come from the same intent flag in onCreate, so an image folder
                // yields e.g. Image_<uuid>.jpg.
                Intent intent = new Intent(mediaType == MediaType.IMAGE ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
                // If no app handles the capture intent, nothing happens and no message is shown.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    String fileName = (mediaType == MediaType.IMAGE ? "Image_" : "Video_") + UUID.randomUUID() + (isVideo ? ".mp4" : ".jpg");
                    Uri imageUri = StorageUtils.getFileUri(this, new File(currentDir, fileName).getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Every activity that can handle the intent gets read and write access to the
                    // output URI, so whichever camera app the user picks can write the file into
                    // this folder.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Request code 656 has no special case in onActivityResult, so a successful
                    // capture just reloads the folder.
                    startActivityForResult(intent, 656);
                    LockAgainHelper.setSkipCount(1);
                }
            } else {
                StorageUtils.showShortToastRes(this, StringIds.permissionDenied);
            }
        } catch (Exception e) {
            // Any exception during launch, including from URI creation, ends in a generic error
            // toast.
            StorageUtils.showShortToastRes(this, StringIds.errorGeneric);
        }
    }

    private void captureWithPermission(boolean isVideo, File directory, View view) {
        // Closes the FAB menu, then asks only for the camera permission; directory is the folder
        // File built in onCreate.
        fabMenu.close(true);
        checkAndRequest(allGranted -> {
            captureMedia(isVideo, directory, allGranted);
        }, Lists.newArrayList(new String[]{Manifest.permission.CAMERA}));
    }


    private void launchNewMediaFolder(boolean isAllPermissionsGranted) {
        try {
            if (isAllPermissionsGranted) {
                // The new-folder screen gets the current directory and the folder kind. Its
                // request code 856 leads to a reload when it returns RESULT_OK.
                Intent intent = new Intent(getApplicationContext(), NewMediaFolderActivity.class);
                intent.putExtra("currentDir", currentDir);
                intent.putExtra("isVideoFolder", mediaType == MediaType.VIDEO);
                startActivityForResult(intent, 856);
            } else {
                StorageUtils.showShortToastRes(this, StringIds.permissionDenied);
            }
        } catch (Exception e) {
            StorageUtils.showShortToastRes(this, StringIds.errorGeneric);
        }
    }

    private void requestNewFolderPermission(View v) {
        fabMenu.close(true);
        // Uses the version-dependent storage permission set from the base class.
        checkAndRequest(this::launchNewMediaFolder, getStoragePermissions());
    }

    /**
     * Callback of the confirmation dialog. Declining keeps the selection; accepting leaves
     * selection mode and opens the delete dialog. The reload happens later, in onAction, once that
     * dialog is dismissed.
     */
    private void confirmDelete(List<MediaFile> selectedList, Boolean confirmed) {
        if (!confirmed) return;
        adapter.setSelectionMode(false);
        selectionTracker.clearSelection();
        DeleteDialogFragment.newInstanceForMediaFiles(selectedList, mediaType).show(getSupportFragmentManager(), null);
    }

    private static String getItemPath(MediaFile it) {
        // Null-tolerant mapping used when collecting file paths for transfer.
        return it != null ? it.path : null;
    }

    /*=======================================
     * EVENT HANDLING (UI)
     *======================================*/

    private void onSortOrderChanged(AppCompatRadioButton button, PopupWindow popupWindow, RadioGroup group, int id) {
        // button is the old-first radio button, so the flag becomes true only when that button was
        // checked; any other id stores false.
        PrefsHelper.putBoolean("isOldFirst", id == button.getId());
        popupWindow.dismiss();
        // Reloads so the list reflects the new order, and marks the result OK so the caller also
        // refreshes.
        loadItems();
        setResult(RESULT_OK);
    }

    private void loadItems() {
        // The load runs on the IO scheduler and results come back on the main thread, because both
        // callbacks touch views and the adapter.
        MediaLoader.load(mediaType, currentDir).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<MediaFile>>() {
                    @Override
                    public void onSuccess(List<MediaFile> mediaFiles) {
                        showItems(mediaFiles);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose a load still in flight.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load keeps whatever items are already shown. The load-error
                        // text appears only when the list is empty, and the empty image stays
                        // hidden in that case.
                        adapter.notifyDataSetChanged();
                        if( items.size() == 0 ){
                            emptyImage.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(StringIds.loadError);
                        }
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    public void showItems(List<MediaFile> mediaFiles) {
                        // Cleared and refilled in place because the adapter and the view model
                        // share this list.
                        items.clear();
                        items.addAll(mediaFiles);
                        adapter.notifyDataSetChanged();
                        // With zero files, all three empty-state views become visible and the text
                        // is formatted with the videos or images string. The text is updated even
                        // when it is hidden.
                        boolean hasImages = items.size() > 0;
                        emptyText.setVisibility(hasImages ? View.GONE : View.VISIBLE);
                        emptyImage.setVisibility(hasImages ? View.GONE : View.VISIBLE);
                        emptyLayout.setVisibility(hasImages ? View.GONE : View.VISIBLE);
                        emptyText.setText(String.format(getString(StringIds.emptyFolderFormat),
                                mediaType == MediaType.VIDEO ? getString(StringIds.videos) : getString(StringIds.images)));
                    }
                });
    }

    /*=======================================
     * DATA / ACTION LOGIC
     *======================================*/

    private void setupSelectionTracker() {
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver() {
            @Override
            public void onSelectionChanged() {
                int selectionSize = selectionTracker.getSelection().size();
                // The observer only turns selection mode on. Emptying the selection does not turn
                // it off; exitSelectionMode, onBackPressed and the menu actions do that.
                if (selectionSize > 0) {
                    adapter.setSelectionMode(true);
                }
                // Title shows selected/total, e.g. 3 of 12 items gives 3/12.
                selectionToolbar.setTitle(selectionSize + "/" + items.size());
                updateSelectionUi();
            }
        });
    }

    private void setupRecyclerView() {
        // Default 5 gives three columns. Types 1 and 3 give one column, 4 gives two, and 2 uses
        // the staggered two-column manager built below.
        int layoutType = PrefsHelper.getInt("view_type", 5);
        int columns;
        switch (layoutType) {
            case 1, 3: {      // single-column list
                columns = 1;
                break;
            }
            case 4: {         // two-column grid
                columns = 2;
                break;
            }
            default: {        // everything else -> three columns
                columns = 3;
                break;
            }
        }
        gridLayoutManager = new GridLayoutManager(this, columns);
        // Both managers are built once and kept so onOptionsItemSelected can swap between them
        // when the view type changes.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutType == 2 ? staggeredLayoutManager : gridLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(250L);
        }
        adapter = new MediaGridAdapter(this, items, mediaType);
        adapter.setActionMenu(fabMenu);
        recyclerView.setAdapter(adapter);

        // Built after the adapter is attached to the RecyclerView, with Long keys matching the
        // position-based keys used across this class.
        selectionTracker = new SelectionTracker.Builder<>("selection", recyclerView, new MediaKeyProvider(),
                new MediaDetailsLookup(recyclerView), StorageStrategy.createLongStorage()).build();
        adapter.setSelection(selectionTracker);
        // The observer can be registered only now that the tracker exists.
        setupSelectionTracker();
    }

    private void showSortPopup() {
        PopupWindow window = new PopupWindow(this);
        View popupView = StorageUtils.inflateLayout(this, LayoutIds.popupSortOrder);

        AppCompatRadioButton newFirstRB = popupView.findViewById(ViewIds.newFirst);
        AppCompatRadioButton oldFirstRB = popupView.findViewById(ViewIds.oldFirst);
        // The current order is checked before the change listener is attached at the next step, so
        // this initial check does not trigger a reload.
        AppCompatRadioButton toCheck = PrefsHelper.getBoolean("isOldFirst", false) ? oldFirstRB : newFirstRB;
        toCheck.setChecked(true);

        RadioGroup sortBy = popupView.findViewById(ViewIds.sortGroup);

        sortBy.setOnCheckedChangeListener((group, id) -> onSortOrderChanged(oldFirstRB, window, group, id));

        window.setContentView(popupView);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable, focusable and a background drawable together let a tap outside the
        // popup dismiss it.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.showAsDropDown(findViewById(ViewIds.actionSort));
    }

    private void updateSelectionUi() {
        // Single place that maps the adapter's selection mode to the FAB menu and to which of the
        // two toolbars is visible.
        boolean isSelectionMode = adapter.isSelectionMode();
        if (isSelectionMode) {
            fabMenu.hideMenu(true);
        } else {
            fabMenu.showMenu(true);
        }
        toolbar.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
        selectionToolbar.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAction(ActionType actionType, DialogEvent event) {
        // Reloads only after a delete or restore dialog is dismissed; every other action/event
        // pair is ignored.
        if ((actionType == ActionType.DELETE || actionType == ActionType.RESTORE)
                && event == DialogEvent.DISMISS_DIALOG) {
            setResult(RESULT_OK);
            loadItems();
            StorageUtils.showRatePromptIfDue(this);
        }
    }

    @Override
    public void onLocationChosen(MediaItem item, List files, String destinationPath) {
        // A null list does nothing.
        if (files != null) {
            // Called by the storage-location dialog, which is opened with the selected files. The
            // restore progress fragment moves them to the chosen destination, and a null list does
            // nothing.
            RestoreProgressFragment.newFilesInstance(files, destinationPath, mediaType)
                    .show(getSupportFragmentManager(), null);
        }
    }
    /*=======================================
     * COMPATIBILITY METHODS (OVERRIDES)
     *======================================*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. Request 555 (transfer) closes this screen; any other code,
        // such as 656, 856 or 625, reloads the folder. Either way, the OK result is passed on to
        // this screen's caller.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            if (requestCode == 555) {
                finish();
            } else {
                loadItems();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first hide the showcase, then close the FAB menu,
        // then leave selection mode. Only after that does it show the rate prompt and finish.
        if (adapter != null && adapter.getShowcase() != null &&
                adapter.getShowcase().isShowing()) {
            adapter.getShowcase().hide();
        } else if (fabMenu.isOpened()) {
            fabMenu.close(true);
        } else if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            if (selectionTracker != null) {
                selectionTracker.clearSelection();
            }
            updateSelectionUi();
        } else {
            StorageUtils.showRatePromptIfDue(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.emptyImage) {
            // Tapping the empty-state image opens or closes the FAB menu, offering capture or
            // new-folder as the next step.
            fabMenu.toggle(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets the secure flag, theme and monitor inside super.onCreate, so that
        // call must come first.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityViewCollection);
        initViews();
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        currentDir = intent.getStringExtra("currentDir");
        boolean isVideoFolder = intent.getBooleanExtra("isVideoFolder", false);
        mediaType = isVideoFolder ? MediaType.VIDEO : MediaType.IMAGE;

        // The view model outlives configuration changes, so a fresh list is created only the first
        // time and a rotated screen reuses the loaded items.
        PictureHolder pictureHolder = new ViewModelProvider(this).get(PictureHolder.class);
        if (pictureHolder.getItems() == null) {
            pictureHolder.setItems(new ArrayList<>());
        }
        items = pictureHolder.getItems();

        File file = new File(currentDir);
        // The toolbar title is the last path segment, e.g. a folder path ending in /Trips gives
        // Trips.
        String title = file.getName();
        toolbar.setTitle(title);

        fabMenu = findViewById(ViewIds.fabMenu);
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setOnMenuButtonClickListener(this::openFabMenu);
        emptyImage = findViewById(ViewIds.emptyImage);
        emptyImage.setOnClickListener(this);

        // Must run after items and fabMenu are set, because the adapter is given both.
        setupRecyclerView();

        FloatingActionButton photosFab = findViewById(ViewIds.fabCapture);
        photosFab.setImageResource(mediaType == MediaType.VIDEO ? DrawableIds.icCaptureVideo : DrawableIds.icCapturePhoto);
        // The intent's video flag is passed as isVideo, so the file extension matches the folder
        // kind.
        photosFab.setOnClickListener(v -> captureWithPermission(isVideoFolder, file, v));

        FloatingActionButton folderFab = findViewById(ViewIds.fabNewFolder);
        folderFab.setImageResource(mediaType == MediaType.VIDEO ? DrawableIds.icNewVideoFolder : DrawableIds.icNewImageFolder);
        folderFab.setOnClickListener(this::requestNewFolderPermission);

        loadItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menuViewCollection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending load so its callbacks cannot touch views after destruction.
        StorageUtils.disposeAll(disposable);
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.actionSelectAll) {
            // Toggles: when fewer than all items are selected, keys 0..size-1 are selected (5
            // items give 0,1,2,3,4); when the counts are equal, the selection is cleared.
            if (selectionTracker.getSelection().size() != items.size()) {
                ContiguousSet<Long> range = ContiguousSet.create(Range.closedOpen(0L, (long) items.size()), DiscreteDomain.longs());
                selectionTracker.setItemsSelected(range.asList(), true);
            } else {
                selectionTracker.clearSelection();
            }
        } else {
            // Lists.newArrayList copies the mapped items, so clearing the tracker in the branches
            // below does not empty selectedList.
            List<MediaFile> selectedList = Lists.newArrayList(Iterables.transform(selectionTracker.getSelection(), this::getItemForKey));
            if (selectedList.size() <= 0) {
                StorageUtils.showShortToastRes(this, StringIds.nothingSelected);
                return true;
            }

            if (itemId == ViewIds.actionStorageLocation) {
                adapter.setSelectionMode(false);
                selectionTracker.clearSelection();
                StorageLocationDialog.newInstance(null, selectedList).show(getSupportFragmentManager(), null);
            } else if (itemId == ViewIds.actionCopy) {
                // This item asks for confirmation and, if accepted, opens the delete dialog
                // through confirmDelete.
                DialogHelper.showConfirmDialog(this, getString(StringIds.confirmTitle),
                        getString(StringIds.confirmMessage), getString(StringIds.confirmTitle), getString(StringIds.cancel), confirmed -> confirmDelete(selectedList, confirmed));
            } else if (itemId == ViewIds.actionTransfer) {
                adapter.setSelectionMode(false);
                selectionTracker.clearSelection();
                // The selected paths go to TransferActivity as itemList under request code 555, so
                // a successful transfer closes this screen in onActivityResult.
                ArrayList<String> filesPaths = Lists.newArrayList(FluentIterable.from(selectedList).transform(
                        ViewCollectionActivity::getItemPath).toList());
                Intent intent = new Intent(this, TransferActivity.class);
                intent.putExtra("isVideoFolder", mediaType == MediaType.VIDEO);
                intent.putExtra("currentDir", currentDir);
                intent.putStringArrayListExtra("itemList", filesPaths);
                startActivityForResult(intent, 555);
            } else if (itemId == ViewIds.actionShare) {
                // Clears the selected items but leaves the adapter in selection mode.
                selectionTracker.clearSelection();
                StorageUtils.shareMedia(this, selectedList, mediaType);
            }
        }

        return true;
    }

    private MediaFile getItemForKey(Long key) {
        // A key is used directly as a position in items.
        return items.get(key != null ? key.intValue() : -1);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.actionViewType) {
            // Cycles 1→2→3→4→5→1; with the default 5 stored, the first press gives 1.
            int viewType = (PrefsHelper.getInt("view_type", 5) % 5) + 1;
            PrefsHelper.putInt("view_type", viewType);
            recyclerView.setLayoutManager(viewType == 2 ? staggeredLayoutManager : gridLayoutManager);
            // Type 2 keeps the staggered manager's own two columns, so the span count is only set
            // on the grid manager for the other types.
            int spanCount = viewType == 3 || viewType == 1 ? 1 : viewType == 4 ? 2 : 3;
            if (viewType != 2) {
                gridLayoutManager.setSpanCount(spanCount);
            }
            adapter.setViewType(viewType);
        } else if (id == ViewIds.actionSelect) {
            // Enters selection mode with nothing selected, so the title reads 0/N until items are
            // picked.
            adapter.setSelectionMode(true);
            selectionToolbar.setTitle(selectionTracker.getSelection().size() + "/" + items.size());
            selectionToolbar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            fabMenu.hideMenu(true);
        } else if (id == ViewIds.actionSort) {
            showSortPopup();
        } else if (id == ViewIds.actionSlideshow) {
            // A slideshow needs at least one item; its request code 625 reloads the folder when it
            // returns RESULT_OK.
            if (items.size() > 0) {
                Intent intent = new Intent(this, PictureExpandActivity.class);
                intent.putExtra("withSlideShow", true);
                startActivityForResult(intent, 625);
            } else {
                StorageUtils.showShortToastRes(this, StringIds.noItems);
            }
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Slideshow is offered only for image folders.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        (menu.findItem(ViewIds.actionSlideshow)).setVisible(mediaType != MediaType.VIDEO);
        return super.onPrepareOptionsMenu(menu);
    }

}
