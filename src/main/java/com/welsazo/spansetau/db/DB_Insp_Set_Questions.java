/*
 * Keeps inspection-set questions in a SQLite table whose primary key comes from the item rather
 * than being generated. Add and Update write through the database handle they are given, and Get
 * reads a category's active questions through Shared.db.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Insp_Set_Question;
import com.welsazo.spansetau.models.view.QuestionView;

import java.util.ArrayList;

public class DB_Insp_Set_Questions {
    // Table Name
    public final String TABLE_NAME = "Insp_Set_Questions";

    // Table create statement
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "Insp_Set_Question_ID INTEGER PRIMARY KEY, "
            + "Insp_Set_ID INTEGER, "
            + "Question TEXT, "
            + "Position INTEGER, "
            + "Expired INTEGER"
            + ")";



    /**
     * Inserts the row with the item's own id and returns true when insert gives a positive row id.
     * An id that already exists fails the insert, which makes SQLiteDatabase.insert return -1, so
     * the method returns false.
     */
    public Boolean Add(SQLiteDatabase db, Insp_Set_Question item) {
        ContentValues values = new ContentValues();

        values.put("Insp_Set_Question_ID ", item.Insp_Set_Question_ID);
        values.put("Insp_Set_ID", item.Insp_Set_ID);
        values.put("Question", item.Question);
        values.put("Position", item.Position);
        values.put("Expired", item.Expired);

        // insert row
        long id = db.insert(TABLE_NAME, null, values);

        if(id > 0) {
            return true;
        }

        return false;
    }


    /**
     * Finds the row by Insp_Set_Question_ID and rewrites the other columns. Returns false when no
     * row has that id, since update then reports 0 rows changed.
     */
    public Boolean Update(SQLiteDatabase db, Insp_Set_Question item) {
        ContentValues values = new ContentValues();

        values.put("Insp_Set_ID", item.Insp_Set_ID);
        values.put("Question", item.Question);
        values.put("Position", item.Position);
        values.put("Expired", item.Expired);

        // update row
        long id = db.update(TABLE_NAME, values, "Insp_Set_Question_ID = ?", new String[]{ String.valueOf(item.Insp_Set_Question_ID) });

        if(id > 0) {
            return true;
        }

        return false;
    }


    /**
     * Joins InspSets to filter the questions by the set's Category_ID, keeps only rows with
     * Expired = 0, and sorts them by ascending Position. Returns an empty list when nothing
     * matches.
     */
    public ArrayList<QuestionView> Get(int category_ID) {

        ArrayList<QuestionView> items = new ArrayList<QuestionView>();
        QuestionView item;

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT Insp_Set_Question_ID, Question, Position FROM " +
                        "InspSets INNER JOIN Insp_Set_Questions ON InspSets.Insp_Set_ID = Insp_Set_Questions.Insp_Set_ID " +
                        "WHERE Category_ID = ? AND Expired = 0 " +
                        "ORDER BY Position",
                new String[] { String.valueOf(category_ID)} );

        if(c.moveToFirst()) {
            do {
                item = new QuestionView();

                item.Insp_Set_Question_ID = c.getInt( c.getColumnIndex("Insp_Set_Question_ID"));
                item.Question = c.getString( c.getColumnIndex("Question"));
                item.Position = c.getInt( c.getColumnIndex("Position"));

                items.add(item);
            }while(c.moveToNext());
        }

        c.close();

        return items;
    }

}
