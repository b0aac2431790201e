/*
 * Writes the assignment of users to location inspections into a local table whose key,
 * Location_Inspection_Users_ID, comes from the model instead of being generated. Add inserts a new
 * row and Update rewrites all four columns of the row with that key, both through the database the
 * caller passes in.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.models.Location_Inspection_User;

public class DB_Location_Inspection_Users 
{
	public final String TABLE_NAME = "Location_Inspection_Users";
	
	public String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME +" ( " +
	          "Location_Inspection_Users_ID INTEGER PRIMARY KEY, " +
	          "Location_Inspection_ID INTEGER, " +
	          "PDA_User_ID INTEGER, " +
			  "Expired INTEGER)";

	/**
	 * Because the key is supplied and not generated, inserting an id already present fails and
	 * insert returns -1, giving false. An id of 0 also gives false even though the row is stored,
	 * since an INTEGER PRIMARY KEY is the row id and insert then returns 0.
	 */
	public Boolean Add(SQLiteDatabase db, Location_Inspection_User location_Inspection_User)
	{
		ContentValues values = new ContentValues();
		values.put("Location_Inspection_Users_ID", location_Inspection_User.Location_Inspection_Users_ID);
		values.put("Location_Inspection_ID", location_Inspection_User.Location_Inspection_ID);
		values.put("PDA_User_ID", location_Inspection_User.PDA_User_ID);
		values.put("Expired", location_Inspection_User.Expired);
        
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
	 * Returns false when no row has that key, and no row is created in that case; writing the key
	 * column again leaves it unchanged.
	 */
	public Boolean Update(SQLiteDatabase db, Location_Inspection_User location_Inspection_User)
	{
		ContentValues values = new ContentValues();
		values.put("Location_Inspection_Users_ID", location_Inspection_User.Location_Inspection_Users_ID);
		values.put("Location_Inspection_ID", location_Inspection_User.Location_Inspection_ID);
		values.put("PDA_User_ID", location_Inspection_User.PDA_User_ID);
		values.put("Expired", location_Inspection_User.Expired);
        
		if(db.update(TABLE_NAME, values, "Location_Inspection_Users_ID = ?", new String[]{String.valueOf(location_Inspection_User.Location_Inspection_Users_ID)}) > 0)
        {
        	return true;
        }
        else
        {
        	return false;
        }
	}
}
