/*
 * Inserts and updates rows of the question-category table, each keyed by a caller-supplied ID,
 * using a database handle the caller passes in.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.models.Statement_Question_Category;

public class DB_Statement_Question_Category {
    public final String TABLE_NAME = "Statement_Questions_Category";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( Question_Category_ID INTEGER PRIMARY KEY, Question_Category_Name TEXT)";

    public DB_Statement_Question_Category() {

    }

    /**
     * Success means insert returned a positive row id; it returns -1 on failure, for example when
     * the ID already exists.
     */
    public Boolean Add(SQLiteDatabase db, Statement_Question_Category data) {
        ContentValues values = new ContentValues();
        values.put("Question_Category_ID ", data.Question_Category_ID);
        values.put("Question_Category_Name ", data.Question_Category_Name);

        long val = db.insert(TABLE_NAME, null, values);
        if (val > 0) {
            return true;
        }
        return false;
    }

    /**
     * Changes only the name; returns false when no category has the given ID.
     */
    public Boolean Update(SQLiteDatabase db, Statement_Question_Category data) {
        ContentValues values = new ContentValues();
        values.put("Question_Category_Name ", data.Question_Category_Name);

        long val = db.update(TABLE_NAME, values, "Question_Category_ID = ?", new String[]{String.valueOf(data.Question_Category_ID)});
        if (val > 0) {
            return true;
        }
        return false;
    }

}
