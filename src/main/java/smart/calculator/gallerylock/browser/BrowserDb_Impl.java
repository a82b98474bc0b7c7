package smart.calculator.gallerylock.browser;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import bookmark.BookmarkDao;
import bookmark.BookmarkDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o0.s_2;
import o0.u_2;

import s0.g_2;
import s0.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BrowserDb_Impl extends BrowserDb {
  private volatile BookmarkDao _bookmarkDao;

  @Override
  @NonNull
  protected h_2 i(@NonNull o0.h_2 config) {
    final u_2 _openCallback = new u_2(config, new u_2.b_2(1) {
      @Override
      public void a(@NonNull final g_2 db) {
        db.V("CREATE TABLE IF NOT EXISTS `bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `icon` TEXT NOT NULL, `url` TEXT NOT NULL)");
        db.V("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first hash passed to the open helper below.
        // Changing the schema without changing both hashes fails the identity check on open.
        db.V("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a8a24f39ced3fe52922f9465d130504')");
      }

      @Override
      public void b(@NonNull final g_2 db) {
        // Drops the only table before notifying callbacks. Every bookmark is lost on this path.
        db.V("DROP TABLE IF EXISTS `bookmark`");
        final List<? extends s_2.b_2> _callbacks = BrowserDb_Impl.this.h;
        if (_callbacks != null) {
          for (s_2.b_2 _callback : _callbacks) {
            _callback.b(db);
          }
        }
      }

      @Override
      public void c(@NonNull final g_2 db) {
        final List<? extends s_2.b_2> _callbacks = BrowserDb_Impl.this.h;
        if (_callbacks != null) {
          for (s_2.b_2 _callback : _callbacks) {
            _callback.a(db);
          }
        }
      }

      @Override
      public void d(@NonNull final g_2 db) {
        // The database reference is stored before the callbacks run so they see an opened
        // database.
        BrowserDb_Impl.this.a = db;
        BrowserDb_Impl.this.x(db);
        final List<? extends s_2.b_2> _callbacks = BrowserDb_Impl.this.h;
        if (_callbacks != null) {
          for (s_2.b_2 _callback : _callbacks) {
            _callback.c(db);
          }
        }
      }

      @Override
      public void e(@NonNull final g_2 db) {
      }

      @Override
      public void f(@NonNull final g_2 db) {
        q0.b_2.a(db);
      }

      @Override
      @NonNull
      public u_2.c_2 g(@NonNull final g_2 db) {
        // Expected schema for validation. These four columns must match the CREATE statement
        // above, or every open reports a mismatch.
        final HashMap<String, q0.e_2.a_2> _columnsBookmark = new HashMap<String, q0.e_2.a_2>(4);
        _columnsBookmark.put("id", new q0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsBookmark.put("title", new q0.e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("icon", new q0.e_2.a_2("icon", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("url", new q0.e_2.a_2("url", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysBookmark = new HashSet(0);
        final HashSet _indicesBookmark = new HashSet(0);
        final q0.e_2 _infoBookmark = new q0.e_2("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final q0.e_2 _existingBookmark = q0.e_2.a(db, "bookmark");
        // On mismatch the result carries both the expected and the found table description for the
        // error message.
        if (!_infoBookmark.equals(_existingBookmark)) {
          return new u_2.c_2(false, "bookmark(smart.calculator.gallerylock.browser.BrowserBookmark).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        return new u_2.c_2(true, null);
      }
    }, "3a8a24f39ced3fe52922f9465d130504", "ea0f689dce0590616c08ed2a278911ff");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so `bookmark` is the only table tracked for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmark");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> r() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set q() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List k(@NonNull final Map autoMigrationSpecs) {
    // No auto-migrations are declared, so any schema change needs a manual migration.
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public BookmarkDao bookmarkDao() {
    // Double-checked creation on the volatile field keeps a single DAO even under concurrent first
    // calls.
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
}
