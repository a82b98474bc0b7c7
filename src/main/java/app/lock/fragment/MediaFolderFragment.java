/*
 * Shows the image vault's folders as a two-column grid and sends folder actions to dialogs.
 * loadFolders runs AlbumLoader on an IO thread and delivers the result on the main thread, where
 * the shared folders list is refilled and the adapter refreshed. It runs when the view is created
 * and again after a folder is created or renamed, after a delete or restore dialog is dismissed,
 * or when an opened folder returns OK. A tap opens a folder, and a long press opens an action menu
 * that leads to rename, restore-location or delete-confirm dialogs, all on the child fragment
 * manager. The add button fades in shortly after the view is created.
 */
package app.lock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;
import loader.AlbumLoader;
import app.delete.DeleteDialogFragment;
import app.gallery.dialog.FileActionDialog;
import app.gallery.dialog.FolderNameDialog;
import app.gallery.dialog.StorageLocationDialog;
import listeners.ActionListener;
import callbacks.AlbumListener;
import callbacks.FileActionListener;
import callbacks.FolderOperationListener;
import callbacks.StorageLocationListener;
import app.restore.ui.RestoreProgressFragment;
import com.google.android.material.transition.MaterialFade;
import model.ActionType;
import model.DialogEvent;
import model.FileAction;
import model.MediaType;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import gallery.ui.AlbumAdapter;
import gallery.ui.MediaItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import smart.calculator.gallerylock.activity.ViewCollectionActivity;
import smart.calculator.gallerylock.utils.DialogHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Implements the callbacks for adapter clicks, folder creation and renaming, file actions, dialog
 * dismissals and restore location. Creation, renaming and dismissed delete or restore dialogs each
 * end in loadFolders.
 */
public class MediaFolderFragment extends Fragment
        implements View.OnClickListener, FolderOperationListener, AlbumListener,
        FileActionListener, ActionListener, StorageLocationListener {

    private CoordinatorLayout coordinator;
    private MaterialTextView emptyText;
    private RecyclerView folderList;
    private AppCompatImageView selectButton;
    private AlbumAdapter folderAdapter;
    private FloatingActionButton addFab;
    /**
     * Each load clears and refills this list in place, then calls refresh on the adapter that was
     * built with it. The list is only read and changed on the main thread.
     */
    private final List<MediaItem> folders = new ArrayList<>();
    /**
     * Set once in onViewCreated, chosen by the fake-vault flag, and passed to the folder-name
     * dialog as the parent for new folders.
     */
    private String imageVaultPath;
    /**
     * Holds the most recent load's subscription; each loadFolders overwrites it, so onDestroy disposes
     * only that one.
     */
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(LayoutIds.video_folder_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
        // Set before any click can arrive: bindViews adds the click listeners first, but clicks
        // are only delivered after onViewCreated returns on the main thread.
        imageVaultPath = StorageUtils.getVaultDirectory(StorageUtils.isFakeVault, MediaType.IMAGE).getPath();
        setupFolderList();
        // The grid and adapter must exist first, because the load result refreshes folderAdapter.
        loadFolders();
        scheduleFabReveal();
    }

    private void scheduleFabReveal() {
        // The delay is in milliseconds, on a handler bound to the current thread's looper, which
        // here is the main thread.
        new Handler().postDelayed(this::animateFab, 600);
    }

    private void animateFab() {
        // A fade with overshoot over 250 ms; the visibility change made after
        // beginDelayedTransition is what gets animated.
        TransitionManager.beginDelayedTransition(coordinator, new MaterialFade()
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator()));
        addFab.setVisibility(View.VISIBLE);
    }

    private void bindViews(View view) {
        coordinator = view.findViewById(ViewIds.coordinatorLayout);
        emptyText = view.findViewById(ViewIds.emptyText);
        folderList = view.findViewById(ViewIds.list);
        // The empty-state image also works as a button that opens the new-folder dialog.
        selectButton = view.findViewById(ViewIds.emptyImage);
        selectButton.setOnClickListener(this);

        addFab = view.findViewById(ViewIds.addFolderFab);
        addFab.setOnClickListener(this);
    }

    private void setupFolderList() {
        folderAdapter = new AlbumAdapter(requireContext(), folders, this);
        folderList.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        folderList.setAdapter(folderAdapter);
    }

    private void loadFolders() {
        // The observer is untyped, so the result arrives as Object and is cast to a list of
        // MediaItem.
        AlbumLoader.loadAlbums(MediaType.IMAGE, StorageUtils.isFakeVault)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    @Override
                    public void onSuccess(Object result) {
                        showFolders((List<MediaItem>) result);
                    }

                    public void showFolders(List<MediaItem> newFolders) {
                        folders.clear();
                        folders.addAll(newFolders);
                        folderAdapter.refresh();
                        // An empty list shows the image and the message; for example, 0 folders
                        // makes both visible, and any folders hide both.
                        int visible = folders.size() > 0 ? View.GONE : View.VISIBLE;
                        selectButton.setVisibility(visible);
                        emptyText.setVisibility(visible);
                        // The text is set on every success, even when hidden, which replaces a
                        // failure message left by onError.
                        emptyText.setText(StringIds.noImageFolders);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // A newer load replaces the one still running.
                        StorageUtils.disposeAll(MediaFolderFragment.this.disposable);
                        MediaFolderFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is emptied and the failure text shown without the
                        // add image.
                        emptyText.setText(StringIds.loadFailed);
                        emptyText.setVisibility(View.VISIBLE);
                        selectButton.setVisibility(View.GONE);
                        folders.clear();
                        folderAdapter.refresh();
                    }
                });
    }

    @Override
    public void onFolderCreated(MediaItem item) {
        loadFolders();
    }

    @Override
    public void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        // Any OK result reloads, whatever the request code; onAlbumClick starts
        // ViewCollectionActivity with request code 425.
        if (res == Activity.RESULT_OK) {
            loadFolders();
        }
    }

    @Override
    public void onDestroy() {
        // Disposes the latest load so its result is not delivered after the fragment is destroyed.
        StorageUtils.disposeAll(disposable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add button and the empty image share this handler, and both open the folder-name
        // dialog for a new image folder under the vault path.
        if (id == ViewIds.addFolderFab || id == ViewIds.emptyImage) {
            FolderNameDialog
                    .newInstance(imageVaultPath, MediaType.IMAGE)
                    .show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onLocationChosen(MediaItem item, List files, String destinationPath) {
        // A null item does nothing; otherwise the album is restored to the chosen path in a
        // progress dialog.
        if (item != null) {
            RestoreProgressFragment.newAlbumInstance(item, destinationPath, MediaType.IMAGE)
                    .show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onAlbumClick(MediaItem item, boolean longPress) {
        // A long press opens the file action menu. A tap opens the folder in ViewCollectionActivity,
        // and an OK result from it reloads the list.
        if (longPress) {
            FileActionDialog.newInstance(item).show(getChildFragmentManager(), null);
        } else {
            Intent intent = new Intent(requireContext(), ViewCollectionActivity.class);
            intent.putExtra("currentDir", item.path);
            // The video flag comes from the item's own type, not from this screen's image type.
            intent.putExtra("isVideoFolder", item.mediaType == MediaType.VIDEO);
            startActivityForResult(intent, 425);
        }
    }

    @Override
    public void onFileAction(FileAction fileAction, MediaItem item) {
        DialogFragment dialog;
        switch (fileAction) {
            case RENAME:
                dialog = FolderNameDialog.newRenameInstance(item);
                break;
            case RESTORE:
                dialog = StorageLocationDialog.newInstance(item, null);
                break;
            case DELETE:
                // Delete asks for confirmation and shows its own dialog, so it returns before the
                // shared show call below.
                DialogHelper.showConfirmDialog(
                        requireActivity(),
                        getString(StringIds.delete),
                        getString(StringIds.deleteFolderMessage),
                        getString(StringIds.delete),
                        getString(StringIds.cancel),
                        confirmed -> onDeleteConfirmed(item, confirmed));
                return;
            // Any other action shows nothing.
            default:
                return;
        }
        dialog.show(getChildFragmentManager(), null);
    }

    private void onDeleteConfirmed(MediaItem item, Boolean isConfirmed) {
        // Cancel does nothing; confirming opens the folder delete dialog for image media.
        if (isConfirmed) {
            DeleteDialogFragment.newInstanceForFolder(item, MediaType.IMAGE)
                    .show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onFolderRenamed(MediaItem item) {
        loadFolders();
    }

    @Override
    public void onAction(ActionType actionType, DialogEvent dialogEvent) {
        // Only a dismissed delete or restore dialog triggers a reload; other action events are
        // ignored.
        if ((actionType == ActionType.DELETE || actionType == ActionType.RESTORE)
                && dialogEvent == DialogEvent.DISMISS_DIALOG) {
            loadFolders();
        }
    }
}
