package smart.calculator.gallerylock.mediaChooser;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.ContiguousSet;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import picker.MediaAdapter;
import picker.MediaItem;
import picker.MediaQueries;

import selection.MediaDetailsLookup;
import selection.MediaKeyProvider;

import app.fileimport.ImportDialogFragment;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import app.ads.AttrIds;
import app.ads.LayoutIds;
import app.ads.MenuIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.selection.SelectionTracker;

import listeners.ActionListener;

import model.ActionType;
import model.DialogEvent;
import model.MediaType;

import io.reactivex.rxjava3.disposables.Disposable;

import com.google.common.base.Optional;



import smart.calculator.gallerylock.activity.BaseSecureActivity;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Lists one bucket's images or videos in a three-column grid and lets the user pick several of
 * them. The picked items go to the import dialog, which reports back through onAction.
 */
public class NewMediaFileActivity extends BaseSecureActivity implements ActionListener {

    private String bucketId, bucketName, currentDir;
    private SelectionTracker selectionTracker;
    private MediaType mediaType;
    private FloatingActionButton fab;
    private LottieAnimationView selectionAnimation;
    private MediaAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll and never
     * reassigned. Selection keys are positions in this list.
     */
    private final List mediaItems = new ArrayList();
    private Disposable disposable;
    private MaterialToolbar toolbar;
    private MaterialTextView emptyText;

    /**
     * Runs on the IO scheduler. A null cursor or a cursor with no rows still emits an empty list.
     * The isDisposed checks drop a result that arrives after onDestroy.
     */
    private void loadMediaItems(final SingleEmitter emitter) {
        Cursor cursor = null;
        try {
            List mediaItems = Lists.newArrayList();
            cursor = MediaQueries.query(getApplicationContext(), bucketId, mediaType); // Executes the query

            // moveToFirst returns false for an empty cursor, so the column lookups and the loop
            // run only when there is at least one row.
            if (cursor != null && cursor.moveToFirst()) {
                final Uri baseUri = MediaQueries.contentUri(mediaType); // Base content URI based on type
                final int idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID); // Column index for the media ID
                final int titleCol = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE); // Column index for the title
                final int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA); // Column index for the file path

                do {
                    final long id = cursor.getLong(idCol); // Retrieve the media ID
                    final String name = cursor.getString(titleCol); // Retrieve the title
                    final String path = cursor.getString(dataCol); // Retrieve the file path
                    // The row ID becomes the last path segment of the type's base content URI, so
                    // ID 42 gives the base URI followed by "/42".
                    final Uri uri = ContentUris.withAppendedId(baseUri, id); // Construct the URI for the media item
                    mediaItems.add(new MediaItem(name, path, uri));
                } while (cursor.moveToNext()); // Continue for all rows
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(mediaItems); // Emit the media items list on success
            }

        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e); // Emit the error if any occurs
            }
        } finally {
            if (cursor != null) cursor.close(); // Closed on success and on error
        }
    }

    /**
     * Selection keys are Long positions. intValue turns a key into a list index, which is valid
     * only while the list still matches what the tracker selected.
     */
    private MediaItem getMediaItem(final Long position) {
        return (MediaItem) mediaItems.get(position.intValue()); // Retrieve the MediaItem at the specified position
    }

    private void onFabClicked(View v) {
        onImportClicked(); // Handle FAB click event (import clicked)
    }

    /**
     * The Disposable captured in onSubscribe is released in onDestroy. Results are delivered on
     * the main thread because the callbacks touch views and the adapter.
     */
    private void subscribeMediaLoading() {
        Single.<List>create(emitter -> loadMediaItems(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        NewMediaFileActivity.this.disposable = d; // Set the disposable
                    }

                    @Override
                    public void onSuccess(final List items) {
                        onItemsLoaded(items); // Handle success when media items are loaded
                    }

                    private void onItemsLoaded(final List items) {
                        final boolean hasItems = items.size() > 0; // Check if the list has items
                        emptyText.setText(hasItems ? StringIds.FILES_FOUND : StringIds.NO_FILES); // Update empty text
                        emptyText.setVisibility(hasItems ? View.GONE : View.VISIBLE); // Toggle visibility of empty text
                        // Clearing and refilling keeps the list the adapter holds, so
                        // notifyDataSetChanged shows the new rows.
                        NewMediaFileActivity.this.mediaItems.clear(); // Clear previous items
                        NewMediaFileActivity.this.mediaItems.addAll(items); // Add new items
                        NewMediaFileActivity.this.adapter.notifyDataSetChanged(); // Notify adapter of data change
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Handle any error
                        emptyText.setText(StringIds.NO_FILES); // Set "No files" text
                        emptyText.setVisibility(View.VISIBLE); // Show empty text view
                    }
                });
    }

    private void onImportClicked() {
        // With nothing selected, a toast is shown instead of opening the dialog with no items.
        if (selectionTracker.getSelection().size() <= 0) {
            // No items selected
            StorageUtils.showShortToastRes(this, StringIds.NOTHING_SELECTED); // Show toast
        } else {
            // Show import dialog
            ImportDialogFragment
                    .newInstance(Lists.transform(
                            Lists.newArrayList(selectionTracker.getSelection()), //get selection
                            key -> getMediaItem((Long) key)),
                            currentDir,
                            mediaType
                    )
                    .show(getSupportFragmentManager(), null); // Display the dialog
        }
    }

    private void observeSelection() {
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver() {
            @Override
            public void onSelectionChanged() {
                // The title shows the selected count against the total, e.g. 3 of 20 items.
                final int count = NewMediaFileActivity.this.selectionTracker.getSelection().size(); // Get the count of selected items
                // Update the toolbar title with the selected count
                toolbar.setTitle(NewMediaFileActivity.this.getString(StringIds.SELECTED_COUNT, count, NewMediaFileActivity.this.mediaItems.size()));
                // The FAB and the animation are always toggled together, and onCreate hides both,
                // so they start in the same state.
                if (count > 0) {
                    fab.show(); // Show the FAB if items are selected
                    NewMediaFileActivity.this.selectionAnimation.setVisibility(View.VISIBLE); // Show the animation
                } else {
                    fab.hide(); // Hide the FAB if no items are selected
                    NewMediaFileActivity.this.selectionAnimation.setVisibility(View.GONE); // Hide the animation
                }
            }
        });
    }

    @Override
    public void onAction(ActionType actionType, DialogEvent dialogEvent) {
        // Only a dismissed import dialog closes this screen; every other action and event pair is
        // ignored.
        if (actionType == ActionType.IMPORT && dialogEvent == DialogEvent.DISMISS_DIALOG) {
            // NewMediaFolderActivity sees RESULT_OK in onActivityResult and
            // finishes as well.
            NewMediaFileActivity.this.setResult(RESULT_OK); // Set the result to OK
            NewMediaFileActivity.this.finish(); // Finish the activity
            StorageUtils.showRatePromptIfDue(this); // Hook after a finished action
        }
    }

    @Override
    public void finish() {
        super.finish(); // Call the superclass's finish method
        // Runs on every finish, including the one from onAction.
        overridePendingTransition(0, AttrIds.SLIDE_OUT); // Apply slide-out transition
    }

    @Override
    public void onBackPressed() {
        // The first back press only clears the selection and restores the title; a second press
        // leaves the screen.
        if (NewMediaFileActivity.this.selectionTracker.getSelection().size() > 0) {
            NewMediaFileActivity.this.selectionTracker.clearSelection(); // Clear the selection if items are selected
            // Reset the toolbar title to the bucket name or 'Gallery' if there is none
            toolbar.setTitle(Optional.fromNullable(bucketName).or("Gallery"));
        } else {
            super.onBackPressed(); // Call the superclass's onBackPressed method
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Call the superclass's onCreate method
        setContentView(LayoutIds.NEW_MEDIA_FILE); // Set the content view
        // Retrieve data from intent extras
        currentDir = getIntent().getStringExtra("currentDir");
        // When the extras are missing, the media type defaults to image and fromSdCard to false.
        mediaType = getIntent().getBooleanExtra("isVideoFolder", false) ? MediaType.VIDEO : MediaType.IMAGE; // Determine media type
        final boolean fromSdCard = getIntent().getBooleanExtra("isFromSd", false); // Check if the media is from SD card
        bucketId = getIntent().getStringExtra("bucketId");
        bucketName = getIntent().getStringExtra("bucketName");

        // Initialize toolbar
        toolbar = findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(toolbar); // Set toolbar as the action bar
        toolbar.setTitle(Optional.fromNullable(bucketName).or("Gallery")); // Set toolbar title
        emptyText = findViewById(ViewIds.EMPTY_TEXT); // Empty text view

        this.fab = findViewById(ViewIds.FAB); // FAB for import or action
        this.selectionAnimation = findViewById(ViewIds.EMPTY_ANIMATION); // Animation shown together with the FAB

        // Set FAB click listener
        fab.setOnClickListener(v -> onFabClicked(v));
        fab.hide(); // Hide FAB
        selectionAnimation.setVisibility(View.GONE); // Hide animation initially

        // Set up the RecyclerView
        final RecyclerView recyclerView = findViewById(ViewIds.RECYCLER_VIEW);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3)); // Set grid layout with 3 columns
        recyclerView.setHasFixedSize(true); // Optimize RecyclerView size
        adapter = new MediaAdapter(this, mediaItems, mediaType, fromSdCard); // Initialize the media adapter
        recyclerView.setAdapter(adapter); // Set the adapter for the RecyclerView

        // This is built after the adapter is set on the RecyclerView. longStorage makes the keys
        // Long, which is why getMediaItem takes a Long.
        this.selectionTracker = new SelectionTracker.Builder(
                "selection", // Selection ID
                recyclerView, // Associated RecyclerView
                new MediaKeyProvider(), // Provides keys for selection
                new MediaDetailsLookup(recyclerView), // Provides details for selection
                StorageStrategy.createLongStorage() // Storage strategy for selection
        ).build(); // Build the selection tracker

        adapter.setSelectionTracker(selectionTracker); // Set the selection tracker for the adapter
        // Loading starts before the selection observer is added. The first title change comes only
        // from a selection.
        subscribeMediaLoading(); // Subscribe to media loading
        observeSelection(); // Observe selection changes
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.MEDIA_MENU, menu); // Inflate the menu
        return super.onCreateOptionsMenu(menu); // Call the superclass's onCreateOptionsMenu method
    }

    @Override
    protected void onDestroy() {
        StorageUtils.disposeAll(this.disposable); // Dispose of the disposable
        super.onDestroy(); // Call the superclass's onDestroy method
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed(); // Handle back press (home button)
        } else if (item.getItemId() == ViewIds.SELECT_ALL) {
            // Handle select all or clear selection
            if (this.selectionTracker.getSelection().size() != this.mediaItems.size()) {
                // Select all items
                final ContiguousSet selection = ContiguousSet.create(
                        Range.closedOpen((long) 0, (long) this.mediaItems.size()), DiscreteDomain.longs()
                );
                // true marks the given keys as selected.
                this.selectionTracker.setItemsSelected(selection.asList(), true); // Set selection
            } else {
                this.selectionTracker.clearSelection(); // Clear selection if all items are already selected
            }
        }

        return super.onOptionsItemSelected(item); // Call the superclass's onOptionsItemSelected method
    }
}
