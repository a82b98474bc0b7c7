/*
 * Shows the vault's video folders in a two-column grid and routes folder actions to dialogs.
 * loadVideos reads albums from AlbumLoader on an io thread. On the main thread it refills the
 * videos list handed to AlbumAdapter and toggles the empty state. Adapter clicks arrive in
 * onAlbumClick, options chosen in FileActionDialog arrive in onFileAction, and a restore
 * destination arrives in onLocationChosen. The list reloads after a folder is created or renamed,
 * after a delete or restore dialog is dismissed and after an OK activity result, and onDestroy
 * disposes any pending load.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import app.delete.DeleteDialogFragment;

import app.gallery.dialog.FileActionDialog;
import app.gallery.dialog.FolderNameDialog;
import app.gallery.dialog.StorageLocationDialog;

import app.restore.ui.RestoreProgressFragment;

import gallery.ui.AlbumAdapter;
import gallery.ui.MediaItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import listeners.ActionListener;
import callbacks.AlbumListener;
import callbacks.FileActionListener;
import callbacks.FolderOperationListener;
import callbacks.StorageLocationListener;

import loader.AlbumLoader;

import model.ActionType;
import model.DialogEvent;
import model.FileAction;
import model.MediaType;

import smart.calculator.gallerylock.activity.ViewCollectionActivity;
import smart.calculator.gallerylock.utils.DialogHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

import com.google.android.material.transition.MaterialFade;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderFragment extends Fragment implements View.OnClickListener,
    FolderOperationListener,
    AlbumListener,
    FileActionListener,
    ActionListener,
    StorageLocationListener {
    /**
     * This list is passed to AlbumAdapter in setupRecyclerView and is only cleared and refilled in
     * place, never reassigned, so the adapter holds this same object. adapter.refresh follows each
     * change.
     */
    private final List videos = new ArrayList<>();
    private AlbumAdapter adapter;
    /**
     * Only the subscription from the most recent loadVideos call is kept here. onDestroy hands it to
     * StorageUtils.disposeAll.
     */
    private Disposable disposable;
    private AppCompatImageView emptyImage;
    private MaterialTextView emptyText;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    /**
     * Resolved once in onViewCreated, so a later change of StorageUtils.isFakeVault is not
     * reflected here. loadVideos, by contrast, reads the flag on every call.
     */
    private String videoVaultPath;

    private void showFabDelayed() {
        // The Handler is bound to the calling thread's looper, which is the main thread in
        // onViewCreated, so showFab runs there 600 ms later.
        new Handler().postDelayed(() -> showFab(), 600L);
    }

    private void bindViews(View view) {
        coordinatorLayout = view.findViewById(ViewIds.coordinatorLayout);
        emptyText = view.findViewById(ViewIds.emptyText);
        recyclerView = view.findViewById(ViewIds.recyclerView);
        emptyImage = view.findViewById(ViewIds.emptyImage);
        emptyImage.setOnClickListener(this);
        fab = view.findViewById(ViewIds.addFolderFab);
        fab.setOnClickListener(this);
    }

    private void showFab() {
        // The fade uses an overshoot interpolator and animates the FAB's visibility change inside
        // coordinatorLayout over 250 ms.
        TransitionManager.beginDelayedTransition(coordinatorLayout, new MaterialFade()
            .setDuration(250L)
            .setInterpolator(new OvershootInterpolator()));
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the confirm dialog's callback. Only a true answer opens DeleteDialogFragment for
     * the whole folder as a video album.
     */
    private void onDeleteConfirmed(MediaItem item, Boolean confirmed) {
        if (confirmed) {
            DeleteDialogFragment.newInstanceForFolder(item, MediaType.VIDEO).show(getChildFragmentManager(), null);
        }
    }

    /**
     * The fake-vault flag is read on each call, so every reload follows the current vault.
     */
    private void loadVideos() {
        AlbumLoader.loadAlbums(MediaType.VIDEO, StorageUtils.isFakeVault)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver() {
                @Override
                public void onSuccess(Object mediaItems) {
                    showVideos((List) mediaItems);
                }

                // Example: three loaded folders give videoCount 3, which hides the empty image and
                // text. Zero folders show both with the no-folders message. The text is set even
                // while it is hidden.
                public void showVideos(List videoList) {
                    videos.clear();
                    videos.addAll(videoList);
                    adapter.refresh();
                    int videoCount = videos.size();
                    boolean hasVideos = videoCount > 0;
                    emptyImage.setVisibility(hasVideos ? View.GONE : View.VISIBLE);
                    emptyText.setVisibility(hasVideos ? View.GONE : View.VISIBLE);
                    emptyText.setText(StringIds.noVideoFolders);
                }

                @Override
                public void onSubscribe(Disposable disp) {
                    // A newer load replaces the one still running.
                    StorageUtils.disposeAll(disposable);
                    disposable = disp;
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure the empty image is hidden, so its tap-to-create path is not
                    // offered. The list is emptied so that earlier folders are not shown alongside
                    // the error.
                    emptyText.setText(StringIds.loadFailed);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    videos.clear();
                    adapter.refresh();
                }
            });
    }

    private void setupRecyclerView() {
        // Must run before loadVideos, because both load callbacks call adapter.refresh.
        adapter = new AlbumAdapter(requireContext(), videos, this);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, so returning OK from ViewCollectionActivity (request 258) also
        // reloads the list.
        if (resultCode == Activity.RESULT_OK)
            loadVideos();
    }

    @Override
    public void onFolderCreated(MediaItem item) {
        loadVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.videoFolderFragment, parent, false);
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending load from delivering into the views of a destroyed fragment.
        StorageUtils.disposeAll(disposable);
        super.onDestroy();
    }

    @Override
    public void onAction(ActionType actionType, DialogEvent dialogEvent) {
        // Other action types and dialog events are ignored. The list reloads only once a delete or
        // restore dialog is dismissed.
        if ((actionType == ActionType.DELETE || actionType == ActionType.RESTORE) && dialogEvent == DialogEvent.DISMISS_DIALOG) {
            loadVideos();
        }
    }

    @Override
    public void onFolderRenamed(MediaItem item) {
        loadVideos();
    }

    @Override
    public void onAlbumClick(MediaItem item, boolean longPress) {
        // The flag selects the options dialog instead of opening the folder
        if (longPress) {
            FileActionDialog.newInstance(item).show(getChildFragmentManager(), null);
        } else {
            // The folder path goes in "currentDir". "isVideoFolder" comes from the item's own
            // media type rather than being fixed to true.
            startActivityForResult(new Intent(requireContext(), ViewCollectionActivity.class)
                    .putExtra("currentDir", item.path)
                    .putExtra("isVideoFolder", item.mediaType == MediaType.VIDEO), 258);
        }
    }

    @Override
    public void onFileAction(FileAction action, MediaItem item) {
        switch (action) {
            case DELETE:
                // Deletion takes two steps: this confirm dialog first, then DeleteDialogFragment
                // from onDeleteConfirmed.
                DialogHelper.showConfirmDialog(requireActivity(), getString(StringIds.delete), getString(StringIds.deleteFolderMessage),
                    getString(StringIds.delete), getString(StringIds.cancel),
                    confirmed -> onDeleteConfirmed(item, confirmed));
                return;
            case RENAME:
                FolderNameDialog.newRenameInstance(item).show(getChildFragmentManager(), null);
                return;
            case RESTORE:
                // The chosen destination comes back through onLocationChosen.
                StorageLocationDialog.newInstance(item, null).show(getChildFragmentManager(), null);
                return;
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // videoVaultPath must be set before any click, because new folders are created under the
        // video vault directory.
        videoVaultPath = StorageUtils.getVaultDirectory(StorageUtils.isFakeVault, MediaType.VIDEO).getPath();
        setupRecyclerView();
        loadVideos();
        showFabDelayed();
    }

    @Override
    public void onLocationChosen(MediaItem item, List files, String destinationPath) {
        // The files list is not used, and when there is no item nothing is restored.
        if (item != null) {
            RestoreProgressFragment.newAlbumInstance(item, destinationPath, MediaType.VIDEO)
                .show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The FAB and the empty-state image share this listener, and both open the new-folder
        // dialog under videoVaultPath.
        if (viewId == ViewIds.addFolderFab || viewId == ViewIds.emptyImage) {
            FolderNameDialog dialog = FolderNameDialog.newInstance(videoVaultPath, MediaType.VIDEO);
            dialog.setEnterTransition(new MaterialFade());
            dialog.show(getChildFragmentManager(), null);
        }
    }
}
