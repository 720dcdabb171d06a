/*
 * Keeps click and page records in a SQLite table until they are posted. One shared helper works on
 * the application context: insertData adds rows, getAllData reads them oldest first, and
 * deleteUpTo removes them after posting using the last id read.
 */
package com.example.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local table of click and page records, kept until they are posted. */
public class StatisticsDataHelper extends SQLiteOpenHelper {
    private static final String TABLE = "statistics";
    /**
     * A single helper for the process, so every caller shares one open database.
     */
    private static StatisticsDataHelper instance;

    private StatisticsDataHelper(Context context) {
        super(context, "statistics.db", null, 1);
    }

    public static synchronized StatisticsDataHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared helper from holding on to an Activity.
            instance = new StatisticsDataHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, on the first getWritableDatabase or
        // getReadableDatabase call. The autoincrement id never reuses a number, so ids grow in
        // insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, current_module TEXT,"
                + " source_page TEXT, current_page TEXT, click_event TEXT, duration_of_stay INTEGER, created_at TEXT,"
                + " version TEXT, tj_version TEXT, model TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertData(String uid, String current_module, String source_page, String current_page,
                           String click_event, long duration_of_stay, String created_at, String version,
                           String tj_version, String model) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("current_module", current_module);
        values.put("source_page", source_page);
        values.put("current_page", current_page);
        values.put("click_event", click_event);
        // Stored as a number in the INTEGER column, while StatisticsData carries it as text.
        values.put("duration_of_stay", duration_of_stay);
        values.put("created_at", created_at);
        values.put("version", version);
        values.put("tj_version", tj_version);
        values.put("model", model);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Every record, oldest first. */
    public Cursor getAllData() {
        // The caller owns the returned Cursor and must close it.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
    }

    /** Removes the records up to and including lastId; later ones stay. */
    public void deleteUpTo(long lastId) {
        // Example: records 1 to 5 are read and posted while record 6 is added; deleteUpTo(5)
        // removes 1 to 5 and keeps 6 for the next post.
        getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
