/*
 * Room access to the bookmark table: a suspending batch insert, blocking single insert and delete,
 * and an observable list of every row.
 */
package bookmark

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import app.bookmark.Bookmark

@Dao
interface BookmarkDao {
    @Insert
    suspend fun insert(bookmarks: List<Bookmark>)

    @Insert
    fun insert(bookmark: Bookmark)

    @Delete
    fun delete(bookmark: Bookmark)

    @Query("SELECT * FROM bookmark")
    fun getAll(): LiveData<List<Bookmark>>
}
