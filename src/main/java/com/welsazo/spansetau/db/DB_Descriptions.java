/*
 * Manages the Descriptions table, which holds named entries that belong to a category and can be
 * archived. Add and Update take a writable database from the caller. Get opens a readable database
 * through Shared.db and returns the unarchived descriptions of one category, optionally narrowed
 * by a name substring and sorted by name.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Description;

import java.util.ArrayList;

public class DB_Descriptions {

    public final String TABLE_NAME = "Descriptions";
    /**
     * Archived is an INTEGER flag, and Get treats only the value 0 as live.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "Description_ID INTEGER PRIMARY KEY, " +
            "Category_ID INTEGER, " +
            "Name TEXT, " +
            "Archived INTEGER)";

    /**
     * Returns true only when insert gives a positive row id; insert returns -1 when it fails, for
     * example on a repeated Description_ID.
     */
    public Boolean Add(SQLiteDatabase dbw, Description description) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Description_ID ", description.Description_ID);
        contentValues.put("Category_ID", description.Category_ID);
        contentValues.put("Name", description.Name);
        contentValues.put("Archived", description.Archived);
        long result = dbw.insert(TABLE_NAME, null, contentValues);
        if(result > 0) return  true;
        return false;
    }

    /**
     * The row is selected by Description_ID; false means no description had that id.
     */
    public Boolean Update(SQLiteDatabase dbw, Description description) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Description_ID ", description.Description_ID);
        contentValues.put("Category_ID", description.Category_ID);
        contentValues.put("Name", description.Name);
        contentValues.put("Archived", description.Archived);
        long result = dbw.update(TABLE_NAME, contentValues, "Description_ID = ?", new String[]{String.valueOf(description.Description_ID)});
        if(result>0) return true;
        return false;
    }

    /**
     * Only Description_ID and Name are copied into each result, so Category_ID and Archived keep
     * their default values in the returned objects.
     */
    public ArrayList<Description> Get(int iCategory_ID, String sSearchString) {
        ArrayList<Description> descriptions = new ArrayList<Description>();
        // A category id of 0 returns an empty list at once, without opening the database.
        if(iCategory_ID == 0 ) return descriptions;

        String sSQL = "SELECT * FROM Descriptions WHERE Archived = 0 AND Category_ID = ? ";
        String[] args = new String[]{String.valueOf(iCategory_ID)};
        // With a search string, the category id stays the first bound argument and %text% is the
        // second, matching the order of the two ? marks; for example, Get(5, "rust") binds {"5",
        // "%rust%"}.
        if(!"".equals(sSearchString)) {
            sSQL = "SELECT * FROM Descriptions WHERE Archived = 0 AND Category_ID = ? " + " AND (Name LIKE ?) ";
            args = new String[]{String.valueOf(iCategory_ID), "%" + sSearchString + "%"};
        }
        sSQL = sSQL + "ORDER BY Name COLLATE NOCASE ASC;";

        SQLiteDatabase dbr = Shared.db.getReadableDatabase();

        Cursor cursor = dbr.rawQuery(sSQL, args);

        if (cursor.moveToFirst()) {
            do {
                Description description = new Description();
                int iColIndex = cursor.getColumnIndex("Description_ID");
                description.Description_ID = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Name");
                description.Name = cursor.getString(iColIndex);
                descriptions.add(description);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return descriptions;

    }
}
