/*
 * Reads and writes the Category_Fields table, the named fields that belong to a category, each
 * with a Required flag. Add and Update work on a writable database passed in by the caller. Get
 * lists the unexpired fields of one category by name, and GetById loads a single field by its own
 * key. Both readers open a readable database through Shared.db and close the cursor before
 * returning.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Category_Field;

import java.util.ArrayList;

public class DB_Category_Fields {
    public final String TABLE_NAME = "Category_Fields";
    /**
     * Category_ID ties each field to a category by value only; the schema declares no foreign key,
     * so nothing in the database stops orphaned fields.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "Category_Field_ID INTEGER PRIMARY KEY, " +
            "Field_Name TEXT, " +
            "Required INTEGER, " +
            "Expired INTEGER, " +
            "Category_ID INTEGER)";

    /**
     * Returns true only when insert yields a positive row id; insert returns -1 when it fails, for
     * example on a duplicate Category_Field_ID.
     */
    public Boolean Add(SQLiteDatabase dbw, Category_Field category_field) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category_Field_ID ", category_field.Category_Field_ID);
        contentValues.put("Field_Name", category_field.Field_Name);
        contentValues.put("Required", category_field.Required);
        contentValues.put("Expired", category_field.Expired);
        contentValues.put("Category_ID", category_field.Category_ID);


        long result = dbw.insert(TABLE_NAME, null, contentValues);

        if(result>0) return true;
        return false;

    }
    /**
     * The row is selected by Category_Field_ID, and update returns the count of changed rows, so
     * false means no field with that id exists.
     */
    public Boolean Update(SQLiteDatabase dbw, Category_Field category_field) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category_Field_ID ", category_field.Category_Field_ID);
        contentValues.put("Field_Name", category_field.Field_Name);
        contentValues.put("Required", category_field.Required);
        contentValues.put("Expired", category_field.Expired);
        contentValues.put("Category_ID", category_field.Category_ID);
        long result = dbw.update(TABLE_NAME, contentValues, "Category_Field_ID = ?", new String[]{String.valueOf(category_field.Category_Field_ID)});

        if(result>0) return true;
        return false;
    }

    /**
     * Returns the unexpired fields of the given category, sorted by name without regard to case,
     * or an empty list when there are none. Only Category_Field_ID, Field_Name and Required are
     * copied, so Category_ID and Expired keep their default values in the returned objects.
     */
    public ArrayList<Category_Field> Get(Integer iCategory_ID) {
        ArrayList<Category_Field> category_fields = new ArrayList<Category_Field>();

        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE Category_ID = ? AND Expired = 0 ";
        sSQL = sSQL + "ORDER BY Field_Name COLLATE NOCASE ASC;";

        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery(sSQL,new String[]{String.valueOf(iCategory_ID)});

        if (cursor.moveToFirst()) {
            do {
                Category_Field category_field = new Category_Field();
                int iColIndex = cursor.getColumnIndex("Category_Field_ID");
                category_field.Category_Field_ID = cursor.getInt(iColIndex);
                iColIndex = cursor.getColumnIndex("Field_Name");
                category_field.Field_Name = cursor.getString(iColIndex);
                iColIndex = cursor.getColumnIndex("Required");
                int iInt = cursor.getInt(iColIndex);
                // Any positive stored Required value reads back as true; zero reads back as false.
                if (iInt > 0) category_field.Required  = true; else category_field.Required = false;
                category_fields.add(category_field);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return category_fields;

    }
    /**
     * Unlike Get, this method does not filter on Expired, so it also finds expired fields, and it
     * fills Category_ID as well. When no row matches, a default Category_Field is returned instead
     * of null.
     */
    public Category_Field GetById(Integer iCategory_Field_ID) {
        Category_Field category_field = new Category_Field();
        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Category_Field_ID = ?", new String[]{String.valueOf(iCategory_Field_ID)});
        if (cursor.moveToFirst()) {

            int iColIndex = cursor.getColumnIndex("Category_Field_ID");
            category_field.Category_Field_ID = cursor.getInt(iColIndex);
            category_field.Category_ID = cursor.getInt(cursor.getColumnIndex("Category_ID"));
            category_field.Field_Name = cursor.getString(cursor.getColumnIndex("Field_Name"));
            category_field.Required = cursor.getInt(cursor.getColumnIndex("Required")) > 0 ? true : false;

        }
        cursor.close();

        return category_field;
    }
}
