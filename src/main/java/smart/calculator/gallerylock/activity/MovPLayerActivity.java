/*
 * Plays one video from the folder list held in PictureHolder, chosen by the intent's "position"
 * extra, with a play/pause button and a vertical volume bar. onCreate checks the list and the
 * index before any layout is set, so a bad index only shows a load-error toast and closes the
 * screen. The volume bar is tied to the system music stream: its range and starting value come
 * from AudioManager, and each change is written back at once. Playback starts at the end of
 * onCreate and pauses whenever the screen leaves the front.
 */
package smart.calculator.gallerylock.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;
import gallery.ui.MediaFile;
import smart.calculator.gallerylock.player.VerticalSeekBar;
import smart.calculator.gallerylock.utils.StorageUtils;
import theme.ThemeHelper;
import viewmodel.PictureHolder;

/**
 * Plays the video at extra "position" of the open folder's files. The button plays and pauses; the
 * vertical bar sets the media volume.
 */
public class MovPLayerActivity extends BaseSecureActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, the usual point by which a theme must be set for
        // the views inflated below to use it.
        ThemeHelper.applyGalleryTheme(this, null);
        super.onCreate(savedInstanceState);
        List<MediaFile> videos = PictureHolder.pictures;
        int position = getIntent().getIntExtra("position", -1);
        // The -1 default makes a missing extra fail the same range check as an out-of-range index.
        // The early return leaves videoView null, which onPause checks for.
        if (videos == null || position < 0 || position >= videos.size()) {
            StorageUtils.showShortToastRes(this, StringIds.loadError);
            finish();
            return;
        }
        setContentView(LayoutIds.activityMovPlayer);
        MediaFile video = videos.get(position);
        ((MaterialTextView) findViewById(ViewIds.videoTitle)).setText(video.caption);
        videoView = findViewById(ViewIds.videoView);
        videoView.setVideoPath(video.path);
        findViewById(ViewIds.playButton).setOnClickListener(v -> togglePlay());

        AudioManager audio = getSystemService(AudioManager.class);
        VerticalSeekBar volume = findViewById(ViewIds.volumeBar);
        volume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 changes the volume without showing the system volume panel.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoView.start();
    }

    private void togglePlay() {
        if (videoView.isPlaying()) videoView.pause();
        else videoView.start();
    }

    @Override
    protected void onPause() {
        // videoView is still null if onCreate stopped early on a bad position.
        if (videoView != null) videoView.pause();
        super.onPause();
    }
}
