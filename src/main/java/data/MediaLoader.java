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
 * its recorded original path as thumbnailPath.
 */
public abstract class MediaLoader {
    public static Single<List<MediaFile>> load(MediaType type, String dir) {
        return Single.fromCallable(() -> {
            List<MediaFile> files = new ArrayList<>();
            File[] list = new File(dir).listFiles();
            if (list == null) return files;
            List<File> sorted = new ArrayList<>();
            for (File file : list)
                if (file.isFile() && !file.isHidden()) sorted.add(file);
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            Collections.sort(sorted, PrefsHelper.getBoolean("isOldFirst", false) ? byDate : byDate.reversed());
            RecordStore records = new RecordStore(MyApplication.getInstance());
            for (File file : sorted) {
                MediaType fileType = StorageUtils.getMediaType(file.getPath());
                files.add(new MediaFile(file.getPath(), file.getName(), records.getOriginalPath(file.getName()), fileType == MediaType.UNKNOWN ? type : fileType));
            }
            return files;
        });
    }
}
