package app.bookmark

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A browser bookmark, the one row type of BrowserDb's `bookmark` table. */
@Entity(tableName = "bookmark")
data class Bookmark(
    @PrimaryKey(autoGenerate = true) @JvmField val id: Int = 0,
    @JvmField val title: String,
    @JvmField val icon: String,
    @JvmField val url: String
)
