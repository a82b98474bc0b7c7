package smart.calculator.gallerylock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.ads.LayoutIds;
import app.ads.MenuIds;
import app.ads.StringIds;
import app.ads.ViewIds;
import app.listener.KeyHandler;

import gallery.ui.MainPagerAdapter;

/**
 * The vault home, opened by CalculatorActivity after unlocking: the image albums, the video albums
 * and the browser as tabs (only the two album tabs in the decoy vault), and the way to the settings.
 */
public class MainActivity extends BaseSecureActivity {
    /**
     * The page that takes the key presses while it is resumed (the browser), null otherwise.
     */
    public KeyHandler keyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);
        MaterialToolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.inflateMenu(MenuIds.menuMain);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        ViewPager2 pager = findViewById(ViewIds.mainPager);
        pager.setAdapter(new MainPagerAdapter(this));
        int[] titles = {StringIds.tabImages, StringIds.tabVideos, StringIds.tabBrowser};
        TabLayout tabs = findViewById(ViewIds.mainTabs);
        new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(titles[position])).attach();
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ViewIds.actionSettings) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler != null && keyHandler.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
}
