/*
 * Renders a list of media files the caller owns as grid cells whose shape follows a view type read
 * from preferences, loading each thumbnail through Glide. A click either toggles that position's
 * key in the SelectionTracker, when selection mode is on, or, after a one-second debounce shared
 * by all cells, animates and opens a viewer activity for that position. The first bind of position
 * 0 schedules a one-time showcase hint over that cell, which hides the floating action menu while
 * shown. setSelection must be called before any cell is bound, because binding queries the
 * tracker.
 */
package gallery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import app.ads.AttrIds;
import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.StyleIds;
import app.ads.ViewIds;

import base.SelectableViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import model.MediaType;

import smart.calculator.gallerylock.activity.MovPLayerActivity;
import smart.calculator.gallerylock.activity.PictureExpandActivity;
import com.github.clans.fab.FloatingActionMenu;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ViewAnimator;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {

    private final AppCompatActivity activity;
    private final List<MediaFile>   items;
    private final MediaType         mediaType;
    /**
     * Layout mode: 1 shows the info bar, 2 gives cells of varied height, 3 a 2:1 ratio, and any
     * other value, including the default 5, a square cell.
     */
    private       int               viewType;
    /**
     * showHint starts from the stored preference and is cleared on first use; selectionMode
     * changes only through setSelectionMode.
     */
    private       boolean           showHint, selectionMode;
    private       FloatingActionMenu actionMenu;
    /**
     * The hint built by showHint, or null before that and after it has hidden.
     */
    private ShowcaseView showcase;
    private       SelectionTracker<Long> selection;
    /**
     * Time of the last accepted open in elapsedRealtime milliseconds, shared by all cells.
     */
    private       long lastClickTime = 0;

    public MediaGridAdapter(AppCompatActivity activity, List<MediaFile> items, MediaType mediaType) {
        this.activity  = activity;
        this.items     = items;
        this.viewType  = PrefsHelper.getInt("view_type",5);
        this.mediaType = mediaType;
        showHint       = PrefsHelper.getBoolean("canShowSelectionHint", true);

    }

    /**
     * Any exception while reading the length yields an empty string instead of failing the bind.
     */
    private String formatSize(File f) {
        try {
            return StorageUtils.formatFileSize(f.length());
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Any exception yields --; a missing file does not throw here, since File.lastModified returns
     * 0, so it shows the epoch date in the default time zone.
     */
    private String formatDate(File f) {
        try {
            return new SimpleDateFormat(
                    "dd/MM/yyyy", Locale.getDefault())
                    .format(f.lastModified());
        }catch (Exception e){
            return "--";
        }
    }
    /**
     * animationEnded is not checked; videos open MovPLayerActivity and every other type
     * PictureExpandActivity, with the holder's current binding position as the position extra and
     * request code 666.
     */
    private void openMedia(MediaViewHolder holder, Boolean animationEnded) {
        Intent intent = new Intent(activity,
                mediaType == MediaType.VIDEO ? MovPLayerActivity.class : PictureExpandActivity.class);
        intent.putExtra("position", holder.getBindingAdapterPosition());
        activity.startActivityForResult(intent, 666);
    }

    /**
     * position is the value captured when the cell was last bound and serves directly as the
     * selection key, matching the long keys from getSelectionKey.
     */
    private void onItemClick(final int position, final MediaViewHolder holder, View v) {
        if (selectionMode) {
            if (selection.isSelected((long) position)) {
                selection.deselect((long) position);
            } else {
                selection.select((long) position);
            }
            holder.getCheckMark().setVisibility(View.GONE);
        } else {
            // Outside selection mode, opens within 1000 ms of the previous accepted one are
            // dropped; an open at 3000 blocks clicks until 4000.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
            // The viewer is started from the animation listener rather than directly.
            ViewAnimator.animateWithListener(v, animationEnded -> openMedia(holder, animationEnded));
        }
    }

    /**
     * Clears the flag only for this adapter instance. The preference is written only in callback
     * onShowcaseViewShow, so a later adapter can still show the hint if it never ran.
     */
    private void showHint(View anchor) {
        showHint = false;
        // Reads the theme's primary color for the background of the replacement end button.
        int          primaryColor            =StorageUtils.getThemeAttributeValue(activity, AttrIds.primaryColor);
        MaterialButton button = new MaterialButton(activity);
        button.setText(StringIds.selectionHintButton);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(primaryColor);
        // Built to dismiss on a touch outside and to use the custom button as its end button; the
        // listener ties the floating action menu's visibility to the hint's.
        showcase = new ShowcaseView.Builder(activity).setTarget(new ViewTarget(anchor)).setContentTitle(StringIds.selectionHintTitle).setContentText(
                StringIds.selectionHintText).replaceEndButton(button).hideOnTouchOutside().setStyle(StyleIds.showcaseStyle).setShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                // Clearing the field makes getShowcase return null and keeps setSelectionMode from
                // hiding a hint that is already gone.
                showcase = null;
                if (actionMenu != null) actionMenu.showMenuButton(true);
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                // Hides the menu button, animated, while the hint is up; onShowcaseViewDidHide
                // shows it again.
                if (actionMenu != null) actionMenu.hideMenuButton(true);
                PrefsHelper.putBoolean("canShowSelectionHint", false);
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {

            }
        }).build();

    }

    private void showHintFor(MediaViewHolder holder) {
        showHint(holder.itemView);
    }

    public ShowcaseView getShowcase() {
        return showcase;
    }


    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        bindItem(holder, position);
    }
    /**
     * Applies layout, texts, selection marks, thumbnail and click action for one position on every
     * bind and rebind.
     */
    public void bindItem(MediaViewHolder holder,final int position){
        MediaFile           item = items.get(position);
         ConstraintLayout.LayoutParams lp   = (ConstraintLayout.LayoutParams) holder.getContainer().getLayoutParams();
        // viewType 2 clears the ratio so the explicit height below applies; 3 makes the width
        // twice the height; any other value gives a square.
        lp.dimensionRatio = (viewType == 2 ? null : (viewType == 3 ? "2:1" :
                                "1:1"));
        // A height of 0 means match-constraint in ConstraintLayout, so in the ratio modes the
        // ratio decides the real height.
        int height = 0;
        if (viewType == 2) {
            height = item.cachedHeight;
            // The random height is drawn once per item and kept in cachedHeight, so a cell keeps
            // its height across rebinds; a draw of 200 becomes 200 dp converted to pixels.
            if (height == 0) {
                height = StorageUtils.dpToPx(activity,
                        StorageUtils.randomInRange(150, 280));
                item.cachedHeight = height;
            }
        }
        lp.height = height;
        holder.getContainer().setLayoutParams(lp);
        // Selection keys are positions as longs, so the tracker is read by position; it must
        // already be set.
        boolean selected = this.selection.isSelected((long) position);
        holder.getInfoBar().setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
        // The video badge shows only for videos and only while nothing is selected.
        holder.getTypeIcon().setVisibility((item.mediaType ==
                MediaType.VIDEO&&!selection.hasSelection()) ? View.VISIBLE : View.GONE);
        holder.getCheckMark().setVisibility(selected ? View.VISIBLE : View.GONE);
        // Name, date and size are read from the file on disk each time the cell binds.
        File file = new File(item.path);
        holder.getNameText().setText(file.getName());
        holder.getDateText().setText(formatDate(file));
        holder.getSizeText().setText(formatSize(file));
        // FIT_XY makes the placeholder fill the cell; the listener below changes it once the load
        // ends.
        holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_XY);

        // Load thumbnail: center crop once loaded, fit on failure
        int          defaultRes = item.mediaType ==
                MediaType.IMAGE ? DrawableIds.imagePlaceholder :
                                    DrawableIds.videoPlaceholder;
        // Images use the image placeholder and every other type the video placeholder, while
        // loading and on error alike.
        Drawable     drawable   = ContextCompat.getDrawable(activity, defaultRes);
                Glide.with(activity)
                        .load(item.path)
                        .placeholder(drawable)
                        .error(drawable)
                        .dontAnimate()
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException e,
                                    Object model, Target target,
                                    boolean isFirstResource) {
                                holder.getThumbnail().setScaleType(
                                        ImageView.ScaleType.FIT_XY);
                                // Returning false lets Glide still put the error drawable into the
                                // view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource,
                                    Object model,
                                    Target target,
                                    DataSource dataSource,
                                    boolean isFirstResource) {
                                holder.getThumbnail().setScaleType(
                                        ImageView.ScaleType.CENTER_CROP);
                                // Returning false lets Glide set the loaded image as usual.
                                return false;
                            }
                        })
                        .into(holder.getThumbnail());

        // Click listener
        holder.itemView.setOnClickListener(v -> onItemClick(position, holder, v));

        // First item hint
        if (position == 0 && showHint) {
            // The hint anchors to holder.itemView as it is one second later. Only the first bind
            // of position 0 posts it.
            showHint = false;
            // The no-argument Handler uses the looper of the thread that binds cells, so the hint
            // is shown on that thread.
            new Handler().postDelayed(() -> showHintFor(holder), 1000);
        }
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(LayoutIds.itemMediaGrid, parent, false);
        return new MediaViewHolder(v);
    }

    public void setActionMenu(FloatingActionMenu actionMenu) {
        this.actionMenu = actionMenu;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Entering selection mode hides a hint that is still showing; leaving it leaves the hint
        // alone.
        if (selectionMode && (showcase != null && showcase.isShowing())) {
            showcase.hide();
        }
    }

    public void setSelection(SelectionTracker<Long> selection) {
        this.selection = selection;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        // Rebinding every item reapplies ratio, height and info bar for the new mode; with an
        // empty list the range is empty.
        notifyItemRangeChanged(0,getItemCount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Cell holder exposing its subviews to the adapter; its selection details come from its
     * current binding position.
     */
    static class MediaViewHolder extends SelectableViewHolder {
        private final View                  container;
        private final AppCompatImageView    thumbnail;
        private final AppCompatImageView    typeIcon;
        private final MaterialTextView      nameText;
        private final MaterialTextView      sizeText;
        private final MaterialTextView      dateText;
        private final View                  checkMark;
        private final LinearLayout          infoBar;

        public MediaViewHolder(View v) {
            super(v);
            container = v.findViewById(ViewIds.mediaContainer);
            thumbnail   = v.findViewById(ViewIds.thumbnail);
            typeIcon      = v.findViewById(ViewIds.typeIcon);
            nameText  = v.findViewById(ViewIds.nameText);
            sizeText      = v.findViewById(ViewIds.sizeText);
            dateText      = v.findViewById(ViewIds.dateText);
            checkMark     = v.findViewById(ViewIds.checkMark);
            infoBar       = v.findViewById(ViewIds.infoBar);
        }

        View getContainer() {
            return container;
        }

        AppCompatImageView getTypeIcon() {
            return typeIcon;
        }

        View getCheckMark() {
            return checkMark;
        }

        AppCompatImageView getThumbnail() {
            return thumbnail;
        }

        LinearLayout getInfoBar() {
            return infoBar;
        }

        MaterialTextView getSizeText() {
            return sizeText;
        }

        MaterialTextView getDateText() {
            return dateText;
        }

        MaterialTextView getNameText() {
            return nameText;
        }


        /**
         * Position and selection key both come from the same getBindingAdapterPosition() value, so a key always equals its
         * position as a long.
         */
        @Override
        public ItemDetailsLookup.ItemDetails getItemDetails() {
            // A holder with no binding position gives -1 as both position and key.
            return new ItemDetailsLookup.ItemDetails() {
                @Override
                public int getPosition() {
                    return getBindingAdapterPosition();
                }

                @Override
                public Long getSelectionKey() {
                    return (long) getBindingAdapterPosition();
                }
            };
        }
    }

}
