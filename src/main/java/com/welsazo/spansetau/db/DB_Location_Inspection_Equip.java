/*
 * Keeps the local list of equipment items attached to each location inspection, with their
 * completed, failed and missing states, plus a ToBeSynced flag marking rows that GetForSync should
 * return. Add and Update write rows with a sync flag chosen by the caller, MarkCompleted changes
 * states in place, and GetForSync reads back only rows whose flag is 1. Rows carry both a local
 * and a remote equipment id: Add fills the local one from the Equipment table when it is absent,
 * while Update and GetForSync work mainly with the remote one.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Location_Inspection_Equip;

import java.util.ArrayList;

public class DB_Location_Inspection_Equip 
{
	public final String TABLE_NAME = "Location_Inspection_Equip";
	
	/**
	 * The primary key column keeps the spelling Local_Locaation_Inspection_Equip_ID, and
	 * DB_Inspections.GetForSync queries it by that exact name.
	 */
	public String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME +" ( " +
	          "Local_Locaation_Inspection_Equip_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
			  "Remote_Location_Inspection_Equip_ID INTEGER, " +
	          "Location_Inspection_ID INTEGER, " +
	          "Local_Equip_ID INTEGER, " +
			  "Remote_Equip_ID INTEGER, " +
			  "Completed INTEGER, " +
			  "Has_Failed INTEGER, " +
			  "Missing INTEGER, " +
			  "ToBeSynced INTEGER)";
	
	/**
	 * Returns true when the insert yields a row id above 0; SQLiteDatabase.insert gives -1 on
	 * failure. The syncFlag Boolean is stored as 1 or 0, so only rows added with true appear in
	 * GetForSync.
	 */
	public Boolean Add(SQLiteDatabase db, Location_Inspection_Equip location_Inspection_Equip, Boolean syncFlag)
	{
		ContentValues values = new ContentValues();
		
		// resolve the local equipment id from the remote one when it is missing
		if(location_Inspection_Equip.Local_Equip_ID == null || location_Inspection_Equip.Local_Equip_ID == 0) {
			Cursor cursor2 = Shared.db.getReadableDatabase().rawQuery(
					"SELECT Local_Equip_ID " +
					"FROM Equipment " +
					"WHERE Remote_Equip_ID = ?", new String[] {String.valueOf(location_Inspection_Equip.Equipment_ID)}); 
			if (cursor2.moveToFirst()) {
				location_Inspection_Equip.Local_Equip_ID = cursor2.getInt(0);
			}
			cursor2.close();
		}
			
		values.put("Remote_Location_Inspection_Equip_ID ", location_Inspection_Equip.Location_Inspection_Equip_ID );
		values.put("Location_Inspection_ID", location_Inspection_Equip.Location_Inspection_ID );
		values.put("Local_Equip_ID", location_Inspection_Equip.Local_Equip_ID );
		values.put("Remote_Equip_ID", location_Inspection_Equip.Equipment_ID );
		values.put("Completed", location_Inspection_Equip.Completed );
		values.put("Has_Failed", location_Inspection_Equip.Has_Failed );
		values.put("Missing", location_Inspection_Equip.Missing );
		values.put("ToBeSynced", syncFlag);
        
		if(db.insert(TABLE_NAME, null, values) > 0)
        {
        	return true;
        }
        else
        {
        	return false;
        }
	}
	
	/**
	 * Rewrites the state columns of matching rows but never Local_Equip_ID. Rows are found by
	 * remote equipment id when Equipment_ID is above 0, and otherwise by local id; both forms also
	 * match on Location_Inspection_ID. Every matching row is changed, and false means none
	 * matched.
	 */
	public Boolean Update(SQLiteDatabase db, Location_Inspection_Equip location_Inspection_Equip, Boolean syncFlag)
	{
		ContentValues values = new ContentValues();
		values.put("Remote_Location_Inspection_Equip_ID ", location_Inspection_Equip.Location_Inspection_Equip_ID );
		values.put("Location_Inspection_ID", location_Inspection_Equip.Location_Inspection_ID );
		values.put("Remote_Equip_ID", location_Inspection_Equip.Equipment_ID );
		values.put("Completed", location_Inspection_Equip.Completed );
		values.put("Has_Failed", location_Inspection_Equip.Has_Failed );
		values.put("Missing", location_Inspection_Equip.Missing );
		values.put("ToBeSynced", syncFlag);
        
		if (location_Inspection_Equip.Equipment_ID != null && location_Inspection_Equip.Equipment_ID > 0)
		{
			if(db.update(TABLE_NAME, values, "Remote_Equip_ID = ? AND Location_Inspection_ID = ?", new String[]{String.valueOf(location_Inspection_Equip.Equipment_ID), String.valueOf(location_Inspection_Equip.Location_Inspection_ID)}) > 0)
	        {
	        	return true;
	        }
		}
		else
		{
			if(db.update(TABLE_NAME, values, "Local_Equip_ID = ? AND Location_Inspection_ID = ?", new String[]{String.valueOf(location_Inspection_Equip.Local_Equip_ID), String.valueOf(location_Inspection_Equip.Location_Inspection_ID)}) > 0)
	        {
	        	return true;
	        }
		}
		
		return false;
	}
	
	/**
	 * Returns one object per row flagged ToBeSynced = 1; nothing here clears the flag, so a row
	 * comes back on every call until another update resets it.
	 */
	public ArrayList<Location_Inspection_Equip> GetForSync()
	{
		ArrayList<Location_Inspection_Equip> equips = new ArrayList<Location_Inspection_Equip>();
		SQLiteDatabase db = Shared.db.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE ToBeSynced = 1", new String[] {}); 
		
		if (cursor.moveToFirst())
		{
			do
			{
				Location_Inspection_Equip equip = new Location_Inspection_Equip();
				// Only these fields are read back. All other fields keep the model's
				// defaults.
				equip.Local_Locaation_Inspection_Equip_ID = cursor.getInt(cursor.getColumnIndex("Local_Locaation_Inspection_Equip_ID"));
				// Equipment_ID is filled from the Remote_Equip_ID column, the same column Add and
				// Update write it to.
				equip.Equipment_ID = cursor.getInt(cursor.getColumnIndex("Remote_Equip_ID"));
				equip.Location_Inspection_ID = cursor.getInt(cursor.getColumnIndex("Location_Inspection_ID"));
				equip.Completed = cursor.getInt(cursor.getColumnIndex("Completed")) > 0 ? true : false;
				equip.Has_Failed = cursor.getInt(cursor.getColumnIndex("Has_Failed")) > 0;
				equip.Missing = cursor.getInt(cursor.getColumnIndex("Missing")) > 0;
				equips.add(equip);
					
			} while (cursor.moveToNext());
			
		}
		
		cursor.close();
		return equips;
	}
	
	/**
	 * Type 1 only sets Has_Failed, and type 2 sets Missing and clears Has_Failed; any other value
	 * marks the row Completed and ToBeSynced. Only that last form sets ToBeSynced, so a failed or
	 * missing mark alone does not queue a row for GetForSync. equipmentId is compared with
	 * Local_Equip_ID, so it must be the local id, and a null argument becomes the text "null",
	 * which matches no integer-valued row.
	 */
	public void MarkCompleted(Integer inspectionId, Integer equipmentId, int type)
	{
		String sql = "UPDATE "+TABLE_NAME+" SET Completed = 1, ToBeSynced=1 WHERE Location_Inspection_ID = ? AND Local_Equip_ID = ?";
		if (type == 1)  { // Fail
			sql = "UPDATE "+TABLE_NAME+" SET Has_Failed = 1 WHERE Location_Inspection_ID = ? AND Local_Equip_ID = ?";
		}
		else if (type == 2)  { // Missing
			sql = "UPDATE "+TABLE_NAME+" SET Has_Failed = 0 , Missing = 1 WHERE Location_Inspection_ID = ? AND Local_Equip_ID = ?";
		}

		Shared.db.getWritableDatabase().execSQL(sql, new String[] {String.valueOf(inspectionId), String.valueOf(equipmentId)}); 
	}
}
