/*
 * Copies selected media into a vault folder on a background thread and publishes status for the
 * dialog. prepare stores the inputs once, and startImport sets RUNNING, routes a progress percent
 * and an "n/total" counter through two PublishSubjects onto the main thread, and runs importFiles
 * inside a Single on the io scheduler. importFiles copies each file, records its original path,
 * and then deletes the source, keeps it, or queues it, while counting successes and failures. The
 * Single's observer then sets COMPLETE or ERROR with a summary message. cancelImport sets a flag
 * that the copy loop checks before each file and each buffer.
 */
package app.fileimport;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import com.google.common.base.Strings;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;

import gallery.ui.MediaFile;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import app.ads.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import model.DialogEvent;
import model.MediaType;

import storage.RecordStore;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.FilePathResolver;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class ImportViewModel extends ViewModel {

    public MediaType fileType;
    /**
     * These LiveData values are set only on the main thread. The background loop reaches them
     * through the subjects and the Single's observer.
     */
    public MutableLiveData progress = new MutableLiveData();
    public MutableLiveData currentName = new MutableLiveData();
    public MutableLiveData message = new MutableLiveData();
    public MutableLiveData state = new MutableLiveData();
    private String destinationFolder;
    /**
     * failureCount and successCount are never reset, so they count across the whole life of this
     * view model.
     */
    private int failureCount;
    /**
     * Written on the main thread by cancelImport and polled by importFiles on the io thread.
     */
    public boolean cancelled;
    public boolean keepOriginal;
    public boolean running;
    /**
     * importFiles may rewrite an item's path in place when a content or file URI resolves to a
     * readable file.
     */
    public List files = new ArrayList<>();
    public List undeletedSources = new ArrayList<>();
    private int successCount;
    private final PublishSubject progressSubject = PublishSubject.create();
    private final PublishSubject nameSubject = PublishSubject.create();
    private Disposable progressSubscription;
    private Disposable nameSubscription;
    private Disposable importSubscription;

    /**
     * First tries a plain delete. On API 30 and later, a failed plain delete returns false at
     * once. Below API 30, an SD-card source gets a second try through its DocumentFile under the
     * saved tree URI. Any exception yields false.
     */
    private boolean deleteSource(
            boolean onSdCard,
            File sourceFile,
            Uri treeUri
    ) {
        boolean deleted = false;
        try {
            if (FileUtils.deleteQuietly(sourceFile)) {
                return true;
            }
            if (StorageUtils.isSdkAtLeast(Build.VERSION_CODES.R)) {
                return false;
            }
            if (onSdCard) {
                DocumentFile sourceDocument = StorageUtils.findDocumentFile(
                        sourceFile.getPath(),
                        treeUri,
                        false
                );
                if (sourceDocument != null && sourceDocument.delete()) {
                    deleted = true;
                }
            }
        } catch (Exception ignored) {
        }
        return deleted;
    }

    private void postProgress(Integer percent) {
        progress.setValue(percent);
    }

    private void postCurrentName(String name) {
        currentName.setValue(name);
    }

    @SuppressWarnings("IOStreamConstructor")
    private void importFiles(Context context, SingleEmitter emitter) {
        try {
            RecordStore records = new RecordStore(context);
            int total = files.size();
            int current = 0;
            // The tree URI stays null when no tree string was saved, and deleteSource then gets
            // null for it.
            String treeUriString = PrefsHelper.getString("treeUri", null);
            Uri treeUri = treeUriString == null ? null : Uri.parse(treeUriString);
            for (Iterator<MediaFile> iterator = files.iterator(); iterator.hasNext(); ) {
                MediaFile media = iterator.next();
                // Cancellation is checked before each file, and any files left are counted as
                // neither success nor failure.
                if (cancelled || emitter.isDisposed())
                    break;
                ++current;
                // For example, the third of ten files posts "3/10".
                nameSubject.onNext(current + "/" + total);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    Uri fileUri = Uri.parse(media.path);
                    boolean isUri = URLUtil.isContentUrl(media.path) || URLUtil.isFileUrl(media.path);
                    if (isUri) {
                        String path = FilePathResolver.getPath(context, fileUri);
                        if (!Strings.isNullOrEmpty(path) && new File(path).exists()) {
                            media.path = path;
                            isUri = false;
                        }
                    }
                    MediaType mediaType =
                            this.fileType;
                    String destinationFolder =
                            (
                                    this.destinationFolder
                            );
                    File sourceFile =
                            isUri
                                    ? null
                                    : new File(media.path);

                    String fileName =
                            isUri
                                    ? new File(StorageUtils.getFileName(
                                    fileUri,
                                    mediaType
                            )).getName()
                                    : sourceFile.getName();
                    // When the dialog supplied no type or folder, each file's type is guessed from
                    // its name and the file goes to a "From Share" folder under the vault
                    // directory for that type.
                    if (mediaType == null || destinationFolder == null) {
                        mediaType = StorageUtils.getMediaType(fileName);
                        destinationFolder = new File(
                                StorageUtils.getVaultDirectory(
                                        StorageUtils.isFakeVault,
                                        mediaType
                                ),
                                "From Share"
                        ).getPath();
                    }
                    // An UNKNOWN type throws here, and the catch below counts the file as a
                    // failure and moves on to the next one.
                    Preconditions.checkArgument(
                            mediaType != MediaType.UNKNOWN,
                            "Unsupported file type"
                    );
                    File destinationFile = new File(destinationFolder, fileName);
                    StorageUtils.createParentDirs(destinationFile);
                    // Every destination gets a unique name, so an existing vault file with the
                    // same name is never overwritten.
                    destinationFile = StorageUtils.getUniqueFile(destinationFile);
                    inputStream = isUri ? context.getContentResolver().openInputStream(fileUri) :
                            new FileInputStream(sourceFile);
                    Preconditions.checkNotNull(
                            inputStream
                    );
                    outputStream = new FileOutputStream(destinationFile);
                    // This flag only marks an SD-card source and is passed to deleteSource as
                    // onSdCard.
                    boolean sourceOnSdCard = !isUri && StorageUtils.isSdCardPath(sourceFile.getPath());
                    // For URI streams, available() gives the size, and when it is 0 the progress
                    // stays 0. For a 10000-byte file, the first 4096-byte read gives
                    // 100*4096/10000 = 40, the second 81, and the last 100.
                    long totalSize = isUri ? inputStream.available() : sourceFile.length();
                    long copiedBytes = 0;
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        if (!cancelled) {
                            copiedBytes += bytesRead;
                            outputStream.write(buffer, 0, bytesRead);
                            int progress = (int) (totalSize == 0 ? 0 : (100 * copiedBytes / totalSize));
                            progressSubject.onNext(progress);
                        } else {
                            // A cancel in the middle of a copy deletes the partial destination,
                            // and the file then counts as neither success nor failure.
                            StorageUtils.deleteFile(destinationFile);
                            break;
                        }
                    }
                    if (!cancelled) {
                        if (!isUri) {
                            // The recorded original path joins the source's folder with the
                            // destination's name, which may differ from the source name after
                            // getUniqueFile.
                            records.saveOriginalPath(
                                    destinationFile.getName(),
                                    new File(sourceFile.getParent(), destinationFile.getName()).getPath()
                            );
                            // A kept original stays in place. When the source cannot be handled
                            // here, it is queued in undeletedSources. On API 30+ this happens only if a
                            // media URI is found.
                            if (keepOriginal || deleteSource(sourceOnSdCard, sourceFile, treeUri)) {
                                // The media scan of the source runs whether it was kept or
                                // deleted.
                                StorageUtils.scanMediaFile(
                                        context,
                                        sourceFile,
                                        mediaType
                                );
                            } else if (StorageUtils.isSdkAtLeast(Build.VERSION_CODES.R)) {
                                if (media.mediaUri == null)
                                    media.mediaUri = StorageUtils.findMediaUri(
                                            media.path,
                                            mediaType
                                    );
                                if (media.mediaUri != null) {
                                    this.undeletedSources.add(media);
                                }
                            } else {
                                this.undeletedSources.add(media);
                            }
                        }
                        // A copied file counts as a success even when its source could not be
                        // deleted and was queued instead.
                        successCount++;
                    }
                } catch (Exception e) {
                    // Any exception for one file, such as an unsupported type, a null stream or an
                    // I/O error, only adds a failure, and the loop continues with the next file.
                    ++failureCount;
                } finally {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                }
            }
            // Success is emitted unless the run was cancelled or disposed, so a cancel keeps its message.
            if (!cancelled && !emitter.isDisposed())
                emitter.onSuccess(true);
        } catch (Exception e) {
            // This catch covers errors outside the per-file handling, for example while building
            // the RecordStore or reading preferences.
            if (cancelled && emitter.isDisposed())
                return;
            emitter.onError(e);
        }
    }

    @Override
    protected void onCleared() {
        // Disposing importSubscription disposes the emitter, which importFiles checks before each
        // file.
        StorageUtils.disposeAll(
                importSubscription,
                progressSubscription,
                nameSubscription);
        super.onCleared();
    }

    public DialogEvent getState() {
        // Reports NONE until prepare has set a state.
        return (DialogEvent) Optional.fromNullable(state.getValue()).or(DialogEvent.NONE);
    }

    public void prepare(List files, String destinationFolder, MediaType fileType) {
        // Once the state has an order above zero, later calls change nothing, so a recreated
        // fragment cannot overwrite the list with its own null fields.
        if (getState().order > 0)
            return;
        state.setValue(
                DialogEvent.INITIALIZE
        );
        this.files = files;
        this.fileType = fileType;
        this.destinationFolder = destinationFolder;
    }

    public void startImport() {
        if (getState().order >= DialogEvent.RUNNING.order)
            return;
        // Uses the application context, so the background work holds no reference to the dialog.
        Context context = MyApplication.getInstance();
        state.setValue(
                DialogEvent.RUNNING
        );
        // LATEST together with distinctUntilChanged drops repeated percents. A large file reads
        // many 4 KB chunks per percent, but each percent value is posted only once.
        progressSubscription = progressSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        percent -> postProgress((Integer) percent)
                );
        nameSubscription = nameSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        name -> postCurrentName((String) name)
                );
        // Work runs on io and results arrive on the main thread. onSubscribe runs during this call
        // on the calling thread, so importSubscription is set before startImport returns.
        Single.create(emitter -> importFiles(context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSuccess(Object value) {
                        complete((Boolean) value);
                    }

                    public void complete(Boolean value) {
                        StorageUtils.disposeAll(
                                progressSubscription,
                                nameSubscription
                        );
                        state.setValue(
                                DialogEvent.COMPLETE
                        );
                        // With 5 imported and 2 failed, the summary is the imported-count text for
                        // 5, then a space, then the failed-count text for 2.
                        String summary = context.getString(
                                StringIds.importedCount,
                                successCount
                        );
                        if (failureCount > 0) {
                            summary += " " + String.format(
                                    Locale.getDefault(),
                                    context.getString(
                                            StringIds.failedCount
                                    ),
                                    failureCount
                            );
                        }
                        message.setValue(summary);
                        running = false;
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        importSubscription = disposable;
                        state.setValue(DialogEvent.RUNNING);
                        message.setValue(context.getString(StringIds.importing));
                        running = true;
                    }

                    @Override
                    public void onError(Throwable th) {
                        StorageUtils.disposeAll(
                                progressSubscription,
                                nameSubscription
                        );
                        state.setValue(DialogEvent.ERROR);
                        message.setValue(
                                context.getString(StringIds.importError)
                        );
                        running = false;
                    }
                });
    }

    /**
     * importSubscription is not disposed here. importFiles sees the flag, stops after the current
     * read, and skips onSuccess, so COMPLETE never replaces CANCELLED.
     */
    public void cancelImport(Context context) {
        cancelled = true;
        StorageUtils.disposeAll(progressSubscription, nameSubscription);
        if (getState() != DialogEvent.CANCELLED)
            state.setValue(
                    DialogEvent.CANCELLED
            );
        String summary = context.getString(
                StringIds.importedCount,
                successCount
        );
        // The cancelled text and the imported count are joined with no separator between them.
        message.setValue(context.getString(StringIds.importCancelled) + summary);
    }
}
