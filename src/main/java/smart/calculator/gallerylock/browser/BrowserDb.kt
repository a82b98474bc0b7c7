/*
 * Stores bookmarks in a Room database that is created once per process and handed out through the
 * companion object. The first caller of getDatabase builds it under a lock, and every later call
 * reuses the cached instance. When Room first creates the database file, a callback starts a
 * coroutine on the process lifecycle scope. After a short delay, that coroutine inserts five
 * default bookmarks.
 */
package smart.calculator.gallerylock.browser

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.bookmark.Bookmark
import bookmark.BookmarkDao
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import smart.calculator.gallerylock.other.MyApplication

@Database(entities = [Bookmark::class], version = 1, exportSchema = false)
abstract class BrowserDb: RoomDatabase() {
  abstract fun bookmarkDao(): BookmarkDao

    companion object {
        @Volatile
        private var instance: BrowserDb? = null

        @JvmStatic
        fun getBookmarkDao(): BookmarkDao = getDatabase().bookmarkDao()

        fun getDatabase(): BrowserDb {
            // Locking on the companion object means only one thread can build the database; every
            // later call just returns the cached instance.
            return synchronized(this) {
                var database = instance

                if (database == null) {
                    val application : Application = MyApplication.getInstance()

                    // With destructive fallback, a version change that has no migration drops and
                    // recreates the tables, which runs onCreate and the seeding again.
                    database = Room.databaseBuilder(
                        application,
                        BrowserDb::class.java,
                        "browser_db"
                    )
                        .fallbackToDestructiveMigration()
                        .addCallback(object : Callback() {
                            // Seeds the default bookmarks shortly after the database is created.
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                // The insert is a suspend call, so it runs in a coroutine launched
                                // here rather than directly inside onCreate.
                                ProcessLifecycleOwner.get().lifecycleScope.launch {
                                    delay(50)
                                    database?.let { it.insertDefaultBookmarks() }
                                }
                            }
                        })
                        .build()

                    instance = database
                }
                database
            }
        }
    }


    private suspend fun insertDefaultBookmarks(){
        val bookmarks = arrayListOf(
            Bookmark(title = "Facebook", icon = "file:///android_asset/bookmarks" + "/facebook.png", url = "https://www.facebook.com"),
            Bookmark(title = "Google", icon = "file:///android_asset/bookmarks" + "/google.png", url = "https://www.google.com"),
            Bookmark(title = "Instagram", icon = "file:///android_asset/bookmarks" + "/instagram.png", url = "https://www.instagram.com"),
            Bookmark(title = "Amazon", icon = "file:///android_asset/bookmarks" + "/amazon.png", url = "https://www.amazon.com"),
            Bookmark(title = "Vimeo", icon = "file:///android_asset/bookmarks" + "/vimeo.png", url = "https://vimeo.com"),
            )
        // getDatabase returns the cached singleton, so this reaches the same database that this
        // instance represents.
        getDatabase().bookmarkDao().insert(bookmarks)
    }
}
