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
 * The theme is stored as an index into themeColors under "themeIndex". The picker previews must
 * keep the same order and count as the styles.
 */
public abstract class ThemeHelper {
    /**
     * 16 styles. Position i here matches position i of previewColors in showThemePicker.
     */
    private static final FluentIterable themeColors = FluentIterable.from(Lists.newArrayList(new Integer[]{
            StyleIds.a,
            StyleIds.i,
            StyleIds.j,
            StyleIds.k,
            StyleIds.l,
            StyleIds.m,
            StyleIds.n,
            StyleIds.o,
            StyleIds.p,
            StyleIds.b,
            StyleIds.c,
            StyleIds.d,
            StyleIds.e,
            StyleIds.f,
            StyleIds.g,
            StyleIds.h
    }));

    private static void bindColorItem(AppCompatActivity activity, List<Integer> colorList, AtomicInteger currentTheme, ItemAdapter adapter, Integer item, ItemHolder holder) {
        // The preview colour is chosen by the holder position, not by item.
        ImageViewCompat.setImageTintList((AppCompatImageView) holder.findViewById(ViewIds.H0), ColorStateList.valueOf(ContextCompat.getColor(activity, colorList.get(holder.getPosition()))));
        holder.visibility(ViewIds.X0, currentTheme.get() == holder.getPosition() ? View.VISIBLE : View.GONE)
                .clicked(ViewIds.R, view -> onColorSelected(currentTheme, holder, adapter, view));
    }

    /**
     * The choice lives only in currentTheme. Nothing is saved until the positive button is
     * pressed.
     */
    private static void onColorSelected(AtomicInteger currentTheme, ItemHolder holder, ItemAdapter adapter, View v) {
        currentTheme.set(holder.getPosition());
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the index and sets "reloadUi". CalculatorActivity restarts itself; any other screen
     * goes through finishAllActivities.
     */
    private static void onThemeConfirmed(AtomicInteger currentTheme, AppCompatActivity activity, DialogInterface dialog, int which) {
        PrefsHelper.putInt2("themeIndex", currentTheme.get());
        PrefsHelper.putBoolean2("reloadUi", true);
        AppComponent.setThemeMode(1);
        if (activity instanceof CalculatorActivity) {
            activity.finish();
            // overridePendingTransition(0, 0) after finish and again after starting turns off both
            // transition animations.
            activity.overridePendingTransition(0, 0);
            StorageUtils.openCalculator(activity);
            activity.overridePendingTransition(0, 0);
        } else
            MyApplication.getInstance().finishAllActivities();
    }

    public static void applyTheme(AppCompatActivity activity) {
        activity.setTheme(getThemeResId());
    }

    /**
     * With no saved value, index 0 selects StyleIds.a.
     */
    public static int getThemeResId() {
        int currentIndex = PrefsHelper.getInt("themeIndex", 0);
        return (Integer) themeColors.get(currentIndex);
    }

    /**
     * Views and dialogs inflated from the returned context use the saved theme.
     */
    public static Context wrapWithTheme(Context context) {
        return new ContextThemeWrapper(context, getThemeResId());
    }

    public static void showThemePicker(AppCompatActivity activity) {
        View layout = StorageUtils.inflateLayout(activity, LayoutIds.V);
        RecyclerView[] recyclerViews = new RecyclerView[1];
        RecyclerView colorPalette = layout.findViewById(ViewIds.g2);
        // 4 columns, so the 16 swatches form 4 rows.
        colorPalette.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerViews[0] = colorPalette;
        ImmutableList colors = themeColors.toList();
        List<Integer> previewColors = Lists.newArrayList(new Integer[]{
                ColorIds.b,
                ColorIds.j,
                ColorIds.k,
                ColorIds.l,
                ColorIds.m,
                ColorIds.n,
                ColorIds.o,
                ColorIds.p,
                ColorIds.q,
                ColorIds.c,
                ColorIds.d,
                ColorIds.e,
                ColorIds.f,
                ColorIds.g,
                ColorIds.h,
                ColorIds.i
        });
        // Starts at the saved index, so the current theme is marked. The negative button leaves
        // the preferences unchanged.
        AtomicInteger currentTheme = new AtomicInteger(PrefsHelper.getInt("themeIndex", 0));
        ItemAdapter adapter = ItemAdapter.create();
        adapter.register(LayoutIds.L, Integer.class, (item, holder) -> bindColorItem(activity, previewColors, currentTheme, adapter, item, holder))
                .attachTo(recyclerViews)
                .updateData(colors);
        new MaterialAlertDialogBuilder(activity)
                .setTitle(StringIds.E)
                .setView(layout)
                .setNegativeButton(StringIds.y, null)
                .setPositiveButton(StringIds.i1, (dialog1, which) -> onThemeConfirmed(currentTheme, activity, dialog1, which))
                .show();
    }
}
