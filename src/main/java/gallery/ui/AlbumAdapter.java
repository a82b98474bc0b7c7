/*
 * Binds album entries from a list the caller owns into a RecyclerView, each row showing the title
 * with its item count and a cover image loaded through Glide. A click runs a press animation, and
 * its callback passes the album to the listener as a normal selection if the animation ended and
 * no click was accepted in the last second. A long press passes the album at once as a long-press
 * selection. The list is held by reference, so callers change its contents and then call refresh.
 */
package gallery.ui;

import com.google.common.base.Strings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.textview.MaterialTextView;

import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import model.MediaType;

import callbacks.AlbumListener;

import java.util.List;

import smart.calculator.gallerylock.utils.ViewAnimator;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; being an adapter field, the
     * one-second debounce covers all rows together, not each row apart.
     */
    private long               lastClickTime = 0;
    private final Context      context;
    /**
     * Stored as passed, not copied; positions given to the listener index straight into it.
     */
    private final List<MediaItem>   items;
    /**
     * May be null, in which case notifySelected drops the selection.
     */
    private final AlbumListener listener;

    public AlbumAdapter(Context context, List<MediaItem> items, AlbumListener listener) {
        this.context  = context;
        this.items    = items;
        this.listener = listener;
    }

    /**
     * Redraws every row after the shared list was refilled.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutIds.itemAlbum, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        AlbumViewHolder albumHolder    = (AlbumViewHolder) holder;
        MediaItem                item = items.get(position);

        // Title must be non-null since concat is called on it; for title Beach and count 12 the
        // text is Beach (12).
        albumHolder.getTitleText().setText(item.title.concat(" (" + item.count + ")"));

        // Load cover image
         Drawable placeholder    =
                ContextCompat.getDrawable(context,  item.mediaType ==
                        MediaType.VIDEO ? DrawableIds.videoPlaceholder: DrawableIds.imagePlaceholder);

        // With a null or empty cover path Glide is handed the placeholder drawable itself;
        // otherwise it loads the path and shows the placeholder while loading and on error.
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(Strings.isNullOrEmpty(item.coverPath) ? placeholder :
                        item.coverPath).placeholder(placeholder).error(placeholder);
        builder.into(albumHolder.getCover());
        // The bound position is stored as a fallback for notifySelected when getBindingAdapterPosition() is negative.
        albumHolder.itemView.setTag(position);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView cover;
        private final MaterialTextView      titleText;

        public AlbumViewHolder(View v) {
            super(v);
            cover     = v.findViewById(ViewIds.albumCover);
            titleText = v.findViewById(ViewIds.albumTitle);
            // Listeners are set once per holder, and the album is looked up when the click
            // arrives, so a recycled holder reports the row it shows now.
            v.setOnClickListener(clicked -> onClickItem(v, clicked));
            v.setOnLongClickListener(clicked -> onLongClickItem(v, clicked));
        }

        AppCompatImageView getCover() {
            return cover;
        }

        MaterialTextView getTitleText() {
            return titleText;
        }

        private void handleClick(View v, Boolean animationEnded) {
            // Clicks within 1000 ms of the last accepted one are dropped; with lastClickTime 5000,
            // a callback at 5800 is ignored and one at 6000 passes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            // The time is recorded before animationEnded is checked, so a callback reporting false
            // still starts a new one-second window.
            lastClickTime = SystemClock.elapsedRealtime();
            if (animationEnded) {
                notifySelected(v, false);
            }
        }

        private void onClickItem(View v, View clicked) {
            ViewAnimator.animateWithListener(clicked, (result) -> handleClick(v, result));
        }

        private boolean onLongClickItem(View v, View clicked) {
            notifySelected(v, true);
            // Consumed, so the release does not also run the ordinary click listener and open
            // the folder behind the action dialog.
            return true;
        }

        private void notifySelected(View v, boolean longPress) {
            // getBindingAdapterPosition is negative when the holder has no position the adapter
            // currently knows, such as during a pending data change.
            int position = getBindingAdapterPosition();
            if (position < 0) {
                position = (int) v.getTag();
            }
            if (listener != null) {
                listener.onAlbumClick(items.get(position), longPress);
            }
        }
    }
}
