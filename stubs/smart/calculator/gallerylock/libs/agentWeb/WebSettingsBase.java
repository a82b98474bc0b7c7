// Stand-in for AgentWeb's AbsAgentWebSettings (not served): the web view settings and its download listener.
package smart.calculator.gallerylock.libs.agentWeb;

import android.annotation.SuppressLint;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class WebSettingsBase implements WebListeners {

    @SuppressLint("SetJavaScriptEnabled")
    void toSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    @Override
    public WebListeners setDownloader(WebView webView, DownloadListener listener) {
        webView.setDownloadListener(listener);
        return this;
    }
}
