// Stand-in for Fetch2's Fetch (not served): downloads requests over HTTP into their files, a few at a time.
package com.tonyodev.fetch2;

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

import com.tonyodev.fetch2core.Func;

/**
 * Downloads start straight away on a fixed thread pool sized by the concurrency limit, with no
 * stored queue, and the retry and notification settings are never read. In Fetch2 the
 * single-request enqueue callback fires once the request is queued. Here onSaved runs only after
 * the whole file is written, and a failure deletes the partial file before onError runs.
 */
public class Fetch {
    /** Holds the default configuration and instance. */
    public static final Impl Impl = new Impl();

    private final FetchConfiguration config;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AbstractFetchListener> listeners = new CopyOnWriteArrayList<>();

    private Fetch(FetchConfiguration config) {
        this.config = config;
        this.executor = Executors.newFixedThreadPool(Math.max(1, config.concurrentLimit));
    }

    /** Queues every request; func gets the queued requests. */
    public void enqueue(List<? extends Request> requests, Func<List<Request>> func) {
        List<Request> queued = new ArrayList<>();
        for (Request request : requests) {
            submit(request, null, null);
            queued.add(request);
        }
        if (func != null) mainHandler.post(() -> func.call(queued));
    }

    /** Queues one request; onSaved runs once its file is written, onError if that failed. */
    public void enqueue(Request request, Func<Request> onSaved, Func<Error> onError) {
        submit(request, onSaved, onError);
    }

    public void addListener(AbstractFetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AbstractFetchListener listener) {
        listeners.remove(listener);
    }

    private void submit(Request request, Func<Request> onSaved, Func<Error> onError) {
        executor.execute(() -> {
            Error error = null;
            try {
                fetch(request);
            } catch (IOException | RuntimeException e) {
                if (config.logging) Log.w(config.namespace, "download failed: " + request.getUrl(), e);
                new File(request.getFile()).delete();
                error = new Error(String.valueOf(e.getMessage()));
            }
            Error result = error;
            mainHandler.post(() -> {
                if (result == null) {
                    Download download = new Download(request);
                    for (AbstractFetchListener listener : listeners) listener.onCompleted(download);
                    if (onSaved != null) onSaved.call(request);
                } else if (onError != null) {
                    onError.call(result);
                }
            });
        });
    }

    private static void fetch(Request request) throws IOException {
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

    public static class Impl {
        private FetchConfiguration configuration;
        private Fetch instance;

        public synchronized void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            this.configuration = configuration;
        }

        public synchronized Fetch getDefaultInstance() {
            if (instance == null) instance = new Fetch(configuration);
            return instance;
        }
    }
}
