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

/**
 * Album list. Taps go through an animation and a 1000 ms debounce shared by all rows, while long
 * presses reach the listener directly.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private long               lastClickTime = 0;
    private final Context      context;
    private final List<MediaItem>   items;
    private final AlbumListener listener;

    public AlbumAdapter(Context context, List<MediaItem> items, AlbumListener selectionListener) {
        this.context  = context;
        this.items    = items;
        this.listener = selectionListener;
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int p) {
        AlbumViewHolder h    = (AlbumViewHolder) holder;
        MediaItem                item = items.get(p);

        // An album titled "Camera" with count 12 shows as "Camera (12)".
        h.getTitleText().setText(item.title.concat(" (" + item.count + ")"));

        // Load cover image
         Drawable placeH    =
                ContextCompat.getDrawable(context,  item.mediaType ==
                        MediaType.VIDEO ? DrawableIds.videoPlaceholder: DrawableIds.imagePlaceholder);

        // With no cover path, the placeholder drawable itself is loaded, so albums without a cover
        // still show the media type icon.
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(Strings.isNullOrEmpty(item.coverPath) ? placeH :
                        item.coverPath).placeholder(placeH).error(placeH);
        builder.into(h.getCover());
        // The bound position is stored as a fallback for notifySelected when j() is negative.
        h.itemView.setTag(p);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView cover;
        private final MaterialTextView      titleText;

        public AlbumViewHolder(View v) {
            super(v);
            cover     = v.findViewById(ViewIds.albumCover);
            titleText = v.findViewById(ViewIds.albumTitle);
            // Listeners are attached once per holder, not per bind, so the row is resolved at
            // click time.
            v.setOnClickListener(v1 -> onClickItem(v, v1));
            v.setOnLongClickListener(v1 -> onLongClickItem(v, v1));
        }

        AppCompatImageView getCover() {
            return cover;
        }

        MaterialTextView getTitleText() {
            return titleText;
        }

        private void handleClick(View v, Boolean e) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
            // The listener is notified only when the animation reports true.
            if (e) {
                notifySelected(v, false);
            }
        }

        private void onClickItem(View v, View v1) {
            ViewAnimator.animateWithListener(v1, (result) -> handleClick(v, result));
        }

        private boolean onLongClickItem(View v, View v1) {
            notifySelected(v, true);
            // Consumed, so the release does not also run the ordinary click listener and open
            // the folder behind the action dialog.
            return true;
        }

        private void notifySelected(View v, boolean f) {
            int p = getBindingAdapterPosition();
            if (p < 0) {
                // Relies on the Integer tag set in onBindViewHolder; an unbound view would have no
                // tag to read.
                p = (int) v.getTag();
            }
            if (listener != null) {
                listener.onAlbumClick(items.get(p), f);
            }
        }
    }
}
