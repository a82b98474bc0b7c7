/*
 * Room database implementation for the browser's single bookmark table, at schema version 1.
 * createOpenHelper wraps a delegate that creates, drops, validates and opens the schema, and hands
 * it to the configured SQLite helper factory. The invalidation tracker watches the bookmark table
 * so that observers learn of changes. The bookmark DAO is built once on demand and shared, and
 * clearAllTables empties the table and then compacts the file.
 */
package smart.calculator.gallerylock.browser;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import bookmark.BookmarkDao;
import bookmark.BookmarkDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BrowserDb_Impl extends BrowserDb {
  private volatile BookmarkDao _bookmarkDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Version 1 is given to the delegate. The first hash passed at the end of this call is the
    // same value that createAllTables stores in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `icon` TEXT NOT NULL, `url` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash that RoomOpenHelper compares on later opens; INSERT OR REPLACE
        // keeps this to a single row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a8a24f39ced3fe52922f9465d130504')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `bookmark`");
        // Callbacks registered on the database are told after the table is dropped, so they can
        // react to the lost data.
        final List<? extends Callback> _callbacks = BrowserDb_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends Callback> _callbacks = BrowserDb_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database reference and the invalidation tracker are set up before the callbacks run,
        // so a callback that queries finds a working database.
        BrowserDb_Impl.this.mDatabase = db;
        BrowserDb_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends Callback> _callbacks = BrowserDb_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before any migration step; createAllTables itself creates no triggers for this
        // schema.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are name, type, not-null flag, primary key position (1 for id, 0
        // for the other columns), default value and origin.
        _columnsBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBookmark.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysBookmark = new HashSet(0);
        final HashSet _indicesBookmark = new HashSet(0);
        final TableInfo _infoBookmark = new TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final TableInfo _existingBookmark = TableInfo.read(db, "bookmark");
        // Any difference between the expected description and the table read from disk, such as an
        // extra column or a nullable title, fails validation, and the returned message lists both
        // descriptions.
        if (!_infoBookmark.equals(_existingBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmark(smart.calculator.gallerylock.browser.BrowserBookmark).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3a8a24f39ced3fe52922f9465d130504", "ea0f689dce0590616c08ed2a278911ff");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // "bookmark" is the only table passed, so only writes to it notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmark");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are listed per DAO, taken from the DAO's own list.
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List getAutoMigrations(@NonNull final Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public BookmarkDao bookmarkDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock, and the second
    // null check inside the lock stops two threads from each building a DAO.
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete and the vacuum below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bookmark`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the write-ahead log is checkpointed even after a failed delete. VACUUM
      // is skipped while an outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
