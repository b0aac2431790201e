/*
 * Writes statement questions into a local table keyed by a caller-supplied Question_ID. Each
 * question points to a category through Question_Category_ID, and DB_Statement_Sets joins on that
 * column to list a statement's questions.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.models.Statement_Question;

public class DB_Statement_Questions {
    public final String TABLE_NAME = "Statement_Questions";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( Question_ID INTEGER PRIMARY KEY, Number INTEGER, Item TEXT, Question_Category_ID INTEGER, Question_Type_ID INTEGER)";

    public DB_Statement_Questions() {

    }

    /**
     * Returns true only for a positive row id; insert gives -1 on failure, for example a duplicate
     * Question_ID.
     */
    public Boolean Add(SQLiteDatabase db, Statement_Question data) {
        ContentValues values = new ContentValues();
        values.put("Question_ID ", data.Question_ID);
        values.put("Number", data.Number);
        values.put("Item", data.Item);
        values.put("Question_Category_ID", data.Question_Category_ID);
        values.put("Question_Type_ID", data.Question_Type_ID);

        long val = db.insert(TABLE_NAME, null, values);
        if (val > 0) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites the number, text, category and type of the matching question; returns false when
     * no row has that ID.
     */
    public Boolean Update(SQLiteDatabase db, Statement_Question data) {
        ContentValues values = new ContentValues();
        values.put("Number", data.Number);
        values.put("Item", data.Item);
        values.put("Question_Category_ID", data.Question_Category_ID);
        values.put("Question_Type_ID", data.Question_Type_ID);

        long val = db.update(TABLE_NAME, values, "Question_ID = ?", new String[]{String.valueOf(data.Question_ID)});
        if (val > 0) {
            return true;
        }
        return false;
    }
}
