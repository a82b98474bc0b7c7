/*
 * Manages the app's colour theme as an index stored in preferences. getThemeResId turns that index
 * into a style, which applyTheme sets on an activity and wrapWithTheme applies to a context for
 * dialogs. showThemePicker lays out one coloured swatch per style in a four-column grid. A shared
 * AtomicInteger holds the selection while the dialog is open. Confirming saves it, sets the reload
 * flag and rebuilds the open screens so the new theme takes effect.
 */
package smart.calculator.gallerylock.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.FluentIterable;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.ColorIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.StyleIds;
import app.ads.ViewIds;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import core.AppComponent;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.adapter.ItemHolder;
import app.adapter.ItemAdapter;

import smart.calculator.gallerylock.CalculatorActivity;
import smart.calculator.gallerylock.other.MyApplication;

/**
 * The theme is stored as an index into themeStyles under "themeIndex". The picker previews must
 * keep the same order and count as the styles.
 */
public abstract class ThemeHelper {
    /**
     * Sixteen styles at indices 0 to 15; a stored index outside that range makes get throw.
     */
    private static final FluentIterable themeStyles = FluentIterable.from(Lists.newArrayList(new Integer[]{
            StyleIds.Theme1,
            StyleIds.Theme2,
            StyleIds.Theme3,
            StyleIds.Theme4,
            StyleIds.Theme5,
            StyleIds.Theme6,
            StyleIds.Theme7,
            StyleIds.Theme8,
            StyleIds.Theme9,
            StyleIds.Theme10,
            StyleIds.Theme11,
            StyleIds.Theme12,
            StyleIds.Theme13,
            StyleIds.Theme14,
            StyleIds.Theme15,
            StyleIds.Theme16
    }));

    private static void bindColorItem(AppCompatActivity activity, List<Integer> colorList, AtomicInteger currentTheme, ItemAdapter adapter, Integer item, ItemHolder holder) {
        // The swatch colour is taken by adapter position, so position 0 shows themeColor1,
        // matching StyleIds.Theme1.
        ImageViewCompat.setImageTintList((AppCompatImageView) holder.findViewById(ViewIds.swatchImage), ColorStateList.valueOf(ContextCompat.getColor(activity, colorList.get(holder.getPosition()))));
        // Only the swatch at the selected position shows its check mark.
        holder.visibility(ViewIds.swatchCheck, currentTheme.get() == holder.getPosition() ? View.VISIBLE : View.GONE)
                .clicked(ViewIds.swatchRoot, view -> onColorSelected(currentTheme, holder, adapter, view));
    }

    private static void onColorSelected(AtomicInteger currentTheme, ItemHolder holder, ItemAdapter adapter, View v) {
        // The selection is held in memory only; nothing is saved until OK is pressed.
        currentTheme.set(holder.getPosition());
        // Rebinding every item moves the check mark from the old swatch to the new one.
        adapter.notifyDataSetChanged();
    }

    private static void onThemeConfirmed(AtomicInteger currentTheme, AppCompatActivity activity, DialogInterface dialog, int which) {
        // Saved before any screen is rebuilt, so the recreated activities read the new index.
        PrefsHelper.putInt("themeIndex", currentTheme.get());
        PrefsHelper.putBoolean("reloadUi", true);
        AppComponent.setThemeMode(1);
        // The calculator screen restarts itself without transition animations. Any other screen
        // goes through finishAllActivities, which recreates every tracked BaseSecureActivity.
        if (activity instanceof CalculatorActivity) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
            StorageUtils.openCalculator(activity);
            activity.overridePendingTransition(0, 0);
        } else
            MyApplication.getInstance().finishAllActivities();
    }

    public static void applyTheme(AppCompatActivity activity) {
        // Must run before the activity inflates its views for the style to apply to them.
        activity.setTheme(getThemeResId());
    }

    /**
     * With no saved value, index 0 selects StyleIds.Theme1.
     */
    public static int getThemeResId() {
        int currentIndex = PrefsHelper.getInt("themeIndex", 0);
        return (Integer) themeStyles.get(currentIndex);
    }

    public static Context wrapWithTheme(Context context) {
        // Dialogs built from the returned context use the saved theme even when the base context
        // has a different one.
        return new ContextThemeWrapper(context, getThemeResId());
    }

    public static void showThemePicker(AppCompatActivity activity) {
        View layout = StorageUtils.inflateLayout(activity, LayoutIds.dialog_theme_picker);
        RecyclerView colorPalette = layout.findViewById(ViewIds.list);
        // Four columns, so the sixteen swatches fill four rows.
        colorPalette.setLayoutManager(new GridLayoutManager(activity, 4));
        // The style list only supplies one item per swatch; binding reads colours by position, not
        // from the item.
        ImmutableList styles = themeStyles.toList();
        List<Integer> previewColors = Lists.newArrayList(new Integer[]{
                ColorIds.themeColor1,
                ColorIds.themeColor2,
                ColorIds.themeColor3,
                ColorIds.themeColor4,
                ColorIds.themeColor5,
                ColorIds.themeColor6,
                ColorIds.themeColor7,
                ColorIds.themeColor8,
                ColorIds.themeColor9,
                ColorIds.themeColor10,
                ColorIds.themeColor11,
                ColorIds.themeColor12,
                ColorIds.themeColor13,
                ColorIds.themeColor14,
                ColorIds.themeColor15,
                ColorIds.themeColor16
        });
        // The AtomicInteger is a mutable holder shared by the bind, click and confirm lambdas;
        // cancelling discards it.
        AtomicInteger currentTheme = new AtomicInteger(PrefsHelper.getInt("themeIndex", 0));
        ItemAdapter adapter = ItemAdapter.create();
        adapter.register(LayoutIds.item_theme_swatch, Integer.class, (item, holder) -> bindColorItem(activity, previewColors, currentTheme, adapter, item, holder))
                .attachTo(colorPalette)
                .updateData(styles);
        new MaterialAlertDialogBuilder(activity)
                .setTitle(StringIds.chooseTheme)
                .setView(layout)
                .setNegativeButton(StringIds.cancel, null)
                .setPositiveButton(StringIds.ok, (dialog, which) -> onThemeConfirmed(currentTheme, activity, dialog, which))
                .show();
    }
}
