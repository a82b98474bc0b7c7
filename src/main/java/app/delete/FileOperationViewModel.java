/*
 * Holds the deletion targets and runs the deletion on an IO thread, publishing progress text and a
 * DialogEvent state as LiveData for the dialog. setData fills the targets, start launches the job
 * once, and cancel or onCleared disposes it. deleteFiles handles media files first, then the
 * folder's contents and the folder itself, then picked files through a saved document tree. Each
 * step pushes an "index of total" string into a subject, which passes only the latest distinct
 * value to the main thread.
 */
package app.delete;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.google.common.base.Optional;

import app.ads.StringIds;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import picker.PickedFile;

import java.io.File;
import java.util.List;

import model.DialogEvent;
import model.MediaType;

import storage.RecordStore;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class FileOperationViewModel extends ViewModel {

    /**
     * The fragment reads these public fields back after setData. The fragment's system delete path
     * also sets started.
     */
    public MediaItem folder;
    public List<MediaFile> mediaFiles;
    public List<PickedFile> selectedFiles;
    public MediaType mediaType;

    public boolean started;
    private Disposable messageSubscription, deleteSubscription;

    /**
     * A PublishSubject drops values sent before it has a subscriber. start subscribes to it before
     * the delete job is created, so no progress is lost.
     */
    private final PublishSubject<String> messageSubject = PublishSubject.create();
    public final MutableLiveData<DialogEvent> state = new MutableLiveData();
    public final MutableLiveData<String> message = new MutableLiveData();

    public void setData(List<MediaFile> mediaFiles, MediaItem folder,
                        List<PickedFile> selectedFiles, MediaType mediaType) {
        // Each non-null argument replaces the stored value and each null keeps it, so several
        // targets can be set and deleteFiles processes every one that is set.
        if (mediaFiles != null)
            this.mediaFiles = mediaFiles;
        if (folder != null)
            this.folder = folder;
        if (selectedFiles != null)
            this.selectedFiles = selectedFiles;
        if (mediaType != null)
            this.mediaType = mediaType;
    }

    public void start() {
        if (started)
            return;
        started = true;
        // LATEST keeps only the newest string when the main thread lags, and distinctUntilChanged
        // skips repeats of the same text.
        messageSubscription = messageSubject.toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message::setValue);
        // onSubscribe runs synchronously inside start on the caller's thread, so start must be
        // called on the main thread because state.setValue requires it.
        Single.create(this::deleteFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        deleteSubscription = d;
                        state.setValue(DialogEvent.RUNNING);
                    }

                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        state.setValue(isSuccess ? DialogEvent.COMPLETE : DialogEvent.ERROR);
                    }

                    @Override
                    public void onError(Throwable e) {
                        state.setValue(DialogEvent.ERROR);
                    }
                });
    }

    private void deleteFiles(SingleEmitter<Boolean> emitter) {
        try {
            var context = MyApplication.getInstance();
            var records = new RecordStore(MyApplication.getInstance());
            int total;

            // Each loop checks for disposal before every item, so cancel stops after the current
            // item and earlier deletions remain. For example, three files produce the progress
            // texts for 1/3, 2/3 and 3/3.
            if (mediaFiles != null) {
                int index = 0;
                total = mediaFiles.size();
                for (var item : mediaFiles) {
                    if (emitter.isDisposed())
                        break;

                    StorageUtils.deleteFileByPath(item.path);
                    records.remove(item.caption);

                    index++;
                    messageSubject.onNext(context.getString(StringIds.deleteProgress, index, total));
                }
            }
            if (folder != null) {
                // listFiles returns null when the path isn't a readable directory. The empty array
                // fallback makes total 0 and skips straight to deleting the folder path.
                var files = Optional.fromNullable(new File(folder.path).listFiles())
                        .or(new File[0]);
                int index = 0;
                total = files.length;
                for (var file : files) {
                    if (emitter.isDisposed())
                        break;

                    StorageUtils.deleteFile(file);
                    records.remove(file.getName());

                    index++;
                    messageSubject.onNext(context.getString(StringIds.deleteProgress, index, total));
                }
                StorageUtils.deleteFileByPath(folder.path);
            }

            // Files outside the app's storage are deleted through the saved tree URI
            if (selectedFiles != null) {
                var treeUri = Uri.parse(PrefsHelper.getString("treeUri", null));
                int fileIndex = 0;
                total = selectedFiles.size();
                for (var file : selectedFiles) {
                    if (emitter.isDisposed())
                        break;

                    var doc = StorageUtils.findDocumentFile(file.path, treeUri, false);
                    // A missing document means the saved tree grant no longer covers this path.
                    // The URI is cleared so a new grant will be needed, and the throw ends in
                    // ERROR.
                    if (doc == null) {
                        PrefsHelper.putString("treeUri", null);
                        throw new Exception("Permission Denied or may be cleared storage access.");
                    }

                    fileIndex++;
                    // Progress advances before the delete, so a failed delete still counts. The
                    // media scan runs only after a successful delete.
                    messageSubject.onNext(context.getString(StringIds.deleteProgress, fileIndex, total));

                    if (doc.delete()) {
                        StorageUtils.scanMediaFile(context, new File(file.path), mediaType);
                    }
                }
            }

            // After disposal the results are dropped, because an onError sent to a disposed
            // emitter would go to RxJava's global error handler.
            if (!emitter.isDisposed())
                emitter.onSuccess(true);
        } catch (Exception ex) {
            if (!emitter.isDisposed())
                emitter.onError(ex);
        }
    }

    public void cancel() {
        // CANCELLED is set with setValue, so cancel must run on the main thread.
        StorageUtils.disposeAll(deleteSubscription, messageSubscription);
        state.setValue(DialogEvent.CANCELLED);
    }

    @Override
    protected void onCleared() {
        // Disposing here stops the background loop at its next item check once the ViewModel's
        // owner is gone for good.
        StorageUtils.disposeAll(deleteSubscription, messageSubscription);
        super.onCleared();
    }

}
