/*
 * Keeps the locked package names in a one-table SQLite database, app_lock.db. The package name is
 * the primary key, so each package appears at most once. Every caller shares one instance built on
 * the application context, and getLockedPackages reads all rows into a new set on each call.
 */
package smart.calculator.gallerylock.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

/**
 * The packages the user has locked.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public static final String TABLE_LOCKED_APPS = "locked_apps";
    public static final String COLUMN_PACKAGE = "package";

    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, "app_lock.db", null, 1);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context stops the shared instance from holding on to whichever
            // activity or service asked for it first.
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOCKED_APPS + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public HashSet<String> getLockedPackages() {
        HashSet<String> packages = new HashSet<>();
        // try-with-resources closes the cursor even if reading fails; the database itself is not
        // closed here.
        try (Cursor cursor = getReadableDatabase().query(TABLE_LOCKED_APPS, new String[]{COLUMN_PACKAGE}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }
}
