/*
 * Implements BookmarkDao on Room. The constructor builds one reusable insert adapter and one
 * delete adapter bound to the database. Each write wraps its adapter call in a transaction that
 * commits only after setTransactionSuccessful has run. getAll instead returns LiveData from the
 * invalidation tracker, which reruns its query whenever the bookmark table changes while the
 * LiveData is observed.
 */
package bookmark;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDao_Impl implements BookmarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  private final EntityDeletionOrUpdateAdapter<Bookmark> __deletionAdapterOfBookmark;

  public BookmarkDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0, the Bookmark default, into NULL so SQLite assigns the next
        // rowid; any other id is inserted as given, and a clash aborts with an exception.
        return "INSERT OR ABORT INTO `bookmark` (`id`,`title`,`icon`,`url`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Bookmark entity) {
        statement.bindLong(1, entity.id);
        statement.bindString(2, entity.title);
        statement.bindString(3, entity.icon);
        statement.bindString(4, entity.url);
      }
    };
    this.__deletionAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the primary key is bound, so a Bookmark whose id matches deletes that row whatever
        // its other fields hold; an id with no row deletes nothing.
        return "DELETE FROM `bookmark` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Bookmark entity) {
        statement.bindLong(1, entity.id);
      }
    };
  }

  @Override
  public Object insert(final List<Bookmark> bookmarks, final Continuation<? super Unit> $completion) {
    // Runs as a suspending call on Room's transaction path; the whole list goes in one
    // transaction, so one failing row rolls back every row of the batch.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBookmark.insert(bookmarks);
          // Marked successful only after every insert has returned; if insert throws,
          // endTransaction runs without the mark and rolls the writes back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void insert(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Bookmark>> getAll() {
    final String _sql = "SELECT * FROM bookmark";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query is recomputed on each invalidation of the bookmark table, and the same statement
    // is reused for every run.
    return __db.getInvalidationTracker().createLiveData(new String[] {"bookmark"}, false, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Bookmark _item = new Bookmark(_cursor.getInt(_cursorIndexOfId),
                _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfIcon),
                _cursor.getString(_cursorIndexOfUrl));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this callable is collected, since every rerun
        // needs it.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps directly to Int or String.
    return Collections.emptyList();
  }
}
