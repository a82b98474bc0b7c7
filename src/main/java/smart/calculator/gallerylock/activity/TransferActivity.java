package smart.calculator.gallerylock.activity;

import com.google.common.collect.FluentIterable;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import app.ads.AttrIds;
import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import app.gallery.dialog.FolderNameDialog;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import org.apache.commons.io.FileUtils;

import gallery.ui.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loader.AlbumLoader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import model.MediaType;

import callbacks.FolderOperationListener;

import app.adapter.ItemAdapter;
import app.adapter.ItemHolder;

import io.reactivex.rxjava3.schedulers.Schedulers;

import smart.calculator.gallerylock.utils.DialogHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Moves the paths passed in "itemList" into another folder of the same media type, picked from a
 * two-column grid. The source folder "currentDir" is left out of the choices.
 */
public class TransferActivity extends BaseSecureActivity implements FolderOperationListener {

    private ArrayList<String> itemPaths;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private MaterialTextView emptyView;
    private MediaType mediaType;
    private String currentDir;
    private Disposable loadDisposable;
    private Disposable moveDisposable;

    @Override
    public void onFolderCreated(MediaItem storageItem) {
        loadItems();
    }

    @Override
    public void onFolderRenamed(MediaItem storageItem) {

    }

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation on every finish, including after a completed move.
        overridePendingTransition(0, AttrIds.exitTransition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTransfer);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        recyclerView = findViewById(ViewIds.recyclerView);
        emptyView = findViewById(ViewIds.emptyText);

        itemPaths = getIntent().getStringArrayListExtra("itemList");
        currentDir = getIntent().getStringExtra("currentDir");
        boolean isVideo = getIntent().getBooleanExtra("isVideoFolder",false);
        mediaType = isVideo ? MediaType.VIDEO : MediaType.IMAGE;

        findViewById(ViewIds.newFolderButton).setOnClickListener(v -> showFolderNameDialog(v));

        // A recreated instance or a missing item list finishes without animation. This way no move
        // can start without the list passed by the caller.
        if (savedInstanceState != null || itemPaths == null) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        setupRecycler();
    }

    @Override
    protected void onDestroy() {
        StorageUtils.disposeAll(loadDisposable,moveDisposable);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isOtherItem(MediaItem item) {
        // Null entries and the source folder itself are excluded, so a folder is never offered as
        // a move target for its own items.
        return item != null && !item.path.equals(currentDir);
    }

    private List<MediaItem> filterOtherItems(List<MediaItem> items) {
        return FluentIterable.from(items).filter(item -> isOtherItem(item)).toList();
    }

    /**
     * Runs on an io thread and moves files in list order. The first exception stops the loop and
     * reports false, and files already transferred are not undone here. Nothing is emitted once
     * the handle has been disposed.
     */
    private void moveFilesTo(File dir, SingleEmitter<Boolean> emitter) {
        try {
            for(String path : itemPaths){
                File item = new File(path);
                FileUtils.moveToDirectory(item,dir,false);
            }
            if(!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }catch(Exception e){
            if(!emitter.isDisposed()) {
                emitter.onSuccess(false);
            }
        }
    }

    /**
     * The caller gets RESULT_OK whether or not the move succeeded. The toast shown at the start is
     * cancelled and a new one carries the outcome.
     */
    private void onMoveFinished(Toast toast, Boolean success) {
        String message = getString(success ? StringIds.transferDone : StringIds.transferFailed);
        toast.cancel();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private void onMoveResult(File dir, Boolean confirmed) {
        // A declined confirmation does nothing. A confirmed one moves on an io thread and handles
        // the result on the main thread.
        if (confirmed) {
            Toast toast = Toast.makeText(this,StringIds.transferring, Toast.LENGTH_SHORT);
            toast.show();
            moveDisposable = Single.<Boolean>create(emitter -> moveFilesTo(dir,emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onMoveFinished(toast,result));
        }
    }

    private void showFolderNameDialog(View view) {
        // The new folder is created under the parent of the source folder, next to it.
        // onFolderCreated then reloads the list.
        FolderNameDialog.newInstance(new File(currentDir).getParent(),mediaType)
                .show(getSupportFragmentManager(),null);
    }

    private void onMoveClick(MediaItem item, View view) {
        // Ignore taps while a transfer is still running
        if(moveDisposable != null && !moveDisposable.isDisposed()){
            return;
        }
        showMoveConfirmDialog(item);
    }

    private void bindItem(MediaItem item, ItemHolder viewHolder) {
       viewHolder
               .visibility(ViewIds.videoIndicator, item.mediaType == MediaType.VIDEO ? View.VISIBLE : View.GONE)
               .text(ViewIds.folderName, item.title + "(" + item.count + ")")
               .clicked(ViewIds.folderItem, view -> onMoveClick(item,view));

        AppCompatImageView imageView = (AppCompatImageView) viewHolder.findViewById(ViewIds.folderCover);
        // The placeholder is chosen by media type and used while loading and on failure.
        int placeHolder = item.mediaType == MediaType.VIDEO ? DrawableIds.videoPlaceholder : DrawableIds.imagePlaceholder;
        Glide.with(this)
                .load(item.coverPath)
                .placeholder(placeHolder)
                .error(placeHolder)
                .into(imageView);
    }

    private void loadItems() {
        // The source folder is filtered out on the io thread together with the load; only the view
        // update runs on the main thread.
        AlbumLoader.loadAlbums(mediaType,StorageUtils.isFakeVault)
                .map(items -> filterOtherItems(items))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<List<MediaItem>>(){

                    @Override
                    public void onSuccess(List<MediaItem> storageItemList) {
                        showItems(storageItemList);
                    }

                    public void showItems(List<MediaItem> storageItemList){
                        // An empty result shows the no-folders message, and a failed load shows
                        // the error text instead.
                        boolean hasItems = storageItemList.size() > 0;
                        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
                        emptyView.setText(hasItems ? StringIds.foldersAvailable : StringIds.noFolders);
                        adapter.updateData(storageItemList);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                       // The handle is kept so onDestroy can dispose a load that is still running.
                       loadDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(StringIds.loadError);
                    }
                });
    }

    private void showMoveConfirmDialog(MediaItem item) {
        File otherDir = new File(currentDir);
        File newDir = new File(item.path);

        // The message names the source folder first and the target second.
        String msg = getString(StringIds.transferConfirmMessage,otherDir.getName(),newDir.getName());
        DialogHelper.showMessageDialog(
                this,
                getString(StringIds.transferTitle),
                msg,
                getString(StringIds.transfer),
                getString(StringIds.cancel),
                result -> onMoveResult(newDir,result)
        );
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        // The adapter must exist before loadItems, because showItems writes the loaded list into
        // it.
        this.adapter = ItemAdapter.create()
                .register(LayoutIds.folderItem, MediaItem.class, (item, holder) -> bindItem(item,holder))
                .attachTo(recyclerView);
        loadItems();
    }
}
