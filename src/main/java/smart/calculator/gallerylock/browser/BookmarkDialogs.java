/*
 * Dialogs for adding and deleting browser bookmarks, plus a Fetch download client that is built
 * lazily. The add dialog checks the title and URL when the positive button is pressed and shows
 * errors on the fields, staying open until both pass. It then inserts a Bookmark through BrowserDb
 * on the database's query executor. The delete dialog removes the given bookmark on the same
 * executor. The Fetch client is configured once, on the first getFetch call, as the library's
 * default instance.
 */
package smart.calculator.gallerylock.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.bookmark.Bookmark;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Stateless holder whose Fetch is built on first access.
 */
public final class BookmarkDialogs {
    public static final BookmarkDialogs instance = new BookmarkDialogs();

    private BookmarkDialogs() {
    }

    /**
     * Kotlin's lazy uses synchronized initialization by default, so concurrent first callers of
     * getFetch still run createFetch only once.
     */
    private static final Lazy fetchLazy = LazyKt.lazy(() -> createFetch());

    public final Fetch getFetch() {
        // The cast requires createFetch to keep returning Fetch.
        return (Fetch) fetchLazy.getValue();
    }

    public static final void showAddDialog(Context context) {
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.dialogBookmark, null);
        AppCompatEditText inputTitle = rootView.findViewById(ViewIds.bookmarkTitle);
        AppCompatEditText inputUrl = rootView.findViewById(ViewIds.bookmarkUrl);
        inputTitle.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Clears the error that submitBookmark set as soon as the user edits the field.
                inputTitle.setError(null);
            }
        });
        inputUrl.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                inputUrl.setError(null);
            }
        });
        // Both buttons get null listeners here. The positive one is rewired in the show listener,
        // and the negative one keeps the default behaviour of closing the dialog.
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(context).setTitle(StringIds.addBookmark).setView(rootView).setNegativeButton(StringIds.cancel, null).setPositiveButton(StringIds.confirm, null).create();
        // The dialog's buttons exist only after it is shown, so the click handler is attached from
        // onShow instead of before show.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface dialogInterface) {
                bindSubmitButton(alertDialog, inputTitle, inputUrl, context, dialogInterface);
            }
        });
        alertDialog.show();
    }

    // Replaces the default positive-button handling so the dialog stays open on invalid input
    private static final void bindSubmitButton(final AlertDialog dialog, final AppCompatEditText inputTitle, final AppCompatEditText inputUrl, final Context context, DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                submitBookmark(inputTitle, inputUrl, context, dialog, v);
            }
        });
    }

    private static final void submitBookmark(final AppCompatEditText inputTitle, final AppCompatEditText inputUrl, final Context context, final AlertDialog dialog, View v) {
        String titleText = StorageUtils.getTextString(inputTitle);
        // Both inputs are trimmed, so a title made only of spaces counts as empty.
        String title = kotlin.text.StringsKt.trim(titleText).toString();
        String urlText = StorageUtils.getTextString(inputUrl);
        String url = kotlin.text.StringsKt.trim(urlText).toString();
        if (title.length() == 0) {
            inputTitle.setError(context.getString(StringIds.titleRequired));
            return;
        }
        if (url.length() == 0) {
            inputUrl.setError(context.getString(StringIds.urlRequired));
            return;
        }
        // Host names without a scheme get https added
        if (!url.startsWith("http") && url.contains(".")) url = "https://" + url;
        if (!URLUtil.isValidUrl(url)) {
            inputUrl.setError(context.getString(StringIds.invalidUrl));
            return;
        }
        // The dialog is dismissed before the insert is queued; the insert runs off the main thread
        // and its outcome is not reported back here.
        dialog.dismiss();
        String icon = "";
        // The icon starts as an empty string, which the table's NOT NULL icon column accepts.
        Bookmark bookmark = new Bookmark(0, title, icon, url);
        BrowserDb.Companion.getDatabase().getQueryExecutor().execute(() -> BrowserDb.getBookmarkDao().insert(bookmark));
    }

    public static final void showDeleteDialog(Context context, Bookmark data) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(StringIds.delete).setMessage(context.getString(StringIds.deleteBookmarkMessage, data.title)).setPositiveButton(StringIds.delete, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        deleteBookmark(data, dialogInterface, which);
                    }
                })
                .setNegativeButton(StringIds.cancel, null).show();
    }

    private static final void deleteBookmark(Bookmark data, DialogInterface dialog, int which) {
        // The delete runs on the query executor, so the main thread never touches the database.
        BrowserDb.Companion.getDatabase().getQueryExecutor().execute(() -> BrowserDb.getBookmarkDao().delete(data));
    }

    private static final Fetch createFetch() {
        // Built from the application object, so the Fetch holds no activity.
        MyApplication application = MyApplication.getInstance();
        // Downloads run one at a time, are retried when the network returns and are kept under
        // their own namespace; BrowserStore supplies the notifications.
        FetchConfiguration.Builder builder = new FetchConfiguration.Builder(application).enableRetryOnNetworkGain(true).enableLogging(false).setNotificationManager(new BrowserStore(application)).setDownloadConcurrentLimit(1).setNamespace("Browser");
        // The configuration has to be set before getDefaultInstance, which builds the instance
        // from it.
        Fetch.Impl.setDefaultInstanceConfiguration(builder.build());
        return Fetch.Impl.getDefaultInstance();
    }
}
