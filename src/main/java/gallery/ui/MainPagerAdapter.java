/*
 * Supplies the main ViewPager2 pages: media folders, video folders, and a browser page that exists
 * only outside the fake vault.
 */
package gallery.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.lock.fragment.BrowserFragment;
import app.lock.fragment.MediaFolderFragment;
import app.lock.fragment.VideoFolderFragment;

import smart.calculator.gallerylock.utils.StorageUtils;

public class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Position 0 gives the media folder page, 1 the video folder page, and any other position
        // the browser page.
        return position == 0 ? new MediaFolderFragment() : position ==
                1 ? new VideoFolderFragment() :
                    new BrowserFragment();
    }

    @Override
    public int getItemCount() {
        // When isFakeVault is true only two pages exist, so BrowserFragment is never created.
        return StorageUtils.isFakeVault ? 2 : 3;
    }
}
