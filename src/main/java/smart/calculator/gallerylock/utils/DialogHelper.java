/*
 * Builds the app's confirmation and info dialogs. showConfirmDialog chains two dialogs: first a
 * templated message dialog from showMessageDialog, then, only if the user picks its positive
 * action, a delete dialog that cannot be cancelled. That delete dialog keeps its positive button
 * disabled during a short countdown driven by an RxJava interval on the main thread. Each dialog
 * is tied to the activity's lifecycle, so it is dismissed, and the countdown subscription
 * disposed, when the activity is destroyed. showFileInfo fills a details layout from a MediaFile
 * and its file on disk.
 */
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
     * Formats the file's last-modified time with the given SimpleDateFormat pattern. A missing
     * file is not an error here: File.lastModified returns 0, so the epoch is formatted. "-" comes
     * back only when something throws, such as an invalid pattern.
     */
    public static String getFormattedFileDate(String filePath, String pattern) {
        try {
            DateFormat formatter = new SimpleDateFormat(pattern);
            Calendar calendar = Calendar.getInstance();
            File file = new File(filePath);
            calendar.setTimeInMillis(file.lastModified());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Calls dispose() on disposables before reporting. The callback may be null.
     */
    private static void onPositiveClicked(io.reactivex.rxjava3.disposables.CompositeDisposable disposables, BooleanCallback callback, DialogInterface dialog, int which) {
        // Stops any remaining countdown ticks before the result is reported.
        disposables.dispose();
        if (callback != null) callback.onResult(true);
    }

    /**
     * Same as the positive handler but reports false; cancel is available for the whole countdown.
     */
    private static void onNegativeClicked(io.reactivex.rxjava3.disposables.CompositeDisposable disposables, BooleanCallback callback, DialogInterface dialog, int which) {
        disposables.dispose();
        if (callback != null) callback.onResult(false);
    }

    /**
     * Runs when the dialog shows. The positive button starts disabled and displays the full count
     * through StringIds.delete_d.
     */
    private static void updateCountdownButton(AlertDialog dialog, FragmentActivity owner, int seconds, DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setText(owner.getString(StringIds.delete_d, seconds));
        // Stays disabled until updateCountdown receives the final tick.
        positiveButton.setEnabled(false);
    }

    private static void updateCountdown(AlertDialog dialog, int seconds, io.reactivex.rxjava3.disposables.CompositeDisposable disposables, FragmentActivity owner, Long tick) {
        // Ticks that arrive after the dialog has closed are ignored.
        if (!dialog.isShowing()) return;
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // When tick reaches seconds (3), the button is enabled and relabelled. Before that, the
        // label shows seconds - tick, e.g. tick 1 shows 2.
        if (tick >= seconds) {
            // Ends the subscription; take would also stop it after this tick, since this is the
            // last one allowed through.
            disposables.dispose();
            positiveButton.setEnabled(true);
            positiveButton.setText(StringIds.delete);
        }
        else positiveButton.setText(owner.getString(StringIds.delete_d, (seconds - tick)));
    }

    /**
     * Second stage of showConfirmDialog, where confirmed is the answer from the first dialog. A
     * false answer skips the countdown dialog and reports false straight away.
     */
    private static void showCountdownDialog(FragmentActivity activity, BooleanCallback callback, Boolean confirmed) {
        if (confirmed) {
            // The interval's first tick, 0, arrives after one second and labels the button 3.
            // Ticks 1 and 2 show 2 and 1. Tick 3 arrives after about four seconds and unlocks the
            // button, so take(seconds + 1) lets exactly those four ticks through.
            int seconds = 3;
            io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
            // Cannot be cancelled, so the only ways out are the two buttons or the destruction of
            // the activity.
            AlertDialog dialog = new MaterialAlertDialogBuilder(ThemeHelper.wrapWithTheme(activity))
                    .setTitle(StringIds.delete_confirm)
                    .setMessage(StringIds.are_you_sure_you_want_delete_selected_files)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.delete, (dialog1, which) -> onPositiveClicked(disposables, callback, dialog1, which))
                    .setNegativeButton(StringIds.cancel, (dialog2, which) -> onNegativeClicked(disposables, callback, dialog2, which))
                    .create();
            // The button can only be fetched once the dialog is showing, which is why the show
            // listener sets its initial state.
            dialog.setOnShowListener(dialogInterface -> updateCountdownButton(dialog, activity, seconds, dialogInterface));
            // One tick per second; the positive button is unlocked on the last tick
            disposables.add(io.reactivex.rxjava3.core.Observable.interval(1L, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .take(seconds + 1)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .subscribe(tick -> updateCountdown(dialog, seconds, disposables, activity, tick)));
            dialog.show();
            // Ties the dialog and disposables to activity's lifecycle. On ON_DESTROY it dismisses the
            // dialog and passes the disposables to StorageUtils.disposeAll.
            new DialogLifecycle(activity, dialog, disposables, activity);
        } else if (callback != null) callback.onResult(false);
    }

    /**
     * Dismisses first, then reports; with a null callback the dialog simply closes.
     */
    private static void onDialogPositive(AlertDialog dialog, BooleanCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) callback.onResult(true);
    }

    private static void onDialogNegative(AlertDialog dialog, BooleanCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) callback.onResult(false);
    }

    public static void showConfirmDialog(FragmentActivity activity, String title, String message, String positiveText, String negativeText, BooleanCallback callback) {
        // The message dialog's answer goes to showCountdownDialog, so a delete is confirmed only
        // after both dialogs say yes.
        showMessageDialog(activity, title, message, positiveText, negativeText, confirmed -> showCountdownDialog(activity, callback, confirmed));
    }

    /**
     * Shows a read-only details dialog whose single OK button just closes it.
     */
    public static void showFileInfo(AppCompatActivity activity, MediaFile mediaFile) {
        Context themedContext = ThemeHelper.wrapWithTheme(activity);
        View layout = StorageUtils.inflateLayout(themedContext, LayoutIds.file_info_view);
        MaterialTextView datetime = layout.findViewById(ViewIds.tvAddedDate);
        MaterialTextView size = layout.findViewById(ViewIds.tvFileSize);
        MaterialTextView thumbnail = layout.findViewById(ViewIds.tvOriginalPath);
        MaterialTextView filePath = layout.findViewById(ViewIds.tvPath);
        MaterialTextView caption = layout.findViewById(ViewIds.tvName);
        caption.setText(mediaFile.caption);
        // The vault directory depends on whether the fake vault is active and on the media type,
        // so the displayed path is relative to the matching root.
        String vaultAbsPath = StorageUtils.getVaultDirectory(StorageUtils.isFakeVault, mediaFile.mediaType).getPath();
        // Drops the first match of the vault root from the stored path; for example, root /v and
        // file /v/a.jpg display as /a.jpg.
        String relativePath = mediaFile.path.replaceFirst(vaultAbsPath, "");
        filePath.setText(relativePath);
        // A null or empty original path is displayed as "-".
        thumbnail.setText(Strings.isNullOrEmpty(mediaFile.originalPath) ? "-" : mediaFile.originalPath);
        File file = new File(mediaFile.path);
        // Size comes from the file on disk; File.length returns 0 for a missing file.
        size.setText(StorageUtils.formatFileSize(file.length()));
        datetime.setText(getFormattedFileDate(mediaFile.path, "dd MMM yyyy h:mm a"));
        new MaterialAlertDialogBuilder(themedContext)
                .setTitle(StringIds.details)
                .setView(layout)
                .setPositiveButton(StringIds.ok, null)
                .show();
    }

    /**
     * Uses text views in a custom layout instead of the builder's own buttons, so these views must
     * be wired to dismiss the dialog themselves.
     */
    public static void showMessageDialog(FragmentActivity lifecycleOwner, String title, String message, String positive, String negative, BooleanCallback callback) {
        View layout = StorageUtils.inflateLayout(ThemeHelper.wrapWithTheme(lifecycleOwner), LayoutIds.dialog_template);
        AlertDialog.Builder alertBuilder = new MaterialAlertDialogBuilder(lifecycleOwner).setView(layout);
        MaterialTextView titleView = layout.findViewById(ViewIds.tvTitle);
        titleView.setText(title);
        MaterialTextView messageView = layout.findViewById(ViewIds.tvMessage);
        messageView.setText(StorageUtils.fromHtml(message));
        MaterialTextView positiveView = layout.findViewById(ViewIds.tvPositive);
        positiveView.setText(positive);
        // Null or empty text hides that button.
        positiveView.setVisibility(Strings.isNullOrEmpty(positive) ? View.GONE : View.VISIBLE);
        MaterialTextView negativeView = layout.findViewById(ViewIds.tvNegative);
        negativeView.setText(negative);
        negativeView.setVisibility(Strings.isNullOrEmpty(negative) ? View.GONE : View.VISIBLE);
        // Shown before the listeners are set because the click handlers need this dialog instance.
        final AlertDialog dialog = alertBuilder.show();
        positiveView.setOnClickListener(v -> onDialogPositive(dialog, callback, v));
        negativeView.setOnClickListener(v -> onDialogNegative(dialog, callback, v));
        // The anonymous observer registers itself when constructed. When the activity is
        // destroyed, it closes the dialog and unregisters.
        new ScopedLifecycleObserver(lifecycleOwner) {
            @Override
            void onDestroy() {
                if (dialog != null) dialog.dismiss();
                removeObserver(lifecycleOwner);
            }
        };
    }
}
