/*
 * Records intruder photos in intruders.db. Each row keeps the photo's path and file name, a label,
 * the save time in epoch milliseconds, and an auto-incremented id. addIntruder gets the writable
 * database itself, so open is not needed before it. open only opens or creates the database early
 * and returns this for chaining.
 */
package smart.calculator.gallerylock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Photos of whoever failed to unlock, with the lock they failed at.
 */
public class IntruderDatabase extends SQLiteOpenHelper {

    public static final String TABLE_INTRUDERS = "intruders";

    public IntruderDatabase(Context context) {
        // The application context keeps a helper made from an activity from holding that activity.
        super(context.getApplicationContext(), "intruders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_INTRUDERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, file_name TEXT,"
                + " label TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public IntruderDatabase open(Context context) {
        getWritableDatabase();
        return this;
    }

    public long addIntruder(String path, String fileName, String label) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("file_name", fileName);
        values.put("label", label);
        values.put("time", System.currentTimeMillis());
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return getWritableDatabase().insert(TABLE_INTRUDERS, null, values);
    }
}
