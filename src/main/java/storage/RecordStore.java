package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Original path of each file moved into the vault, keyed by the vault file name. Restore puts a
 * file back at its recorded path and drops the record. Each call opens and closes the database.
 */
public class RecordStore extends SQLiteOpenHelper {
    private static final String TABLE = "records";

    public RecordStore(Context context) {
        super(context.getApplicationContext(), "paths.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, path TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveOriginalPath(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Null when no record exists for the name.
     */
    public String getOriginalPath(String name) {
        try (SQLiteDatabase db = getReadableDatabase(); Cursor cursor = db.query(TABLE, new String[]{"path"},
                "name = ?", new String[]{name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void remove(String name) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(TABLE, "name = ?", new String[]{name});
        }
    }
}
