/*
 * Keeps pending event texts in a local SQLite table whose autoincrement id records arrival order.
 * insert appends a row, queryAll returns every text ordered by id, and delete removes texts by
 * value inside one transaction. All methods synchronize on the instance, so calls on one object
 * never interleave.
 */
package com.zaltanex.gamesdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The game events waiting for upload, one JSON text a row, in the order they came.
 */
public class ZaltanexEventDao extends SQLiteOpenHelper {
    public static final String TABLE = "event";

    public ZaltanexEventDao(Context context) {
        super(context, "zaltanex_event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized List<String> queryAll() {
        List<String> datas = new ArrayList<>();
        // Ordering by id returns the texts in insertion order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "data" }, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            datas.add(cursor.getString(0));
        }
        cursor.close();
        return datas;
    }

    /**
     * Rows are matched by their text, so every row equal to a listed text is removed, including
     * duplicates and rows added after queryAll; the transaction commits all the deletes together,
     * or none if one throws.
     */
    public synchronized void delete(List<String> datas) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String data : datas) {
                db.delete(TABLE, "data = ?", new String[] { data });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
