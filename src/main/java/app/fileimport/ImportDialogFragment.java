/*
 * Imports the chosen media into a destination folder through ImportViewModel and mirrors its
 * progress in a dialog. newInstance stores the items, folder and type on the instance, and
 * onViewCreated hands them to the view model. It then observes the view model's state, progress,
 * current-name and message LiveData and starts the import. State changes show or hide the progress
 * views, switch the one button's label between cancel and close, and are forwarded to the attached
 * ActionListener. Once the import has finished, the button either opens a delete dialog for
 * originals that were not removed or dismisses.
 */
package app.fileimport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.common.base.Optional;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.StyleIds;
import app.ads.ViewIds;

import app.delete.DeleteDialogFragment;

import model.ActionType;
import model.DialogEvent;
import model.MediaType;

import listeners.ActionListener;

import java.util.List;

/**
 * Also implements ActionListener so the child DeleteDialogFragment can report its dismissal back
 * to this dialog through onAction.
 */
public class ImportDialogFragment extends DialogFragment implements ActionListener {

    /**
     * Resolved in onAttach from the parent fragment or the host; it can stay null, so each use
     * checks it first.
     */
    private ActionListener listener;
    private MaterialTextView fileNameText;
    public MediaType fileType;
    private LinearProgressIndicator progressBar;
    private MaterialButton actionButton;
    /**
     * Replaced in onViewCreated by the view model's list, so after that the view model's copy is
     * the one in use.
     */
    private List selectedItems;
    private String destinationFolder;
    private ImportViewModel viewModel;
    private AppCompatImageView backButton;
    private AppCompatImageView infoButton;
    private MaterialTextView summaryText;
    private MaterialTextView progressText;

    /**
     * The values go into plain fields, not the arguments Bundle, so a fragment the system
     * recreates starts with them null and depends on the view model that kept them.
     */
    private ImportDialogFragment configure(List selectedItems, String destinationFolder, MediaType fileType) {
        this.selectedItems = selectedItems;
        this.destinationFolder = destinationFolder;
        this.fileType = fileType;
        return this;
    }

    private void setSummary(String msg) {
        summaryText.setText(msg);
    }

    /**
     * The percent comes from importFiles as 0 to 100, and the label repeats it, for example 40
     * shows as "40%".
     */
    private void updateProgress(Integer percent) {
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    /**
     * CANCELLED, ERROR and COMPLETE share one branch that hides the progress views. Other states,
     * such as INITIALIZE, leave the views unchanged but are still reported to the listener.
     */
    private void onStateChanged(DialogEvent newState) {
        switch (newState) {
            case RUNNING:
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                fileNameText.setVisibility(View.VISIBLE);
                actionButton.setText(StringIds.cancel);
                break;
            case CANCELLED:
            case ERROR:
            case COMPLETE:
                progressText.setVisibility(View.GONE);
                fileNameText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                actionButton.setText(StringIds.close);
                break;
        }
        if (listener != null) {
            listener.onAction(
                    ActionType.IMPORT,
                    newState
            );
        }
    }

    private void setFileName(String name) {
        fileNameText.setText(name);
    }

    private void onButtonClick(View v) {
        // Relies on DialogEvent ordering: any state ordered after RUNNING counts as finished, so
        // the button closes, while RUNNING or earlier makes the same button cancel.
        if (viewModel.getState().order > DialogEvent.RUNNING.order) {
            // undeletedSources is filled by importFiles with sources that were copied but neither
            // kept nor deleted.
            if (!viewModel.undeletedSources.isEmpty())
                showDeleteOriginalsDialog();
            else {
                if (listener != null) {
                    listener.onAction(
                            ActionType.IMPORT,
                            DialogEvent.DISMISS_DIALOG
                    );
                }
                dismiss();
            }
        } else {
            // Cancelling does not dismiss: the state becomes CANCELLED, the observer relabels the
            // button to close, and the next click takes the branch above.
            viewModel.cancelImport(requireContext());
        }
    }

    public static ImportDialogFragment newInstance(List selectedItems, String destinationFolder, MediaType fileType) {
        return new ImportDialogFragment().configure(selectedItems, destinationFolder, fileType);
    }

    private Observer summaryObserver() {
        return summary -> setSummary((String) summary);
    }

    private Observer progressObserver() {
        return percent -> updateProgress((Integer) percent);
    }

    private Observer stateObserver() {
        return state -> onStateChanged((DialogEvent) state);
    }

    private Observer fileNameObserver() {
        return name -> setFileName((String) name);
    }

    private void showDeleteOriginalsDialog() {
        // Hiding instead of dismissing keeps this fragment and its child manager alive, so the
        // delete dialog's dismissal can still reach onAction here.
        requireDialog().hide();
        DeleteDialogFragment.newInstanceForFiles(
                viewModel.undeletedSources,
                fileType
        ).show(getChildFragmentManager(), null);
    }

    @Override
    public void onAttach(Context context) {
        // A parent fragment that listens takes priority over the host context.
        Fragment parent = getParentFragment();
        if (parent instanceof ActionListener)
            listener = (ActionListener) parent;
        else if (context instanceof ActionListener)
            listener = (ActionListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, StyleIds.importDialogTheme);
    }

    /**
     * Forces keepOriginal to false in the arguments, which onViewCreated copies into the view
     * model. Any exception from setArguments is ignored, leaving the arguments as they were.
     */
    @SuppressWarnings("unchecked")
    public void clearKeepOriginal() {
        try {
            Bundle args = Optional
                    .fromNullable(getArguments())
                    .or(
                            new Bundle()
                    );
            args.putBoolean("keepOriginal", false);
            setArguments(args);
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(LayoutIds.importDialog, container, false);
    }

    @Override
    public void onAction(ActionType type, DialogEvent event) {
        // Only the delete dialog's dismissal is handled. This dialog closes and passes the
        // dismissal on to its own listener as an IMPORT event.
        if (type == ActionType.DELETE && event == DialogEvent.DISMISS_DIALOG) {
            dismiss();
            if (listener != null) {
                listener.onAction(
                        ActionType.IMPORT,
                        DialogEvent.DISMISS_DIALOG
                );
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so the action button is the only
        // way out.
        setCancelable(false);
        backButton = view.findViewById(ViewIds.backButton);
        infoButton = view.findViewById(ViewIds.infoButton);
        summaryText = view.findViewById(ViewIds.summaryText);
        progressBar = view.findViewById(ViewIds.progressBar);
        progressText = view.findViewById(ViewIds.progressText);
        fileNameText = view.findViewById(ViewIds.fileNameText);
        actionButton = view.findViewById(ViewIds.actionButton);
        summaryText.setText(StringIds.importing);
        // Scoped to this fragment, so the same view model and its running import outlive a view or
        // configuration recreation.
        viewModel = new ViewModelProvider(this).get(ImportViewModel.class);
        viewModel.prepare(
                selectedItems,
                destinationFolder,
                fileType
        );
        Bundle args = Optional
                .fromNullable(getArguments())
                .or(
                        new Bundle()
                );
        // This is read with the same key and default that clearKeepOriginal writes.
        viewModel.keepOriginal = args.getBoolean("keepOriginal", false);
        selectedItems = viewModel.files;
        fileType = viewModel.fileType;
        // With neither a list nor a type there is nothing to import, so the dialog closes before
        // it observes or starts anything.
        if (selectedItems == null && fileType == null) {
            dismiss();
            return;
        }
        // Observers are tied to the view lifecycle, and LiveData replays the latest value, so a
        // recreated view catches up with the current state.
        viewModel.state.observe(getViewLifecycleOwner(), stateObserver());
        viewModel.progress.observe(getViewLifecycleOwner(), progressObserver());
        viewModel.currentName.observe(getViewLifecycleOwner(), fileNameObserver());
        viewModel.message.observe(getViewLifecycleOwner(), summaryObserver());
        // This has no effect if the view model has already reached RUNNING or beyond, so a
        // recreated dialog does not start a second import.
        viewModel.startImport();
        // The back and info buttons share the action button's handler, so they also cancel or
        // close depending on the state.
        View.OnClickListener clickListener = this::onButtonClick;
        actionButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
    }
}
