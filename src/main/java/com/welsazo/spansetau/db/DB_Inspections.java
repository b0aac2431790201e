/*
 * Stores completed inspections and their answered questions in local SQLite tables, and reads them
 * back as Inspection objects for sync. Add writes one Inspections row from the model and then one
 * Answered_Questions row per answer, keyed by the new row id. GetForSync reads the rows back
 * through a join with Equipment and swaps local ids for remote ones: the equipment id comes from
 * that join, and the location-inspection-equipment id comes from a lookup in
 * Location_Inspection_Equip. GetForSync opens its own readable database from Shared.db, while Add
 * writes through whatever database the caller passes.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.Utility;
import com.welsazo.spansetau.models.Answered_Question;
import com.welsazo.spansetau.models.Inspection;

import java.util.ArrayList;

public class DB_Inspections 
{
	/**
	 * Table names are instance fields, so each use needs a DB_Inspections object; the SQL in
	 * GetForSync spells these names out instead of reading these fields.
	 */
	public final String TABLE_NAME = "Inspections";
	public final String TABLE_NAME_QUESTIONS = "Answered_Questions";
	
	/**
	 * Dates and times are TEXT and yes/no flags are INTEGER; GetForSync turns any flag above 0
	 * into true and passes the four date columns through Utility.UStoUKDate.
	 */
	public String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME +" ( " +
			  "Inspection_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
	          "Local_Equip_ID INTEGER, " +
	          "PDA_StartTime TEXT, " +
			  "PDA_FinishTime TEXT, " +
	          "PDA_User_ID INTEGER, " +
			  "Location_Inspection_ID INTEGER, " +
			  "Local_Location_Inspection_Equip_ID INTEGER, " +
			  "Safe_For_Use INTEGER, " +
			  "Missing INTEGER, " +
			  "Next_Inspection_Date TEXT, " +
			  "Purpose_ID INTEGER, " +
			  "First_Examination INTEGER, " +
			  "Become_Danger_To_Persons INTEGER, " +
			  "Installed_Correctly INTEGER, " +
              "Immediate_To_Persons INTEGER, " +
              "Repair TEXT, " +
			  "Repair_Date TEXT, " +
              "Particulars TEXT, " +
              "Identification TEXT, " +
              "Scrapped INTEGER, " +
              "Method_GUID TEXT, " +
              "Risk_GUID TEXT, "+
			  "Colour_ID INTEGER, " +
			  "Location_Inspection_Equip_ID INTEGER) ";
	
	/**
	 * Each answer row points back to its inspection through Inspection_ID, the AUTOINCREMENT key
	 * of Inspections; the schema declares no foreign key, so the link exists only because Add
	 * writes it.
	 */
	public String CREATE_TABLE_QUESTIONS = "CREATE TABLE "+ TABLE_NAME_QUESTIONS +" ( " +
		      "Answered_Question_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
	          "Inspection_ID INT, " +
	          "Insp_Set_Question_ID INT, "+
	          "Position INT, " +
	          "Response_ID INT, " +
			  "Comments TEXT) ";

	/**
	 * Returns the new Inspection_ID, or the -1 that SQLiteDatabase.insert gives on failure, in
	 * which case no answers are written. Add opens no transaction itself, so a caller that wants
	 * the inspection and its answers stored together must wrap the call in one.
	 */
	public long Add(SQLiteDatabase db, Inspection inspection)
	{
		ContentValues values = new ContentValues();
		values.put("Local_Equip_ID", inspection.Local_Equip_ID);
		values.put("PDA_StartTime", inspection.PDA_StartTime);
		values.put("PDA_FinishTime", inspection.PDA_FinishTime);
		values.put("PDA_User_ID", inspection.PDA_User_ID);
		values.put("Location_Inspection_ID", inspection.Location_Inspection_ID);
		values.put("Local_Location_Inspection_Equip_ID", inspection.Local_Location_Inspection_Equip_ID);
		values.put("Safe_For_Use", inspection.Safe_For_Use);
		values.put("Missing", inspection.Missing);
		values.put("Next_Inspection_Date", inspection.Next_Inspection_Date);
		values.put("Purpose_ID", inspection.Purpose_ID);
		values.put("First_Examination", inspection.First_Examination);
		values.put("Become_Danger_To_Persons", inspection.Become_Danger_To_Persons);
		values.put("Installed_Correctly", inspection.Installed_Correctly);
		values.put("Immediate_To_Persons", inspection.Immediate_To_Persons);
		values.put("Repair", inspection.Repair);
		values.put("Repair_Date", inspection.Repair_Date);
		values.put("Particulars", inspection.Particulars);
		values.put("Identification", inspection.Identification);
		// SQLite matches column names without regard to case, so Colour_Id lands in the Colour_ID
		// column.
		values.put("Colour_Id", Integer.valueOf(inspection.Colour_ID));
		values.put("Scrapped", inspection.Scrapped);
		values.put("Method_GUID", inspection.Method_GUID);
		values.put("Risk_GUID", inspection.Risk_GUID);
		
		long inspectionID = db.insert(TABLE_NAME, null, values);		
		// Answers need the generated key, so they can only be written after the parent insert has
		// succeeded; a result of -1 skips them.
		if(inspectionID > 0)
		{
			// Each answer gets its own INSERT, and the list order itself is not stored, only each
			// answer's Position value; the loop throws if Answered_Questions is null.
			for (Answered_Question question : inspection.Answered_Questions)
			{
				// The numeric values are bound as strings; the INT affinity of those columns
				// stores numeric text such as "42" as the integer 42.
				db.execSQL("INSERT INTO "+TABLE_NAME_QUESTIONS+" (" +
						   "Inspection_ID, "+
					  	   "Insp_Set_Question_ID, " +
						   "Position, " +
						   "Response_ID, " +
						   "Comments) VALUES (?, ?, ?, ?, ?)", 
						   new String[] { 
						   String.valueOf(inspectionID),
						   String.valueOf(question.Insp_Set_Question_ID),
						   String.valueOf(question.Position),
						   String.valueOf(question.Response_ID),
						   question.Comments
						 });
			}
		}

		return inspectionID;
	}
	
	/**
	 * Returns every inspection that has a matching Equipment row, whatever its sync state; the
	 * INNER JOIN drops inspections whose Local_Equip_ID has no Equipment row, and an empty table
	 * gives an empty list.
	 */
	public ArrayList<Inspection> GetForSync()
	{
		ArrayList<Inspection> inspections = new ArrayList<Inspection>();
		SQLiteDatabase db = Shared.db.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT Inspections.*, Equipment.Remote_Equip_ID " +
				"FROM Inspections " +
				"INNER JOIN Equipment ON Inspections.Local_Equip_ID = Equipment.Local_Equip_ID", new String[] {}); 
		
		if (cursor.moveToFirst())
		{
			do
			{
				// This local id is turned into the remote one below; the WHERE column spelling
				// matches the primary key declared in DB_Location_Inspection_Equip.CREATE_TABLE.
				int Local_Location_Inspection_Equip_ID = cursor.getInt(cursor.getColumnIndex("Local_Location_Inspection_Equip_ID"));
				// Stays 0 when no Location_Inspection_Equip row has that local id.
				int Remote_Location_Inspection_Equip_ID = 0;
				
				Cursor cursor2 = db.rawQuery(
						"SELECT Remote_Location_Inspection_Equip_ID " +
						"FROM Location_Inspection_Equip " +
						"WHERE Local_Locaation_Inspection_Equip_ID = ?", new String[] {String.valueOf(Local_Location_Inspection_Equip_ID)}); 
				// The looked-up column is that table's primary key, so at most one row comes back.
				if (cursor2.moveToFirst()) {
					Remote_Location_Inspection_Equip_ID = cursor2.getInt(0);
				}
				
				cursor2.close();
				
				// Only the fields below are filled; Local_Equip_ID and
				// Local_Location_Inspection_Equip_ID are not copied, because their remote
				// counterparts go into Equipment_ID and Location_Inspection_Equip_ID instead.
				Inspection inspection = new Inspection();
				inspection.Inspection_ID = cursor.getInt(cursor.getColumnIndex("Inspection_ID"));
				inspection.Equipment_ID = cursor.getInt(cursor.getColumnIndex("Remote_Equip_ID"));  // remote equipment id comes from the join with Equipment
				inspection.PDA_User_ID = cursor.getInt(cursor.getColumnIndex("PDA_User_ID"));
				inspection.Location_Inspection_ID = cursor.getInt(cursor.getColumnIndex("Location_Inspection_ID"));
				inspection.Location_Inspection_Equip_ID = Remote_Location_Inspection_Equip_ID;
				// A flag is true for any stored value above 0, so both 0 and negative values read
				// as false.
				inspection.Safe_For_Use = cursor.getInt(cursor.getColumnIndex("Safe_For_Use"))>0?true:false;
				inspection.Missing = cursor.getInt(cursor.getColumnIndex("Missing"))>0?true:false;
				inspection.Purpose_ID = cursor.getInt(cursor.getColumnIndex("Purpose_ID"));
				inspection.First_Examination = cursor.getInt(cursor.getColumnIndex("First_Examination"))>0?true:false;
				inspection.Installed_Correctly = cursor.getInt(cursor.getColumnIndex("Installed_Correctly"))>0?true:false;
				inspection.Immediate_To_Persons = cursor.getInt(cursor.getColumnIndex("Immediate_To_Persons"))>0?true:false;
				inspection.Become_Danger_To_Persons = cursor.getInt(cursor.getColumnIndex("Become_Danger_To_Persons"))>0?true:false;
				inspection.Repair = cursor.getString(cursor.getColumnIndex("Repair"));
				inspection.Particulars = cursor.getString(cursor.getColumnIndex("Particulars"));
				inspection.Identification = cursor.getString(cursor.getColumnIndex("Identification"));
				inspection.Colour_ID = cursor.getInt(cursor.getColumnIndex("Colour_ID"));
				inspection.Scrapped = cursor.getInt(cursor.getColumnIndex("Scrapped"))>0?true:false;
				inspection.Method_GUID = cursor.getString(cursor.getColumnIndex("Method_GUID"));
				inspection.Risk_GUID = cursor.getString(cursor.getColumnIndex("Risk_GUID"));
				// Times and dates are converted with Utility.UStoUKDate only on the way out; Add
				// stores them exactly as the model holds them.
				inspection.PDA_StartTime = Utility.UStoUKDate(cursor.getString(cursor.getColumnIndex("PDA_StartTime")));
				inspection.PDA_FinishTime = Utility.UStoUKDate(cursor.getString(cursor.getColumnIndex("PDA_FinishTime")));
				inspection.Repair_Date = Utility.UStoUKDate(cursor.getString(cursor.getColumnIndex("Repair_Date")));
				inspection.Next_Inspection_Date = Utility.UStoUKDate(cursor.getString(cursor.getColumnIndex("Next_Inspection_Date")));
				
				// Answers are fetched with one query per inspection, so N inspections cost N extra
				// queries on top of the N location-equipment lookups.
				Cursor cursor3 = db.rawQuery(
						"SELECT Insp_Set_Question_ID, Response_ID, Position, Comments " +
						"FROM Answered_Questions " +
						"WHERE Inspection_ID = ?", new String[] {String.valueOf(inspection.Inspection_ID)}); 
				if (cursor3.moveToFirst()) {
					do{
						Answered_Question q = new Answered_Question();
						q.Insp_Set_Question_ID =  cursor3.getInt(cursor3.getColumnIndex("Insp_Set_Question_ID"));
						q.Response_ID =  cursor3.getInt(cursor3.getColumnIndex("Response_ID"));
						q.Position =  cursor3.getInt(cursor3.getColumnIndex("Position"));
						q.Comments =  cursor3.getString(cursor3.getColumnIndex("Comments"));
						// This relies on a new Inspection starting with a non-null
						// Answered_Questions list.
						inspection.Answered_Questions.add(q);
					}while (cursor3.moveToNext());
				}
				cursor3.close();
				
				inspections.add(inspection);
					
			} while (cursor.moveToNext());
			
		}
		
		cursor.close();
		return inspections;
	}
}
