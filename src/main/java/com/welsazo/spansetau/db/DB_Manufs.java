/*
 * Stores manufacturer rows in the Manufs table and lists them, optionally filtered by a name
 * substring and sorted case-insensitively. Add and Update write through the caller's database,
 * while Get reads through Shared.db.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Manuf;

import java.util.ArrayList;

public class DB_Manufs {

    public final String TABLE_NAME = "Manufs";

    public DB_Manufs() {

    }

    // db create table statement
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " ( Manuf_ID INTEGER PRIMARY KEY, " +
            "Manuf TEXT, " +
            "Customer_Id INTEGER)";

    /**
     * Returns true only for a positive row id; insert returns -1 when it fails, for example on a
     * Manuf_ID already present.
     */
    public Boolean Add(SQLiteDatabase DB, Manuf m) {
        long i;
        ContentValues vals;

        vals = new ContentValues();
        vals.put("Manuf_ID ", m.Manuf_ID);
        vals.put("Manuf", m.Manuf);
        vals.put("Customer_Id", m.Customer_Id);

        i = DB.insert(TABLE_NAME, null, vals);

        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Manuf_ID only selects the row and is not rewritten; no matching row gives false.
     */
    public Boolean Update(SQLiteDatabase DB, Manuf m) {
        long i;
        ContentValues vals;

        vals = new ContentValues();
        vals.put("Manuf", m.Manuf);
        vals.put("Customer_Id", m.Customer_Id);

        i = DB.update(TABLE_NAME, vals, "Manuf_ID = ?", new String[] { String.valueOf(m.Manuf_ID) });

        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Manuf> Get(String SearchText) {
        ArrayList<Manuf> al = new ArrayList<Manuf>();
        Manuf m;
        String query;
        String[] args;
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        query = "SELECT * FROM Manufs ";

        // SearchText must not be null, since isEmpty is called on it directly. An empty string
        // lists every manufacturer; otherwise lift matches any Manuf containing those letters,
        // ignoring ASCII case.
        if (!SearchText.isEmpty()) {
            query += " WHERE (Manuf LIKE '%' || ? || '%') ";
            args = new String[]{ String.valueOf(SearchText) };
        } else {
            args = new String[]{ };
        }

        // Appended after the optional WHERE so both branches end with the same ordering; the
        // trailing spaces in the query keep the clauses apart.
        query += "ORDER BY Manuf COLLATE NOCASE ASC;";

        Cursor c = db.rawQuery(query, args);

        if (c.moveToFirst()) {

            do {
                m = new Manuf();
                m.Manuf_ID = c.getInt(c.getColumnIndex("Manuf_ID"));
                m.Manuf = c.getString(c.getColumnIndex("Manuf"));
                m.Customer_Id = c.getInt(c.getColumnIndex("Customer_Id"));
                al.add(m);
            } while (c.moveToNext());
        }
        c.close();

        return al;
    }
}
