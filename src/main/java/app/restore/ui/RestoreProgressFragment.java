/*
 * Shows a non-cancelable dialog that restores either an album or a list of media files, and
 * mirrors the progress of a RestoreViewModel. One of the two static factories fills album or
 * items, along with the destination and media type. onViewCreated hands these to the view model
 * and reads them back. It then either binds straight away or first asks for folder access through
 * FolderPicker. bindObservers ties the view model's four LiveData streams to the views, routes all
 * three buttons to onActionClick and starts the restore, and every state change is forwarded to an
 * ActionListener taken from the parent fragment or the host context.
 */
package app.restore.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.StyleIds;
import app.ads.ViewIds;

import java.util.List;

import model.ActionType;
import model.DialogEvent;
import model.MediaType;

import listeners.ActionListener;
import listeners.FolderAccessCallback;

import gallery.ui.MediaItem;

import smart.calculator.gallerylock.utils.FolderPicker;
import smart.calculator.gallerylock.utils.StorageUtils;

public class RestoreProgressFragment extends DialogFragment {
    private ActionListener listener;
    private MaterialTextView messageText;
    private ProgressBar progressBar;
    private MaterialTextView percentText;
    private AppCompatImageView backIcon;
    private AppCompatImageView closeIcon;
    private MaterialTextView statusText;
    private MaterialButton actionButton;
    private MediaType mediaType;
    /**
     * Each factory sets only one of album and items. With album set, the view model loads the
     * files from the album's path itself.
     */
    private MediaItem album;
    private List items;
    private String destinationPath;
    private RestoreViewModel viewModel;

    /**
     * Hides the dialog, rather than dismissing it, while FolderPicker runs on the child fragment
     * manager, so the same view model and views are reused once a choice is made. Each callback
     * either shows the dialog again and starts through bindObservers, or closes it. Nothing is
     * restored before one of them fires.
     */
    private void requestFolderAccess() {
        requireDialog().hide();
        new FolderPicker(true).start(getChildFragmentManager(), new FolderAccessCallback() {
            @Override
            public void onUseDefaultFolder() {
                requireDialog().show();
                // Stored on the view model as well, because restoreFiles reads the view model's
                // destinationPath, not the fragment's.
                destinationPath = viewModel.destinationPath = StorageUtils.getCalculatorFolderPath();
                bindObservers();
            }

            @Override
            public void onDenied() {
                // Nothing is restored without access, so the dialog closes and the host is told.
                dismiss();
                if (listener != null) listener.onAction(ActionType.RESTORE, DialogEvent.DISMISS_DIALOG);
            }

            @Override
            public void onGranted() {
                requireDialog().show();
                bindObservers();
            }
        });
    }

    /**
     * RUNNING shows the progress widgets and gives the button its running label, and a click in
     * that state cancels. The three end states hide the widgets and switch to the done label. Any
     * other state changes no view but is still passed to the listener.
     */
    private void onStateChanged(DialogEvent state) {
        switch (state) {
            case RUNNING: {
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                actionButton.setText(StringIds.runningActionLabel);
                break;
            }
            case CANCELLED:
            case COMPLETE:
            case ERROR: {
                percentText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                actionButton.setText(StringIds.doneActionLabel);
                break;
            }
        }
        if (listener != null) listener.onAction(ActionType.RESTORE, state);
    }

    /**
     * States ordered after RUNNING count as finished, so a click closes the dialog and tells the
     * host. At RUNNING or below, including NONE before a start, the click asks the view model to
     * cancel. The view model then posts CANCELLED, which relabels the button through
     * onStateChanged.
     */
    private void onActionClick(View view) {
        if (viewModel.getState().order > DialogEvent.RUNNING.order) {
            if (listener != null) listener.onAction(ActionType.RESTORE, DialogEvent.DISMISS_DIALOG);
            dismiss();
        } else viewModel.cancel();
    }

    private void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * progress is a whole-number percent from the view model, so 40 shows as 40%.
     */
    private void updateProgress(Integer progress) {
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    private void setStatus(String status) {
        statusText.setText(status);
    }

    /**
     * The values are kept only in fields and not in fragment arguments. After recreation they come
     * back from the view model in onViewCreated.
     */
    private RestoreProgressFragment withAlbum(MediaItem item, String destinationPath, MediaType mediaType) {
        album = item;
        this.destinationPath = destinationPath;
        this.mediaType = mediaType;
        return this;
    }

    private RestoreProgressFragment withFiles(List items, String destinationPath, MediaType mediaType) {
        this.items = items;
        this.destinationPath = destinationPath;
        this.mediaType = mediaType;
        return this;
    }

    /**
     * The observers follow the view lifecycle, and LiveData hands each new observer its current
     * value, so a recreated dialog shows a running or finished state at once. The null check sits
     * after the buttons are wired and before startRestore, which itself returns early once a
     * restore has begun.
     */
    private void bindObservers() {
        viewModel.stateLiveData.observe(getViewLifecycleOwner(), stateObserver());
        viewModel.progressLiveData.observe(getViewLifecycleOwner(), progressObserver());
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), statusObserver());
        viewModel.messageLiveData.observe(getViewLifecycleOwner(), messageObserver());
        View.OnClickListener clickListener = clicked -> onActionClick(clicked);
        actionButton.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        if (this.items == null && this.album == null) {
            dismiss();
            return;
        }
        viewModel.startRestore();
    }

    /**
     * Each raw Observer casts its value to the type that RestoreViewModel posts on the matching
     * LiveData, so a value of another type would throw ClassCastException.
     */
    private Observer messageObserver() {
        return value -> setMessage((String) value);
    }

    private Observer progressObserver() {
        return value -> updateProgress((Integer) value);
    }

    private Observer stateObserver() {
        return value -> onStateChanged((DialogEvent) value);
    }

    private Observer statusObserver() {
        return value -> setStatus((String) value);
    }

    /**
     * destinationPath may be null or empty. In that case the view model chooses, per file, between
     * the recorded original path and the fallback folder.
     */
    public static RestoreProgressFragment newAlbumInstance(MediaItem item, String destinationPath, MediaType mediaType) {
        return new RestoreProgressFragment().withAlbum(item, destinationPath, mediaType);
    }

    public static RestoreProgressFragment newFilesInstance(List items, String destinationPath, MediaType mediaType) {
        return new RestoreProgressFragment().withFiles(items, destinationPath, mediaType);
    }

    @Override
    public void onAttach(Context context) {
        Fragment parent = getParentFragment();
        // Prefers the parent fragment and falls back to the context. If neither implements
        // ActionListener the field stays null, which is why every use checks for null.
        if (parent instanceof ActionListener) listener = (ActionListener) parent;
        else if (context instanceof ActionListener) listener = (ActionListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame, so the inflated layout and the given
        // theme alone define the dialog's look.
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleIds.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(LayoutIds.restoreProgressDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back-press and outside-touch dismissal are off, so the dialog closes only through
        // onActionClick, a denied folder request or the empty-input checks.
        setCancelable(false);
        backIcon = view.findViewById(ViewIds.backButton);
        closeIcon = view.findViewById(ViewIds.closeButton);
        messageText = view.findViewById(ViewIds.messageText);
        progressBar = view.findViewById(ViewIds.progressBar);
        percentText = view.findViewById(ViewIds.percentText);
        statusText = view.findViewById(ViewIds.statusText);
        actionButton = view.findViewById(ViewIds.actionButton);
        messageText.setText(StringIds.initialMessage);
        // The view model is scoped to this fragment, so it and any running restore outlive a
        // recreation of the dialog's view.
        viewModel = new ViewModelProvider(this).get(RestoreViewModel.class);
        viewModel.update(album, items, destinationPath, mediaType);
        // Reads back from the view model so a recreated fragment, whose fields start null,
        // recovers the album, list and mediaType kept there. update ignores nulls, so fresh
        // non-null arguments still win.
        items = viewModel.items;
        mediaType = viewModel.mediaType;
        album = viewModel.album;
        // With all three null there is nothing to restore, because no factory filled the fields
        // and the view model holds nothing either.
        if (items == null && mediaType == null && album == null) {
            dismiss();
            return;
        }
        // Album and file-list restores use separate StorageUtils access checks. When document-tree
        // access is needed, the picker runs first and calls bindObservers itself.
        if (album != null) {
            if (!StorageUtils.itemNeedsDocumentAccess(album, destinationPath)) {
                bindObservers();
            } else requestFolderAccess();
        } else {
            if (!StorageUtils.needsDocumentAccess(items, destinationPath)) {
                bindObservers();
            } else requestFolderAccess();
        }
    }
}
