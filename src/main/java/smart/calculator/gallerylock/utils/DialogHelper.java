package smart.calculator.gallerylock.utils;

import com.google.common.base.Strings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import callbacks.BooleanCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import gallery.ui.MediaFile;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class DialogHelper {
    /**
     * Formats the file's last-modified time with the given pattern. Any exception, such as an
     * invalid pattern, returns "-".
     */
    public static String getFormattedFileDate(String filePath, String pattern) {
        try {
            DateFormat formatter = new SimpleDateFormat(pattern);
            Calendar calendar = Calendar.getInstance();
            File file = new File(filePath);
            // File.lastModified returns 0 for a missing file, so a missing file shows the epoch
            // date, not "-".
            calendar.setTimeInMillis(file.lastModified());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Calls f() on disposables before reporting. The callback may be null.
     */
    private static void onPositiveClicked(io.reactivex.rxjava3.disposables.CompositeDisposable disposables, BooleanCallback callback, DialogInterface dialog, int which) {
        disposables.dispose();
        if (callback != null) callback.onResult(true);
    }

    private static void onNegativeClicked(io.reactivex.rxjava3.disposables.CompositeDisposable disposables, BooleanCallback callback, DialogInterface dialog, int which) {
        disposables.dispose();
        if (callback != null) callback.onResult(false);
    }

    /**
     * Runs when the dialog shows. The positive button starts disabled and displays the full count
     * through StringIds.N.
     */
    private static void updateCountdownButton(AlertDialog dialog, FragmentActivity owner, int seconds, DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setText(owner.getString(StringIds.N, seconds));
        positiveButton.setEnabled(false);
    }

    /**
     * Does nothing once the dialog is no longer showing.
     */
    private static void updateCountdown(AlertDialog dialog, int seconds, io.reactivex.rxjava3.disposables.CompositeDisposable disposables, FragmentActivity owner, Long aLong) {
        if (!dialog.isShowing()) return;
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // When aLong reaches seconds (3), the button is enabled and relabelled. Before that, the
        // label shows seconds - aLong, e.g. aLong 1 shows 2.
        if (aLong >= seconds) {
            disposables.dispose();
            positiveButton.setEnabled(true);
            positiveButton.setText(StringIds.L);
        }
        else positiveButton.setText(owner.getString(StringIds.N, (seconds - aLong)));
    }

    /**
     * Second step of showConfirmDialog. It runs only when the first dialog returned true;
     * otherwise the callback, if any, gets false.
     */
    private static void showCountdownDialog(FragmentActivity fm, BooleanCallback callback, Boolean aBoolean) {
        if (aBoolean) {
            int seconds = 3;
            io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
            AlertDialog dialog = new MaterialAlertDialogBuilder(ThemeHelper.wrapWithTheme(fm))
                    .setTitle(StringIds.M)
                    .setMessage(StringIds.s)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.L, (dialog1, which) -> onPositiveClicked(disposables, callback, dialog1, which))
                    .setNegativeButton(StringIds.y, (dialog2, which) -> onNegativeClicked(disposables, callback, dialog2, which))
                    .create();
            // Button setup waits for the show event because the dialog's buttons are only
            // available once it is shown.
            dialog.setOnShowListener(dialogInterface -> updateCountdownButton(dialog, fm, seconds, dialogInterface));
            // One tick per second; the positive button is unlocked on the last tick
            disposables.add(io.reactivex.rxjava3.core.Observable.interval(1L, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .take(seconds + 1)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .subscribe(aLong -> updateCountdown(dialog, seconds, disposables, fm, aLong)));
            dialog.show();
            // Ties the dialog and disposables to fm's lifecycle. On ON_DESTROY it dismisses the
            // dialog and passes the disposables to StorageUtils.disposeAll.
            new DialogLifecycle(fm, dialog, disposables, fm);
        } else if (callback != null) callback.onResult(false);
    }

    private static void onDialogPositive(AlertDialog dialog, BooleanCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) callback.onResult(true);
    }

    private static void onDialogNegative(AlertDialog dialog, BooleanCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) callback.onResult(false);
    }

    /**
     * Two-step confirmation: the message dialog first, then the countdown dialog. The callback
     * gets true only when both are confirmed.
     */
    public static void showConfirmDialog(FragmentActivity fm, String title, String message, String positiveText, String negativeText, BooleanCallback callback) {
        showMessageDialog(fm, title, message, positiveText, negativeText, aBoolean -> showCountdownDialog(fm, callback, aBoolean));
    }

    /**
     * Shows date, size, thumbnail path, caption and the file's path relative to the vault
     * directory of its media type.
     */
    public static void showFileInfo(AppCompatActivity context, MediaFile mediaFile) {
        Context context1 = ThemeHelper.wrapWithTheme(context);
        View layout = StorageUtils.inflateLayout(context1, LayoutIds.z);
        MaterialTextView datetime = layout.findViewById(ViewIds.I2);
        MaterialTextView size = layout.findViewById(ViewIds.T2);
        MaterialTextView thumbnail = layout.findViewById(ViewIds.g3);
        MaterialTextView filePath = layout.findViewById(ViewIds.i3);
        MaterialTextView caption = layout.findViewById(ViewIds.c3);
        caption.setText(mediaFile.caption);
        String vaultAbsPath = StorageUtils.getVaultDirectory(StorageUtils.isFakeVault, mediaFile.mediaType).getPath();
        // replaceFirst treats vaultAbsPath as a regex. For example, vault "/x/vault" and path
        // "/x/vault/a.jpg" give "/a.jpg".
        String relativePath = mediaFile.path.replaceFirst(vaultAbsPath, "");
        filePath.setText(relativePath);
        thumbnail.setText(Strings.isNullOrEmpty(mediaFile.originalPath) ? "-" : mediaFile.originalPath);
        File file = new File(mediaFile.path);
        // File.length returns 0 for a missing file.
        size.setText(StorageUtils.formatFileSize(file.length()));
        datetime.setText(getFormattedFileDate(mediaFile.path, "dd MMM yyyy h:mm a"));
        new MaterialAlertDialogBuilder(context1)
                .setTitle(StringIds.S)
                .setView(layout)
                .setPositiveButton(StringIds.i1, null)
                .show();
    }

    /**
     * Dialog built from a custom layout. The callback gets true or false only from the two text
     * views. Closing it any other way, including on ON_DESTROY, never calls the callback.
     */
    public static void showMessageDialog(FragmentActivity lifecycleOwner, String title, String message, String positive, String negative, BooleanCallback callback) {
        View layout = StorageUtils.inflateLayout(ThemeHelper.wrapWithTheme(lifecycleOwner), LayoutIds.y);
        AlertDialog.Builder alertBuilder = new MaterialAlertDialogBuilder(lifecycleOwner).setView(layout);
        MaterialTextView titleView = layout.findViewById(ViewIds.v3);
        titleView.setText(title);
        MaterialTextView messageView = layout.findViewById(ViewIds.a3);
        messageView.setText(StorageUtils.fromHtml(message));
        MaterialTextView positiveView = layout.findViewById(ViewIds.j3);
        positiveView.setText(positive);
        positiveView.setVisibility(Strings.isNullOrEmpty(positive) ? View.GONE : View.VISIBLE);
        MaterialTextView negativeView = layout.findViewById(ViewIds.d3);
        negativeView.setText(negative);
        negativeView.setVisibility(Strings.isNullOrEmpty(negative) ? View.GONE : View.VISIBLE);
        // Shown before the click listeners are set, because they need the dialog reference to
        // dismiss it.
        final AlertDialog dialog = alertBuilder.show();
        positiveView.setOnClickListener(v -> onDialogPositive(dialog, callback, v));
        negativeView.setOnClickListener(v -> onDialogNegative(dialog, callback, v));
        // The anonymous observer dismisses the dialog when the activity is destroyed, then calls
        // removeObserver.
        new ScopedLifecycleObserver(lifecycleOwner) {
            @Override
            void onDestroy() {
                if (dialog != null) dialog.dismiss();
                removeObserver(lifecycleOwner);
            }
        };
    }
}
