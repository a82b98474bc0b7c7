package app.restore.ui;

import F4.o_2;
import F4.t_2;

import J5.l_2;
import J5.m_2;

import K5.b_2;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.z_2;

import b6.a_2;

import b7.d_2;

import app.ads.StringIds;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import model.DialogEvent;
import model.MediaType;

import repository.MediaRepository;

import database.PathDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class RestoreViewModel extends ViewModel {
    private b_2 restoreSubscription;
    public z_2 progressLiveData;
    private b_2 progressSubscription;
    public z_2 messageLiveData;
    private b_2 statusSubscription;
    public z_2 stateLiveData;
    public z_2 statusLiveData;
    public boolean isCancelled;
    private int restoredCount;
    public List items;
    public MediaType callback;
    public String key;
    private final a_2 progressSubject;
    public boolean isRunning;
    private final a_2 statusSubject;
    public MediaItem album;
    private int failedCount;

    public RestoreViewModel() {
        progressSubject = a_2.A();
        statusSubject = a_2.A();
        stateLiveData = new z_2();
        progressLiveData = new z_2();
        messageLiveData = new z_2();
        statusLiveData = new z_2();
    }

    private void postProgress(Integer progress) {
        progressLiveData.m(progress);
    }

    private void postStatus(String status) {
        statusLiveData.m(status);
    }

    private void restoreFiles(Context c, l_2 emitter) {
        InputStream in = null;
        OutputStream out = null;
        try {
            PathDatabase dbHelper = new PathDatabase(c);
            List files = items;
            if (files == null)
                files = (List) MediaRepository.loadFiles(album.mediaType, album.path).b();
            String fallbackFolderPath = StorageUtils.getCalculatorFolderPath();
            String treeUriString = PrefsHelper.getString("treeUri", null);
            Uri uriFromPref = treeUriString == null ? null : Uri.parse(treeUriString);
            int totalCount = files.size(), updatedCount = 0;
            for (Object entry : files) {
                MediaFile mediaFile = (MediaFile) entry;
                if (emitter.e()) break;
                // Counted before the copy is attempted, so failed files still advance the status,
                // for example "3/10".
                statusSubject.b(++updatedCount + "/" + totalCount);
                try {
                    // Returning here skips completion, but finally still closes this file's
                    // streams.
                    if (emitter.e()) return;
                    File originalFile = new File(mediaFile.path);
                    String savedPath = dbHelper.getOriginalPath(originalFile.getName());
                    File outputFile;
                    // key takes precedence. Otherwise t_2.a(savedPath) chooses between the
                    // fallback folder and the path recorded in the database.
                    if (!t_2.a(key)) outputFile = new File(key, originalFile.getName());
                    else if (t_2.a(savedPath))
                        outputFile = new File(fallbackFolderPath, originalFile.getName());
                    else
                        outputFile = new File(savedPath);
                    boolean isSdCard = StorageUtils.isSdCardPath(outputFile.getPath());
                    if (!isSdCard) StorageUtils.createParentDirs(outputFile);
                    outputFile = StorageUtils.getUniqueFile(outputFile);
                    in = new FileInputStream(originalFile);
                    if (!isSdCard) {
                        out = b7.b_2.l(outputFile);
                    } else {
                        U.a_2 docFile = StorageUtils.findDocumentFile(outputFile.getPath(), uriFromPref, true);
                        if (docFile == null) {
                            // Clears the stored tree URI so it is not reused. The exception fails
                            // only this file, and the loop goes on.
                            PrefsHelper.putString2("treeUri", null);
                            throw new Exception("Document file cannot be null");
                        }
                        out = c.getContentResolver().openOutputStream(docFile.h());
                    }
                    o_2.l(out, "OutputStream cannot be null");
                    byte[] buffer = new byte[4096];
                    int length;
                    long fileSize = originalFile.length(), bytesCopied = 0;
                    while ((length = in.read(buffer)) != -1) {
                        // Polled per 4096-byte chunk, so a cancel stops mid-file and the partial
                        // output is removed.
                        if (!isCancelled) {
                            out.write(buffer, 0, length);
                            bytesCopied += length;
                            // The multiplication is done in long before the cast, so large files
                            // don't overflow. For example, 2048 of 8192 bytes gives 25. An empty
                            // file never enters the loop, so there is no division by zero.
                            progressSubject.b((int) (bytesCopied * 100L / fileSize));
                        } else {
                            // Cancelled: drop the partial copy and stop reading
                            StorageUtils.deleteFile(outputFile);
                            break;
                        }
                    }
                    // The source is deleted and its record dropped only after a full, uncancelled
                    // copy, then the new file is scanned.
                    if (!isCancelled) {
                        StorageUtils.deleteFile(originalFile);
                        dbHelper.deleteRecord(originalFile.getName());
                        StorageUtils.scanMediaFileAt(c, outputFile, this.callback, bytesCopied);
                        restoredCount++;
                    }
                } catch (Exception fileError) {
                    failedCount++;
                } finally {
                    d_2.b(in);
                    d_2.c(out);
                }
            }
            // Nothing is emitted once the subscriber is disposed, for example after cancel.
            if (!emitter.e()) emitter.a(true);
        } catch (Exception e) {
            if (!emitter.e()) emitter.onError(e);
        }
    }

    @Override
    protected void onCleared() {
        StorageUtils.disposeAll(restoreSubscription, progressSubscription, statusSubscription);
        super.onCleared();
    }

    public DialogEvent getState() {
        // Before any state is posted, the state reads as NONE.
        return (DialogEvent) F4.l_2.b((DialogEvent) stateLiveData.e()).f(DialogEvent.NONE);
    }

    /**
     * Null arguments keep the retained values, so recreation with empty fields loses nothing.
     */
    public void update(MediaItem album, List items, String key, MediaType callback) {
        if (album != null) this.album = album;
        if (items != null) this.items = items;
        if (key != null) this.key = key;
        if (callback != null) this.callback = callback;
    }

    public void startRestore() {
        // Ignores repeat starts once running or finished.
        if (getState().order >= DialogEvent.RUNNING.order) return;
        stateLiveData.m(DialogEvent.RUNNING);
        progressSubscription = progressSubject.y(J5.a_2.LATEST).c().p(a6.a_2.b())
                .f(I5.b_2.e()).l(value -> postProgress((Integer) value));
        statusSubscription = statusSubject.y(J5.a_2.LATEST).c().p(a6.a_2.b())
                .f(I5.b_2.e()).l(value -> postStatus((String) value));
        Context context = MyApplication.getInstance();
        J5.k_2.c(e -> restoreFiles(context, e)).i(a6.a_2.b()).e(I5.b_2.e())
                .a(new m_2() {
                    @Override
                    public void c(b_2 disposable) {
                        restoreSubscription = disposable;
                        stateLiveData.m(DialogEvent.RUNNING);
                        messageLiveData.m(context.getString(StringIds.restoringMessage));
                        isRunning = true;
                    }

                    @Override
                    public void a(Object o) {
                        // Only the progress and status feeds are dropped here. restoreSubscription
                        // is disposed in onCleared or cancel.
                        StorageUtils.disposeAll(progressSubscription, statusSubscription);
                        stateLiveData.m(DialogEvent.COMPLETE);
                        String longText = context.getString(StringIds.restoredCountMessage, restoredCount);
                        // The failure count is appended only when at least one file failed.
                        if (failedCount > 0) longText += " " + context.getString(StringIds.failedCountMessage, failedCount);
                        messageLiveData.m(longText);
                        isRunning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        StorageUtils.disposeAll(progressSubscription, statusSubscription);
                        stateLiveData.m(DialogEvent.ERROR);
                        messageLiveData.m(context.getString(StringIds.restoreErrorMessage));
                        isRunning = false;
                    }
                });
    }

    public void cancel() {
        // Set before disposing, so the copy loop, which polls this flag, stops even if disposal
        // does not halt the worker.
        isCancelled = true;
        StorageUtils.disposeAll(restoreSubscription, progressSubscription, statusSubscription);
        if (getState() != DialogEvent.CANCELLED)
            stateLiveData.m(DialogEvent.CANCELLED);
        Context context = MyApplication.getInstance();
        // Counts only files fully restored before the cancel.
        String fileString = context.getString(StringIds.cancelledCountMessage, restoredCount);
        messageLiveData.m(context.getString(StringIds.cancelledMessage) + " " + fileString);
    }
}
