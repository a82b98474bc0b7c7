/*
 * Collects a folder name and then either creates a folder under a parent path or renames an
 * existing folder on disk. newInstance prepares create mode from a parent path and media type;
 * newRenameInstance prepares rename mode from a folder. onCreateDialog passes these values through
 * FolderNameViewModel so they survive recreation, then builds the AlertDialog. When the dialog is
 * shown, the OK button is kept and disabled, and onTextChanged enables it only for a valid name
 * that is not already taken. On OK, createOrRename does the file operation, tells the
 * FolderOperationListener and shows a toast.
 */
package app.gallery.dialog;

import com.google.common.base.Strings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import gallery.ui.MediaItem;

import java.io.File;

import model.MediaType;

import callbacks.FolderOperationListener;

import smart.calculator.gallerylock.utils.StorageUtils;

public class FolderNameDialog extends DialogFragment implements TextWatcher {
    private FolderOperationListener listener;
    private MediaType mediaType;
    /**
     * True only after newRenameInstance. In that mode onCreateDialog derives parentPath from the
     * folder's own path.
     */
    private boolean renameMode;
    private TextInputLayout nameLayout;
    private TextInputEditText nameInput;
    /**
     * Null until the dialog is shown, and onTextChanged skips the enable update while it is null.
     */
    private Button positiveButton;
    private String parentPath;
    private MediaItem folder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The object from getParentFragment() is checked before the host context. If neither implements the
        // listener, it stays null and createOrRename always reports failure.
        Object parentFragment = getParentFragment();
        if (parentFragment instanceof FolderOperationListener) {
            listener = (FolderOperationListener) parentFragment;
        } else if (context instanceof FolderOperationListener) {
            listener = (FolderOperationListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.dialogFolderName, container,false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // Without a context no content can be inflated, so a plain dialog is returned that
        // dismisses itself once shown.
        if (context == null) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setOnShowListener(DialogInterface::dismiss);
            return dialog;
        }

        FolderNameViewModel viewModel = new ViewModelProvider(this).get(FolderNameViewModel.class);
        // init stores values only on its first call. On recreation, the new instance's unset
        // fields are therefore replaced by the values kept from the first creation.
        viewModel.init(mediaType, parentPath, folder, renameMode);
        mediaType = viewModel.mediaType;
        folder = viewModel.folder;
        renameMode = viewModel.renameMode;
        // In rename mode the parent is the folder's parent directory; for example, a folder at
        // a/b/Album gives a/b. This reads folder.path, so rename mode needs a non-null folder.
        parentPath = renameMode ? new File(folder.path).getParent() : viewModel.parentPath;

        View content = StorageUtils.inflateLayout(context, LayoutIds.dialogFolderName);
        MaterialTextView title = content.findViewById(ViewIds.titleText);
        nameLayout = content.findViewById(ViewIds.nameInputLayout);
        nameInput = content.findViewById(ViewIds.nameInput);

        if (renameMode && folder != null) {
            nameInput.setHint(folder.title);
            // Clearing the text, appending the title and selecting up to its length puts the
            // cursor after the current name, ready for editing.
            nameInput.setText("");
            nameInput.append(folder.title);
            nameInput.setSelection(folder.title.length());
            title.setText(StringIds.renameFolder);
        }

        nameInput.requestFocus();
        Handler handler = new Handler(Looper.getMainLooper());
        // The soft keyboard is requested 500 ms later on the main looper, after the input has
        // asked for focus.
        handler.postDelayed(() -> showKeyboard(context), 500);

        // The watcher is added after the rename text is prefilled, so no validation runs for it.
        // OK therefore stays disabled until the user edits the text.
        nameInput.addTextChangedListener(this);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(StringIds.cancel, null)
                .setPositiveButton(StringIds.ok, (dialogInterface, which) -> createOrRename(context, dialogInterface, which))
                .create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(dialogInterface -> updatePositiveButton(dialog, dialogInterface));

        return dialog;
    }

    private void showKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = s.toString().trim();
        // The name is trimmed and compared without regard to case, so " album " matches a folder
        // titled "Album".
        boolean renamingSame = folder != null && name.equalsIgnoreCase(folder.title);

        boolean isValid;
        // The checks run in order: empty, allowed characters, then name taken. Only the first
        // failing check sets its error text.
        if (Strings.isNullOrEmpty(name)) {
            nameLayout.setError(getString(StringIds.errorEmptyName));
            isValid = false;
        } else if (!StorageUtils.isAlphanumericName(name)) {
            nameLayout.setError(getString(StringIds.errorInvalidName));
            isValid = false;
        } else if (renamingSame || new File(parentPath, name).exists()) {
            // Keeping the current name counts as a name that is already taken
            nameLayout.setError(getString(StringIds.errorNameExists));
            isValid = false;
        } else {
            nameLayout.setError(null);
            isValid = true;
        }

        if (positiveButton != null) {
            // The button is enabled only when every check passes; otherwise it stays off with the
            // error shown.
            positiveButton.setEnabled(!renamingSame && isValid);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void createOrRename(Context context, DialogInterface dialog, int which) {
        String name = StorageUtils.getTextString(nameInput).trim();
        // The listener and the character rule are checked again here; whether the name is taken is
        // not. A taken name instead makes mkdirs or renameTo return false, which is reported as a
        // failure.
        boolean valid = listener != null && StorageUtils.isAlphanumericName(name);
        int toastMessage;

        if (!valid) {
            toastMessage = StringIds.operationFailed;
        } else if (renameMode) {
            File oldFolder = new File(folder.path);
            File newFolder = new File(oldFolder.getParentFile(), name);

            if (!oldFolder.renameTo(newFolder)) {
                toastMessage = StringIds.operationFailed;
            } else {
                // The folder object is updated in place before it goes to the listener, so the
                // caller's item carries the new path and title.
                folder.path = newFolder.getPath();
                folder.title = newFolder.getName();
                listener.onFolderRenamed(folder);
                toastMessage = StringIds.operationSuccessful;
            }
        } else {
            File newFolder = new File(parentPath, name);
            if (!newFolder.mkdirs()) {
                toastMessage = StringIds.operationFailed;
            } else {
                // The new folder is described by a fresh MediaItem carrying the dialog's media
                // type.
                MediaItem createdFolder = new MediaItem(newFolder.getPath(), newFolder.getName(), null, mediaType, 0);
                listener.onFolderCreated(createdFolder);
                toastMessage = StringIds.operationSuccessful;
            }
        }

        // Exactly one toast is shown per OK press: success or failure.
        StorageUtils.showShortToastRes(context, toastMessage);
    }

    private void updatePositiveButton(AlertDialog dialog, DialogInterface dialogInterface) {
        // Either a folder for rename or a parent path for create must be known. With neither, the
        // dialog dismisses itself as soon as it appears.
        if (folder != null || parentPath != null) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                // OK starts disabled and is enabled only by a later text change.
                positiveButton.setEnabled(false);
            }
        } else {
            dialogInterface.dismiss();
        }
    }

    private FolderNameDialog setParams(String parentPath, MediaType mediaType) {
        this.parentPath = parentPath;
        this.mediaType = mediaType;
        return this;
    }

    private FolderNameDialog setFolder(MediaItem folder) {
        this.folder = folder;
        this.renameMode = true;
        return this;
    }

    public static FolderNameDialog newInstance(String parent, MediaType mediaType) {
        return new FolderNameDialog().setParams(parent, mediaType);
    }

    public static FolderNameDialog newRenameInstance(MediaItem folder) {
        return new FolderNameDialog().setFolder(folder);
    }
}
