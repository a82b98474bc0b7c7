/*
 * Asks the user to grant storage access through the system folder picker, or else to skip or
 * continue. The grant button hides this dialog, starts ACTION_OPEN_DOCUMENT_TREE and passes the
 * result straight to the StorageAccessListener. The other button calls onContinue when access is
 * already granted. Otherwise it opens StorageAccessWarningDialog as a child, which can call
 * onHintAccepted on this dialog's listener and dismiss it. The listener and the accessGranted flag
 * are set through chained setters before the dialog is built.
 */
package app.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ads.LayoutIds;
import app.ads.StringIds;

import smart.calculator.gallerylock.other.LockAgainHelper;

import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ThemeHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class StorageAccessDialog extends DialogFragment {
    /**
     * Package-private so StorageAccessWarningDialog can reach it. While it is null, choices and
     * picker results are dropped.
     */
    StorageAccessListener listener;
    /**
     * Read when the dialog is built: true gives the access-granted title and a continue button,
     * false gives the storage access title and a skip button.
     */
    private boolean accessGranted;

    public static StorageAccessDialog newInstance() {
        return new StorageAccessDialog();
    }

    private void onPositiveClicked(View v) {
        launchFolderPicker();
    }

    private void onNegativeClicked(View v) {
        onSkipOrContinue();
    }

    /**
     * Setting the listeners on the shown buttons replaces AlertDialog's default handlers, so
     * neither click dismisses the dialog by itself. A non-null state means recreation, and dismiss then
     * runs at once.
     */
    private void setupButtons(AlertDialog dialog, Bundle state, DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this::onPositiveClicked);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(this::onNegativeClicked);
        if (state != null) {
            dismiss();
        }
    }

    private void onSkipOrContinue() {
        if (accessGranted) {
            if (listener != null) {
                listener.onContinue();
            }
        } else {
            StorageAccessWarningDialog
                    .newInstance()
                    .setParentDialog(this)
                    .show(getChildFragmentManager(), null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        Context context = ThemeHelper.wrapWithTheme(requireContext());
        View content = StorageUtils.inflateLayout(context, LayoutIds.dialogStorageAccess);
        // The content is inflated with the theme-wrapped context, while the builder uses the
        // fragment's plain context.
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(accessGranted ?
                        StringIds.accessGrantedTitle : StringIds.storageAccessTitle)
                .setView(content)
                .setPositiveButton(StringIds.grantAccess, null)
                .setNegativeButton(accessGranted ?
                        StringIds.continueText : StringIds.skip, null)
                .setCancelable(false)
                .create();

        dialog.setOnShowListener(dialogInterface -> setupButtons(dialog, state, dialogInterface));

        // The fragment is also made non-cancelable, so back presses and outside touches do not
        // remove it; only the button paths close it.
        setCancelable(false);

        return dialog;
    }

    public StorageAccessDialog setAccessGranted(boolean accessGranted) {
        this.accessGranted = accessGranted;
        return this;
    }

    private void launchFolderPicker() {
        // Hiding instead of dismissing keeps this fragment alive, so it can receive
        // onActivityResult when the picker returns.
        requireDialog().hide();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.putExtra("android.content.extra.FANCY", true);

        // The result comes back through onActivityResult with request code 156
        startActivityForResult(intent, 156);
        LockAgainHelper.setSkipCount(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public StorageAccessDialog setListener(StorageAccessListener listener) {
        this.listener = listener;
        return this;
    }

    public interface StorageAccessListener {
        void onContinue();

        void onHintAccepted();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
