/*
 * Stores and lists colour names in the Colours table, a plain lookup from id to name. Add and
 * Update take a writable database from the caller. Get opens a readable database through Shared.db
 * and returns all colours ordered by name.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Colour;

import java.util.ArrayList;

public class DB_Colours {
    public final String TABLE_NAME = "Colours";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "Colour_ID INTEGER PRIMARY KEY, " +
            "Colour_Name TEXT)";

    /**
     * Returns true only when insert gives a positive row id; insert returns -1 when it fails, such
     * as on a repeated Colour_ID.
     */
    public Boolean Add(SQLiteDatabase dbw, Colour colour) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Colour_ID ", colour.Colour_ID);
        contentValues.put("Colour_Name", colour.Colour_Name);


        long result = dbw.insert(TABLE_NAME, null, contentValues);

        if(result>0) return true;
        return false;

    }
    /**
     * Only the name is written; the id is used solely to find the row, so false means no colour
     * has that id.
     */
    public Boolean Update(SQLiteDatabase dbw, Colour colour) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Colour_Name", colour.Colour_Name);
        long result = dbw.update(TABLE_NAME, contentValues, "Colour_ID = ?", new String[]{String.valueOf(colour.Colour_ID)});

        if(result>0) return true;
        return false;
    }


    /**
     * Returns every row ordered by Colour_Name with SQLite's default binary collation, so
     * upper-case names sort before lower-case ones. An empty table gives an empty list.
     */
    public ArrayList<Colour> Get() {
        ArrayList<Colour> colours = new ArrayList<Colour>();

        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY Colour_Name",new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Colour colour = new Colour();
                int iColIndex = cursor.getColumnIndex("Colour_ID");
                colour.Colour_ID = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Colour_Name");
                colour.Colour_Name = cursor.getString(iColIndex);
                colours.add(colour);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return colours;

    }
}
