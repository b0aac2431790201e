/*
 * Tracks, for each table name, the last time that table was updated, stored as text in an
 * UpdateTimes table. A row is created by initData, either when called directly or when
 * getUserUpdateTime finds none. updateData only rewrites rows that already exist. The two getters
 * fall back to different default times when no row exists, and only getUserUpdateTime stores its
 * default.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.spansetau.Shared;

public class DB_Update_Times {
    // Update times table name
    public final String TABLE_UPDATETIMES = "UpdateTimes";

    // Update times table column names
    public final String KEY_ID = "UpdateTimeID";
    public final String KEY_TABLE = "TableName";
    public final String KEY_TIME = "UpdateTime";

    /**
     * The order matters: both getters read the time with getString(2), which is KEY_TIME's
     * position in this array.
     */
    public final String[] COLUMNS = {KEY_ID, KEY_TABLE, KEY_TIME};

    //CREATE TABLE
    public String CREATE_UPDATETIMES_TABLE = "CREATE TABLE " + TABLE_UPDATETIMES + " ( " +
            "UpdateTimeID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "TableName TEXT, " +
            "UpdateTime TEXT)";

    public DB_Update_Times() {

    }

    /**
     * Inserts a new row without checking for an existing one, so calling it twice for the same
     * table leaves two rows; errors are logged, not thrown.
     */
    public void initData(SQLiteDatabase db, String table, String time) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TABLE, table);
            values.put(KEY_TIME, time);
            // insert
            db.insert(TABLE_UPDATETIMES, null, values);
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }

    /**
     * Changes every row with this table name; when no such row exists, nothing is written.
     */
    public void updateData(String table, String time) {
        SQLiteDatabase db;
        try {
            db = Shared.db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_TABLE, table);
            values.put(KEY_TIME, time);
            // updating row

            db.update(TABLE_UPDATETIMES, values, KEY_TABLE + " = ?", new String[]{String.valueOf(table)});

        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }

    /**
     * Returns "1940/01/01" when the table has no row, without creating one; when there are several
     * rows, the first one returned is used.
     */
    public String getLastUpdateTime(String table) {
        String result = "";

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.query(TABLE_UPDATETIMES, // a. table
                COLUMNS, "TableName = ?", new String[]{String.valueOf(table)}, // d. selections
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        if (cursor != null)
            cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            result = "1940/01/01";
        } else {
            result = cursor.getString(2);
        }
        cursor.close();

        return result;
    }

    /**
     * Unlike getLastUpdateTime, a missing row is created with the default "1940-01-01 00:00:00",
     * so later updateData calls for this table have a row to change.
     */
    public String getUserUpdateTime(String table) {
        String result = "";

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.query(TABLE_UPDATETIMES, // a. table
                COLUMNS, "TableName = ?", new String[]{String.valueOf(table)}, // d. selections
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        if (cursor.moveToFirst()) {
            result = cursor.getString(2);
            cursor.close();
            return result;
        }
        cursor.close();
        result = "1940-01-01 00:00:00";
        initData(db, table, result);

        return result;
    }
}
