/*
 * Shows the images of the shared PictureHolder list as a swipeable full-screen pager with a
 * toolbar. PicturePagerAdapter builds one PictureFragment per picture. Each fragment reports
 * itself through PictureHost.setCurrentPage when resumed, so share, delete, info and other menu
 * items act on the visible page. A slideshow is an RxJava interval whose ticks move the pager, and
 * the toolbar's menu groups switch between play and pause as it starts and stops. Single taps
 * toggle the system bars and toolbar, and dragging a picture fades and shrinks it until the viewer
 * closes.
 */
package smart.calculator.gallerylock.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import behavior.DismissBehavior;

import listeners.ActionListener;
import callbacks.StorageLocationListener;
import callbacks.MediaViewer;
import callbacks.PictureHost;

import com.google.common.collect.ImmutableList;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;

import app.delete.DeleteDialogFragment;

import drag.DragDirection;
import drag.DragDismiss;
import drag.DragState;

import draglisteners.DragCallback;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

import gallery.ui.MediaFile;
import gallery.ui.MediaItem;

import model.ActionType;
import model.DialogEvent;
import model.MediaType;


import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.core.Observable;

import app.ads.AttrIds;
import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.MenuIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import app.restore.ui.RestoreProgressFragment;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.gallery.dialog.StorageLocationDialog;

import io.reactivex.rxjava3.disposables.Disposable;

import theme.ThemeHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import viewmodel.PictureHolder;
import viewer.PictureViewModel;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import smart.calculator.gallerylock.utils.DialogHelper;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class PictureExpandActivity extends BaseSecureActivity implements PictureHost, ActionListener {
    /**
     * Immutable copy of PictureHolder.pictures taken in onCreate; the pager, titles and slideshow
     * indexes all refer to this copy.
     */
    private List<MediaFile> pictures;
    private ViewPager2 viewPager;
    private MaterialToolbar toolbar;
    /**
     * Set by whichever PictureFragment last resumed; it is null until a page resumes, which is why
     * the menu actions check it.
     */
    private MediaViewer currentPage;
    /**
     * Non-null and not disposed only while a slideshow runs; see isSlideShowRunning.
     */
    private Disposable slideShowSubscription;
    /**
     * Kept from onWindowFocusChanged so that slideshow ticks are skipped while another window,
     * such as a dialog, holds focus.
     */
    private boolean hasFocus;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and immersive flags are applied before super.onCreate and setContentView. The
        // toolbar is still null here, so hideSystemUi only sets the flags and the status bar
        // colour.
        ThemeHelper.applyGalleryTheme(this, null);
        hideSystemUi();
        StorageUtils.setStatusBarColor(this, Color.parseColor("#66000000"));
        StorageUtils.setNavBarColor(this, Color.BLACK);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_picture_expand);

        // The enter animation runs only on first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(AttrIds.picture_enter, 0);
        }

        pictures = PictureHolder.pictures;

        // With nothing to page through, a toast is shown and the activity closes before any view
        // is bound.
        if (pictures == null || pictures.isEmpty()) {
            StorageUtils.showShortToastRes(this, StringIds.no_pictures);
            finish();
            return;
        }

        // Work on a copy of the shared list
        pictures = ImmutableList.copyOf(pictures);
        bindViews();
        setSupportActionBar(toolbar);
        setupPager();
        // Starts the slideshow after a 500 ms delay when the intent asks for it;
        // onSaveInstanceState sets this extra from the running state.
        if (getIntent().getBooleanExtra("withSlideShow", false))
            new Handler().postDelayed(this::startSlideShow, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        View adContainer = findViewById(ViewIds.ad_container);
        // The ad container is hidden in landscape and shown again in portrait.
        adContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        super.onConfigurationChanged(newConfig);
    }

    private void bindViews() {
        viewPager = findViewById(ViewIds.view_pager);
        toolbar = findViewById(ViewIds.toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean playSlideShow = id == ViewIds.action_slide_show;
        boolean pauseSlideShow = id == ViewIds.action_pause_slide_show;
        boolean shuffleSlideShow = id == ViewIds.action_shuffle_slide_show;
        boolean sharePicture = id == ViewIds.action_share;
        boolean deletePicture = id == ViewIds.action_delete;

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (playSlideShow || shuffleSlideShow) {
            if (isSlideShowRunning()) {
                cancelSlideShow();
            } else {
                scheduleSlideShow(shuffleSlideShow);
            }
        } else if (pauseSlideShow) {
            cancelSlideShow();
        } else if (sharePicture) {
            if (currentPage != null) {
                StorageUtils.shareMedia(this, ImmutableList.of(currentPage.getMedia()), MediaType.IMAGE);
            }
        } else if (deletePicture) {
            // Delete asks for confirmation first; onDeleteConfirmed then opens
            // DeleteDialogFragment for the current picture.
            if (currentPage != null) {
                String title = getString(StringIds.delete);
                String message = getString(StringIds.delete_confirm_message);
                String positive = getString(StringIds.delete);
                String negative = getString(StringIds.cancel);

                DialogHelper.showConfirmDialog(this, title, message, positive, negative, this::onDeleteConfirmed);
            }
        } else if (id == ViewIds.action_info) {
            if (currentPage != null) {
                DialogHelper.showFileInfo(this, currentPage.getMedia());
            }
        } else if (currentPage != null) {
            currentPage.onMenuItemClicked(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Records whether a slideshow is running in the intent's "withSlideShow" extra, which
        // onCreate reads.
        getIntent().putExtra("withSlideShow", isSlideShowRunning());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Ending the subscription here stops ticks from reaching a pager that is being destroyed.
        cancelSlideShow();
        super.onDestroy();
    }

    @Override
    public void onPictureTapped() {
        // A visible toolbar means the tap hides the bars; any other state shows them.
        if (isToolbarVisible()) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    private void hideSystemUi() {
        View decor = getWindow().getDecorView();
        // Sticky immersive mode keeps the bars hidden and reveals them only briefly on a swipe
        // from the screen edge.
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (toolbar != null) {
            // Fades the toolbar out and sets it GONE once the fade ends; the toolbar is null when
            // this runs from onCreate before bindViews.
            toolbar.animate().alpha(0).withEndAction(this::hideToolbar).start();
        }
        StorageUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    private void showSystemUi() {
        View decor = getWindow().getDecorView();
        // Dropping HIDE_NAVIGATION and IMMERSIVE_STICKY brings the bars back, while the layout
        // flags keep content drawn behind them.
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (toolbar != null) {
            // The toolbar becomes VISIBLE before it fades in, the reverse order of hideSystemUi.
            toolbar.animate().alpha(1).withStartAction(this::showToolbar).start();
        }
        StorageUtils.setStatusBarColor(this, Color.parseColor("#66000000"));
    }

    @Override
    public void setCurrentPage(MediaViewer mediaViewer) {
        currentPage = mediaViewer;
    }

    private boolean isSlideShowRunning() {
        return slideShowSubscription != null && !slideShowSubscription.isDisposed();
    }

    private boolean isToolbarVisible() {
        // Exact comparison: during either fade the alpha lies between 0 and 1, so a tap
        // mid-animation counts as hidden and shows the UI.
        return toolbar.getAlpha() == 1;
    }

    private void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    private void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    private void startSlideShow() {
        scheduleSlideShow(false);
    }

    private void scheduleSlideShow(boolean shuffle) {
        // Any earlier subscription is ended first, so a single interval drives the pager.
        cancelSlideShow();

        // Seconds between ticks: the stored "interval" (2 if unset), plus one when shuffling, so 2
        // becomes 3 seconds in shuffle mode.
        long interval = PrefsHelper.getInt("interval", 2) + (shuffle ? 1 : 0);

        // Observable.interval emits its first tick after one full interval. Ticks are handled on
        // the main thread, where the menu switches to pause on subscribe and back to play on
        // dispose.
        slideShowSubscription = Observable.interval(interval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disp -> showSlideShowMenu(disp))
                .doOnDispose(this::showPlayMenu)
                .subscribe(tick -> advancePage(shuffle, tick));
    }

    private void cancelSlideShow() {
        StorageUtils.disposeAll(slideShowSubscription);
    }

    private void showSlideShowMenu(Disposable ignored) {
        toolbar.getMenu().setGroupVisible(ViewIds.slide_show_running_group, true);
        toolbar.getMenu().setGroupVisible(ViewIds.slide_show_idle_group, false);
    }

    private void showPlayMenu() {
        toolbar.getMenu().setGroupVisible(ViewIds.slide_show_running_group, false);
        toolbar.getMenu().setGroupVisible(ViewIds.slide_show_idle_group, true);
    }

    private void onDeleteConfirmed(Boolean confirmed) {
        // Only a confirmed choice continues; the delete fragment receives a one-element list
        // holding the current page's media.
        if (confirmed) {
            DeleteDialogFragment.newInstanceForMediaFiles(ImmutableList.of(currentPage.getMedia()), MediaType.IMAGE).show(getSupportFragmentManager(), null);
        }
    }

    private void advancePage(boolean shuffle, Long tick) {
        if (!hasFocus) return; // skip ticks while the window has no focus

        // Sequential mode wraps: with 5 pictures and current item 4, (4 + 1) % 5 gives 0. Shuffle
        // picks any index, possibly the current one.
        int index = shuffle ? new Random().nextInt(pictures.size()) : (viewPager.getCurrentItem() + 1) % pictures.size();
        // The wrap back to 0 jumps without scrolling; shuffle steps and all other steps scroll
        // smoothly.
        boolean smooth = shuffle || index != 0;
        viewPager.setCurrentItem(index, smooth);
    }

    private void setupPager() {
        int selectedIndex = getIntent().getIntExtra("position", 0);
        // A negative position falls back to the first picture.
        if (selectedIndex < 0) selectedIndex = 0;
        PicturePagerAdapter adapter = new PicturePagerAdapter(this, pictures);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one created ahead of time.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(selectedIndex, false);
        // The toolbar title is the picture's caption, set now for the start page and again on
        // every page change.
        toolbar.setTitle(pictures.get(selectedIndex).caption);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                toolbar.setTitle(pictures.get(position).caption);
                // Writes the visible position into the same "position" extra that is read at the
                // top of this method.
                getIntent().putExtra("position", position);
            }
        });
    }

    @Override
    public void onAction(ActionType actionType, DialogEvent dialogResult) {
        if (actionType == ActionType.DELETE && dialogResult == DialogEvent.DISMISS_DIALOG) {
            // Reacts only to the delete dialog being dismissed: the caller gets RESULT_OK and the
            // viewer closes.
            setResult(RESULT_OK);
            finish();
            StorageUtils.showRatePromptIfDue(this);
        }
    }

    @Override
    public void finish() {
        // The system bars are restored before the activity leaves, then the picture_exit animation
        // is used.
        showSystemUi();
        super.finish();
        overridePendingTransition(0, AttrIds.picture_exit);
    }

    @Override
    public void onBackPressed() {
        StorageUtils.showRatePromptIfDue(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.picture_expand, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Creates a new PictureFragment for each position from the activity's immutable list.
     */
    private static class PicturePagerAdapter extends FragmentStateAdapter {
        private final List<MediaFile> pictures;

        public PicturePagerAdapter(FragmentActivity activity, List<MediaFile> pictures) {
            super(activity);
            this.pictures = pictures;
        }

        @Override
        public Fragment createFragment(int position) {
            return PictureFragment.newInstance(pictures.get(position));
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    /**
     * One page of the pager: it shows a zoomable image, handles move and rotate for its picture,
     * and finishes the host activity after a restore or a drag dismissal.
     */
    public static class PictureFragment extends Fragment implements MediaViewer, StorageLocationListener, ActionListener {
        private GestureImageView imageView;
        private MediaFile picture;
        private PictureHost listener;

        public static PictureFragment newInstance(MediaFile picture) {
            PictureFragment fragment = new PictureFragment();
            // The picture is kept in a field, not in the fragment's arguments.
            fragment.setPicture(picture);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            // When the host is not a PictureHost, taps and current-page reports are skipped.
            if (context instanceof PictureHost) {
                listener = (PictureHost) context;
            }
            super.onAttach(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(LayoutIds.fragment_picture, container, false);
        }

        @Override
        public void onMenuItemClicked(MenuItem item) {
            int id = item.getItemId();
            if (id == ViewIds.action_move) {
                // Move opens a StorageLocationDialog for this picture on the child fragment
                // manager.
                StorageLocationDialog.newInstance(null, ImmutableList.of(picture))
                        .show(getChildFragmentManager(), null);
            } else if (id == ViewIds.action_rotate) {
                rotatePicture();
            }
        }

        @Override
        public void onAction(ActionType actionType, DialogEvent dialogResult) {
            // A dismissed restore dialog ends the viewer with RESULT_OK for the caller.
            if (actionType == ActionType.RESTORE && dialogResult == DialogEvent.DISMISS_DIALOG) {
                requireActivity().setResult(RESULT_OK);
                requireActivity().finish();
                StorageUtils.showRatePromptIfDue(requireActivity());
            }
        }

        private void rotatePicture() {
            GestureController controller = imageView.getController();
            // A rotation requested mid-animation is ignored, so it cannot start from an
            // intermediate angle.
            if (controller.isAnimating()) {
                return;
            }
            State newState = controller.getState().copy();

            PointF pivot = new PointF();
            // Rotation pivots around the viewport centre; a 1080 by 1920 viewport, for example,
            // uses (540, 960).
            pivot.x = controller.getSettings().getViewportW() * 0.5f;
            pivot.y = controller.getSettings().getViewportH() * 0.5f;
            // An angle already on a multiple of 90 advances by 90 (0 to 90, 90 to 180). An angle
            // off that grid snaps down to the lower multiple instead, so 100 goes to 90 and -30 to
            // -90.
            float newAngle = Math.round(newState.getRotation()) % 90 == 0 ? newState.getRotation() + 90f
                    : (float) Math.floor(newState.getRotation() / 90) * 90f;

            newState.rotateTo(newAngle, pivot.x, pivot.y);
            controller.setPivot(pivot.x, pivot.y);
            controller.animateStateTo(newState);
        }

        @Override
        public void onResume() {
            if (listener != null) {
                // ViewPager2 resumes only the fragment on screen, so this keeps the host's
                // currentPage on the visible picture.
                listener.setCurrentPage(this);
            }
            super.onResume();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The picture is handed to a ViewModel scoped to this fragment and read back from it;
            // the rest of the method uses the returned value.
            PictureViewModel vm = new ViewModelProvider(this).get(PictureViewModel.class);
            vm.setPicture(picture);

            picture = vm.getPicture();
            imageView = view.findViewById(ViewIds.image_view);
            // The placeholder shows while the image loads and also when loading fails.
            Glide.with(requireContext()).load(picture.path).placeholder(DrawableIds.image_placeholder).error(DrawableIds.image_placeholder).into(imageView);

            // If user taps on the image...
            imageView.getController().setOnGesturesListener(new GestureController.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Let the host toggle its UI
                    if (listener != null) {
                        listener.onPictureTapped();
                    }
                    // Returning true marks the tap as handled.
                    return true;
                }
            });

            // Drag the image to dismiss the viewer
            DragDismiss.attach(imageView).with(new DismissBehavior()).callbacks().add(new DragCallback() {
                @Override
                public void onDragProgress(DragDirection direction, DragState position, int velocityX,
                              boolean isLeaving, float progress) {
                    // On drag
                    imageView.setAlpha(1f - progress);
                    view.setAlpha(1f - progress);
                    imageView.setScaleX(1f - progress);
                    imageView.setScaleY(1f - progress);
                }

                @Override
                public void onDismissed(DragDirection direction, DragState position, int velocityX) {
                    // On close
                    requireActivity().finish();
                    // Called after finish, so it replaces the picture_exit animation set in the
                    // activity's finish.
                    requireActivity().overridePendingTransition(AttrIds.drag_dismiss, AttrIds.drag_dismiss);
                }
            });
        }

        @Override
        public void onLocationChosen(MediaItem item, List files, String destinationPath) {
            // Without a file list nothing is restored.
            if (files != null) {
                RestoreProgressFragment.newFilesInstance(files, destinationPath, MediaType.IMAGE).show(getChildFragmentManager(), null);
            }
        }

        @Override
        public MediaFile getMedia() {
            return picture;
        }

        /**
         * Used by newInstance; the stored picture is what getMedia returns to the host's share,
         * delete and info actions.
         */
        public void setPicture(MediaFile picture) {
            this.picture = picture;
        }
    }
}
