/*
 * Runs an in-app browser. onViewCreated wires the layout and builds the WebAgent with a custom
 * page client, a download hook and the BrowserScript JavaScript bridge, then opens the blank home
 * page. The page client keeps the reload icon, the back, forward and home buttons, and the swap
 * between the web page and the bookmark grid in step with navigation. A loading flag shared with
 * the reload button lets that one button both stop and reload. Bookmarks come from a live database
 * query and are re-bound with an add tile after each change. Downloads whose names look like
 * images or videos are queued into a vault Downloads folder once the user confirms.
 */
package app.lock.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAds;
import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;
import app.adapter.ItemAdapter;
import app.adapter.ItemHolder;
import app.bookmark.Bookmark;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Request;
import app.listener.KeyHandler;
import app.theme.ThemeColors;
import model.MediaType;
import app.ads.ColorIds;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.activity.WebViewMediaActivity;
import smart.calculator.gallerylock.browser.BookmarkDialogs;
import smart.calculator.gallerylock.browser.BrowserDb;
import smart.calculator.gallerylock.browser.BrowserScript;
import smart.calculator.gallerylock.libs.agentWeb.WebAgent;
import smart.calculator.gallerylock.libs.agentWeb.WebClient;
import smart.calculator.gallerylock.libs.agentWeb.WebListeners;
import smart.calculator.gallerylock.libs.agentWeb.WebSettingsBase;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Browser screen built on a WebAgent web view. It has an address bar overlay, a bookmark grid
 * shown while the blank home page is open, and counters of media collected by BrowserScript. It
 * becomes MainActivity's key handler in onResume and clears that in onPause, so forwarded keys reach it only
 * between those calls.
 */
public class BrowserFragment extends androidx.fragment.app.Fragment implements KeyHandler {

    /**
     * Null until onViewCreated builds it, which is why the lifecycle overrides and onKeyDown check for null.
     */
    private WebAgent agentWeb;
    /**
     * The address overlay. showUrlBar shows it and a submit hides it; a back key in onKeyDown also
     * hides it, and that back press is consumed instead of going to the page.
     */
    private LinearLayout controlBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflates through the fragment's context rather than the passed inflater, with attach
        // false because the container adds the view itself.
        return LayoutInflater.from(requireContext()).inflate(LayoutIds.fragment_browser, container, false);
    }

    @Override
    public void onDestroy() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The key handler is cleared before the web view pauses, so no forwarded key reaches a
        // paused agent; onResume resumes the web view first and only then registers again.
        attachToActivity(null);
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        attachToActivity(this);
        super.onResume();
    }

    private void attachToActivity(KeyHandler handler) {
        // requireActivity throws when the fragment is detached and the cast fails when the host is
        // not MainActivity; both are swallowed so the lifecycle call still completes.
        try {
            ((MainActivity) requireActivity()).keyHandler = handler;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Context context = requireContext();
        FrameLayout adContainer = view.findViewById(ViewIds.bannerContainer);
        LinearLayout webPageContainer = view.findViewById(ViewIds.webParent);
        View browserHistoryButton = view.findViewById(ViewIds.btnHistory);
        View title = view.findViewById(ViewIds.browserTitle);
        View webPage = view.findViewById(ViewIds.webPage);
        View linkCollection = view.findViewById(ViewIds.linkCollection);
        AppCompatImageView reload = view.findViewById(ViewIds.btnReload);
        AppCompatEditText addressBar = view.findViewById(ViewIds.addressBar);
        controlBar = view.findViewById(ViewIds.controlBar);
        View back = view.findViewById(ViewIds.btnBack);
        View forward = view.findViewById(ViewIds.btnForward);
        View home = view.findViewById(ViewIds.btnHome);
        View clear = view.findViewById(ViewIds.btnClear);
        view.findViewById(ViewIds.btnImages).setOnClickListener(v -> openImages(context, v));
        view.findViewById(ViewIds.btnVideos).setOnClickListener(v -> openVideos(context, v));
        MaterialTextView imagesCount = view.findViewById(ViewIds.imageCount);
        MaterialTextView videoCount = view.findViewById(ViewIds.videoCount);
        BannerAds.loadBanner(context, this, adContainer, false);

        // Needs the inflated view, because observeBookmarks finds the list through requireView.
        observeBookmarks(context);
        // BrowserScript receives this runnable; running it rereads the sizes of BrowserScript's
        // static image and video collections into the two counters.
        Runnable updateCounts = () -> updateCounts(imagesCount, videoCount);
        BrowserScript script = new BrowserScript(updateCounts);
        // Shared by the page client and reloadOrStop. It is true from onPageStarted until
        // onPageFinished or a stop press, which decides whether the reload button stops or
        // reloads.
        AtomicBoolean isLoading = new AtomicBoolean();
        WebClient client = new WebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                isLoading.set(false);
                reload.setImageResource(DrawableIds.ic_reload);
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // The blank page serves as home. On it the web page view is hidden and the
                // bookmark grid shown; any other URL does the opposite.
                boolean isHome = "about:blank".equals(url);
                webPage.setVisibility(isHome ? View.GONE : View.VISIBLE);
                linkCollection.setVisibility(isHome ? View.VISIBLE : View.GONE);
                // Read after every history update so the buttons follow the web view's own stack.
                // Disabled buttons are dimmed to half alpha; for example, on the first real page
                // back is enabled because the blank home lies behind it.
                boolean canGoBack = agentWeb.getWebCreator().getWebView().canGoBack();
                boolean canGoForward = agentWeb.getWebCreator().getWebView().canGoForward();
                home.setAlpha(isHome ? 0.5f : 1f);
                forward.setAlpha(canGoForward ? 1f : 0.5f);
                back.setAlpha(canGoBack ? 1f : 0.5f);
                home.setEnabled(!isHome);
                forward.setEnabled(canGoForward);
                back.setEnabled(canGoBack);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isLoading.set(true);
                // The icon shows stop during a load, and onPageFinished puts the reload icon back.
                reload.setImageResource(DrawableIds.ic_stop);
                super.onPageStarted(view, url, favicon);
                // reset is called before the observer is injected, on every page start, including
                // reloads.
                script.reset();
                script.injectMediaObserver(view);
            }
        };
        int color = ThemeColors.getColor(view, ColorIds.themeColor9);
        // Built once per view. The chain ends with open on the blank page, so the bookmark grid is
        // what shows first.
        agentWeb = WebAgent.with(this).setParent(webPageContainer,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaults()
                .setWebClient(client)
                .setWebSettings(new WebSettingsBase() {
                    @Override
                    public WebListeners setDownloader(WebView webView, DownloadListener listener) {
                        // The listener passed in is not used; onDownload takes its place.
                        return super.setDownloader(webView, (url, userAgent, contentDisposition, mimeType, contentLength) ->
                                onDownload(context, url, userAgent, contentDisposition, mimeType, contentLength));
                    }

                    private void onDownload(Context context, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        // The name is guessed from the URL and Content-Disposition with no MIME
                        // hint. The suffix checks are case-sensitive: photo.jpeg or a.jpg open the
                        // image dialog, clip.mp4 or c.3gp open the video dialog, while IMG.JPG or
                        // file.png get the unsupported toast.
                        String fileName = URLUtil.guessFileName(url, contentDisposition, null);
                        if (fileName.endsWith("jpeg") || fileName.endsWith("jpg")) {
                            showDownloadDialog(context, url, fileName, false);
                        } else if (fileName.endsWith("mp4") || fileName.endsWith("3gp")) {
                            showDownloadDialog(context, url, fileName, true);
                        } else {
                            StorageUtils.showShortToastRes(context, StringIds.unsupportedDownload);
                        }
                    }
                })
                .addJavascriptInterface("BrowserScript", script)
                .setCheckMode(WebAgent.CheckMode.DEFAULT_CHECK)
                .createAgent()
                .prepare()
                .open("about:blank");

        // Paints the web parent layout with the theme color read from the view.
        agentWeb.getWebCreator().getWebParentLayout().setBackgroundColor(color);
        back.setOnClickListener(v -> goBack(v));
        forward.setOnClickListener(v -> goForward(v));
        reload.setOnClickListener(v -> reloadOrStop(isLoading, v));
        home.setOnClickListener(v -> goHome(v));

        Window window = this.requireActivity().getWindow();
        // The controller is bound to the window and the address bar. It shows the keyboard when
        // the bar opens and hides it on submit.
        WindowInsetsControllerCompat keyboard = WindowCompat.getInsetsController(window, addressBar);
        // The title and the history button share one listener, and both open the address bar.
        View.OnClickListener showSearchBar = v -> this.showUrlBar(addressBar, keyboard, v);
        title.setOnClickListener(showSearchBar);
        browserHistoryButton.setOnClickListener(showSearchBar);
        // This is a key listener, not an editor action listener, so submitSearch receives the key
        // code in its actionId parameter.
        addressBar.setOnKeyListener((v, keyCode, event) -> submitSearch(addressBar, keyboard, webPage, linkCollection, v, keyCode, event));
        clear.setOnClickListener(v -> clearUrlText(addressBar, v));
    }

    private void observeBookmarks(Context context) {
        RecyclerView bookmarkList = requireView().findViewById(ViewIds.list);
        // The tint is applied to the add tile and to sites without an icon, while icons loaded by
        // Glide have the tint cleared.
        ColorStateList tint = ColorStateList.valueOf(Color.parseColor("#668E8E8E"));
        ItemAdapter adapter = ItemAdapter.create()
                .register(LayoutIds.item_bookmark, Bookmark.class, (item, holder) -> bindBookmark(tint, context, (Bookmark) item, holder))
                .attachTo(bookmarkList);
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed. Each
        // emission rebuilds the adapter data.
        BrowserDb.getBookmarkDao().getAll().observe(getViewLifecycleOwner(), items -> showBookmarks(adapter, items));
    }

    private void bindBookmark(ColorStateList tint, Context context, Bookmark item, ItemHolder holder) {
        AppCompatImageView logo = (AppCompatImageView) holder.findViewById(ViewIds.bookmarkLogo);
        boolean hasIcon = !TextUtils.isEmpty(item.icon);
        // An entry with empty url and icon acts as the add tile. Tapping it opens the add
        // dialog, and it gets no long-press menu.
        if (TextUtils.isEmpty(item.url) && !hasIcon) {
            logo.setImageResource(DrawableIds.ic_add);
            androidx.core.widget.ImageViewCompat.setImageTintList(logo, tint);
            logo.setOnClickListener(v -> openAddBookmarkDialog(context, v));
        } else {
            if (hasIcon) {
                // Clears any tint left on the view, since holders are reused and may have shown
                // the add tile or a plain site before.
                androidx.core.widget.ImageViewCompat.setImageTintList(logo, null);
                Glide.with(this)
                        .load(item.icon)
                        .into(logo);
            } else {
                androidx.core.widget.ImageViewCompat.setImageTintList(logo, tint);
                logo.setImageResource(DrawableIds.ic_site);
            }
            logo.setOnClickListener(v -> {
                openWebPage(item, v);
            });
            // confirmDelete returns true, which consumes the long press so no tap fires after it.
            logo.setOnLongClickListener(v -> confirmDelete(context, item, v));
        }
        holder.text(ViewIds.tvTitle, item.title);
    }

    private void showBookmarks(ItemAdapter adapter, List<Bookmark> items) {
        // Copies the emitted list before appending, so the observed data stays unchanged. The add
        // tile always comes last; for example, three saved bookmarks give four cells.
        List<Bookmark> bookmarks = new ArrayList<>(items);
        bookmarks.add(new Bookmark(0, getString(StringIds.addTile), "", ""));
        adapter.updateData(bookmarks);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open address overlay. Any other key, or back while the overlay is
        // hidden, goes to the agent, and before the agent exists the method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlBar != null && controlBar.getVisibility() == View.VISIBLE) {
                controlBar.setVisibility(View.GONE);
                return true;
            }
        }
        return agentWeb != null && agentWeb.handleKeyEvent(keyCode, event);
    }

    private void openImages(Context context, View v) {
        openMediaList(context, false);
    }

    private void openVideos(Context context, View v) {
        openMediaList(context, true);
    }

    private static void openAddBookmarkDialog(Context context, View v) {
        BookmarkDialogs.showAddDialog(context);
    }

    private static void updateCounts(
            MaterialTextView imagesCount, MaterialTextView videoCount) {
        // Reads the sizes of BrowserScript's static collections, the same ones openMediaList
        // checks.
        int images = BrowserScript.images.size();
        int videos = BrowserScript.videos.size();
        imagesCount.setText(String.valueOf(images));
        videoCount.setText(String.valueOf(videos));
    }

    private void goBack(View v) {
        agentWeb.getWebCreator().getWebView().goBack();
    }

    private void goForward(View v) {
        agentWeb.getWebCreator().getWebView().goForward();
    }

    private void reloadOrStop(AtomicBoolean isLoading, View v) {
        WebView webView = agentWeb.getWebCreator().getWebView();
        // Reads and clears the flag in one step. A press during a load stops it, and the next
        // press reloads even if onPageFinished has not run yet.
        boolean loading = isLoading.getAndSet(false);
        if (loading) {
            webView.stopLoading();
        } else {
            webView.reload();
        }
    }

    private void goHome(View v) {
        // Loading the blank page makes doUpdateVisitedHistory hide the web page and show the
        // bookmark grid.
        agentWeb.getUrlLoader().loadUrl("about:blank");
    }

    private void showUrlBar(AppCompatEditText addressBar, WindowInsetsControllerCompat keyboard, View v) {
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        // On the home page the bar starts empty instead of showing the blank URL.
        addressBar.setText("about:blank".equals(url) ? "" : url);
        controlBar.setVisibility(View.VISIBLE);
        addressBar.requestFocus();
        keyboard.show(WindowInsetsCompat.Type.ime());
    }

    private boolean submitSearch(AppCompatEditText addressBar, WindowInsetsControllerCompat keyboard, View webPage, View linkCollection, View v, int actionId, KeyEvent event) {
        // Acts on the search action code or on Enter key-up only; an Enter key-down returns false
        // and is left to the field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            String input = StorageUtils.getTextString(addressBar);
            keyboard.hide(WindowInsetsCompat.Type.ime());
            controlBar.setVisibility(View.GONE);
            // The page view is shown at once, before any history update from the new load arrives.
            webPage.setVisibility(View.VISIBLE);
            linkCollection.setVisibility(View.GONE);
            // Text that is not a valid URL is rewritten. A name ending in .com or .in goes through
            // guessUrl, which adds a scheme, so example.com becomes an http URL. Any other text
            // becomes a web search query; for example, red cats is encoded as red%20cats.
            if (!URLUtil.isValidUrl(input)) {
                if (input.endsWith(".com") || input.endsWith(".in")) {
                    input = URLUtil.guessUrl(input);
                } else {
                    input = "https://www.google.com/search?q=" + Uri.encode(input);
                }
            }
            agentWeb.getUrlLoader().loadUrl(input);
            return true;
        }
        return false;
    }

    private static void clearUrlText(AppCompatEditText addressBar, View v) {
        addressBar.setText("");
    }

    private boolean confirmDelete(Context context, Bookmark item, View v) {
        BookmarkDialogs.showDeleteDialog(context, item);
        // Returning true consumes the long press.
        return true;
    }

    private void openWebPage(Bookmark item, View v) {
        View view = requireView();
        // The same view swap as in submitSearch, done before loading so the grid hides at once.
        view.findViewById(ViewIds.webPage).setVisibility(View.VISIBLE);
        view.findViewById(ViewIds.linkCollection).setVisibility(View.GONE);
        agentWeb.getUrlLoader().loadUrl(item.url);
    }

    private void openMediaList(Context context, boolean isFromVideo) {
        // Only emptiness is checked here; WebViewMediaActivity receives just the isFromVideo flag,
        // not the items.
        java.util.Collection<?> data = isFromVideo ? BrowserScript.videos : BrowserScript.images;
        if (data.isEmpty()) {
            int resId = isFromVideo ?
                    StringIds.noVideosFound :
                    StringIds.noImagesFound;
            StorageUtils.showShortToastRes(context, resId);
        } else {
            Intent intent = new Intent(context, WebViewMediaActivity.class);
            intent.putExtra("isFromVideo", isFromVideo);
            startActivity(intent);
        }
    }

    private void showDownloadDialog(
            Context context, String url, String fileName, boolean isVideo) {
        // One string serves as both the dialog title and the confirm button label, and the message
        // fills in the file name.
        String title = getString(StringIds.download);
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(getString(StringIds.downloadMessage, fileName))
                .setPositiveButton(title, (dialog, which) -> saveDownload(isVideo, fileName, url, context, dialog, which))
                .setNegativeButton(StringIds.cancel, null)
                .show();
    }

    private static void saveDownload(
            boolean isVideo, String fileName, String url,
            Context context, DialogInterface dialog, int which) {
        MediaType type = isVideo ?
                MediaType.VIDEO :
                MediaType.IMAGE;
        // The target is the Downloads subfolder of the vault for the chosen media type, named by
        // the guessed file name; for example, clip.mp4 goes to Downloads/clip.mp4 in the video
        // vault.
        File vault = StorageUtils.getVaultDirectory(false, type);
        File dir = new File(vault, "Downloads");
        File file = new File(dir, fileName);
        Request request = new Request(url, file.getPath());
        // Every download request gets this same fixed id.
        request.setId(34534);
        // Queued on the Fetch instance held by BookmarkDialogs; success and failure each only show
        // a toast.
        BookmarkDialogs.instance.getFetch().enqueue(request,
                saved -> showSavedToast(context, saved),
                error -> showFailedToast(context, error));
    }

    private static void showSavedToast(Context context, Request request) {
        StorageUtils.showShortToastRes(context, StringIds.downloadSaved);
    }

    private static void showFailedToast(Context context, Error error) {
        StorageUtils.showShortToastRes(context, StringIds.downloadError);
    }
}
