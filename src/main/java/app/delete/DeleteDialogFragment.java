/*
 * Shows a progress dialog that the user can't dismiss, which deletes a folder, a list of media
 * files or a list of picked files, and reports each outcome to an ActionListener. A factory or
 * setter stores the target in pending fields. onViewCreated hands them to FileOperationViewModel,
 * which outlives view recreation, then reads the ViewModel's copies back so a rebuilt fragment
 * still knows its target. Progress text and state return through LiveData observers, and a final
 * state shows a toast, forwards the state, dismisses and sends DISMISS_DIALOG. On SDK 30 and
 * above, picked files bypass the ViewModel and use a system MediaStore delete request.
 */
package app.delete;

import com.google.common.collect.Lists;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textview.MaterialTextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import picker.PickedFile;

import java.util.List;

import listeners.ActionListener;
import listeners.FolderAccessCallback;

import model.ActionType;
import model.DialogEvent;
import model.MediaType;

import smart.calculator.gallerylock.utils.FolderPicker;
import smart.calculator.gallerylock.utils.StorageUtils;

public class DeleteDialogFragment extends DialogFragment {
    private FileOperationViewModel viewModel;
    private MediaType mediaType;
    private MaterialTextView messageView;
    private ActionListener listener;
    private List<MediaFile> pendingMediaFiles;
    private List<PickedFile> pendingFiles;
    private MediaItem pendingFolder;

    // Factory methods for different deletion targets
    public static DeleteDialogFragment newInstanceForFolder(MediaItem folder, MediaType type) {
        // Each factory builds a fresh fragment and calls the matching setter, which returns the
        // same instance so the result can be returned directly.
        var fragment = new DeleteDialogFragment();
        return fragment.setFolder(folder, type);
    }

    public static DeleteDialogFragment newInstanceForMediaFiles(List<MediaFile> mediaFiles, MediaType type) {
        var fragment = new DeleteDialogFragment();
        return fragment.setMediaFiles(mediaFiles, type);
    }

    public static DeleteDialogFragment newInstanceForFiles(List<PickedFile> files, MediaType type) {
        var fragment = new DeleteDialogFragment();
        return fragment.setFiles(files, type);
    }

    /**
     * The parent fragment wins over the host context. If neither implements ActionListener,
     * listener stays null and every report below is skipped.
     */
    @Override
    public void onAttach(Context context) {
        var fragment = getParentFragment();
        if (fragment instanceof ActionListener)
            listener = (ActionListener) fragment;
        else if (context instanceof ActionListener)
            listener = (ActionListener) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title must be removed before the dialog's content is set, which is why this runs in
        // onCreateView.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(LayoutIds.deleteDialog, container, false);
    }

    /**
     * Setters only store values. They reach the ViewModel when onViewCreated next runs, so they
     * must be called before the view is created.
     */
    public DeleteDialogFragment setFiles(List<PickedFile> files, MediaType mediaType) {
        pendingFiles = files;
        this.mediaType = mediaType;
        return this;
    }

    public DeleteDialogFragment setFolder(MediaItem folder, MediaType mediaType) {
        pendingFolder = folder;
        this.mediaType = mediaType;
        return this;
    }

    public DeleteDialogFragment setMediaFiles(List<MediaFile> mediaFiles, MediaType mediaType) {
        pendingMediaFiles = mediaFiles;
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside touches can't close the dialog, so it closes only on a final
        // state or when access is refused.
        setCancelable(false);
        messageView = view.findViewById(ViewIds.messageText);
        viewModel = new ViewModelProvider(this)
                .get(FileOperationViewModel.class);
        // setData ignores null arguments, so a recreated fragment with empty pending fields keeps
        // the earlier targets. The next lines copy those targets back into this fragment.
        viewModel.setData(pendingMediaFiles, pendingFolder, pendingFiles, mediaType);
        pendingFolder = viewModel.folder;
        pendingMediaFiles = viewModel.mediaFiles;
        pendingFiles = viewModel.selectedFiles;
        mediaType = viewModel.mediaType;

        // Nothing was ever supplied to delete, so the dialog closes without reporting to the
        // listener.
        if (pendingFolder == null && pendingMediaFiles == null && pendingFiles == null) {
            dismiss();
            return;
        }

        view.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClick);
        // LiveData sends its latest value to a new observer, so a recreated view at once shows the
        // last progress text and state.
        viewModel.message.observe(getViewLifecycleOwner(), this::showMessage);
        viewModel.state.observe(getViewLifecycleOwner(), this::onProgressState);

        // Applies only before the first start, so a recreated view does not prompt again for a job
        // already running. On SDK 30 and above, picked files go through a system delete request,
        // registered again by a recreated view. The ViewModel never runs for them, and the outcome
        // arrives in onDeleteResult. Below 30, start waits until access is granted.
        if ((!viewModel.started || StorageUtils.isSdkAtLeast(Build.VERSION_CODES.R)) && pendingFiles != null) {
            if (StorageUtils.isSdkAtLeast(Build.VERSION_CODES.R)) {
                requestSystemDelete(pendingFiles);
                return;
            }
            // Below SDK 30, if any picked path needs storage permission, start is deferred until
            // onGranted. Otherwise control falls through to start.
            if (StorageUtils.needsStoragePermission(Lists.transform(pendingFiles, file -> file.path))) {
                requestFolderAccess();
                return;
            }
        }
        // start returns early once started is set, so calling it on every view creation runs the
        // job only once.
        viewModel.start();
    }

    private void requestSystemDelete(List<PickedFile> selectedFiles) {
        var context = requireContext();
        // Registration happens on every view creation, before the started check, so a recreated
        // fragment has a launcher to receive the pending answer. The Activity Result API requires
        // it to happen before the fragment starts.
        var requestLauncher = registerForActivityResult(
                new StartIntentSenderForResult(),
                this::onDeleteResult
        );
        // The request is launched once; a recreated view only waits for its answer.
        if (viewModel.started)
            return;
        // started is set before launching, so a recreation while the system prompt is showing
        // won't launch a second request.
        viewModel.started = true;
        try {
            // Each picked file supplies its MediaStore URI, and the system asks the user to
            // confirm deleting them all in one prompt.
            var uris = Lists.transform(selectedFiles, file -> file.mediaUri);
            var deleteRequest = MediaStore.createDeleteRequest(
                    context.getContentResolver(),
                    uris
            );
            var intentSenderRequest = new IntentSenderRequest
                    .Builder(deleteRequest.getIntentSender())
                    .build();
            requestLauncher.launch(intentSenderRequest);
        } catch (Exception e) {
            // A failure to build or launch the request goes through the same state LiveData, so
            // onProgressState shows the failure toast and dismisses.
            viewModel.state.setValue(DialogEvent.ERROR);
        }
    }

    private void requestFolderAccess() {
        var picker = new FolderPicker(false);
        picker.start(getChildFragmentManager(), new FolderAccessCallback() {

            @Override
            public void onUseDefaultFolder() {
                // Choosing the default folder is handled exactly like a refusal.
                onDenied();
            }

            @Override
            public void onDenied() {
                // A refusal reports only DISMISS_DIALOG, with no DELETE state.
                dismiss();
                if (listener != null)
                    listener.onAction(
                            ActionType.DELETE,
                            DialogEvent.DISMISS_DIALOG
                    );
            }

            @Override
            public void onGranted() {
                viewModel.start();
            }
        });
    }

    private void onCancelClick(View v) {
        // The ViewModel posts CANCELLED, which onProgressState turns into a toast and a dismissal.
        viewModel.cancel();
    }

    private void showMessage(String message) {
        messageView.setText(message);
    }

    private void onProgressState(DialogEvent state) {
        // COMPLETE, ERROR and CANCELLED are final. Any other state, for example RUNNING, is
        // forwarded to the listener while the dialog stays open.
        boolean shouldDismiss = true;
        switch (state) {
            case COMPLETE -> {
                var context = requireContext();
                // The toast text depends only on whether a folder was the target.
                int messageRes = pendingFolder != null ?
                        StringIds.folderDeleted : StringIds.filesDeleted;
                StorageUtils.showShortToastRes(context, messageRes);
            }
            case ERROR -> StorageUtils.showShortToastRes(requireContext(), StringIds.operationFailed);
            case CANCELLED -> StorageUtils.showShortToastRes(requireContext(), StringIds.operationCancelled);
            default -> shouldDismiss = false;
        }
        // The listener always receives the state itself before DISMISS_DIALOG.
        if (listener != null)
            listener.onAction(ActionType.DELETE, state);

        if (shouldDismiss) {
            dismiss();
            if (listener != null)
                listener.onAction(ActionType.DELETE, DialogEvent.DISMISS_DIALOG);
        }
    }

    private void onDeleteResult(ActivityResult result) {
        // Only RESULT_OK counts as success. Any other code, including the user declining the
        // prompt, becomes ERROR rather than CANCELLED.
        var isSuccess = result.getResultCode() == Activity.RESULT_OK;
        viewModel.state.setValue(isSuccess ? DialogEvent.COMPLETE : DialogEvent.ERROR);
    }
}
