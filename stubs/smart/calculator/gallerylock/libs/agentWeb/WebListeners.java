// Stand-in for AgentWeb's WebListenerManager (not served): where a web view's download requests go.
package smart.calculator.gallerylock.libs.agentWeb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListeners {
    WebListeners setDownloader(WebView webView, DownloadListener listener);
}
