/*
 * Shows a small dialog that offers delete, restore and rename for one media item. When an option
 * is tapped, the dialog reports the matching FileAction and the item to the FileActionListener
 * found in onAttach, then dismisses. The item given to newInstance passes through
 * FileActionViewModel in onCreateDialog and is read back from it, so a recreated dialog uses
 * whatever item the view model holds. If that item is null, the dialog closes itself as soon as it
 * is shown.
 */
package app.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.ads.LayoutIds;
import app.ads.ViewIds;

import gallery.ui.MediaItem;

import model.FileAction;

import callbacks.FileActionListener;

import smart.calculator.gallerylock.utils.StorageUtils;

import viewmodel.FileActionViewModel;

public class FileActionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set through setItem before the dialog is shown. In onCreateDialog it is replaced by the view
     * model's value, which is the item sent to the listener on every click.
     */
    private MediaItem item;
    private FileActionListener listener;

    @Override
    public void onAttach(Context context) {
        // The object from getParentFragment() is preferred over the host context. If neither implements
        // FileActionListener, clicks only run dismiss.
        Object parent = getParentFragment();
        if (parent instanceof FileActionListener) {
            listener = (FileActionListener) parent;
        } else if (context instanceof FileActionListener) {
            listener = (FileActionListener) context;
        }
        super.onAttach(context);
    }

    public FileActionDialog setItem(MediaItem item) {
        this.item = item;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.dialogFileActions, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FileAction fileAction;
        if (id == ViewIds.deleteOption) {
            fileAction = FileAction.DELETE;
        } else if (id == ViewIds.restoreOption) {
            fileAction = FileAction.RESTORE;
        } else {
            // Any id other than delete or restore maps to RENAME. The rename option is the third
            // view given this listener in onCreateDialog.
            fileAction = FileAction.RENAME;
        }
        if (listener != null) {
            listener.onFileAction(fileAction, item);
        }
        // Dismiss runs on every click, including when no listener was found.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view model is scoped to this fragment and survives configuration changes. A new
        // instance starts with a null item field, and getItem then supplies the value the view
        // model holds.
        FileActionViewModel vm = new ViewModelProvider(this).get(FileActionViewModel.class);
        vm.init(item);
        item = vm.getItem();

        View content = StorageUtils.inflateLayout(requireContext(), LayoutIds.dialogFileActions);
        content.findViewById(ViewIds.deleteOption).setOnClickListener(this);
        content.findViewById(ViewIds.restoreOption).setOnClickListener(this);
        content.findViewById(ViewIds.renameOption).setOnClickListener(this);


        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(content)
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The null check is deferred until the dialog is shown, so dismiss acts on a dialog that
        // is already on screen.
        dialog.setOnShowListener(d -> dismissIfNoItem(d));
        return dialog;
    }

    public static FileActionDialog newInstance(MediaItem item) {
        return new FileActionDialog().setItem(item);
    }

    private void dismissIfNoItem(DialogInterface dialog) {
        if (item == null) {
            dialog.dismiss();
        }
    }
}
