package loader;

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
                File[] files = listMedia(dir);
                String cover = files.length > 0 ? files[0].getPath() : null;
                albums.add(new MediaItem(dir.getPath(), dir.getName(), cover, type, files.length));
            }
            return albums;
        });
    }

    private static File[] listMedia(File dir) {
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files == null) return new File[0];
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        return files;
    }
}
