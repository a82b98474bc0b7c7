package app.fileimport;

import F4.o_2;

import F4.t_2;

import J5.l_2;
import J5.m_2;

import gallery.MediaFile;

import K5.b_2;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import b6.a_2;

import b7.d_2;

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

import records.FileRecordManager;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.FilePathResolver;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class ImportViewModel extends ViewModel {

    public MediaType fileType;
    public MutableLiveData progress = new MutableLiveData();
    public MutableLiveData currentName = new MutableLiveData();
    public MutableLiveData message = new MutableLiveData();
    public MutableLiveData state = new MutableLiveData();
    private String destinationFolder;
    private int failureCount;
    public boolean cancelled;
    public boolean keepOriginal;
    public boolean running;
    public List files = new ArrayList<>();
    public List failedFiles = new ArrayList<>();
    private int successCount;
    private final a_2 progressSubject = a_2.A();
    private final a_2 nameSubject = a_2.A();
    private b_2 progressSubscription;
    private b_2 nameSubscription;
    private b_2 importSubscription;

    private boolean canDeleteSource(
            boolean onSdCard,
            File sourceFile,
            Uri treeUri
    ) {
        boolean canDelete = false;
        try {
            if (b7.b_2.f(sourceFile)) {
                return true;
            }
            // On API 30+ only the first check can succeed. Below that, SD-card sources are checked
            // through the saved tree URI.
            if (StorageUtils.isSdkAtLeast(30)) {
                return false;
            }
            if (onSdCard) {
                U.a_2 sourceRoot = StorageUtils.findDocumentFile(
                        sourceFile.getPath(),
                        treeUri,
                        false
                );
                if (sourceRoot != null && sourceRoot.c()) {
                    canDelete = true;
                }
            }
        } catch (Exception ignored) {
        }
        return canDelete;
    }

    private void postProgress(Integer p) {
        progress.m(p);
    }

    private void postCurrentName(String n) {
        currentName.m(n);
    }

    @SuppressWarnings("IOStreamConstructor")
    private void importFiles(Context context, l_2 emitter) {
        try {
            FileRecordManager noMediaFileManager = new FileRecordManager(context);
            int total = files.size();
            int current = 0;
            String treeUriString = PrefsHelper.getString("treeUri", null);
            Uri treeUri = treeUriString == null ? null : Uri.parse(treeUriString);
            for (Iterator<MediaFile> iterator = files.iterator(); iterator.hasNext(); ) {
                MediaFile media = iterator.next();
                // Cancellation is checked before each file and again for every buffer.
                if (cancelled || emitter.e())
                    break;
                ++current;
                // The name stream carries a counter such as "3/10", not the file name.
                nameSubject.b(current + "/" + total);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    Uri fileUri = Uri.parse(media.path);
                    boolean isUri = URLUtil.isContentUrl(media.path) || URLUtil.isFileUrl(media.path);
                    if (isUri) {
                        // Content and file URLs are resolved to a real path when one exists. They
                        // then take the file branch, with unique naming, the original-path record
                        // and source removal.
                        String path = FilePathResolver.getPath(context, fileUri);
                        if (!t_2.a(path) && new File(path).exists()) {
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
                    // Without a preset type or folder, the type is guessed from the file name. The
                    // file then goes into "From Share" under that type's vault directory.
                    if (mediaType == null || destinationFolder == null) {
                        mediaType = StorageUtils.getMediaType(fileName);
                        destinationFolder = new File(
                                StorageUtils.getVaultDirectory(
                                        StorageUtils.rootDir,
                                        mediaType
                                ),
                                "From Share"
                        ).getPath();
                    }
                    o_2.e(
                            mediaType != MediaType.UNKNOWN,
                            "Unsupported file type"
                    );
                    File destinationFile = new File(destinationFolder, fileName);
                    StorageUtils.createParentDirs(destinationFile);
                    // Only file sources get a unique name. For URI sources an existing file with
                    // the same name is opened for writing.
                    if (!isUri) {
                        destinationFile = StorageUtils.getUniqueFile(destinationFile);
                    }
                    inputStream = isUri ? context.getContentResolver().openInputStream(fileUri) :
                            new FileInputStream(sourceFile);
                    o_2.k(
                            inputStream
                    );
                    outputStream = new FileOutputStream(destinationFile);
                    // This flag only marks an SD-card source and is passed to canDeleteSource as
                    // onSdCard.
                    boolean canDeleteSource = !isUri && StorageUtils.isSdCardPath(sourceFile.getPath());
                    long total_size = isUri ? inputStream.available() : sourceFile.length();
                    long copiedBytes = 0;
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        if (!cancelled) {
                            copiedBytes += bytesRead;
                            outputStream.write(buffer, 0, bytesRead);
                            // Progress is per file and computed in long arithmetic, so large files
                            // cannot overflow. For example, 2048 of 8192 bytes gives 25. A zero
                            // size reports 0 instead of dividing by zero.
                            int progress = (int) (total_size == 0 ? 0 : (100 * copiedBytes / total_size));
                            progressSubject.b(progress);
                        } else {
                            StorageUtils.deleteFile(destinationFile);
                            break;
                        }
                    }
                    // A file cancelled mid-copy is counted neither as a success nor as a failure.
                    if (!cancelled) {
                        if (!isUri) {
                            // The recorded original path is the source directory joined with the
                            // destination's final name. If the copy was renamed, the new name is
                            // stored.
                            noMediaFileManager.saveOriginalPath(
                                    destinationFile.getName(),
                                    new File(sourceFile.getParent(), destinationFile.getName()).getPath()
                            );
                            // When the source cannot be handled here, it is queued in failedFiles.
                            // On API 30+ this happens only if a media URI is found.
                            if (canDeleteSource(canDeleteSource, sourceFile, treeUri)) {
                                StorageUtils.scanMediaFile(
                                        context,
                                        sourceFile,
                                        mediaType
                                );
                            } else if (StorageUtils.isSdkAtLeast(30)) {
                                if (media.mediaUri == null)
                                    media.mediaUri = StorageUtils.findMediaUri(
                                            media.path,
                                            mediaType
                                    );
                                if (media.mediaUri != null) {
                                    this.failedFiles.add(media);
                                }
                            } else {
                                this.failedFiles.add(media);
                            }
                        }
                        successCount++;
                    }
                } catch (Exception e) {
                    ++failureCount;
                } finally {
                    d_2.b(inputStream);
                    d_2.c(outputStream);
                }
            }
            // Success is emitted unless the run was both cancelled and disposed.
            if (!cancelled || !emitter.e())
                emitter.a(true);
        } catch (Exception e) {
            // An error that arrives after a cancelled, disposed run is dropped instead of
            // reported.
            if (cancelled && emitter.e())
                return;
            emitter.onError(e);
        }
    }

    @Override
    protected void d() {
        // All three subscriptions are released here, including the running import.
        StorageUtils.disposeAll(
                importSubscription,
                progressSubscription,
                nameSubscription);
        super.d();
    }

    public DialogEvent getState() {
        return (DialogEvent) F4.l_2.b(state.e()).f(DialogEvent.NONE);
    }

    public void prepare(List files, String destinationFolder, MediaType fileType) {
        // This runs only while the state value is 0 or below, so later calls keep the first files,
        // type and folder.
        if (getState().value > 0)
            return;
        state.m(
                DialogEvent.INITIALIZE
        );
        this.files = files;
        this.fileType = fileType;
        this.destinationFolder = destinationFolder;
    }

    public void startImport() {
        // A model that is running, cancelled or finished never starts again.
        if (getState().value >= DialogEvent.RUNNING.value)
            return;
        Context context = MyApplication.getInstance();
        state.m(
                DialogEvent.RUNNING
        );
        // The copy loop emits once per 4096-byte buffer, 256 times for 1 MB. These updates go
        // through subjects instead of posting to LiveData directly.
        progressSubscription = progressSubject
                .y(J5.a_2.LATEST)
                .c()
                .p(a6.a_2.b())
                .f(I5.b_2.e())
                .l(
                        given0 -> postProgress((Integer) given0)
                );
        nameSubscription = nameSubject
                .y(J5.a_2.LATEST)
                .c()
                .p(a6.a_2.b())
                .f(I5.b_2.e())
                .l(
                        given0 -> postCurrentName((String) given0)
                );
        J5.k_2.c(given0 -> importFiles(context, (l_2) given0))
                .i(a6.a_2.b())
                .e(I5.b_2.e())
                .a(new m_2() {
                    @Override
                    public void a(Object value) {
                        complete((Boolean) value);
                    }

                    public void complete(Boolean value) {
                        StorageUtils.disposeAll(
                                progressSubscription,
                                nameSubscription
                        );
                        state.m(
                                DialogEvent.COMPLETE
                        );
                        String res = context.getString(
                                StringIds.importedCount,
                                successCount
                        );
                        // The failure count is appended only when it is nonzero.
                        if (failureCount > 0) {
                            res += " " + String.format(
                                    Locale.getDefault(),
                                    context.getString(
                                            StringIds.failedCount
                                    ),
                                    failureCount
                            );
                        }
                        message.m(res);
                        running = false;
                    }

                    @Override
                    public void c(b_2 disposable) {
                        importSubscription = disposable;
                        state.m(DialogEvent.RUNNING);
                        message.m(context.getString(StringIds.importing));
                        running = true;
                    }

                    @Override
                    public void onError(Throwable th) {
                        StorageUtils.disposeAll(
                                progressSubscription,
                                nameSubscription
                        );
                        state.m(DialogEvent.ERROR);
                        message.m(
                                context.getString(StringIds.importError)
                        );
                        running = false;
                    }
                });
    }

    public void cancelImport(Context context) {
        cancelled = true;
        // Only the update streams are disposed here. The copy itself stops when it sees the
        // cancelled flag.
        StorageUtils.disposeAll(progressSubscription, nameSubscription);
        // This avoids posting CANCELLED twice when cancel is pressed again.
        if (getState() != DialogEvent.CANCELLED)
            state.m(
                    DialogEvent.CANCELLED
            );
        String res = context.getString(
                StringIds.importedCount,
                successCount
        );
        message.m(context.getString(StringIds.importCancelled) + res);
    }
}
