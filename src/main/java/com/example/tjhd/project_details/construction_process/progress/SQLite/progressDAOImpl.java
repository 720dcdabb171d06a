package com.example.tjhd.project_details.construction_process.progress.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The phone's store of construction log drafts that failed to upload, one per key (uid, eid,
 * project id and date joined). Values go into the SQL as parameters.
 */
public class progressDAOImpl {
    private static final String TABLE = "progress";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "progress.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (user_item_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;

    public progressDAOImpl(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    /** Saves (or replaces) the key's draft. */
    public void saveProgress(String user_item_id, String json) {
        ContentValues values = new ContentValues();
        values.put("user_item_id", user_item_id);
        values.put("json", json);
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The key's draft; its JSON is null when there is none. */
    public progressInfo getProgress(String user_item_id) {
        try (SQLiteDatabase db = helper.getReadableDatabase();
             Cursor c = db.rawQuery("SELECT json FROM " + TABLE + " WHERE user_item_id = ?", new String[]{user_item_id})) {
            return new progressInfo(user_item_id, c.moveToFirst() ? c.getString(0) : null);
        }
    }

    public boolean isExists(String user_item_id) {
        try (SQLiteDatabase db = helper.getReadableDatabase();
             Cursor c = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE user_item_id = ?", new String[]{user_item_id})) {
            return c.moveToFirst();
        }
    }

    /** Deletes the key's draft. */
    public void deleteProgress_min(String user_item_id) {
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            db.delete(TABLE, "user_item_id = ?", new String[]{user_item_id});
        }
    }
}
