/*
 * Moves media files from their current location to a destination folder, or to a recorded original
 * path, on an io thread, and publishes state, message, per-file status and percent progress as
 * LiveData. startRestore sends two PublishSubjects, fed by the copy loop in restoreFiles, through
 * latest-only, deduplicated Flowables onto the main thread. It then runs restoreFiles inside a
 * Single whose result sets the final state and summary. cancel sets a flag that the copy loop
 * checks after every chunk and disposes all subscriptions, so the CANCELLED state comes from
 * cancel itself. update has to run before startRestore, because restoreFiles reads album, items,
 * destinationPath and mediaType from the fields.
 */
package app.restore.ui;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import app.ads.StringIds;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import model.DialogEvent;
import model.MediaType;

import data.MediaLoader;

import storage.RecordStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class RestoreViewModel extends ViewModel {
    private Disposable restoreSubscription;
    public MutableLiveData progressLiveData;
    private Disposable progressSubscription;
    public MutableLiveData messageLiveData;
    private Disposable statusSubscription;
    public MutableLiveData stateLiveData;
    public MutableLiveData statusLiveData;
    /**
     * Written by cancel on the main thread and read by the copy loop on the io thread.
     */
    public boolean isCancelled;
    /**
     * Counts files that were fully copied and had their source deleted. failedCount counts files
     * whose handling threw. A file cut short by cancel counts as neither.
     */
    private int restoredCount;
    public List items;
    public MediaType mediaType;
    public String destinationPath;
    /**
     * Fed from the io thread. Only the newest changed value reaches progressLiveData on the main
     * thread.
     */
    private final PublishSubject progressSubject;
    public boolean isRunning;
    private final PublishSubject statusSubject;
    public MediaItem album;
    private int failedCount;

    public RestoreViewModel() {
        progressSubject = PublishSubject.create();
        statusSubject = PublishSubject.create();
        stateLiveData = new MutableLiveData();
        progressLiveData = new MutableLiveData();
        messageLiveData = new MutableLiveData();
        statusLiveData = new MutableLiveData();
    }

    /**
     * Runs on the main thread through observeOn, where LiveData.setValue must be called.
     */
    private void postProgress(Integer progress) {
        progressLiveData.setValue(progress);
    }

    private void postStatus(String status) {
        statusLiveData.setValue(status);
    }

    /**
     * Handles the files one at a time. Each file is copied into its chosen output through a
     * 4096-byte buffer, then its source and database record are deleted and a media scan is
     * requested. A failure in one file is counted and the loop goes on. Only setup errors, such as
     * loading the album, reach the outer catch and onError. in and out are shared across
     * iterations and closed in finally after each file.
     */
    private void restoreFiles(Context context, SingleEmitter emitter) {
        InputStream in = null;
        OutputStream out = null;
        try {
            RecordStore records = new RecordStore(context);
            List files = items;
            // A file list passed in wins over the album. Otherwise the album's files are loaded
            // synchronously, which blocks only this io thread.
            if (files == null)
                files = MediaLoader.load(album.mediaType, album.path).blockingGet();
            String fallbackFolderPath = StorageUtils.getCalculatorFolderPath();
            String treeUriString = PrefsHelper.getString("treeUri", null);
            // The tree Uri saved earlier for SD-card document access, or null when none is stored.
            Uri treeUri = treeUriString == null ? null : Uri.parse(treeUriString);
            int totalCount = files.size(), updatedCount = 0;
            for (Object entry : files) {
                MediaFile mediaFile = (MediaFile) entry;
                if (emitter.isDisposed()) break;
                // For example, the second of three files posts "2/3".
                statusSubject.onNext(++updatedCount + "/" + totalCount);
                try {
                    // If the emitter is disposed here, the method returns at once, and finally
                    // still closes this iteration's streams.
                    if (emitter.isDisposed()) return;
                    File originalFile = new File(mediaFile.path);
                    String savedPath = records.getOriginalPath(originalFile.getName());
                    File outputFile;
                    // destinationPath takes precedence. Otherwise Strings.isNullOrEmpty(savedPath) chooses between the
                    // fallback folder and the path recorded in the database.
                    if (!Strings.isNullOrEmpty(destinationPath)) outputFile = new File(destinationPath, originalFile.getName());
                    else if (Strings.isNullOrEmpty(savedPath))
                        outputFile = new File(fallbackFolderPath, originalFile.getName());
                    else
                        outputFile = new File(savedPath);
                    // SD-card targets are written through a DocumentFile under the saved tree Uri.
                    // Other targets use plain file streams, with the parent folders created first.
                    boolean isSdCard = StorageUtils.isSdCardPath(outputFile.getPath());
                    if (!isSdCard) StorageUtils.createParentDirs(outputFile);
                    outputFile = StorageUtils.getUniqueFile(outputFile);
                    in = new FileInputStream(originalFile);
                    if (!isSdCard) {
                        out = FileUtils.openOutputStream(outputFile);
                    } else {
                        DocumentFile docFile = StorageUtils.findDocumentFile(outputFile.getPath(), treeUri, true);
                        // Clearing the saved tree Uri removes the stored grant from preferences.
                        // The exception lands in the per-file catch and counts this file as
                        // failed.
                        if (docFile == null) {
                            PrefsHelper.putString("treeUri", null);
                            throw new Exception("Document file cannot be null");
                        }
                        out = context.getContentResolver().openOutputStream(docFile.getUri());
                    }
                    // A null stream throws NullPointerException, which also counts this file as
                    // failed rather than ending the run.
                    Preconditions.checkNotNull(out, "OutputStream cannot be null");
                    byte[] buffer = new byte[4096];
                    int length;
                    long fileSize = originalFile.length(), bytesCopied = 0;
                    // The percent is bytes copied over the source length. After 4096 of 10000
                    // bytes, 409600 / 10000 gives 40. The multiplication happens in long before
                    // the division, so large files do not overflow int.
                    while ((length = in.read(buffer)) != -1) {
                        if (!isCancelled) {
                            out.write(buffer, 0, length);
                            bytesCopied += length;
                            progressSubject.onNext((int) (bytesCopied * 100L / fileSize));
                        } else {
                            // Cancelled: drop the partial copy and stop reading
                            StorageUtils.deleteFile(outputFile);
                            break;
                        }
                    }
                    // Only a fully copied file loses its source and record. On cancel the source
                    // stays, and its partial output was already deleted inside the loop.
                    if (!isCancelled) {
                        StorageUtils.deleteFile(originalFile);
                        records.remove(originalFile.getName());
                        StorageUtils.scanMediaFileAt(context, outputFile, this.mediaType, bytesCopied);
                        restoredCount++;
                    }
                } catch (Exception fileError) {
                    failedCount++;
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
            // After a cancel the emitter is disposed, so neither onSuccess nor onError is
            // signalled.
            if (!emitter.isDisposed()) emitter.onSuccess(true);
        } catch (Exception e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    @Override
    protected void onCleared() {
        StorageUtils.disposeAll(restoreSubscription, progressSubscription, statusSubscription);
        super.onCleared();
    }

    /**
     * Maps "no value posted yet" to NONE, so callers can compare order without a null check.
     */
    public DialogEvent getState() {
        return Optional.fromNullable((DialogEvent) stateLiveData.getValue()).or(DialogEvent.NONE);
    }

    /**
     * A null argument leaves the stored value unchanged, so a recreated fragment passing its empty
     * fields does not erase the inputs of a restore already set up.
     */
    public void update(MediaItem album, List items, String destinationPath, MediaType mediaType) {
        if (album != null) this.album = album;
        if (items != null) this.items = items;
        if (destinationPath != null) this.destinationPath = destinationPath;
        if (mediaType != null) this.mediaType = mediaType;
    }

    public void startRestore() {
        // A state at or after RUNNING means a restore has already started or ended, so repeated
        // calls, such as from a recreated fragment's bindObservers, do nothing.
        if (getState().order >= DialogEvent.RUNNING.order) return;
        stateLiveData.setValue(DialogEvent.RUNNING);
        // LATEST together with distinctUntilChanged lets the copy loop emit per chunk while the
        // main thread sees only the newest changed value.
        progressSubscription = progressSubject.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(value -> postProgress((Integer) value));
        statusSubscription = statusSubject.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(value -> postStatus((String) value));
        // The application context is captured, so the io work holds no reference to an Activity.
        Context context = MyApplication.getInstance();
        Single.create(emitter -> restoreFiles(context, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        restoreSubscription = disposable;
                        stateLiveData.setValue(DialogEvent.RUNNING);
                        messageLiveData.setValue(context.getString(StringIds.restoringMessage));
                        isRunning = true;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The progress and status streams end here. The summary always reports
                        // restored files and adds the failed count only when at least one file
                        // failed.
                        StorageUtils.disposeAll(progressSubscription, statusSubscription);
                        stateLiveData.setValue(DialogEvent.COMPLETE);
                        String summary = context.getString(StringIds.restoredCountMessage, restoredCount);
                        if (failedCount > 0) summary += " " + context.getString(StringIds.failedCountMessage, failedCount);
                        messageLiveData.setValue(summary);
                        isRunning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only for setup errors such as a failed album load, since
                        // per-file errors are counted inside the loop instead.
                        StorageUtils.disposeAll(progressSubscription, statusSubscription);
                        stateLiveData.setValue(DialogEvent.ERROR);
                        messageLiveData.setValue(context.getString(StringIds.restoreErrorMessage));
                        isRunning = false;
                    }
                });
    }

    /**
     * Disposing restoreSubscription stops the loop at its next disposal check and suppresses
     * onSuccess and onError, so the state and message set here stay final. The message counts only
     * files fully restored before the cancel.
     */
    public void cancel() {
        isCancelled = true;
        StorageUtils.disposeAll(restoreSubscription, progressSubscription, statusSubscription);
        if (getState() != DialogEvent.CANCELLED)
            stateLiveData.setValue(DialogEvent.CANCELLED);
        Context context = MyApplication.getInstance();
        String restoredText = context.getString(StringIds.cancelledCountMessage, restoredCount);
        messageLiveData.setValue(context.getString(StringIds.cancelledMessage) + " " + restoredText);
    }
}
