/*
 * Second step, shown when storage access is skipped, that explains what skipping means. Proceed
 * closes this dialog. Through the parent set by setParentDialog, it also calls the parent
 * listener's onHintAccepted and dismisses the parent. The help button opens a separate message
 * dialog and leaves this one open. The close view inside the content dismisses only this dialog,
 * which leaves the parent StorageAccessDialog on screen.
 */
package app.gallery.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textview.MaterialTextView;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import smart.calculator.gallerylock.utils.StorageUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class StorageAccessWarningDialog extends DialogFragment {
    /**
     * Set only through setParentDialog. A recreated instance has it null, which is one reason
     * setupButtons dismisses on recreation.
     */
    private StorageAccessDialog parentDialog;

    /**
     * Runs dismiss here, then notifies the parent's listener and runs dismiss on the parent. With no parent
     * set, only the first step happens.
     */
    private void confirm() {
        dismiss();

        if (parentDialog != null) {
            if (parentDialog.listener != null) {
                parentDialog.listener.onHintAccepted();
            }
            parentDialog.dismiss();
        }
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        confirm();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void showInfoDialog(View v) {
        // The help dialog cannot be cancelled and closes only through its OK button, which returns
        // the user to this dialog.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(StringIds.helpTitle)
                .setMessage(StorageUtils.fromHtml(getString(StringIds.helpMessage)))
                .setCancelable(false)
                .setPositiveButton(StringIds.ok, null)
                .show();
    }

    /**
     * Setting the listener on the shown button replaces AlertDialog's default handler, so tapping
     * help does not dismiss this dialog. A non-null state means the dialog is being recreated, and
     * dismiss then runs at once.
     */
    private void setupButtons(AlertDialog dialog, Bundle state, DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(this::showInfoDialog);
        if (state != null) {
            dismiss();
        }
    }

    StorageAccessWarningDialog setParentDialog(StorageAccessDialog parentDialog) {
        this.parentDialog = parentDialog;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        View content = StorageUtils.inflateLayout(requireContext(), LayoutIds.dialogStorageWarning);
        MaterialTextView description = content.findViewById(ViewIds.warningText);
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(StringIds.skip)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(StringIds.proceed, this::onConfirmClicked)
                .setNegativeButton(StringIds.helpTitle, null)
                .create();

        // The warning text is rendered from HTML into the inflated view's text field.
        description.setText(StorageUtils.fromHtml(getString(StringIds.warningMessage)));

        dialog.setOnShowListener(dialogInterface -> setupButtons(dialog, state, dialogInterface));

        content.findViewById(ViewIds.closeButton).setOnClickListener(this::onCancelClicked);

        return dialog;
    }

    public static StorageAccessWarningDialog newInstance() {
        return new StorageAccessWarningDialog();
    }
}
