/*
 * Links statements to question categories and turns a statement into its list of questions. Each
 * Statement_Sets row ties one Statement_ID to one category. GetQuestions follows those links into
 * the category and question tables, so a statement's questions are every question in every
 * category linked to it. Add and Update take the caller's database handle, while GetQuestions
 * opens its own readable one through Shared.db.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Inspection_Statements_Question;
import com.welsazo.spansetau.models.Statement_Set;

import java.util.ArrayList;

public class DB_Statement_Sets {
    public final String TABLE_NAME = "Statement_Sets";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( Statement_Set_ID INTEGER PRIMARY KEY, Statement_ID INTEGER, Statement_Questions_Category_ID INTEGER)";

    public DB_Statement_Sets() {

    }

    /**
     * Success is a positive row id from insert; a duplicate Statement_Set_ID makes insert return
     * -1, and this then returns false.
     */
    public Boolean Add(SQLiteDatabase db, Statement_Set data) {
        ContentValues values = new ContentValues();
        values.put("Statement_Set_ID ", data.Statement_Set_ID);
        values.put("Statement_ID", data.Statement_ID);
        values.put("Statement_Questions_Category_ID", data.Statement_Questions_Category_ID);

        long val = db.insert(TABLE_NAME, null, values);
        if (val > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when no set has the given Statement_Set_ID, because update then reports zero
     * rows changed.
     */
    public Boolean Update(SQLiteDatabase db, Statement_Set data) {
        ContentValues values = new ContentValues();
        values.put("Statement_ID", data.Statement_ID);
        values.put("Statement_Questions_Category_ID", data.Statement_Questions_Category_ID);

        long val = db.update(TABLE_NAME, values, "Statement_Set_ID = ?", new String[]{String.valueOf(data.Statement_Set_ID)});
        if (val > 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: if statement 5 is linked to categories 2 and 3, category 2 holds questions numbered
     * 1 and 2, and category 3 holds question 3, the result is those three questions ordered 1, 2,
     * 3, each carrying its category name. A category linked twice to the same statement yields its
     * questions twice, and a statement with no links gives an empty list.
     */
    public ArrayList<Inspection_Statements_Question> GetQuestions(int Statement_ID) {
        ArrayList<Inspection_Statements_Question> questions = new ArrayList<Inspection_Statements_Question>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        String sql = "SELECT Question_ID, Item, Number, Question_Category_Name, Question_Type_ID FROM Statement_Sets INNER JOIN Statement_Questions_Category ON Statement_Sets.Statement_Questions_Category_ID = Statement_Questions_Category.Question_Category_ID INNER JOIN Statement_Questions ON Statement_Questions_Category.Question_Category_ID = Statement_Questions.Question_Category_ID WHERE Statement_Sets.Statement_ID = ? ORDER BY Number;";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Statement_ID)});
        if (cursor.moveToFirst()) {
            do {
                Inspection_Statements_Question item = new Inspection_Statements_Question();
                item.Question_ID = cursor.getInt(cursor.getColumnIndex("Question_ID"));
                item.Item = cursor.getString(cursor.getColumnIndex("Item"));
                item.Number = cursor.getInt(cursor.getColumnIndex("Number"));
                item.Question_Category_Name = cursor.getString(cursor.getColumnIndex("Question_Category_Name"));
                item.Question_Type_ID = cursor.getInt(cursor.getColumnIndex("Question_Type_ID"));
                questions.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questions;
    }
}
