/*
 * Keeps the Locations table in the local SQLite store: the schema string, inserts and updates
 * through a database the caller supplies, and three queries that read through Shared.db. Get with
 * no argument, Get by company and GetForSync each build full Location objects with the same column
 * mapping, differing only in their WHERE and ORDER BY clauses. Rows written with ToBeSynced true
 * are the ones GetForSync returns, and DB_Location_Inspections.GetList joins this table for its
 * name and region search.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Location;

import java.util.ArrayList;

public class DB_Locations {

    /**
     * Used by CREATE_TABLE, Add and Update; the SELECT statements spell the table name out.
     */
    public final String TABLE_NAME = "Locations";

    public DB_Locations() {

    }

    // db create table statement
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " ( Location_ID INTEGER PRIMARY KEY, " +
            "Company_ID INTEGER, " +
            "Name TEXT, " +
            "Acc_Num TEXT, " +
            "Address_1 TEXT, " +
            "Address_2 TEXT, " +
            "Address_3 TEXT, " +
            "Address_4 TEXT, " +
            "County TEXT, " +
            "Postcode TEXT, " +
            "Telephone TEXT, " +
            "Fax TEXT, " +
            "Contact_Name TEXT, " +
            "Contact_Tel TEXT, " +
            "Region TEXT, " +
            "Sub_Region TEXT, " +
            "Team TEXT, " +
            "Notes TEXT, " +
            "Colour_On_Off INTEGER, " +
            "ToBeSynced INTEGER)";

    /**
     * Inserts one row with every column of l, including its Location_ID, and returns true only
     * when insert gives a positive row id. A Location_ID already in the table makes insert fail
     * and return -1, so the method returns false. Colour_On_Off and ToBeSynced are stored as 1 or
     * 0.
     */
    public Boolean Add(SQLiteDatabase DB, Location l, Boolean ToBeSynced) {
        long i;
        ContentValues vals;

        vals = new ContentValues();
        vals.put("Location_ID ", l.Location_ID);
        vals.put("Company_ID", l.Company_ID);
        vals.put("Name", l.Name);
        vals.put("Acc_Num", l.Acc_Num);
        vals.put("Address_1", l.Address_1);
        vals.put("Address_2", l.Address_2);
        vals.put("Address_3", l.Address_3);
        vals.put("Address_4", l.Address_4);
        vals.put("County", l.County);
        vals.put("Postcode", l.Postcode);
        vals.put("Telephone", l.Telephone);
        vals.put("Fax", l.Fax);
        vals.put("Contact_Name", l.Contact_Name);
        vals.put("Contact_Tel", l.Contact_Tel);
        vals.put("Colour_On_Off", l.Colour_On_Off);
        vals.put("Region", l.Region);
        vals.put("Sub_Region", l.Sub_Region);
        vals.put("Team", l.Team);
        vals.put("Notes", l.Notes);
        vals.put("ToBeSynced", ToBeSynced);

        i = DB.insert(TABLE_NAME, null, vals);

        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites every column except Location_ID for the row whose Location_ID matches l, so the key
     * itself never changes here. update returns the count of changed rows; a Location_ID with no
     * row gives 0, so the method returns false and inserts nothing.
     */
    public Boolean Update(SQLiteDatabase DB, Location l, Boolean ToBeSynced) {
        long i;
        ContentValues vals;

        vals = new ContentValues();
        vals.put("Company_ID", l.Company_ID);
        vals.put("Name", l.Name);
        vals.put("Acc_Num", l.Acc_Num);
        vals.put("Address_1", l.Address_1);
        vals.put("Address_2", l.Address_2);
        vals.put("Address_3", l.Address_3);
        vals.put("Address_4", l.Address_4);
        vals.put("County", l.County);
        vals.put("Postcode", l.Postcode);
        vals.put("Telephone", l.Telephone);
        vals.put("Fax", l.Fax);
        vals.put("Contact_Name", l.Contact_Name);
        vals.put("Contact_Tel", l.Contact_Tel);
        vals.put("Colour_On_Off", l.Colour_On_Off);
        vals.put("Region", l.Region);
        vals.put("Sub_Region", l.Sub_Region);
        vals.put("Team", l.Team);
        vals.put("Notes", l.Notes);
        vals.put("ToBeSynced", ToBeSynced);

        i = DB.update(TABLE_NAME, vals, "Location_ID = ?", new String[] { String.valueOf(l.Location_ID) });

        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns all locations ordered by Name with COLLATE NOCASE, which folds ASCII letters only,
     * so apple sorts before Banana where plain ordering would put Banana first. An empty table
     * gives an empty list.
     */
    public ArrayList<Location> Get() {
        ArrayList<Location> al = new ArrayList<Location>();
        Location l;
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM Locations ORDER BY Name COLLATE NOCASE ASC;", new String[]{});

        if (c.moveToFirst()) {

            do {
                l = new Location();
                l.Location_ID = c.getInt(c.getColumnIndex("Location_ID"));
                l.Company_ID = c.getInt(c.getColumnIndex("Company_ID"));
                l.Name = c.getString(c.getColumnIndex("Name"));
                l.Acc_Num = c.getString(c.getColumnIndex("Acc_Num"));
                l.Address_1 = c.getString(c.getColumnIndex("Address_1"));
                l.Address_2 = c.getString(c.getColumnIndex("Address_2"));
                l.Address_3 = c.getString(c.getColumnIndex("Address_3"));
                l.Address_4 = c.getString(c.getColumnIndex("Address_4"));
                l.County = c.getString(c.getColumnIndex("County"));
                l.Postcode = c.getString(c.getColumnIndex("Postcode"));
                l.Telephone = c.getString(c.getColumnIndex("Telephone"));
                l.Fax = c.getString(c.getColumnIndex("Fax"));
                l.Contact_Name = c.getString(c.getColumnIndex("Contact_Name"));
                l.Contact_Tel = c.getString(c.getColumnIndex("Contact_Tel"));
                l.Region = c.getString(c.getColumnIndex("Region"));
                l.Sub_Region = c.getString(c.getColumnIndex("Sub_Region"));
                l.Team = c.getString(c.getColumnIndex("Team"));
                // Any stored value above 0 reads back as true, matching the 1 written for a true
                // Boolean.
                l.Colour_On_Off = c.getInt(c.getColumnIndex("Colour_On_Off")) > 0;
                l.Notes = c.getString(c.getColumnIndex("Notes"));

                al.add(l);
            } while (c.moveToNext());
        }
        // Closes the cursor only; the database stays open.
        c.close();

        return al;
    }

    /**
     * Same mapping and ordering as Get(), limited to rows whose Company_ID column equals
     * Customer_ID. A company with no locations gives an empty list.
     */
    public ArrayList<Location> Get(int Customer_ID) {
        ArrayList<Location> al = new ArrayList<Location>();
        Location l;
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM Locations " +
                "WHERE Company_ID = ? " +
                "ORDER BY Name COLLATE NOCASE ASC;", new String[]{ String.valueOf(Customer_ID)});

        if (c.moveToFirst()) {

            do {
                l = new Location();
                l.Location_ID = c.getInt(c.getColumnIndex("Location_ID"));
                l.Company_ID = c.getInt(c.getColumnIndex("Company_ID"));
                l.Name = c.getString(c.getColumnIndex("Name"));
                l.Acc_Num = c.getString(c.getColumnIndex("Acc_Num"));
                l.Address_1 = c.getString(c.getColumnIndex("Address_1"));
                l.Address_2 = c.getString(c.getColumnIndex("Address_2"));
                l.Address_3 = c.getString(c.getColumnIndex("Address_3"));
                l.Address_4 = c.getString(c.getColumnIndex("Address_4"));
                l.County = c.getString(c.getColumnIndex("County"));
                l.Postcode = c.getString(c.getColumnIndex("Postcode"));
                l.Telephone = c.getString(c.getColumnIndex("Telephone"));
                l.Fax = c.getString(c.getColumnIndex("Fax"));
                l.Contact_Name = c.getString(c.getColumnIndex("Contact_Name"));
                l.Contact_Tel = c.getString(c.getColumnIndex("Contact_Tel"));
                l.Region = c.getString(c.getColumnIndex("Region"));
                l.Sub_Region = c.getString(c.getColumnIndex("Sub_Region"));
                l.Team = c.getString(c.getColumnIndex("Team"));
                l.Colour_On_Off = c.getInt(c.getColumnIndex("Colour_On_Off")) > 0;
                l.Notes = c.getString(c.getColumnIndex("Notes"));

                al.add(l);
            } while (c.moveToNext());
        }
        c.close();

        return al;
    }

    /**
     * Returns every row flagged ToBeSynced = 1 in no set order, mapped like Get(). The flag is
     * only read here; in this class only Add or Update with ToBeSynced false writes it as 0.
     */
    public ArrayList<Location> GetForSync() {
        ArrayList<Location> al = new ArrayList<Location>();
        Location l;
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM Locations " +
                "WHERE ToBeSynced = 1", new String[]{ });

        if (c.moveToFirst()) {

            do {
                l = new Location();
                l.Location_ID = c.getInt(c.getColumnIndex("Location_ID"));
                l.Company_ID = c.getInt(c.getColumnIndex("Company_ID"));
                l.Name = c.getString(c.getColumnIndex("Name"));
                l.Acc_Num = c.getString(c.getColumnIndex("Acc_Num"));
                l.Address_1 = c.getString(c.getColumnIndex("Address_1"));
                l.Address_2 = c.getString(c.getColumnIndex("Address_2"));
                l.Address_3 = c.getString(c.getColumnIndex("Address_3"));
                l.Address_4 = c.getString(c.getColumnIndex("Address_4"));
                l.County = c.getString(c.getColumnIndex("County"));
                l.Postcode = c.getString(c.getColumnIndex("Postcode"));
                l.Telephone = c.getString(c.getColumnIndex("Telephone"));
                l.Fax = c.getString(c.getColumnIndex("Fax"));
                l.Contact_Name = c.getString(c.getColumnIndex("Contact_Name"));
                l.Contact_Tel = c.getString(c.getColumnIndex("Contact_Tel"));
                l.Region = c.getString(c.getColumnIndex("Region"));
                l.Sub_Region = c.getString(c.getColumnIndex("Sub_Region"));
                l.Team = c.getString(c.getColumnIndex("Team"));
                l.Colour_On_Off = c.getInt(c.getColumnIndex("Colour_On_Off")) > 0;
                l.Notes = c.getString(c.getColumnIndex("Notes"));

                al.add(l);
            } while (c.moveToNext());
        }
        c.close();

        return al;
    }
}
