package smart.calculator.gallerylock.mediaChooser;

import com.google.common.base.Strings;
import com.google.common.base.Optional;

import com.google.common.collect.Lists;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import picker.FolderQueries;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import app.ads.AttrIds;
import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;

import model.MediaType;

import app.adapter.ItemAdapter;
import app.adapter.ItemHolder;

import smart.calculator.gallerylock.activity.BaseSecureActivity;
import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ViewAnimator;

/**
 * Lists the media folders (buckets) of one type in a two-column grid. Tapping a folder opens
 * NewMediaFileActivity for that bucket. An OK result from that screen finishes this one with the
 * same result and data.
 */
public class NewMediaFolderActivity extends BaseSecureActivity {

    private String currentDir; // Stores the current directory
    private MediaType mediaType; // Type of media (Video or Image)
    private final List folders = new ArrayList(); // List to store folder items
    private RecyclerView recyclerView; // RecyclerView for displaying folders
    private ItemAdapter adapter; // Adapter for RecyclerView
    /**
     * Holds the last result code from the child. finish reads it to skip the slide-out when this
     * screen closes after an OK result.
     */
    private int resultCode; // Result code for activity result
    private Disposable disposable; // Disposable for canceling tasks
    private MaterialTextView emptyText; // Empty text view

    // Method to load folders from the content resolver
    private void loadFolders(final SingleEmitter emitter) {
        Cursor cursor = null;
        try {
            final List folders = Lists.newArrayList(); // Create a list to hold FolderItem objects
            // There is no null check here. A null cursor throws on moveToFirst, and the outer
            // catch turns that into onError.
            cursor = FolderQueries.query(getApplicationContext(), mediaType); // Query for folders

            // Move cursor to the first row
            if (cursor.moveToFirst()) {
                final int bucketIdColumn = cursor.getColumnIndex("bucket_id"); // Column index for bucket ID
                final int displayNameColumn = cursor.getColumnIndex("bucket_display_name"); // Column index for display name
                final int countColumn = cursor.getColumnIndex("count"); // Column index for item count
                final int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA); // Column index for file path

                do {
                    // A row that fails to read is skipped, so one bad row does not empty the whole
                    // list.
                    try {
                        final String bucketId = cursor.getString(bucketIdColumn); // Retrieve bucket ID
                        final int count = cursor.getInt(countColumn); // Retrieve item count
                        final String coverImage = FolderQueries.coverUri(cursor, mediaType).toString(); // Cover image URI
                        final String folderPath = cursor.getString(dataColumn); // Retrieve file path
                        // The folder path comes from one file's path, so "/x/DCIM/a.jpg" gives
                        // "/x/DCIM". A path with no parent is kept as it is.
                        final String bestPath = Optional.fromNullable(new File(folderPath).getParent())
                                .or(folderPath); // Parent directory of the file, or the file path itself

                        final boolean fromSdCard = StorageUtils.isSdCardPath(bestPath); // Check if the file is from SD card
                        final String displayName = cursor.getString(displayNameColumn); // Retrieve display name

                        String folderName;

                        // A blank display name falls back to the parent directory's name. If the
                        // file path has no parent, a fixed storage label is used instead.
                        if (Strings.isNullOrEmpty(displayName)) {
                            final File parentDir = new File(folderPath).getParentFile(); // Parent directory of the file
                            if (parentDir == null) {
                                folderName = fromSdCard ? "Sdcard" : "Internal"; // Fallback names
                            } else {
                                folderName = parentDir.getName(); // Folder name from the parent
                            }
                        } else {
                            folderName = displayName; // Use the display name if valid
                        }

                        // Create a FolderItem object and add it to the list
                        folders.add(new NewMediaFolderActivity.FolderItem(
                                bucketId,
                                folderName,
                                coverImage,
                                bestPath,
                                count,
                                fromSdCard
                        ));
                    } catch (Exception any) {
                    }
                } while (cursor.moveToNext());
            }

            // Emit the folders if the emitter is not disposed
            if (!emitter.isDisposed()) {
                emitter.onSuccess(folders);
            }
        } catch (Exception e) {
            // Emit error if the emitter is not disposed
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        } finally {
            if (cursor != null) cursor.close(); // Closed whether loading succeeds or fails
        }
    }

    // Method to open a folder
    private void openFolder(final FolderItem folder, Boolean animationEnded) {
        // Only proceed when the callback reports true
        if (animationEnded) {
            // Create an intent to launch NewMediaFileActivity
            Intent intent = new Intent(this, NewMediaFileActivity.class);
            intent.putExtra("bucketId", folder.bucketId); // Pass the bucket ID
            intent.putExtra("bucketName", folder.bucketName); // Pass the bucket name
            intent.putExtra("currentDir", this.currentDir); // Pass the current directory
            intent.putExtra("isFromSd", folder.fromSdCard); // Indicate if the folder is from SD card
            intent.putExtra("isVideoFolder", this.mediaType == MediaType.VIDEO); // Check if it's a video folder
            // onActivityResult does not check this request code, so an OK result from any child
            // finishes this screen.
            startActivityForResult(intent, 555); // Start activity with result code
        }
    }

    // Runs the view callback and then opens the folder
    private void animateThenOpen(final FolderItem folder, View v) {
        ViewAnimator.animateWithListener(v, animationEnded -> {
            openFolder(folder, animationEnded); // Open the folder if the callback reports true
        });
    }

    // Method to bind folder data to the view
    private void bindFolderView(final FolderItem folder, ItemHolder viewHolder) {
        // Set folder name and count
        viewHolder.text(ViewIds.FOLDER_NAME, String.format("%s(%d)", folder.bucketName, folder.count))
                .visibility(ViewIds.FOLDER_COUNT, folder.fromSdCard ? View.VISIBLE : View.GONE)
                .clicked(ViewIds.ITEM_ROOT, v -> animateThenOpen(folder, v)); // Set click listener

        // Set up the image view and load the cover image
        final AppCompatImageView imageView = (AppCompatImageView) viewHolder.findViewById(ViewIds.COVER_IMAGE);
        // The placeholder drawable is chosen by media type, so video folders show the video
        // placeholder.
        final Drawable placeholderImage = ContextCompat.getDrawable(
                this, mediaType == MediaType.IMAGE ? DrawableIds.IMAGE_PLACEHOLDER : DrawableIds.VIDEO_PLACEHOLDER
        );
        // Glide.with on the application context ties this load to the application's lifecycle, not
        // the activity's.
        Glide.with(getApplicationContext())
                .load(folder.coverPath) // Use Glide library to load the image
                .centerCrop()
                .placeholder(placeholderImage)
                .error(placeholderImage)
                .into(imageView); // Load the cover image
    }

    // Async method to load folders
    private void loadFoldersAsync() {
        Single.<List>create(emitter -> loadFolders(emitter))
                .subscribeOn(Schedulers.io()) // Execute on IO thread
                .observeOn(AndroidSchedulers.mainThread()) // Observe on main thread
                .subscribe(new SingleObserver<List>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        NewMediaFolderActivity.this.disposable = disposable; // Set the disposable
                    }

                    @Override
                    public void onSuccess(List folderItems) {
                        onFoldersLoaded(folderItems); // Handle loaded folders
                    }

                    // Method to handle loaded folders
                    private void onFoldersLoaded(List folderItems) {
                        // When there are no folders, the message names the missing media type.
                        final boolean hasFolders = folderItems.size() > 0; // Check if there are any folders
                        emptyText.setVisibility(hasFolders ? View.GONE : View.VISIBLE); // Show or hide empty text
                        emptyText.setText(hasFolders ? StringIds.FOLDERS_FOUND :
                                (mediaType == MediaType.VIDEO ? StringIds.NO_VIDEO_FOLDERS : StringIds.NO_IMAGE_FOLDERS)); // Set text based on folder type
                        folders.clear(); // Clear the existing folders
                        folders.addAll(folderItems); // Add the new folders
                        adapter.notifyDataSetChanged(); // Notify the adapter of data change
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace(); // Print stack trace for error
                        // On error, the folder list is left as it was and only the message text is
                        // set.
                        emptyText.setText(mediaType == MediaType.VIDEO ? StringIds.NO_VIDEO_FOLDERS : StringIds.NO_IMAGE_FOLDERS); // Show error text
                    }
                });
    }

    // Method to set up the RecyclerView adapter
    private void setupAdapter() {
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2)); // Set layout manager
        // The adapter is bound to the folders field itself. The loader refills that list in place,
        // so the adapter is never rebuilt.
        this.adapter = ItemAdapter.create().register(LayoutIds.FOLDER_ITEM, NewMediaFolderActivity.FolderItem.class, (item, holder) -> {
            bindFolderView(item, holder); // Bind folder view
        }).attachTo(this.recyclerView).updateData(this.folders); // Attach to RecyclerView
    }

    // Finish method for the activity
    @Override
    public void finish() {
        super.finish();
        // After an OK result, onActivityResult stores RESULT_OK first and then calls finish. The
        // slide-out is skipped here so its own (0, 0) transition applies.
        if (this.resultCode != RESULT_OK) {
            this.overridePendingTransition(0, AttrIds.SLIDE_OUT); // Apply slide out transition
        }
    }

    // Activity result handler
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored before finish is called, because finish reads it.
        this.resultCode = resultCode; // Store the result code
        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data); // Set result to OK
            this.finish(); // Finish the activity
            this.overridePendingTransition(0, 0); // Apply no transitions
        }
    }

    // Create method for the activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.NEW_MEDIA_FOLDER); // Set the content view
        this.setSupportActionBar(this.findViewById(ViewIds.TOOLBAR)); // Set up the toolbar

        // Retrieve intent data
        this.currentDir = this.getIntent().getStringExtra("currentDir");
        this.mediaType = this.getIntent().getBooleanExtra("isVideoFolder", false) ? MediaType.VIDEO : MediaType.IMAGE;

        // Initialize views
        this.recyclerView = this.findViewById(ViewIds.RECYCLER_VIEW);
        this.emptyText = this.findViewById(ViewIds.EMPTY_TEXT);

        // The adapter must exist before loading starts, because the success callback calls
        // notifyDataSetChanged on it.
        this.setupAdapter(); // Set up the adapter
        this.loadFoldersAsync(); // Load folders asynchronously
    }

    // Method called when the activity is destroyed
    @Override
    protected void onDestroy() {
        // Disposing the subscription keeps a late result from touching views after the activity is
        // destroyed.
        StorageUtils.disposeAll(this.disposable); // Dispose any ongoing tasks
        super.onDestroy();
    }

    // Option selected handler
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item); // Call the superclass method
    }

    // Inner class FolderItem represents a folder item in the list
    private static class FolderItem {
        public String bucketId; // Bucket ID of the folder
        public String bucketName; // Name of the folder
        public String coverPath; // Path of the cover image
        public String folderPath; // Path of the folder
        public int count; // Number of items in the folder
        public boolean fromSdCard; // Whether the folder is from SD card

        // Constructor for FolderItem
        public FolderItem(String bucketId, String bucketName, String coverPath,
                          String folderPath, int count, boolean fromSdCard) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverPath = coverPath;
            this.folderPath = folderPath;
            this.count = count;
            this.fromSdCard = fromSdCard;
        }
    }
}
