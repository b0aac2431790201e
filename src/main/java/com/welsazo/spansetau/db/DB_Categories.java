/*
 * Maps rows of the Categories table to and from Category objects on SQLite. Add and Update take a
 * writable database from the caller and copy every Category field into ContentValues. Both Get
 * overloads open their own readable database through Shared.db and build Category objects column
 * by column. The list lookup drops expired rows and can also narrow by a name substring and
 * exclude rows whose report type or master category is 1. Each reader closes its cursor before it
 * returns.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Category;

import java.util.ArrayList;

public class DB_Categories {
    /**
     * Add, Update and the list Get build their SQL from this name, but the single-row Get spells
     * "Categories" in its own query, so renaming the table means changing both places.
     */
    public final String TABLE_NAME = "Categories";
    /**
     * Schema text for the caller to execute; Crack_Test and Expired are flags stored as INTEGER
     * because SQLite has no boolean column type.
     */
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    "Category_ID INTEGER PRIMARY KEY, " +
                    "Category_Name TEXT, " +
                    "Insp_Time_Period INTEGER, " +
                    "Report_Type_ID INTEGER, " +
                    "Crack_Test INTEGER, " +
                    "Crack_Test_Interval INTEGER, " +
                    "Master_Category_Id INTEGER, " +
                    "Expired INTEGER)";

    /**
     * Returns true only when SQLiteDatabase.insert gives a row id above zero; insert returns -1
     * when it fails, for example on a repeated Category_ID primary key, so a failure shows up as
     * false rather than as an exception.
     */
    public Boolean Add(SQLiteDatabase dbw, Category category) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category_ID ", category.Category_ID);
        contentValues.put("Category_Name", category.Category_Name);
        contentValues.put("Insp_Time_Period", category.Insp_Time_Period);
        contentValues.put("Report_Type_ID", category.Report_Type_ID);
        contentValues.put("Crack_Test", category.Crack_Test);
        contentValues.put("Crack_Test_Interval", category.Crack_Test_Interval);
        contentValues.put("Master_Category_Id", category.Master_Category_Id);
        contentValues.put("Expired", category.Expired);
        long result = dbw.insert(TABLE_NAME, null, contentValues);

        if (result > 0) return true;
        return false;
    }

    /**
     * Rewrites every column of the row whose Category_ID matches the object's id; update returns
     * the number of rows changed, so false means no row had that id.
     */
    public Boolean Update(SQLiteDatabase dbw, Category category) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category_ID ", category.Category_ID);
        contentValues.put("Category_Name", category.Category_Name);
        contentValues.put("Insp_Time_Period", category.Insp_Time_Period);
        contentValues.put("Report_Type_ID", category.Report_Type_ID);
        contentValues.put("Crack_Test", category.Crack_Test);
        contentValues.put("Crack_Test_Interval", category.Crack_Test_Interval);
        contentValues.put("Master_Category_Id", category.Master_Category_Id);
        contentValues.put("Expired", category.Expired);
        long result = dbw.update(TABLE_NAME, contentValues, "Category_ID = ?", new String[]{String.valueOf(category.Category_ID)});

        if (result > 0) return true;
        return false;
    }

    /**
     * When no row matches, the freshly constructed Category is returned with its default field
     * values rather than null, so a miss cannot be detected with a null check.
     */
    public Category Get(int iCategory_ID) {
        Category category = new Category();
        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("SELECT * FROM Categories WHERE Category_ID = ? ", new String[]{String.valueOf(iCategory_ID)});
        if (cursor.moveToFirst()) {
            int iColIndex = cursor.getColumnIndex("Category_ID");
            category.Category_ID = cursor.getInt(iColIndex);
            iColIndex = cursor.getColumnIndex("Category_Name");
            category.Category_Name = cursor.getString(iColIndex);
            iColIndex = cursor.getColumnIndex("Insp_Time_Period");
            category.Insp_Time_Period = cursor.getInt(iColIndex);
            iColIndex = cursor.getColumnIndex("Report_Type_ID");
            category.Report_Type_ID = cursor.getInt(iColIndex);
            iColIndex = cursor.getColumnIndex("Crack_Test");
            // Crack_Test is read as an integer: any positive stored value becomes true, and zero
            // or a negative value becomes false.
            int iInt = cursor.getInt(iColIndex);

            if (iInt > 0) category.Crack_Test = true; else category.Crack_Test = false;
            iColIndex = cursor.getColumnIndex("Crack_Test_Interval");
            category.Crack_Test_Interval = cursor.getInt(iColIndex);
            iColIndex = cursor.getColumnIndex("Master_Category_Id");
            category.Master_Category_Id = cursor.getInt(iColIndex);
        }

        cursor.close();

        return category;
    }

    /**
     * Builds the SQL in stages: the Expired = 0 filter, then an optional name filter, then an
     * optional exclusion, then the ordering. For example, Get("bolt", true) runs WHERE Expired = 0
     * AND (Category_Name LIKE ?) AND Report_Type_ID <> 1 AND Master_Category_Id <> 1 ORDER BY
     * Category_Name COLLATE NOCASE ASC with the single argument %bolt%.
     */
    public ArrayList<Category> Get(String sSearchString, boolean bExcludePASIVIS) {
        ArrayList<Category> categories = new ArrayList<Category>();
        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE Expired = 0 ";
        String[] args = new String[]{};
        // An empty search string skips the LIKE clause and binds no arguments, so every unexpired
        // category is a candidate.
        if (!"".equals(sSearchString)) {
            sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE Expired = 0  AND (" + "Category_Name" + " LIKE ?) ";
            // The search text is bound as a parameter wrapped in % wildcards, so it matches
            // anywhere in the name; a % or _ inside the search text also acts as a wildcard.
            args = new String[]{"%" + sSearchString + "%"};
        }

        // The exclusion is appended after the optional LIKE clause, so it joins the query with AND
        // whichever branch was taken.
        if (bExcludePASIVIS) sSQL = sSQL + " AND Report_Type_ID <> 1 AND Master_Category_Id <> 1 ";
        // NOCASE makes the sort ignore ASCII case, so "apple" and "Apple" sort next to each other.
        sSQL = sSQL + "ORDER BY Category_Name COLLATE NOCASE ASC;";

        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery(sSQL, args);

        // moveToFirst returns false on an empty result, so the loop is skipped and an empty list
        // comes back.
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                int iColIndex = cursor.getColumnIndex("Category_ID");
                category.Category_ID = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Category_Name");
                category.Category_Name = cursor.getString(iColIndex);
                iColIndex = cursor.getColumnIndex("Insp_Time_Period");
                category.Insp_Time_Period = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Report_Type_ID");
                category.Report_Type_ID = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Crack_Test");
                int iInt = cursor.getInt(iColIndex);
                if (iInt > 0) category.Crack_Test = true; else category.Crack_Test = false;
                iColIndex = cursor.getColumnIndex("Crack_Test_Interval");
                category.Crack_Test_Interval = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Master_Category_Id");
                category.Master_Category_Id = cursor.getInt(iColIndex);
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;

    }
}
