package loader;

import data.MediaLoader;

import gallery.ui.MediaItem;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import model.MediaType;

import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Lists the vault's album folders of one media type.
 */
public abstract class AlbumLoader {

    /**
     * One item per folder under the vault directory of the type, in name order: title = folder
     * name, count = its files, cover = its newest file or null.
     */
    public static Single<List<MediaItem>> loadAlbums(MediaType type, boolean isFakeVault) {
        return Single.fromCallable(() -> {
            List<MediaItem> albums = new ArrayList<>();
            File[] dirs = StorageUtils.getVaultDirectory(isFakeVault, type).listFiles(File::isDirectory);
            if (dirs == null) return albums;
            Arrays.sort(dirs, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
            for (File dir : dirs) {
                List<File> files = MediaLoader.listFiles(dir, false);
                String cover = files.isEmpty() ? null : files.get(0).getPath();
                albums.add(new MediaItem(dir.getPath(), dir.getName(), cover, type, files.size()));
            }
            return albums;
        });
    }
}
