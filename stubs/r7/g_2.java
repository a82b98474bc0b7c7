// Stand-in for Fetch2's Fetch (not served): downloads requests over HTTP into their files, a few at a time.
package r7;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.DownloadError;
import download.Download;
import download.DownloadListener;
import download.DownloadRequest;

public class g_2 {
    /** Fetch.Impl: holds the default configuration and instance. */
    public static final a_2 a = new a_2();

    public interface Func<T> {
        void call(T result);
    }

    private final h_2 config;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    private g_2(h_2 config) {
        this.config = config;
        this.executor = Executors.newFixedThreadPool(Math.max(1, config.concurrentLimit));
    }

    /** Queues every request; func gets the queued requests. */
    public void enqueue(List<? extends DownloadRequest> requests, Func<List<DownloadRequest>> func) {
        List<DownloadRequest> queued = new ArrayList<>();
        for (DownloadRequest request : requests) {
            submit(request, null, null);
            queued.add(request);
        }
        if (func != null) mainHandler.post(() -> func.call(queued));
    }

    /** Queues one request; onSaved runs once its file is written, onError if that failed. */
    public void download(DownloadRequest request, Func<DownloadRequest> onSaved, Func<DownloadError> onError) {
        submit(request, onSaved, onError);
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    private void submit(DownloadRequest request, Func<DownloadRequest> onSaved, Func<DownloadError> onError) {
        executor.execute(() -> {
            DownloadError error = null;
            try {
                fetch(request);
            } catch (IOException | RuntimeException e) {
                if (config.logging) Log.w(config.namespace, "download failed: " + request.getUrl(), e);
                new File(request.getFile()).delete();
                error = new DownloadError(String.valueOf(e.getMessage()));
            }
            DownloadError result = error;
            mainHandler.post(() -> {
                if (result == null) {
                    Download download = new Download(request);
                    for (DownloadListener listener : listeners) listener.onCompleted(download);
                    if (onSaved != null) onSaved.call(request);
                } else if (onError != null) {
                    onError.call(result);
                }
            });
        });
    }

    private static void fetch(DownloadRequest request) throws IOException {
        File file = new File(request.getFile());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class a_2 {
        private h_2 configuration;
        private g_2 instance;

        /** setDefaultInstanceConfiguration */
        public synchronized void b(h_2 configuration) {
            this.configuration = configuration;
        }

        /** getDefaultInstance */
        public synchronized g_2 a() {
            if (instance == null) instance = new g_2(configuration);
            return instance;
        }
    }
}
