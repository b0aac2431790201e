/*
 * Keeps the Location_Inspections table in the local SQLite store and reads it together with
 * related tables. Add and Update write one row through a database the caller passes in, while
 * GetList, GetEquip, MarkCompleted and GetForSync get one from Shared.db themselves. GetList joins
 * user assignments, locations and companies to list the logged-in user's open inspections, and
 * GetEquip lists the pending equipment of one inspection. The ToBeSynced column is set from the
 * Add and Update argument or by MarkCompleted, and GetForSync returns every row where it is 1
 * without clearing it.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Location_Inspection;
import com.welsazo.spansetau.models.view.Job;
import com.welsazo.spansetau.models.view.JobEquip;

import java.util.ArrayList;

public class DB_Location_Inspections {

    /**
     * Used by CREATE_TABLE, Add and Update; the raw SQL in GetList, MarkCompleted and GetForSync
     * spells the table name out instead.
     */
    public final String TABLE_NAME = "Location_Inspections";

    public DB_Location_Inspections() {

    }

    // db create table statement
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " ( Location_Inspection_ID INTEGER PRIMARY KEY, " +
            "Location_ID INTEGER, " +
            "Completed INTEGER, " +
            "Deleted INTEGER, " +
            "Colour_ID INTEGER, " +
            "Job_Number TEXT, " +
            "Notes TEXT, " +
            "ToBeSynced INTEGER)";

    /**
     * Inserts one row holding every column of li plus the given flag, and returns true only when
     * insert gives a positive row id. SQLiteDatabase.insert returns -1 when the insert fails, such
     * as on an ID already present, so a duplicate key gives false rather than an exception.
     * Boolean values are stored as 1 or 0.
     */
    public Boolean Add(SQLiteDatabase DB, Location_Inspection li, Boolean ToBeSynced) {
        long i;
        ContentValues vals;

        vals = new ContentValues();
        vals.put("Location_Inspection_ID ", li.Location_Inspection_ID);
        vals.put("Location_ID", li.Location_ID);
        vals.put("Completed", li.Completed);
        vals.put("Deleted", li.Deleted);
        vals.put("Job_Number", li.Job_Number);
        vals.put("Colour_ID", li.Colour_ID);
        vals.put("Notes", li.Notes);
        vals.put("ToBeSynced", ToBeSynced);

        i = DB.insert(TABLE_NAME, null, vals);

        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites the row whose Location_Inspection_ID equals li's, writing the same columns as
     * Add. update returns the number of rows changed, so an ID that is not in the table gives 0
     * and the method returns false; no row is inserted in that case.
     */
    public Boolean Update(SQLiteDatabase DB, Location_Inspection li, Boolean ToBeSynced) {
        long i;
        ContentValues vals;

        vals = new ContentValues();
        vals.put("Location_Inspection_ID ", li.Location_Inspection_ID);
        vals.put("Location_ID", li.Location_ID);
        vals.put("Completed", li.Completed);
        vals.put("Deleted", li.Deleted);
        vals.put("Job_Number", li.Job_Number);
        vals.put("Colour_ID", li.Colour_ID);
        vals.put("Notes", li.Notes);
        vals.put("ToBeSynced", ToBeSynced);

        i = DB.update(TABLE_NAME, vals, "Location_Inspection_ID = ?", new String[] { String.valueOf(li.Location_Inspection_ID) });

        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the inspections assigned to the logged-in user that are neither completed nor
     * expired, one Job per joined row. Because all three joins are inner joins, an inspection with
     * no user assignment, no Locations row or no Companies row is left out. The list has no set
     * order and is empty when nothing matches.
     */
    public ArrayList<Job> GetList(String SearchText) {
        ArrayList<Job> al = new ArrayList<Job>();
        String query;
        String[] args;
        Job j;
        // Requires Shared.Data.LoggedInUser to be set; its PDA_User_ID is the first bound argument
        // in both branches.
        String userId = String.valueOf(Shared.Data.LoggedInUser.PDA_User_ID);

        // Only an empty string skips the text filter; null takes the filtered branch like any
        // other value.
        if (SearchText == null || !SearchText.isEmpty()) {
            // Each LIKE wraps the text in % on both sides, so it matches anywhere in the field:
            // north matches a Region of North West, since SQLite LIKE ignores case for ASCII
            // letters. Notes and Location_Inspection_ID are qualified because Locations and
            // Location_Inspection_Users also have columns of those names.
            query = "SELECT Location_Inspections.Location_Inspection_ID, Companies.CompanyName, Locations.Name, Job_Number, Locations.Address_1, Locations.Postcode, " +
                    "Colour_ID, Colour_On_Off, " +
                    "Locations.Location_ID, Locations.Company_ID, Location_Inspections.Notes " +
                    "FROM Location_Inspection_Users " +
                    "INNER JOIN Location_Inspections ON Location_Inspection_Users.Location_Inspection_ID = Location_Inspections.Location_Inspection_ID " +
                    "INNER JOIN Locations ON Location_Inspections.Location_ID = Locations.Location_ID " +
                    "INNER JOIN Companies ON Locations.Company_ID = Companies.CompanyID " +
                    "WHERE PDA_User_ID = ? " +
                    "AND Expired = 0 " +
                    "AND Location_Inspections.Completed = 0 " +
                    " AND (Companies.CompanyName LIKE '%' || ? || '%' " +
                    "OR Locations.Name LIKE '%' || ? || '%' " +
                    "OR Locations.Region LIKE '%' || ? || '%' " +
                    "OR Locations.Sub_Region LIKE '%' || ? || '%' " +
                    "OR Locations.Team LIKE '%' || ? || '%')";
            // search text is bound once per LIKE placeholder
            String search = String.valueOf(SearchText);
            // The order must follow the placeholders: user id first, then the five LIKE fields.
            args = new String[] { userId, search, search, search, search, search };
        } else {
            query = "SELECT Location_Inspections.Location_Inspection_ID, Companies.CompanyName, Locations.Name, Job_Number, Locations.Address_1, Locations.Postcode, " +
                    "Colour_ID, Colour_On_Off, " +
                    "Locations.Location_ID, Locations.Company_ID, Location_Inspections.Notes " +
                    "FROM Location_Inspection_Users " +
                    "INNER JOIN Location_Inspections ON Location_Inspection_Users.Location_Inspection_ID = Location_Inspections.Location_Inspection_ID " +
                    "INNER JOIN Locations ON Location_Inspections.Location_ID = Locations.Location_ID " +
                    "INNER JOIN Companies ON Locations.Company_ID = Companies.CompanyID " +
                    "WHERE PDA_User_ID = ? " +
                    "AND Expired = 0 " +
                    "AND Location_Inspections.Completed = 0 ";
            args = new String[] { userId };
        }

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(query, args);

        // moveToFirst is false for an empty result, so the loop body never runs and an empty list
        // is returned.
        if (c.moveToFirst()) {
            do {
                j = new Job();
                // Columns are looked up by result name, which for a table.column selection is the
                // bare column name, so Location_ID and Company_ID resolve without their Locations
                // prefix.
                j.Location_Inspection_ID = c.getInt(c.getColumnIndex("Location_Inspection_ID"));
                j.Company_Name = c.getString(c.getColumnIndex("CompanyName"));
                j.Location_Name = c.getString(c.getColumnIndex("Name"));
                j.Job_Number = c.getString(c.getColumnIndex("Job_Number"));
                j.Address1 = c.getString(c.getColumnIndex("Address_1"));
                j.Postcode = c.getString(c.getColumnIndex("Postcode"));
                j.Colour_ID = c.getInt(c.getColumnIndex("Colour_ID"));
                // Any stored value above 0 becomes true, so the 1 and 0 written for a Boolean read
                // back as true and false.
                j.Colour_On_Off = c.getInt(c.getColumnIndex("Colour_On_Off")) > 0 ? true : false;
                j.Location_ID = c.getInt(c.getColumnIndex("Location_ID"));
                j.Company_ID = c.getInt(c.getColumnIndex("Company_ID"));
                j.Notes = c.getString(c.getColumnIndex("Notes"));

                al.add(j);
            } while (c.moveToNext());
        }
        // Closes the cursor only; the database from Shared.db stays open for other callers.
        c.close();

        return al;
    }

    /**
     * Lists the equipment on one inspection that is neither completed nor missing, sorted by
     * description. NULL in Completed or Missing counts as 0. SearchText narrows the list by
     * description, serial, asset number or RFID tag. CategoryName narrows it by a substring of
     * the category name and is skipped when null or empty.
     */
    public ArrayList<JobEquip> GetEquip(Integer Location_Inspection_ID, String SearchText, String CategoryName) {
        ArrayList<JobEquip> al = new ArrayList<JobEquip>();
        JobEquip je;

        try {
            // Each optional filter appends its SQL and its values together, keeping the values in
            // the same order as the placeholders they fill.
            ArrayList<String> args = new ArrayList<String>();
            args.add(String.valueOf(Location_Inspection_ID));

            String query = "SELECT Local_Locaation_Inspection_Equip_ID, Location_Inspection_ID, Equipment.Local_Equip_ID, " +
                    "Equipment.Remote_Equip_ID, Description, Serial_Num, Asset_Num, RFID_Tag, " +
                    "Categories.Category_Name, Equipment.Decommisioned, Equipment.SWL, Insp_Time_Period,Categories.Master_Category_Id, Categories.Category_ID, Has_Failed, Last_Known_Crack_Test_Date, Report_Type_ID " +
                    "FROM Location_Inspection_Equip " +
                    "INNER JOIN Equipment ON Location_Inspection_Equip.Local_Equip_ID = Equipment.Local_Equip_ID " +
                    "INNER JOIN Categories ON Equipment.Category_ID = Categories.Category_ID " +
                    "WHERE Location_Inspection_Equip.Location_Inspection_ID = ? " +
                    "AND (Completed IS NULL OR Completed = 0) " +
                    "AND (Missing IS NULL OR Missing = 0)";
            // As in GetList, only an empty SearchText skips this filter; null still takes this
            // branch.
            if (SearchText == null || !SearchText.isEmpty()) {
                query += " AND (Description LIKE '%' || ? || '%' " +
                        "OR Equipment.Serial_Num LIKE '%' || ? || '%' " +
                        "OR Equipment.Asset_Num LIKE '%' || ? || '%' " +
                        "OR EQUIPMENT.RFID_Tag LIKE '%' || ? || '%')";
                String search = String.valueOf(SearchText);
                args.add(search);
                args.add(search);
                args.add(search);
                args.add(search);
            }

            if (CategoryName != null && !CategoryName.isEmpty()) {
                query += " AND (Categories.Category_Name LIKE '%' || ? || '%')";
                args.add(CategoryName);
            }

            // ORDER BY has to follow every WHERE condition, so it is appended after both optional
            // filters.
            query += " ORDER BY Description";

            SQLiteDatabase db = Shared.db.getReadableDatabase();
            Cursor c = db.rawQuery(query, args.toArray(new String[0]));

            if (c.moveToFirst()) {
                do {
                    je = new JobEquip();
                    je.Local_Location_Inspection_Equip_ID = c.getInt(c.getColumnIndex("Local_Locaation_Inspection_Equip_ID"));
                    // Taken from the argument rather than the cursor; the WHERE clause makes the
                    // two equal.
                    je.Location_Inspection_ID = Location_Inspection_ID;
                    je.Local_Equip_ID = c.getInt(c.getColumnIndex("Local_Equip_ID"));
                    je.Remote_Equip_ID = c.getInt(c.getColumnIndex("Remote_Equip_ID"));
                    je.Description = c.getString(c.getColumnIndex("Description"));
                    je.Serial_Num = c.getString(c.getColumnIndex("Serial_Num"));
                    je.Asset_Num = c.getString(c.getColumnIndex("Asset_Num"));
                    je.Category_Name = c.getString(c.getColumnIndex("Category_Name"));
                    // Decommisioned and Has_Failed become true for any stored value above 0.
                    je.Decommisioned = c.getInt(c.getColumnIndex("Decommisioned")) > 0 ? true : false;
                    je.SWL = c.getString(c.getColumnIndex("SWL"));
                    je.Insp_Time_Period = c.getInt(c.getColumnIndex("Insp_Time_Period"));
                    je.Category_ID = c.getInt(c.getColumnIndex("Category_ID"));
                    je.Has_Failed = c.getInt(c.getColumnIndex("Has_Failed")) > 0 ? true : false;
                    je.Last_Known_Crack_Test_Date = c.getString(c.getColumnIndex("Last_Known_Crack_Test_Date"));
                    je.Report_Type_ID = c.getInt(c.getColumnIndex("Report_Type_ID"));
                    je.Master_Category_Id = c.getInt(c.getColumnIndex("Master_Category_Id"));
                    je.RFID = c.getString(c.getColumnIndex("RFID_Tag"));
                    al.add(je);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            // errors are ignored; whatever was read so far is returned
        }

        return al;
    }

    /**
     * Sets Completed and ToBeSynced to 1 in one statement, so the inspection drops out of GetList
     * and is returned by GetForSync. An ID with no row changes nothing and raises no error.
     */
    public void MarkCompleted(Integer Location_Inspection_ID) {
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        db.execSQL("UPDATE Location_Inspections " +
                        "SET Completed = 1, ToBeSynced=1 " +
                        "WHERE Location_Inspection_ID = ?",
                new String[]{ String.valueOf(Location_Inspection_ID) });
    }

    /**
     * Returns every row flagged ToBeSynced = 1, including completed and deleted ones, in no set
     * order. The flag is only read here; in this class only Update or Add with ToBeSynced false
     * writes it back to 0.
     */
    public ArrayList<Location_Inspection> GetForSync() {
        ArrayList<Location_Inspection> al = new ArrayList<Location_Inspection>();
        Location_Inspection li;
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM Location_Inspections " +
                "WHERE ToBeSynced = 1", new String[]{});

        if (c.moveToFirst()) {

            do {
                li = new Location_Inspection();
                li.Location_Inspection_ID = c.getInt(c.getColumnIndex("Location_Inspection_ID"));
                li.Location_ID = c.getInt(c.getColumnIndex("Location_ID"));
                li.Completed = c.getInt(c.getColumnIndex("Completed")) > 0 ? true: false;
                li.Deleted = c.getInt(c.getColumnIndex("Deleted")) > 0 ? true: false;
                li.Colour_ID = c.getInt(c.getColumnIndex("Colour_ID"));
                li.Job_Number = c.getString(c.getColumnIndex("Job_Number"));
                li.Notes = c.getString(c.getColumnIndex("Notes"));

                al.add(li);
            } while (c.moveToNext());
        }
        c.close();

        return al;
    }
}
