package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Inspection_Statements_Question;
import com.welsazo.spansetau.models.RAMS;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stores each job's answered statements (RAMS): Statement_ID 1 is the method statement, 2 the risk
 * assessment. A statement is keyed by its GUID; its answers are rows keyed by that GUID and the
 * question. A job can hold several of a type (a new RAMS after a review); the newest is the job's.
 */
public class DB_Inspection_Answered_Statements {
    public final String TABLE_NAME = "Inspection_Answered_Statements";
    public final String TABLE_NAME_ANSWERS = "Inspection_Answered_Statement_Questions";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "Inspection_Answered_Statement_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "GUID TEXT UNIQUE, " +
            "Location_Inspection_ID INTEGER, " +
            "Statement_ID INTEGER, " +
            "Client_Name TEXT, " +
            "Question_Hazard INTEGER, " +
            "Question_Improved INTEGER, " +
            "Question_Tidy INTEGER, " +
            "Question_Lessons INTEGER, " +
            "ToBeSynced INTEGER)";

    public String CREATE_TABLE_ANSWERS = "CREATE TABLE " + TABLE_NAME_ANSWERS + " ( " +
            "Answered_Statement_Question_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "GUID TEXT, " +
            "Question_ID INTEGER, " +
            "Answer TEXT)";

    /**
     * The job's newest stored statement of this type, with its answers, or null when there is none.
     */
    public RAMS LoadRAMS(int type, Integer Location_Inspection_ID) {
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Location_Inspection_ID = ? AND Statement_ID = ? " +
                        "ORDER BY Inspection_Answered_Statement_ID DESC LIMIT 1",
                new String[]{String.valueOf(Location_Inspection_ID), String.valueOf(type)});
        RAMS rams = null;
        if (c.moveToFirst()) rams = Read(db, c);
        c.close();
        return rams;
    }

    /**
     * Inserts the statement, or replaces the stored one with the same GUID (a GUID is made when it
     * has none), and replaces its answers. False when anything fails; nothing is then changed.
     */
    public Boolean UpdateInspectionStatement(SQLiteDatabase db, RAMS rams, Boolean toBeSynced) {
        if (rams.GUID == null || rams.GUID.isEmpty()) rams.GUID = UUID.randomUUID().toString();

        ContentValues values = new ContentValues();
        values.put("GUID", rams.GUID);
        values.put("Location_Inspection_ID", rams.Location_Inspection_ID);
        values.put("Statement_ID", rams.Statement_ID);
        values.put("Client_Name", rams.Client_Name);
        values.put("Question_Hazard", rams.Question_Hazard);
        values.put("Question_Improved", rams.Question_Improved);
        values.put("Question_Tidy", rams.Question_Tidy);
        values.put("Question_Lessons", rams.Question_Lessons);
        values.put("ToBeSynced", toBeSynced);

        db.beginTransaction();
        try {
            if (db.update(TABLE_NAME, values, "GUID = ?", new String[]{rams.GUID}) == 0
                    && db.insert(TABLE_NAME, null, values) <= 0) {
                return false;
            }

            db.delete(TABLE_NAME_ANSWERS, "GUID = ?", new String[]{rams.GUID});
            if (rams.Answers != null) {
                for (Inspection_Statements_Question q : rams.Answers) {
                    ContentValues answer = new ContentValues();
                    answer.put("GUID", rams.GUID);
                    answer.put("Question_ID", q.Question_ID);
                    answer.put("Answer", q.Answer);
                    if (db.insert(TABLE_NAME_ANSWERS, null, answer) <= 0) return false;
                }
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.d("DB ERROR", String.valueOf(e.getMessage()));
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every statement with ToBeSynced = 1, with its answers. The flag is not cleared here.
     */
    public ArrayList<RAMS> GetForSync() {
        ArrayList<RAMS> list = new ArrayList<RAMS>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE ToBeSynced = 1", new String[]{});
        if (c.moveToFirst()) {
            do {
                list.add(Read(db, c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * The statement at the cursor's row, with its answers and their questions (in question order).
     */
    private RAMS Read(SQLiteDatabase db, Cursor c) {
        RAMS rams = new RAMS();
        rams.GUID = c.getString(c.getColumnIndex("GUID"));
        rams.Location_Inspection_ID = c.getInt(c.getColumnIndex("Location_Inspection_ID"));
        rams.Statement_ID = c.getInt(c.getColumnIndex("Statement_ID"));
        String client = c.getString(c.getColumnIndex("Client_Name"));
        rams.Client_Name = client == null ? "" : client;
        rams.Question_Hazard = c.getInt(c.getColumnIndex("Question_Hazard")) > 0;
        rams.Question_Improved = c.getInt(c.getColumnIndex("Question_Improved")) > 0;
        rams.Question_Tidy = c.getInt(c.getColumnIndex("Question_Tidy")) > 0;
        rams.Question_Lessons = c.getInt(c.getColumnIndex("Question_Lessons")) > 0;

        Cursor a = db.rawQuery("SELECT a.Question_ID, a.Answer, q.Item, qc.Question_Category_Name " +
                        "FROM " + TABLE_NAME_ANSWERS + " a " +
                        "LEFT JOIN Statement_Questions q ON a.Question_ID = q.Question_ID " +
                        "LEFT JOIN Statement_Questions_Category qc ON q.Question_Category_ID = qc.Question_Category_ID " +
                        "WHERE a.GUID = ? ORDER BY q.Number",
                new String[]{rams.GUID});
        if (a.moveToFirst()) {
            do {
                Inspection_Statements_Question q = new Inspection_Statements_Question();
                q.Question_ID = a.getInt(a.getColumnIndex("Question_ID"));
                q.Answer = a.getString(a.getColumnIndex("Answer"));
                q.Item = a.getString(a.getColumnIndex("Item"));
                q.Question_Category_Name = a.getString(a.getColumnIndex("Question_Category_Name"));
                rams.Answers.add(q);
            } while (a.moveToNext());
        }
        a.close();
        return rams;
    }
}
