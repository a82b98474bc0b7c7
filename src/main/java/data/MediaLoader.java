package data;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import gallery.ui.MediaFile;
import io.reactivex.rxjava3.core.Single;
import model.MediaType;
import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import storage.RecordStore;

/**
 * Lists the media files of one vault folder, newest first unless pref isOldFirst is set, each with
 * its recorded original path as originalPath.
 */
public abstract class MediaLoader {
    public static Single<List<MediaFile>> load(MediaType type, String dir) {
        return Single.fromCallable(() -> {
            List<MediaFile> files = new ArrayList<>();
            RecordStore records = new RecordStore(MyApplication.getInstance());
            for (File file : listFiles(new File(dir), PrefsHelper.getBoolean("isOldFirst", false))) {
                MediaType fileType = StorageUtils.getMediaType(file.getPath());
                files.add(new MediaFile(file.getPath(), file.getName(), records.getOriginalPath(file.getName()), fileType == MediaType.UNKNOWN ? type : fileType));
            }
            return files;
        });
    }

    /**
     * The files of one vault folder, hidden ones left out, by date: newest first unless oldFirst.
     */
    public static List<File> listFiles(File dir, boolean oldFirst) {
        List<File> sorted = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list == null) return sorted;
        for (File file : list)
            if (file.isFile() && !file.isHidden()) sorted.add(file);
        Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
        Collections.sort(sorted, oldFirst ? byDate : byDate.reversed());
        return sorted;
    }
}
