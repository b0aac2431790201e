/*
 * Keeps application settings as key/value text rows, with helpers for the Authorised flag and
 * Customer_ID. Add writes a key and replaces any earlier row for it. UpdateData and the Set
 * helpers only change rows that already exist, so a key must first be created with Add. Failures
 * on the update paths are logged rather than thrown.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Setting;

public class DB_Settings {
    public final String TABLE_NAME = "Settings";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( Id INTEGER PRIMARY KEY AUTOINCREMENT, Setting TEXT, Value TEXT)";

    public DB_Settings() {

    }

    /**
     * Deletes all rows for the key before inserting, so the table keeps one row per setting even
     * though the Setting column has no unique constraint.
     */
    public void Add(SQLiteDatabase db, Setting data) {
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Setting = ?", new String[]{data.Setting});
        ContentValues values = new ContentValues();
        values.put("Setting", data.Setting);
        values.put("Value", data.Value);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * If no row has this key, update changes nothing and no error is raised.
     */
    public void UpdateData(String setting, String value) {
        try {
            SQLiteDatabase db = Shared.db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Setting", setting);
            values.put("Value", value);
            db.update(TABLE_NAME, values, "Setting = ?", new String[]{String.valueOf(setting)});
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }

    /**
     * Returns the empty string when the key is absent.
     */
    public String Get(String setting) {
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        String sql = "SELECT Value FROM " + TABLE_NAME + " WHERE Setting = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{setting});
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * True only when the stored value is exactly "1"; a missing row, any other value or any
     * exception gives false.
     */
    public boolean IsAuthorised() {
        try {
            SQLiteDatabase db = Shared.db.getReadableDatabase();
            String sql = "SELECT Value FROM " + TABLE_NAME + " WHERE Setting = 'Authorised'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                Boolean result = cursor.getString(0).equals("1");
                return result;
            }
            return false;
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
            return false;
        }
    }

    public void SetAuthorised(String authorised) {
        try {
            UpdateData("Authorised", authorised);
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }

    /**
     * The ID is stored as text, so 42 becomes "42".
     */
    public void SetCustomerID(Integer customerID) {
        try {
            UpdateData("Customer_ID", String.valueOf(customerID));
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }
}
