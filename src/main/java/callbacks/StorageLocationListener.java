package callbacks;

import gallery.ui.MediaItem;

import java.util.List;

/**
 * Receives the restore destination chosen in StorageLocationDialog; a null path means a custom
 * location.
 */
public interface StorageLocationListener {
    void onLocationChosen(MediaItem item, List files, String path);
}
