package repository;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import storage.RecordStore;

import model.MediaType;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Reads the vault from disk: its album folders, and the files of one album.
 */
public abstract class MediaRepository {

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

    /**
     * The album's files, newest first, each with its recorded original path as thumbnailPath.
     */
    public static Single<List<MediaFile>> loadFiles(MediaType type, String albumPath) {
        return Single.fromCallable(() -> {
            List<MediaFile> result = new ArrayList<>();
            try (RecordStore records = new RecordStore(MyApplication.getInstance())) {
                for (File file : listMedia(new File(albumPath))) {
                    result.add(new MediaFile(file.getPath(), file.getName(),
                            records.getOriginalPath(file.getName()), type));
                }
            }
            return result;
        });
    }

    private static File[] listMedia(File dir) {
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files == null) return new File[0];
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        return files;
    }
}
