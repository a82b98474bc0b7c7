/*
 * Static helpers that build the app's dialogs and wire their buttons to a ResultCallback or an
 * Intent. Dialogs opened from a FragmentActivity are tied to its lifecycle through
 * ScopedLifecycleObserver, which dismisses them when the activity is destroyed. The delete flow
 * chains a plain confirm dialog into a second dialog whose delete button unlocks after a
 * countdown. The update check fetches JSON on a background scheduler, compares its version code
 * with the installed one and hands an ordered string array to showUpdateDialog. Small utilities
 * format a file's modification date and check usage-access permission.
 */
package smart.calculator.gallerylock.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.AppOpsManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textview.MaterialTextView;

import f.c.c.a.l;
import f.c.c.a.p;

import g.a.a.c.c;
import g.a.a.i.a;

import i.w;
import i.z;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.activity.DVMActivity;
import smart.calculator.gallerylock.model.FileItem;
import smart.calculator.gallerylock.callback.ResultCallback;
import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.lock.LockLauncher;

public class DialogUtils {

    /**
     * The callback gets true from the enable button and false from cancel. A null callback is
     * allowed, and the dialog then has no effect.
     */
    public static void showAccessibilityDisclosure(Context appCompatActivity, ResultCallback<Boolean> callback) {
        new f.c.b.d.s.b(appCompatActivity)
                .n(R.string.accessibility_disclosure)
                .x(R.string.enable_accessibility_message)
                .setPositiveButton(R.string.enable, (dialog1, whichButton1) -> {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog1, whichButton1) -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }).o();

    }

    public static void showDeleteConfirmDialog(FragmentActivity appCompatActivity, String title, String message, String yesText,
                                               String noText, ResultCallback<Boolean> callback) {
        // The timed dialog appears only after the first confirm returns true. Declining it reports
        // false to the callback without showing the second dialog.
        showConfirmDialog(appCompatActivity, title, message, yesText, noText, result -> {
            if (result) {
                final g.a.a.c.a timer = new g.a.a.c.a();
                final AlertDialog dialog = new f.c.b.d.s.b(ThemeUtils.getThemedContext(appCompatActivity))
                        .n(R.string.delete_confirm)
                        .x(R.string.are_you_sure_you_want_delete_selected_files)
                        .t(false)
                        .setPositiveButton(R.string.delete, (dialog12, which) -> {
                            timer.h();
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }).setNegativeButton(R.string.cancel, (dialog1, which) -> {
                            timer.h();
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }).create();
                // The positive button exists only once the dialog is shown, so the starting label
                // and disabled state are applied in the show listener.
                dialog.setOnShowListener(dialogInterface -> {
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setText(appCompatActivity.getString(R.string.delete_d, 3));
                    b.setEnabled(false);
                });

                // Keep the delete button disabled for a three second countdown.
                timer.b(g.a.a.b.e_2.z(1, TimeUnit.SECONDS)
                        .C(g.a.a.a.b.b.b())
                        .J(4)
                        .I(a.b())
                        .E(timerVal -> {
                            // Ticks that arrive after the dialog is dismissed are ignored, so a
                            // closed dialog's button is never touched.
                            if (!dialog.isShowing()) {
                                return;
                            }
                            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // Traced by tick value: 0 shows 3, 1 shows 2, 2 shows 1, and at 3 the
                            // button is enabled and relabelled with the plain delete text.
                            if (timerVal >= 3) {
                                timer.h();
                                b.setEnabled(true);
                                b.setText(R.string.delete);

                            } else {
                                b.setText(appCompatActivity.getString(R.string.delete_d, 3 - timerVal));
                            }
                        }));
                dialog.show();

                // If the activity is destroyed while the dialog is open, the dialog is dismissed
                // and the timer handed to AppUtils.disposeSafely, so neither outlives the
                // activity.
                new ScopedLifecycleObserver(appCompatActivity) {
                    @Override
                    void onDestroy() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AppUtils.disposeSafely(timer);
                        removeObserver(appCompatActivity);
                    }
                };


            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    public static void showOverlayPermissionDialog(FragmentActivity appCompatActivity) {
        new f.c.b.d.s.b(appCompatActivity)
                .n(R.string.need_permission)
                .x(R.string.please_enable_draw_overlay_permission_message)
                .setPositiveButton(R.string.set, (dialog1, whichButton1) -> {
                    // ignoreNextLock is called before leaving the app for the system permission
                    // screen.
                    AppUtils.ignoreNextLock();
                    LockLauncher.requestOverlayPermission(appCompatActivity);
                }).setNegativeButton(R.string.no, null).o();

    }

    public static void showConfirmDialog(FragmentActivity appCompatActivity, String title, String message,
                                         String yesText, String noText, ResultCallback<Boolean> callback) {

        // The custom view is inflated with the themed context, so its text and buttons use the app
        // theme rather than the raw activity theme.
        final Context ThemeWrapper = ThemeUtils.getThemedContext(appCompatActivity);
        final View dialogView = AppUtils.inflate(ThemeWrapper, R.layout.dialog_template);

        AlertDialog.Builder builder = new f.c.b.d.s.b(appCompatActivity).setView(dialogView);
        ((MaterialTextView) dialogView.findViewById(R.id.tvTitle)).setText(title);
        ((MaterialTextView) dialogView.findViewById(R.id.tvMessage)).setText(AppUtils.fromHtml(message));
        TextView tvPositive = dialogView.findViewById(R.id.tvPositive);
        tvPositive.setText(yesText);
        // Each button's visibility depends on its own label, so one-button dialogs are made by
        // passing a label that p.a accepts.
        tvPositive.setVisibility(p.a(yesText) ? View.GONE : View.VISIBLE);

        TextView tvNegative = dialogView.findViewById(R.id.tvNegative);
        tvNegative.setText(noText);
        tvNegative.setVisibility(p.a(noText) ? View.GONE : View.VISIBLE);

        final AlertDialog alertDialog1 = builder.o();

        // Each button dismisses the dialog before reporting, so the callback runs with the dialog
        // already closed.
        tvPositive.setOnClickListener(v -> {
            alertDialog1.dismiss();
            if (callback != null) {
                callback.onResult(true);
            }
        });

        tvNegative.setOnClickListener(v -> {
            alertDialog1.dismiss();
            if (callback != null) {
                callback.onResult(false);
            }
        });

        // Ties the dialog to the activity's lifecycle, dismissing it on destroy and then removing
        // the observer from that activity.
        new ScopedLifecycleObserver(appCompatActivity) {
            @Override
            void onDestroy() {
                if (alertDialog1 != null) {
                    alertDialog1.dismiss();
                }
                removeObserver(appCompatActivity);
            }
        };

    }

    public static void showRateDialog(Activity activity) {
        // Nothing is shown while AppUtils.restrictedMode is set.
        if (AppUtils.restrictedMode) {
            return;
        }
        new f.c.b.d.s.b(activity)
                .setTitle(activity.getResources().getString(R.string.rate_this_app))
                .y(activity.getResources().getString(R.string.rate_message))
                .E(activity.getString(R.string.rate_it_now), (dialog, which) -> {
                    dialog.dismiss();
                    // The first "rate it now" sets yesCount to 1 and rateCount to 2. A second
                    // press, with yesCount already 1, sets neverRate instead.
                    int temp = Prefs.getInt("yesCount", 0);
                    if (temp > 0) {
                        Prefs.putBoolean("neverRate", true);
                    } else {
                        Prefs.putInt("rateCount", 2);
                        Prefs.putInt("yesCount", 1);
                    }

                    // Opens the store app by market URI. If no activity handles it,
                    // ActivityNotFoundException leads to the web page for the same package.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                activity.getPackageName()));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(urlIntent);
                    }

                })
                .A(activity.getString(R.string.no_thanks), (dialog, which) -> {
                    dialog.dismiss();
                    // Same two-step rule as above: the first refusal sets rateCount to 0 and
                    // noCount to 1, and a later refusal sets neverRate.
                    int temp = Prefs.getInt("noCount", 0);
                    if (temp > 0) {
                        Prefs.putBoolean("neverRate", true);
                    } else {
                        Prefs.putInt("rateCount", 0);
                        Prefs.putInt("noCount", 1);
                    }

                })
                .B(activity.getString(R.string.remind_me_later), null).o();
    }

    public static void showUpdateDialog(final AppCompatActivity mainActivity, final String... details) {
        if (AppUtils.restrictedMode) {
            return;
        }

        String positive = mainActivity.getString(R.string.update_your_app_from_play_store);
        // details must hold at least four entries, in the order built by checkForUpdate: button
        // text, message, store package id, title.
        String message = details[1];
        positive = details[0];
        final String pubName = details[2];

        DialogUtils.showConfirmDialog(mainActivity, details[3], message, positive, "May be later", result -> {
            if (result) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + pubName);
                    Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        mainActivity.startActivity(goToMarketIntent);
                    } catch (ActivityNotFoundException e) {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + pubName)));
                    }
                } catch (Exception t) {
                    AppUtils.showToast(mainActivity, R.string.error);
                }
            }
        });
    }

    public static c checkForUpdate(final AppCompatActivity mainActivity) {
        return g.a.a.b.l.c(emitter -> {
            try {
                final Context context = MyApplication.getInstance();
                String updateUrl = AppUtils.getUpdateUrl();
                w client = new w.b().a();
                z.a builder = new z.a();
                // The request URL is the update URL with the device's default language code
                // appended, so each language can get its own JSON.
                builder.h(updateUrl + Locale.getDefault().getLanguage());
                builder.b();
                i.b0 response = client.q(builder.a()).h();
                l.j(response);
                String str = response.h().g0().trim();
                JSONObject jsonObject = new JSONObject(str);
                // "vCode", "info" and "id" are required keys, so a missing one throws
                // JSONException and goes to the catch. "actionText" and "dialogTitle" are optional
                // and replaced by defaults when absent.
                int versionCode = jsonObject.getInt("vCode");
                String info = jsonObject.getString("info");
                String actionText = jsonObject.has("actionText") ? jsonObject.getString("actionText") : null;
                String title = jsonObject.has("dialogTitle") ? jsonObject.getString("dialogTitle") : null;
                String id = jsonObject.getString("id");
                // Example: a served vCode of 42 against an installed versionCode of 41 builds the
                // details; 41 or lower emits nothing.
                if (versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                    final String[] details = {actionText == null ? "UPDATE" : actionText,
                            info.length() <= 10 ? mainActivity.getString(R.string.update_your_app_from_play_store) : info,
                            id,
                            title == null ? "Update your app" : title};
                    if (!emitter.c()) {
                        emitter.b(details);
                    }
                }
            } catch (Exception e) {
                if (!emitter.c()) {
                    emitter.a(e);
                }
            }
        }).i(a.b())
                .e(g.a.a.a.b.b.b())
                .g(details -> showUpdateDialog(mainActivity, details), e -> {
                });
    }

    public static String formatFileDate(String filename, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Calendar calendar = Calendar.getInstance();
            // File.lastModified returns 0 for a missing file, so that case formats as the epoch
            // date rather than "-". Only thrown exceptions, such as an invalid pattern, give "-".
            calendar.setTimeInMillis(new File(filename).lastModified());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "-";
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isUsageAccessGranted(Context context) {
        // Below API 21 permission is reported as granted without checking.
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        } else {
            int mode = AppOpsManagerCompat.a(context, "android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
            // Access counts as granted only when the returned mode equals MODE_ALLOWED. Any other
            // mode, including the default one, means not granted.
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
    }

    public static void showFileInfoDialog(AppCompatActivity activity, FileItem fileItem) {
        final Context contextThemeWrapper = ThemeUtils.getThemedContext(activity);
        final View dialogView = AppUtils.inflate(contextThemeWrapper, R.layout.file_info_view);
        TextView tvName = dialogView.findViewById(R.id.tvName);
        TextView tvPath = dialogView.findViewById(R.id.tvPath);
        TextView tvOriginalPath = dialogView.findViewById(R.id.tvOriginalPath);
        TextView tvFileSize = dialogView.findViewById(R.id.tvFileSize);
        TextView tvAddedDate = dialogView.findViewById(R.id.tvAddedDate);
        tvName.setText(fileItem.name);
        // The first match of the vault folder path for the item's type is removed, so the path is
        // shown relative to the vault.
        tvPath.setText(fileItem.path.replaceFirst(AppUtils.getVaultFolder(AppUtils.restrictedMode,
                fileItem.type).getPath(), ""));
        tvOriginalPath.setText(p.a(fileItem.originalPath) ? "-" : fileItem.originalPath);
        // Size is read from the file on disk at the current path each time the dialog opens.
        tvFileSize.setText(AppUtils.formatFileSize(new File(fileItem.path).length()));
        tvAddedDate.setText(formatFileDate(fileItem.path, "dd MMM yyyy h:mm a"));

        new f.c.b.d.s.b(contextThemeWrapper).n(R.string.details).setView(dialogView).setPositiveButton(R.string.ok, null).o();
    }

    public static AlertDialog showPermissionRequestDialog(FragmentActivity appCompatActivity) {
        final AppCompatImageView imageView = new AppCompatImageView(appCompatActivity);
        int padding = AppUtils.dpToPx(appCompatActivity, 20);
        // The image has 20 dp on the left and right, 12 dp on top and no bottom padding.
        imageView.setPadding(padding, AppUtils.dpToPx(appCompatActivity, 12), padding, 0);
        imageView.setImageResource(R.drawable.permission_mobile);

        return new f.c.b.d.s.b(appCompatActivity)
                .n(R.string.permission_request)
                .y(AppUtils.fromHtml(appCompatActivity.getString(R.string.app_lock_permission_string)))
                .setView(imageView)
                .setPositiveButton(R.string.ok, (dialog1, whichButton1) -> {
                    // ignoreNextLock runs before AppUtils.requestLockPermission takes the user out
                    // of the app.
                    AppUtils.ignoreNextLock();
                    AppUtils.requestLockPermission(appCompatActivity);
                }).o();
    }

    public static void showAppProtectionDialog(Activity context) {
        // The enable button opens DVMActivity. Cancel has no listener and only closes the dialog.
        new f.c.b.d.s.b(context)
                .n(R.string.must_need_important)
                .x(R.string.app_protection_hint)
                .setPositiveButton(R.string.enable, (dialog, which) ->
                        context.startActivity(new Intent(context, DVMActivity.class))
                ).setNegativeButton(R.string.cancel, null).o();

    }

}
