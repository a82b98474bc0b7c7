/*
 * Guides the user through picking the root of a removable storage volume with the system folder
 * picker, and keeps access to it. start shows a StorageAccessDialog whose listener forwards the
 * picker result to handleResult. A valid volume root gets a persistable read and write grant, its
 * tree Uri is saved in preferences, and the callback's onGranted runs. A wrong folder or a
 * cancelled picker shows the dialog again, and the dialog can also send the user to the default
 * folder or to onDenied. start must run before any result arrives, because handleResult uses the
 * fragment, manager and callback that start stores.
 */
package smart.calculator.gallerylock.utils;

import app.gallery.dialog.StorageAccessDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.fragment.app.FragmentManager;

import app.ads.StringIds;

import listeners.FolderAccessCallback;

import smart.calculator.gallerylock.other.MyApplication;

public class FolderPicker {
    private FolderAccessCallback callback;
    private StorageAccessDialog pickerFragment;
    private FragmentManager fragmentManager;
    private boolean accessGranted;

    /**
     * Set by start. Every result clears it except a cancelled request 156, which leaves it set
     * while the dialog is shown again.
     */
    private boolean pending = false;

    // Accepts only the root of a removable (non-primary) storage volume
    private boolean isSdCardUri(Uri uri) {
        return isExternalStorageUri(uri) && isRootTreeUri(uri) && !isPrimaryStorageUri(uri);
    }

    private boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isPrimaryStorageUri(Uri uri) {
        // A tree whose document id contains "primary" counts as the built-in storage.
        return isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    private static boolean isRootTreeUri(Uri uri) {
        // A root tree has an id that ends right after the colon; for example, "ABCD-1234:" passes
        // while "ABCD-1234:DCIM" does not.
        String docId = DocumentsContract.getTreeDocumentId(uri);
        return docId.endsWith(":");
    }

    private void handleResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 156 that carry data are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 156 && data != null) {
            final Uri uri = data.getData();
            Context context = MyApplication.getInstance();
            if (uri != null) {
                if (isSdCardUri(uri)) {
                    // Keeps only the read and write grant bits that the picker set; taking the
                    // grant makes it outlast restarts.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    // Save successful picked tree uri
                    PrefsHelper.putString("treeUri", uri.toString());

                    if (pickerFragment != null) pickerFragment.dismiss();
                    if (callback != null) callback.onGranted();
                } else {
                    // Anything other than a removable volume root is rejected with a toast, and
                    // the dialog comes back, reusing its existing window when it has one.
                    StorageUtils.showShortToastRes(context, StringIds.pickSdCardRoot);
                    if (pickerFragment.getDialog() != null) {
                        pickerFragment.getDialog().show();
                    } else {
                        pickerFragment.show(fragmentManager, null);
                    }
                }
            }
            pending = false;
        }

        if (resultCode == Activity.RESULT_CANCELED && requestCode == 156) {
            // Cancelling the picker does not end the flow; the dialog is shown again.
            if (pickerFragment.getDialog() != null) pickerFragment.getDialog().show();
            else pickerFragment.show(fragmentManager, null);
        } else pending = false;
    }

    public void start(FragmentManager fragmentManager, FolderAccessCallback callback) {
        pending = true;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        this.pickerFragment = StorageAccessDialog.newInstance()
                .setAccessGranted(accessGranted)
                .setListener(new StorageAccessDialog.StorageAccessListener() {
                    @Override
                    public void onContinue() {
                        pickerFragment.dismiss();
                        // Continue skips the removable volume and falls back to the default
                        // folder.
                        callback.onUseDefaultFolder();
                    }

                    @Override
                    public void onHintAccepted() {
                        callback.onDenied();
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        handleResult(requestCode, resultCode, data);
                    }
                });
        // Without prior access, back presses and outside taps cannot dismiss the dialog, so the
        // user must choose one of its actions.
        if (!accessGranted) pickerFragment.setCancelable(false);
        pickerFragment.show(fragmentManager, null);
    }

    public FolderPicker(boolean accessGranted) {
        this.accessGranted = accessGranted;
    }
}
