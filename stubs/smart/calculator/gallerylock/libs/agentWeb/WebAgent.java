// Stand-in for the AgentWeb library (not served): a platform WebView in a parent layout, with the members the app calls.
package smart.calculator.gallerylock.libs.agentWeb;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebAgent {

    public enum CheckMode { DEFAULT_CHECK }

    private final WebView webView;
    private final FrameLayout parentLayout;
    private final WebCreator creator = new WebCreator();
    private final WebLifeCycle lifeCycle = new WebLifeCycle();
    private final UrlLoader urlLoader = new UrlLoader();

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private WebAgent(Builder builder) {
        webView = new WebView(builder.fragment.requireContext());
        parentLayout = new FrameLayout(webView.getContext());
        parentLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (builder.defaultIndicator) {
            ProgressBar indicator = new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setVisibility(View.GONE);
            parentLayout.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });
        }
        if (builder.webClient != null) webView.setWebViewClient(builder.webClient);
        WebSettingsBase settings = builder.webSettings != null ? builder.webSettings : new WebSettingsBase() {
        };
        settings.toSetting(webView);
        settings.setDownloader(webView, null);
        for (Map.Entry<String, Object> entry : builder.interfaces.entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        builder.parent.addView(parentLayout, builder.layoutParams);
    }

    /**
     * Returns this agent at once, since the constructor already did all the setup, whereas
     * AgentWeb's ready() step does its own setup work.
     */
    public WebAgent prepare() {
        return this;
    }

    public WebAgent open(String url) {
        urlLoader.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return creator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    /** Back steps back in the page history while there is one; other keys are left to the caller. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class Builder {
        private final Fragment fragment;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean defaultIndicator;
        private WebClient webClient;
        private WebSettingsBase webSettings;
        private final Map<String, Object> interfaces = new LinkedHashMap<>();
        private CheckMode checkMode = CheckMode.DEFAULT_CHECK;

        private Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaults() {
            defaultIndicator = true;
            return this;
        }

        public Builder setWebClient(WebClient client) {
            webClient = client;
            return this;
        }

        public Builder setWebSettings(WebSettingsBase settings) {
            webSettings = settings;
            return this;
        }

        public Builder addJavascriptInterface(String name, Object object) {
            interfaces.put(name, object);
            return this;
        }

        /**
         * Only stored and never read here, whereas AgentWeb applies its security check to the
         * added JavaScript interfaces.
         */
        public Builder setCheckMode(CheckMode mode) {
            checkMode = mode;
            return this;
        }

        public WebAgent createAgent() {
            return new WebAgent(this);
        }
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }

        public FrameLayout getWebParentLayout() {
            return parentLayout;
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        public void onDestroy() {
            webView.stopLoading();
            parentLayout.removeAllViews();
            if (parentLayout.getParent() instanceof ViewGroup) ((ViewGroup) parentLayout.getParent()).removeView(parentLayout);
            webView.destroy();
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    }
}
