/*
 * Collects image and video links from pages shown in a WebView. injectMediaObserver runs a script
 * that watches the page for added elements and sends every link, image source and video source as
 * JSON to receiveMedia. receiveMedia keeps the entries whose guessed file name ends in a JPEG, MP4
 * or 3GP extension and then posts the callback to the main thread. reset empties both sets and
 * runs the callback directly.
 */
package smart.calculator.gallerylock.browser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.annotation.Keep;

import gallery.ui.StringPair;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge that collects image and video URLs reported by page script. Results go into static sets,
 * so they are shared by all instances and accumulate until reset. The sets are concurrent, since
 * the bridge thread adds while the main thread reads and clears.
 */
public class BrowserScript {
    public static final Set<StringPair> images = ConcurrentHashMap.newKeySet();
    public static final Set<StringPair> videos = ConcurrentHashMap.newKeySet();

    /**
     * Bridge calls arrive off the main thread, so the callback is posted through this handler to
     * run on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable callback;

    public BrowserScript(Runnable callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    @Keep
    public void receiveMedia(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // All three keys must be present. The injected script always sends all three, but a
            // missing key throws here and skips every loop below.
            JSONArray imageArray = json.getJSONArray("image");
            JSONArray videoArray = json.getJSONArray("video");
            JSONArray linkArray = json.getJSONArray("href");
            for (int i = 0; i < imageArray.length(); i++) {
                String url = imageArray.getString(i);
                // guessFileName takes the name from the URL path. A URL ending in /photo.jpg gives
                // "photo.jpg" and is kept, while one with no recognisable extension gets another
                // suffix and is dropped.
                String name = URLUtil.guessFileName(url, null, null);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) images.add(new StringPair(name, url));
            }
            for (int i = 0; i < videoArray.length(); i++) {
                String url = videoArray.getString(i);
                String name = URLUtil.guessFileName(url, null, null);
                if (name.endsWith(".mp4") || name.endsWith(".3gp")) videos.add(new StringPair(name, url));
            }
            // Links are sorted into images or videos by the guessed file extension
            for (int i = 0; i < linkArray.length(); i++) {
                String url = linkArray.getString(i);
                String name = URLUtil.guessFileName(url, null, null);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) images.add(new StringPair(name, url));
                else if (name.endsWith(".mp4") || name.endsWith(".3gp")) videos.add(new StringPair(name, url));
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "receiveMedia: " + e.getMessage());
        } finally {
            // Runs even when parsing fails, so the callback is posted once for every bridge call.
            mainHandler.post(callback);
        }
    }

    public void injectMediaObserver(WebView webview) {
        String url = webview.getUrl();
        // Pages on youtube.com get no observer.
        if (url != null && url.contains("youtube.com")) return;
        // The window.mediaObserver guard makes a repeated injection into the same page do nothing.
        // The first mutation schedules collectMedia after 1000 ms, and later mutations are ignored
        // until it has run. The first collection happens as soon as the document is ready. The
        // script calls BrowserScript.receiveMedia, so the bridge has to be added to the WebView
        // under that name.
        webview.loadUrl("javascript:if (window.mediaObserver == undefined) {\n" +
                "                    var debounceId = undefined;\n" +
                "                    window.mediaObserver = new MutationObserver(function () {\n" +
                "                        if (debounceId != undefined) return;\n" +
                "                        debounceId = setTimeout(collectMedia, 1000);\n" +
                "                    });\n" +
                "                    const collectMedia = function () {\n" +
                "                        const elements = document.querySelectorAll('a, img, video');\n" +
                "                        var json = { image: [], video: [], href: [] };\n" +
                "                        for (const element of elements) {\n" +
                "                            if (element.tagName == 'A' && element.href != undefined) {\n" +
                "                                json['href'].push(element.href);\n" +
                "                            } else if (element.tagName == 'IMG' && element.src != undefined) {\n" +
                "                                if (element.src.startsWith('http')) json['image'].push(element.src);\n" +
                "                            } else if (element.tagName == 'VIDEO' && element.src != undefined) {\n" +
                "                                if (element.src.startsWith('http')) json['video'].push(element.src);\n" +
                "                            }\n" +
                "                        }\n" +
                "                        if (json.image.length > 0 || json.video.length > 0 || json.href.length > 0) BrowserScript.receiveMedia(JSON.stringify(json));\n" +
                "                        debounceId = undefined;\n" +
                "                    };\n" +
                "                    const startHandler = function () {\n" +
                "                        window.mediaObserver.observe(document.body, { attributes: false, childList: true, subtree: true });\n" +
                "                        collectMedia();\n" +
                "                    };\n" +
                "                    if (document.readyState !== \"loading\") startHandler();\n" +
                "                    else document.addEventListener('DOMContentLoaded', startHandler, false);\n" +
                "                }");
    }

    public void reset() {
        images.clear();
        videos.clear();
        // Runs on the calling thread instead of being posted, unlike the callback in receiveMedia.
        callback.run();
    }
}
