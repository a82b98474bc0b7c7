/*
 * Lists the image or video URLs held by BrowserScript, lets the user pick the ones not yet saved,
 * and downloads them into a "Downloads" folder under the vault directory. The "isFromVideo" extra
 * chooses the list, the vault and the download path. A selection set lives inside setupMediaList
 * and is shared by the row binder, the select-all button, the download button and updateToolbar.
 * Sizes are fetched in the background and each row is refreshed by its position. Videos are handed
 * to the Fetch queue, while images are copied in a coroutine flow behind a progress dialog.
 * onCreate must build the list before registering the download listener.
 */
package smart.calculator.gallerylock.activity

import app.adapter.ItemAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.LayoutIds
import app.ads.StringIds
import app.ads.ViewIds
import com.bumptech.glide.Glide
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Request
import gallery.ui.StringPair
import org.apache.commons.io.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import model.MediaType
import model.DownloadProgress
import smart.calculator.gallerylock.browser.BookmarkDialogs
import smart.calculator.gallerylock.browser.BrowserScript
import smart.calculator.gallerylock.utils.StorageUtils
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class WebViewMediaActivity : AppCompatActivity() {

    private fun setupMediaList() {
        // If the extra is missing it defaults to false, so the screen shows images.
        val isFromVideoTab = intent.getBooleanExtra("isFromVideo", false)
        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)

        val root = StorageUtils.getVaultDirectory(
            false,
            if (isFromVideoTab) MediaType.VIDEO else MediaType.IMAGE
        )
        // Used both as the download target and, through each item's first value, to decide whether
        // a row counts as already downloaded.
        val downloadFolder = File(root, "Downloads")

        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@WebViewMediaActivity)
            // With no animator, the many notifyItemChanged calls from size fetching and selection
            // redraw rows in place without change animations.
            itemAnimator = null
        }

        val adapter = ItemAdapter.create()
        val selected = mutableSetOf<StringPair>()
        // A copy, so changes to BrowserScript's lists later cannot shift positions. The elements
        // are the same objects, so contentLength writes made here are seen through both lists.
        val media = ArrayList(
            if (isFromVideoTab) BrowserScript.videos else BrowserScript.images
        )

        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        val btnDownload = findViewById<MaterialButton>(ViewIds.btnDownload)
        updateToolbar(selected, media, toolbar, isFromVideoTab, btnDownload)

        btnDownload.setOnClickListener {
            // Copied because selected is cleared on the next lines, while the image download
            // iterates its set later on another dispatcher.
            val snapshot = selected.toHashSet()
            downloadSelected(snapshot, downloadFolder, isFromVideoTab)
            selected.clear()
            // Rebinds every row so each ivSelected mark is hidden after the clear.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            updateToolbar(selected, media, toolbar, isFromVideoTab, btnDownload)
        }

        adapter.register(LayoutIds.itemWebViewMedia, StringPair::class.java) { data, holder ->
            val lengthInBytes = data.contentLength
            // -1 means the size has not been fetched yet, -2 that fetching it failed
            val size = when (lengthInBytes) {
                -1L -> this@WebViewMediaActivity.getString(StringIds.unknownSize)
                -2L -> "-"
                else -> StorageUtils.formatFileSize(lengthInBytes)
            }
            val isSelected = selected.contains(data)

            // The check runs on every bind. Any exception counts as not downloaded, which leaves
            // the row selectable.
            val isFileDownloaded = try {
                val file = File(downloadFolder, data.first)
                file.exists()
            } catch (e: Exception) {
                false
            }
            holder.visibility(
                ViewIds.ivSelected, if(isSelected) View.VISIBLE else View.GONE
            ).text(ViewIds.tvName, data.first)
                .text(ViewIds.tvSize, size)
                .visibility(
                    ViewIds.ivDownloaded, if(isFileDownloaded) View.VISIBLE else View.GONE
                ).clicked(ViewIds.itemContainer) {
                    // Rows that are already downloaded ignore taps, so they never enter the
                    // selection.
                    if (isFileDownloaded) return@clicked
                    // remove returns true only if the item was present, so one call both tests and
                    // deselects.
                    if (selected.remove(data)) {
                        holder.visibility(ViewIds.ivSelected, View.GONE)
                    } else {
                        selected.add(data)
                        holder.visibility(ViewIds.ivSelected, View.VISIBLE)
                    }
                    updateToolbar(selected, media, toolbar, isFromVideoTab, btnDownload)
                }
            val imageView = holder.findViewById(ViewIds.ivThumbnail) as AppCompatImageView
            Glide.with(this@WebViewMediaActivity).load(data.url).into(imageView)
        }.attachTo(recyclerView)
        recyclerView.adapter = adapter
        adapter.updateData(media)
        findViewById<View>(ViewIds.btnSelectAll).setOnClickListener {
            if (media.isEmpty()) return@setOnClickListener
            // Toggles: a full selection is cleared, anything less selects every item not yet in
            // the download folder, as a single tap would.
            val selectable = media.filterNot { File(downloadFolder, it.first).exists() }
            // The check compares counts only. For example, with 5 items of which 2 are downloaded,
            // 3 are selectable: 3 selected clears the selection, and any other count adds all 3.
            if (selected.size == selectable.size) {
                selected.clear()
            } else {
                selected.addAll(selectable)
            }
           adapter.notifyItemRangeChanged(0, media.size)
            updateToolbar(selected, media, toolbar, isFromVideoTab, btnDownload)
        }
        // The index it reports is a position in media, which is also the adapter position because
        // the adapter was filled from media.
        fetchContentLengths(media) { adapter.notifyItemChanged(it) }
    }

    // Videos are queued in the download manager, images are fetched here with a progress dialog
    private fun downloadSelected(
        selectedItems: Set<StringPair>,
        downloadFolder: File,
        isFromVideoTab: Boolean
    ){
        if(isFromVideoTab){
            // mapNotNull drops any item whose name would resolve outside the folder.
            val downloads = selectedItems.mapNotNull { item ->
                val targetFile = fileInFolder(downloadFolder, item.first) ?: return@mapNotNull null
                StorageUtils.createParentDirs(targetFile)
                Request(
                    item.url, targetFile.path
                ).apply { setGroupId(downloadFolder.hashCode()) }
            }
            BookmarkDialogs.instance.fetch.enqueue(downloads) {
                // The callback can run after the activity is gone, so the toast is skipped then.
                if (!isDestroyed) {
                    StorageUtils.showShortToastRes(
                        this@WebViewMediaActivity,
                        StringIds.downloadStarted
                    )
                }
            }
        } else {
            showDownloadDialog(this, downloadFolder, selectedItems)
        }
    }

    // Resolves name below folder, or null if the result would lie outside of it
    private fun fileInFolder(folder: File, name: String): File? {
        val target = File(folder, name)
        // canonicalPath resolves ".." and symlinks and can throw IOException. For folder
        // /v/Downloads, the name "../x" gives /v/x, which fails the prefix test, so the method
        // returns null.
        val basePath = folder.canonicalPath
        val targetPath = target.canonicalPath
        // Adding the separator keeps a sibling such as /v/Downloads2 from matching. An empty name
        // resolves to the folder itself and also returns null.
        return if (targetPath.startsWith(basePath + File.separator)) target else null
    }

    private fun updateToolbar(
        set: Set<StringPair>,
        items: ArrayList<StringPair>,
        toolbar: MaterialToolbar,
        isVideo: Boolean,
        button: MaterialButton
    ) {
        if (set.isNotEmpty()) {
            // The selection and list sizes are passed as format arguments, for example 2 and 7.
            toolbar.title = getString(StringIds.selectedCount, set.size, items.size)
        } else {
            toolbar.setTitle(
                if (isVideo)
                    StringIds.videos
                else
                    StringIds.images
            )
        }
        // With an empty selection the button is disabled, so its click handler does not run with
        // nothing selected.
        button.isEnabled = set.isNotEmpty()
    }

    // Fetches the size of every item whose size is still unknown, five at a time
    @OptIn(FlowPreview::class)
    private fun fetchContentLengths(items: List<StringPair>, onUpdate: (Int) -> Unit) {
        lifecycleScope.launch {
            // withIndex comes before filter so the reported indexes stay the original positions.
            // For lengths [100, -1, -1], indexes 1 and 2 are fetched.
            items.asFlow()
                .withIndex()
                .filter { it.value.contentLength == -1L }
                .flatMapMerge(5) { indexed ->
                    flow {
                        val connection = URL(indexed.value.url).openConnection()
                        connection.connect()
                        try {
                            // URLConnection reports -1 when the server gives no length, so such an
                            // item keeps the "not fetched" value.
                            indexed.value.contentLength = connection.contentLength.toLong()
                        } finally {
                            (connection as HttpURLConnection).disconnect()
                        }
                        emit(indexed)
                    }.catch {
                        indexed.value.contentLength = -2L
                        emit(indexed)
                    }
                }
                .flowOn(Dispatchers.IO)
                .collectLatest { onUpdate(it.index) }
        }
    }

    private fun registerDownloadListener() {
        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
        // The adapter is read once here, which is why this must run after setupMediaList.
        val adapter = recyclerView.adapter
        val listener = object : AbstractFetchListener() {
            override fun onCompleted(download: Download) {
                // Rebinds all rows so the downloaded mark appears on finished items.
                adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
            }
        }

        BookmarkDialogs.instance.fetch.addListener(listener)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Removing the listener keeps the Fetch from holding this activity after it is
                // destroyed.
                BookmarkDialogs.instance.fetch.removeListener(listener)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityWebViewMedia)
        setupMediaList()
        registerDownloadListener()
    }

    fun showDownloadDialog(
        context: Context, folder: File, items: Set<StringPair>
    ) {
        val view = LayoutInflater.from(context).inflate(LayoutIds.dialogDownload, null)
        val dialog = MaterialAlertDialogBuilder(context)
            .setView(view)
            .setCancelable(false)
            .show()

        val tvCancel = view.findViewById<MaterialTextView>(ViewIds.tvCancel)
        val tvMessage = view.findViewById<MaterialTextView>(ViewIds.tvMessage)
        val tvProgress = view.findViewById<MaterialTextView>(ViewIds.tvPercent)
        // For the second of five items, the format produces "(2/5)..." after the downloading text.
        val progressMsg = getString(StringIds.downloading) + "(%d/%d)..."
        // The work runs in the dialog's lifecycle scope, so dismissing the dialog cancels it.
        dialog.lifecycleScope.launch {
            flow {
                val total = items.size
                val progress = DownloadProgress()
                var count = 0
                for (item in items) {
                    // stops once the dialog has been dismissed
                    if (!isActive) return@flow
                    try {
                        // A skipped name does not increase count, which later triggers the closing
                        // exception.
                        val targetFile = fileInFolder(folder, item.first) ?: continue
                        StorageUtils.createParentDirs(targetFile)
                        FileUtils.copyInputStreamToFile(URL(item.url).openStream(), targetFile)
                        count++
                        val message = String.format(Locale.getDefault(), progressMsg, count, total)
                        progress.message = message
                        // Integer division: after 1 of 3 items this gives 33, and after 3 of 3 it
                        // gives 100.
                        progress.percent = count * 100 / total
                        // The same DownloadProgress object is emitted each time with new values.
                        emit(progress)
                    } catch (e: Exception) {
                        // a failed item is skipped
                    }
                }
                // Failed or skipped items end the flow with an error, so the failure toast shows.
                if (count < total) throw IOException("$count of $total downloaded")
            }.flowOn(Dispatchers.IO)
                .conflate()
                .onCompletion { cause ->
                    dialog.dismiss()
                    // Dismissing with the cancel text ends the flow with a cancellation, so that
                    // path, like a failed item, shows the failure toast.
                    if (cause == null) {
                        StorageUtils.showShortToast(context, getString(StringIds.downloadComplete))
                    } else {
                        StorageUtils.showShortToastRes(context, StringIds.downloadFailed)
                    }
                    // Rebinds all rows so the downloaded marks match the files now on disk.
                    val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
                    val adapter = recyclerView.adapter
                    adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
                }
                .catch { }
                .collectLatest { progress ->
                    tvMessage.text = progress.message
                    tvProgress.text = "${progress.percent}%"
                }
        }
        // Dismissing here cancels the running flow through the dialog's scope.
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
    }
}
