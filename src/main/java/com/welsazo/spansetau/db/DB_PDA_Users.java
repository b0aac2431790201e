/*
 * Stores PDA user records in a local SQLite table and reads them back for one customer. Add and
 * Update work on a database handle the caller passes in, so several writes can share one handle,
 * while Get opens its own readable database through Shared.db. Both writers store the caller's
 * tosync flag in ToBeSynced, which Get never reads back.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.PDA_User;

import java.util.ArrayList;

public class DB_PDA_Users {
    public final String TABLE_NAME = "PDA_Users";
    /**
     * PDA_User_ID is an INTEGER PRIMARY KEY, so SQLite uses it as the row id, and its value comes
     * from the caller rather than being generated.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( PDA_User_ID INTEGER PRIMARY KEY, Firstname TEXT, Lastname TEXT, Android_PIN TEXT, Expired INTEGER,Admin_User INTEGER,Customer_ID INTEGER, PDA_User_Type_ID INTEGER, ToBeSynced INTEGER)";

    public DB_PDA_Users() {

    }

    /**
     * Inserts one user under the caller's ID. insert returns the new row id, which here equals
     * PDA_User_ID, or -1 on failure, so only a positive id counts as success; an ID that already
     * exists makes the insert fail and this return false.
     */
    public Boolean Add(SQLiteDatabase db, PDA_User data, Boolean tosync) {
        ContentValues values = new ContentValues();
        values.put("PDA_User_ID", data.PDA_User_ID);
        values.put("Firstname", data.Firstname);
        values.put("Lastname", data.Lastname);
        values.put("Android_PIN", data.Android_PIN);
        values.put("Expired", data.Expired);
        values.put("Admin_User", data.Admin_User);
        values.put("Customer_ID", data.Customer_ID);
        values.put("PDA_User_Type_ID", data.PDA_User_Type_ID);
        values.put("ToBeSynced", tosync);

        long val = db.insert(TABLE_NAME, null, values);
        if (val > 0) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites every column except the key on the row matching data.PDA_User_ID; returns false
     * when no row has that ID, because update then reports zero rows changed.
     */
    public Boolean Update(SQLiteDatabase db, PDA_User data, Boolean tosync) {
        ContentValues values = new ContentValues();
        values.put("Firstname", data.Firstname);
        values.put("Lastname", data.Lastname);
        values.put("Android_PIN", data.Android_PIN);
        values.put("Expired", data.Expired);
        values.put("Admin_User", data.Admin_User);
        values.put("Customer_ID", data.Customer_ID);
        values.put("PDA_User_Type_ID", data.PDA_User_Type_ID);
        values.put("ToBeSynced", tosync);

        long val = db.update(TABLE_NAME, values, "PDA_User_ID = ?", new String[]{String.valueOf(data.PDA_User_ID)});
        if (val > 0) {
            return true;
        }
        return false;
    }

    /**
     * Lists the unexpired users of one customer, sorted by first name ignoring case, so "adam"
     * comes before "Bob". Returns an empty list when none match. Expired and Admin_User are read
     * back as true for any non-zero value.
     */
    public ArrayList<PDA_User> Get(Integer Customer_ID) {
        ArrayList<PDA_User> list = new ArrayList<PDA_User>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        String sql = "SELECT * FROM PDA_Users WHERE Expired = 0 AND Customer_ID = ? ORDER BY Firstname COLLATE NOCASE ASC;";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Customer_ID)});

        if (cursor.moveToFirst()) {
            do {
                PDA_User item = new PDA_User();
                item.PDA_User_ID = cursor.getInt(cursor.getColumnIndex("PDA_User_ID"));
                item.Firstname = cursor.getString(cursor.getColumnIndex("Firstname"));
                item.Lastname = cursor.getString(cursor.getColumnIndex("Lastname"));
                item.Android_PIN = cursor.getString(cursor.getColumnIndex("Android_PIN"));
                item.Expired = cursor.getInt(cursor.getColumnIndex("Expired")) > 0;
                item.Admin_User = cursor.getInt(cursor.getColumnIndex("Admin_User")) > 0;
                item.PDA_User_Type_ID = cursor.getInt(cursor.getColumnIndex("PDA_User_Type_ID"));
                item.Customer_ID = cursor.getInt(cursor.getColumnIndex("Customer_ID"));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
