/*
 * Drives the vault's Browser tab under Robolectric through MainActivity, the way a user taps it:
 * typed addresses and searches, the navigation buttons and back key, the bookmark grid with its
 * add and delete dialogs, media that a page reports through its JavaScript bridge, and downloads
 * into the vault. Each test starts from TestState.reset and opens activities through start, so
 * tearDown can destroy them. It serves real bytes from a local HttpServer when sizes matter.
 * Background work is awaited with waitFor, which advances the main looper's clock between short
 * real sleeps until a condition holds.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.ads.ViewIds;
import model.MediaType;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.activity.WebViewMediaActivity;
import smart.calculator.gallerylock.browser.BrowserDb;
import smart.calculator.gallerylock.browser.BrowserScript;
import smart.calculator.gallerylock.utils.StorageUtils;

/** The private browser tab: address bar and navigation, bookmarks, page-media collection and download. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Created by serve and stays null in tests that serve nothing, which is why tearDown checks
     * it.
     */
    private HttpServer server;
    /**
     * Every controller built by start, so tearDown can take each one through pause, stop and
     * destroy in that order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void freshInstall() {
        TestState.reset();
    }

    @After
    public void tearDown() throws Exception {
        // stop(0) closes the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
        // destroyed, so the activities leave the app's static listeners and AppCompat's delegate list
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        // the database singleton lives as long as the process; each test has a fresh app and data folder
        Field instance = BrowserDb.class.getDeclaredField("instance");
        // The field is private, so reflection opens it. The database is closed before the field is
        // cleared so its connection is released.
        instance.setAccessible(true);
        BrowserDb db = (BrowserDb) instance.get(null);
        if (db != null) db.close();
        instance.set(null, null);
    }

    @Test
    public void browse() {
        MainActivity activity = start(MainActivity.class, null);
        View root = showBrowser(activity);
        WebView webView = webView(root);
        ShadowWebView web = shadowOf(webView);
        // The tab opens on about:blank. Reporting a visit to it makes the tab show the link
        // collection and hide the page.
        assertEquals("about:blank", web.getLastLoadedUrl());
        web.getWebViewClient().doUpdateVisitedHistory(webView, "about:blank", false);
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.linkCollection).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.webPage).getVisibility());

        // Text with a scheme and host loads as given. A load shows the page and closes the address
        // bar, whose panel is controlBar.
        submit(root, "http://127.0.0.1:8080/page.html");
        assertEquals("http://127.0.0.1:8080/page.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.webPage).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.controlBar).getVisibility());
        // Text that is not an address becomes a Google search with spaces encoded as %20. For
        // example, "cats and dogs" gives q=cats%20and%20dogs.
        submit(root, "cats and dogs");
        assertEquals("https://www.google.com/search?q=cats%20and%20dogs", web.getLastLoadedUrl());

        // Two history entries give back and forward somewhere to go. The shadow counts the goBack
        // and goForward calls rather than moving.
        web.pushEntryToHistory("http://127.0.0.1:8080/a");
        web.pushEntryToHistory("http://127.0.0.1:8080/b");
        root.findViewById(ViewIds.btnBack).performClick();
        assertEquals(1, web.getGoBackInvocations());
        root.findViewById(ViewIds.btnForward).performClick();
        assertEquals(1, web.getGoForwardInvocations());
        // Home loads about:blank again, the same start page as at launch.
        root.findViewById(ViewIds.btnHome).performClick();
        assertEquals("about:blank", web.getLastLoadedUrl());

        // keys come through MainActivity: back first closes the address bar, then steps back in the page
        root.findViewById(ViewIds.browserTitle).performClick();
        // The title tap opened the address bar, so the first back key has a bar to close and makes
        // no goBack call.
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.controlBar).getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, root.findViewById(ViewIds.controlBar).getVisibility());
        // With the bar closed, back steps back in the page, which is the second goBack.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
    }

    @Test
    public void bookmarks() {
        MainActivity activity = start(MainActivity.class, null);
        View root = showBrowser(activity);
        RecyclerView grid = root.findViewById(ViewIds.list);
        // Bookmarks load off the main thread. The grid holds five default sites plus the Add tile
        // last, six children in all.
        waitFor(() -> titles(grid).size() == 6);
        assertEquals(Arrays.asList("Facebook", "Google", "Instagram", "Amazon", "Vimeo", "Add"), titles(grid));

        // Position 5 is the Add tile. Its dialog exists only after the looper runs.
        tile(grid, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(ViewIds.bookmarkTitle);
        EditText url = dialog.findViewById(ViewIds.bookmarkUrl);
        // The positive button checks the fields in order: empty title, then empty URL, then an
        // invalid address. The dialog stays open while any error is set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter a title", String.valueOf(title.getError()));
        title.setText("Local");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter a URL", String.valueOf(url.getError()));
        url.setText("not a url");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("This is not a valid web address", String.valueOf(url.getError()));
        assertTrue(dialog.isShowing());
        // A host and port without a scheme passes. The new bookmark goes before Add at index 5,
        // making seven tiles.
        url.setText("127.0.0.1:8080");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(grid).size() == 7);
        assertEquals("Local", titles(grid).get(5));

        // A long press on a bookmark asks to delete it by title. Confirming brings the grid back
        // to six, with Add again at index 5.
        tile(grid, 5).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the bookmark Local?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(grid).size() == 6);
        assertEquals("Add", titles(grid).get(5));
    }

    @Test
    public void collectAndDownload() throws Exception {
        // A local server is needed because the served sizes decide both the listed sizes and the
        // saved file lengths.
        String base = serve();

        MainActivity activity = start(MainActivity.class, null);
        View root = showBrowser(activity);
        // The JSON reports two images, one video and one link. The counters show only the image
        // and video counts.
        pageReports(root, "{\"image\":[\"" + base + "/cat.jpg\",\"" + base + "/dog.jpg\"],\"video\":[\""
                + base + "/clip.mp4\"],\"href\":[\"" + base + "/page.html\"]}");
        assertEquals("2", ((TextView) root.findViewById(ViewIds.imageCount)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(ViewIds.videoCount)).getText().toString());

        root.findViewById(ViewIds.btnImages).performClick();
        // The Images button starts WebViewMediaActivity, and the shadow records the start.
        // Building the activity from that same intent carries the collected URLs over.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewMediaActivity.class.getName(), intent.getComponent().getClassName());
        Activity media = start(WebViewMediaActivity.class, intent);
        RecyclerView list = media.findViewById(ViewIds.recyclerView);
        // Rows are named from the URL and sized from the server: 1536 bytes shows as 1.5 kB and
        // 2560 as 2.5 kB.
        waitFor(() -> rows(list).containsAll(Arrays.asList("cat.jpg 1.5 kB", "dog.jpg 2.5 kB")));

        media.findViewById(ViewIds.btnSelectAll).performClick();
        media.findViewById(ViewIds.btnDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Images are saved in a Downloads folder under the image vault directory.
        File downloads = new File(StorageUtils.getVaultDirectory(false, MediaType.IMAGE), "Downloads");
        // The wait ends when both files have their full served lengths and the latest dialog has
        // closed.
        waitFor(() -> new File(downloads, "cat.jpg").length() == 1536 && new File(downloads, "dog.jpg").length() == 2560
                && !ShadowDialog.getLatestDialog().isShowing());
        // Exactly the two selected images are in the folder, and the success toast follows.
        assertEquals(2, downloads.list().length);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        // what is already in the download folder is not selected again
        media.findViewById(ViewIds.btnSelectAll).performClick();
        // With nothing left to select, the download button stays disabled.
        assertFalse(media.findViewById(ViewIds.btnDownload).isEnabled());

        // the next time the vault opens, its Images tab lists the Downloads album
        MainActivity vault = start(MainActivity.class, null);
        // A second of looper time lets the new vault's tab pages load their albums.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page 0 is the Images tab.
        RecyclerView albums = page(vault, 0).requireView().findViewById(ViewIds.recyclerView);
        // The list is measured and laid out at 1000 by 2000 by hand, so a view holder exists for
        // position 0.
        albums.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 1000, 2000);
        assertEquals(1, albums.getAdapter().getItemCount());
        // The album title shows its name and file count, here the two downloads.
        assertEquals("Downloads (2)", ((TextView) albums.findViewHolderForAdapterPosition(0).itemView
                .findViewById(ViewIds.albumTitle)).getText().toString());
    }

    @Test
    public void downloadOfAPictureTheServerLacksIsReportedAsFailed() throws Exception {
        // No context matches /gone.jpg, so the server answers it with 404 and the download cannot
        // succeed.
        String base = serve();
        MainActivity activity = start(MainActivity.class, null);
        View root = showBrowser(activity);
        pageReports(root, "{\"image\":[\"" + base + "/gone.jpg\"],\"video\":[],\"href\":[]}");
        root.findViewById(ViewIds.btnImages).performClick();
        Activity media = start(WebViewMediaActivity.class, shadowOf(activity).getNextStartedActivity());
        media.findViewById(ViewIds.btnSelectAll).performClick();
        media.findViewById(ViewIds.btnDownload).performClick();
        // The failure toast comes from background work, so waitFor keeps running the looper until
        // it appears.
        waitFor(() -> "Download failed or cancelled".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webViewDownloadAsksThenSavesIntoTheVault() throws Exception {
        String base = serve();
        MainActivity activity = start(MainActivity.class, null);
        DownloadListener listener = shadowOf(webView(showBrowser(activity))).getDownloadListener();
        // The type check comes before any dialog, so a PDF gets only a toast.
        listener.onDownloadStart(base + "/doc.pdf", "", null, "application/pdf", 10);
        assertEquals("Only jpg and mp4 files can be downloaded", ShadowToast.getTextOfLatestToast());

        listener.onDownloadStart(base + "/clip.mp4", "", null, "video/mp4", 4096);
        // An mp4 asks first, and its dialog appears once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download clip.mp4 into the vault?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Videos go to Downloads under the video vault directory. The expected length of 4096 is
        // the served body.
        File saved = new File(StorageUtils.getVaultDirectory(false, MediaType.VIDEO), "Downloads/clip.mp4");
        waitFor(() -> "Saved to the vault".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4096, saved.length());
    }

    /** Serves two images and a video on 127.0.0.1; returns the base URL. */
    private String serve() throws Exception {
        // The bodies are zero-filled arrays of the sizes the tests check. bodies[i] is served at
        // names[i].
        byte[][] bodies = {new byte[1536], new byte[2560], new byte[4096]};
        String[] names = {"/cat.jpg", "/dog.jpg", "/clip.mp4"};
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < names.length; i++) {
            // Copied into a local so each handler lambda captures its own body rather than the
            // loop index.
            byte[] body = bodies[i];
            server.createContext(names[i], exchange -> {
                // The content length is sent before the body. Closing the stream in try ends the
                // exchange.
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create to resumed and visible. The controller is kept
        // for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Opens the vault's Browser tab, the way the user does. */
    private static View showBrowser(MainActivity activity) {
        ((TabLayout) activity.findViewById(ViewIds.mainTabs)).getTabAt(2).select();
        // Tab 2 is the Browser page. A second of looper time lets the pager create its fragment
        // before the view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page(activity, 2).requireView();
    }

    private static Fragment page(MainActivity activity, int position) {
        // Pager pages are found by the tag "f" followed by their position, as FragmentStateAdapter
        // names them.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** The page script of a freshly loaded page reports the given media through the tab's bridge. */
    private static void pageReports(View root, String json) {
        // The interface registered under BrowserScript is called directly, as the page script
        // would call it. idle then runs whatever it posted to the main thread.
        BrowserScript script = (BrowserScript) shadowOf(webView(root)).getJavascriptInterface("BrowserScript");
        script.reset();
        script.receiveMedia(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(View root) {
        // The WebView may sit at any depth below webParent, so the search is recursive.
        View parent = root.findViewById(ViewIds.webParent);
        return find(parent, WebView.class);
    }

    /**
     * Depth-first: returns the view itself if it has the type, else the first match among its
     * children in order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void submit(View root, String text) {
        // The title tap opens the address bar. ENTER is sent as both down and up, as a real key
        // press would be.
        root.findViewById(ViewIds.browserTitle).performClick();
        EditText address = root.findViewById(ViewIds.addressBar);
        address.setText(text);
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static View tile(RecyclerView grid, int position) {
        // The logo is the clickable part of a tile. The holder exists only for positions that have
        // been laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.bookmarkLogo);
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            titles.add(((TextView) grid.getChildAt(i).findViewById(ViewIds.tvTitle)).getText().toString());
        return titles;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as name, space, size, for example "cat.jpg 1.5 kB".
            rows.add(((TextView) row.findViewById(ViewIds.tvName)).getText() + " "
                    + ((TextView) row.findViewById(ViewIds.tvSize)).getText());
        }
        return rows;
    }

    /** Runs the main looper, with its clock, until the condition holds; background threads do the rest. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 20 ms of looper time plus 10 ms of real sleep, about 3 s of wall
        // time at most. The condition is tested before each round, so one already met costs no
        // round.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller instead of being lost.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
