/*
 * Stores equipment records and their custom field values in two SQLite tables, keyed by an
 * autoincrement local id plus an optional remote id. Add and Update write a parent row and then
 * its field rows through the database handle they are given. Get, GetForSync and GetFields read
 * those rows back through Shared.db's readable database. The two GetEquipAtCompany overloads
 * return summary rows joined with Locations, Categories and Manufs. Field rows point to their
 * parent only through Local_Equip_ID, so any write must know the local id before it can rewrite
 * the fields.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Equipment_Field;

import java.util.ArrayList;

public class DB_Equipment {
    // Table Name
    public final String TABLE_NAME = "Equipment";
    /**
     * Child table with one row per custom field value; no foreign key is declared, so SQLite does
     * not cascade deletes or updates from Equipment to these rows.
     */
    public final String TABLE_NAME_FIELDS = "Equipment_Fields";

    // Table create statement
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "Local_Equip_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "Remote_Equip_ID INTEGER, "
            + "Description TEXT, "
            + "Category_ID INTEGER, "
            + "Serial_Num TEXT, "
            + "Order_Num TEXT, "
            + "Accessories TEXT, "
            + "Date_Of_Manuf TEXT, "
            + "SWL TEXT, "
            + "EID TEXT, "
            + "Barcode_1D TEXT, "
            + "RFID_Tag TEXT, "
            + "Decommisioned INTEGER, "
            + "Local_Manuf_ID INTEGER, "
            + "Remote_Manuf_ID INTEGER, "
            + "ToBeSynced INTEGER, "
            + "Asset_Num TEXT, "
            + "Original_Cert TEXT, "
            + "Owner_ID INTEGER, "
            + "Other_Details TEXT, "
            + "CE_Num TEXT, "
            + "Date_Of_Insp TEXT, "
            + "Next_Inspection_Date TEXT, "
            + "Previous_Insp_Date TEXT, "
            + "Inspection_Status INTEGER, "
            + "Last_Known_Crack_Test_Date TEXT, "
            + "Location_ID INTEGER"
            + ")";

    /**
     * Equipment_Field_ID is a local autoincrement key that the readers in this class never copy
     * out; they always set it to 0.
     */
    public String CREATE_TABLE_FIELDS = "CREATE TABLE " + TABLE_NAME_FIELDS + " ( "
            + "Equipment_Field_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "Local_Equip_ID INTEGER, "
            + "Category_Field_ID INTEGER, "
            + "Field_Value TEXT"
            + ")";



    /**
     * Inserts the parent row first, because each field row needs the id it returns, and then adds
     * one field row per entry in item.Fields. Returns the new local id, or -1, which
     * SQLiteDatabase.insert returns on failure. tbs is stored as 1 or 0 in ToBeSynced, and
     * GetForSync selects rows where it is 1; a null or 0 Equipment_ID written to Remote_Equip_ID
     * also makes GetForSync select the row.
     */
    public long Add(SQLiteDatabase db, Equipment item, Boolean tbs) {
        ContentValues values = new ContentValues();

        values.put("ToBeSynced", tbs);
        values.put("Remote_Equip_ID ", item.Equipment_ID);
        values.put("Description", item.Description);
        values.put("Category_ID", item.Category_ID);
        values.put("Order_Num", item.Order_Num);
        values.put("Serial_Num", item.Serial_Num);
        values.put("Date_Of_Manuf", item.Date_Of_Manuf);
        values.put("SWL", item.SWL);
        values.put("EID", item.EID);
        values.put("RFID_Tag", item.RFID_Tag);
        values.put("Decommisioned", item.Decommisioned);
        values.put("Local_Manuf_ID", item.Local_Manuf_ID);
        values.put("Remote_Manuf_ID", item.Remote_Manuf_ID);
        values.put("Asset_Num", item.Asset_Num);
        values.put("Original_Cert", item.Original_Cert);
        values.put("CE_Num", item.CE_Num);
        values.put("Accessories", item.Accessories);
        values.put("Owner_ID", item.Owner_ID);
        values.put("Other_Details", item.Other_Details);
        values.put("Location_ID", item.Location_ID);
        values.put("Date_Of_Insp", item.Date_Of_Insp);
        values.put("Next_Inspection_Date", item.Next_Inspection_Date);
        values.put("Previous_Insp_Date", item.Previous_Insp_Date);
        values.put("Inspection_Status", item.Inspection_Status);
        values.put("Last_Known_Crack_Test_Date", item.Last_Known_Crack_Test_Date);

        // insert row
        long local_equip_ID = db.insert(TABLE_NAME, null, values);

        // now do the fields
        if(item.Fields != null) {
            // No transaction is opened here, so grouping these inserts with the parent row is left
            // to the caller.
            for (Equipment_Field f : item.Fields) {
                ContentValues values2 = new ContentValues();
                values2.put("Local_Equip_ID", local_equip_ID);
                values2.put("Category_Field_ID", f.Category_Field_ID);
                values2.put("Field_Value", f.Field_Value);

                db.insert(TABLE_NAME_FIELDS, null, values2);
            }
        }

        // On a freshly created empty table the first id returned is 1, and each later insert
        // returns a higher id.
        return local_equip_ID;
    }


    /**
     * Overwrites every stored column from item and returns true when at least one row matched. The
     * WHERE clause uses the remote id when it is positive and the local id otherwise.
     */
    public Boolean Update(SQLiteDatabase db, Equipment item, Boolean tbs) {
        ContentValues values = new ContentValues();

        values.put("Remote_Equip_ID ", item.Equipment_ID);
        values.put("Description", item.Description);
        values.put("Category_ID", item.Category_ID);
        values.put("Serial_Num", item.Serial_Num);
        values.put("Order_Num", item.Order_Num);
        values.put("Date_Of_Manuf", item.Date_Of_Manuf);
        values.put("SWL", item.SWL);
        values.put("EID", item.EID);
        values.put("RFID_Tag", item.RFID_Tag);
        values.put("Decommisioned", item.Decommisioned);
        values.put("Local_Manuf_ID", item.Local_Manuf_ID);
        values.put("Remote_Manuf_ID", item.Remote_Manuf_ID);
        values.put("ToBeSynced", tbs);
        values.put("Asset_Num", item.Asset_Num);
        values.put("Original_Cert", item.Original_Cert);
        values.put("Owner_ID", item.Owner_ID);
        values.put("Other_Details", item.Other_Details);
        values.put("CE_Num", item.CE_Num);
        values.put("Location_ID", item.Location_ID);
        values.put("Date_Of_Insp", item.Date_Of_Insp);
        values.put("Next_Inspection_Date", item.Next_Inspection_Date);
        values.put("Previous_Insp_Date", item.Previous_Insp_Date);
        values.put("Inspection_Status", item.Inspection_Status);
        values.put("Last_Known_Crack_Test_Date", item.Last_Known_Crack_Test_Date);
        values.put("Accessories", item.Accessories);

        // update row, by remote ID when known, otherwise by local ID
        long id;
        // Example: Equipment_ID 57 updates the row whose Remote_Equip_ID is 57. Equipment_ID null
        // or 0 falls through to the else branch and matches on item.Local_Equip_ID instead.
        if(item.Equipment_ID != null && item.Equipment_ID > 0) {
            id = db.update(TABLE_NAME, values, "Remote_Equip_ID = ?", new String[]{ String.valueOf(item.Equipment_ID) });

            // Field rows are keyed by the local id, which the caller may not have when it updates
            // by remote id, so that id is read back and written into item. The caller sees item
            // changed.
            SQLiteDatabase db2 = Shared.db.getReadableDatabase();
            Cursor cEquip = db2.rawQuery("SELECT Local_Equip_ID FROM Equipment WHERE Remote_Equip_ID = ?", new String[]{ String.valueOf(item.Equipment_ID) } );
            // If several rows share the remote id, the local id of the first row the query returns
            // is used.
            if( cEquip.moveToFirst() ) {
                item.Local_Equip_ID = cEquip.getInt(0);
            }
            cEquip.close();
        }
        else {
            // db.update returns the number of rows changed, so 0 here means no row had this local
            // id.
            id = db.update(TABLE_NAME, values, "Local_Equip_ID = ?", new String[]{ String.valueOf(item.Local_Equip_ID) });
        }

        // Fields are touched only when the parent row matched, so a failed update leaves the
        // existing field rows as they were.
        if(id > 0) {        // line was updated
            // now do the fields
            if(item.Fields != null) {
                // Replaces all field rows: the old rows are deleted and every entry is reinserted.
                // A null Fields list skips this block and keeps the stored rows, while an empty
                // list deletes them all.
                db.execSQL("DELETE FROM Equipment_Fields WHERE Local_Equip_ID = ?", new String[]{ String.valueOf(item.Local_Equip_ID) });

                for (Equipment_Field f : item.Fields) {
                    ContentValues values2 = new ContentValues();
                    values2.put("Local_Equip_ID", item.Local_Equip_ID);
                    values2.put("Category_Field_ID", f.Category_Field_ID);
                    values2.put("Field_Value", f.Field_Value);

                    db.insert(TABLE_NAME_FIELDS, null, values2);
                }
            }

            return true;
        }

        return false;
    }


    /**
     * Counts equipment at any location belonging to the company whose serial equals serial_num
     * exactly. SQLite's default = is case-sensitive, so "ab1" does not match "AB1". Equipment
     * whose Location_ID has no row in Locations is not counted.
     */
    public Boolean SerialExists(Integer company_ID, String serial_num) {
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT COUNT(*) FROM Equipment INNER JOIN Locations ON Equipment.Location_ID = Locations.Location_ID WHERE Locations.Company_ID = ? AND Equipment.Serial_Num = ?",
                new String[] { String.valueOf(company_ID), serial_num});

        int count = 0;

        if(c.moveToFirst())
            count = c.getInt(0);
        c.close();

        if(count > 0)
            return true;

        return false;
    }


    /**
     * Returns the populated item, or a new empty Equipment when no row matches; it never returns
     * null. Because of the inner joins, a row whose Category_ID or Local_Manuf_ID has no match in
     * Categories or Manufs is treated as not found.
     */
    public Equipment Get(Integer local_Equipment_ID) {

        Equipment item = new Equipment();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT Equipment.*, Categories.Category_Name, Manufs.Manuf AS Manufacturer_Name FROM Equipment INNER JOIN Categories ON Equipment.Category_ID = Categories.Category_ID INNER JOIN Manufs ON Equipment.Local_Manuf_ID = Manufs.Manuf_ID WHERE Local_Equip_ID = ?",
                new String[] { String.valueOf(local_Equipment_ID) } );

        if (c.moveToFirst()) {
            item.Local_Equip_ID = local_Equipment_ID;
            // getInt reads a NULL column as 0, so a row never sent to the server reads back as 0
            // here. Equipment_ID gets the same value, so a later Update takes the local-id branch.
            item.Remote_Equip_ID = c.getInt( c.getColumnIndex("Remote_Equip_ID"));
            item.Equipment_ID = item.Remote_Equip_ID;
            item.Description = c.getString( c.getColumnIndex("Description"));
            item.Category_ID = c.getInt( c.getColumnIndex("Category_ID"));
            item.Serial_Num = c.getString( c.getColumnIndex("Serial_Num"));
            item.Date_Of_Manuf = c.getString( c.getColumnIndex("Date_Of_Manuf"));
            item.SWL = c.getString( c.getColumnIndex("SWL"));
            item.EID = c.getString( c.getColumnIndex("EID"));
            item.RFID_Tag = c.getString( c.getColumnIndex("RFID_Tag"));

            // The value is stored as an integer, so any positive value reads back as true.
            item.Decommisioned = c.getInt( c.getColumnIndex("Decommisioned")) > 0;
            item.Local_Manuf_ID = c.getInt( c.getColumnIndex("Local_Manuf_ID"));
            item.Remote_Manuf_ID = c.getInt( c.getColumnIndex("Remote_Manuf_ID"));
            item.Asset_Num = c.getString( c.getColumnIndex("Asset_Num"));
            item.Original_Cert = c.getString( c.getColumnIndex("Original_Cert"));
            item.Owner_ID = c.getInt( c.getColumnIndex("Owner_ID"));
            item.Other_Details = c.getString( c.getColumnIndex("Other_Details"));
            item.Order_Num = c.getString( c.getColumnIndex("Order_Num"));
            item.CE_Num = c.getString( c.getColumnIndex("CE_Num"));
            item.Location_ID = c.getInt( c.getColumnIndex("Location_ID"));
            item.Category_Name = c.getString( c.getColumnIndex("Category_Name"));
            item.Manufacturer_Name = c.getString( c.getColumnIndex("Manufacturer_Name"));
            item.Previous_Insp_Date = c.getString( c.getColumnIndex("Previous_Insp_Date"));
            item.Date_Of_Insp = c.getString( c.getColumnIndex("Date_Of_Insp"));
            item.Next_Inspection_Date = c.getString( c.getColumnIndex("Next_Inspection_Date"));
            item.Inspection_Status = c.getInt( c.getColumnIndex("Inspection_Status"));
            item.Last_Known_Crack_Test_Date = c.getString( c.getColumnIndex("Last_Known_Crack_Test_Date"));
            item.Accessories = c.getString( c.getColumnIndex("Accessories"));
            // now do the fields
            item.Fields = new ArrayList<Equipment_Field>();

            SQLiteDatabase db2 = Shared.db.getReadableDatabase();
            Cursor c2 = db2.rawQuery(
                    "SELECT * FROM Equipment_Fields WHERE Local_Equip_ID = ?",
                    new String[] { String.valueOf(item.Local_Equip_ID)} );

            if(c2.moveToFirst()) {
                do {
                    Equipment_Field f = new Equipment_Field();
                    f.Equipment_Field_ID = 0;
                    f.Category_Field_ID = c2.getInt(c2.getColumnIndex("Category_Field_ID"));
                    f.Field_Value = c2.getString(c2.getColumnIndex("Field_Value"));

                    item.Fields.add(f);
                }while(c2.moveToNext());
            }
            c2.close();
        }

        // The outer cursor is closed only after the nested field cursor has been read and closed.
        c.close();

        return item;
    }


    /**
     * Collects every row that was never sent (Remote_Equip_ID NULL or 0) or that is flagged
     * ToBeSynced = 1, each with its field rows. There are no joins here, so rows with an unmatched
     * category or manufacturer are still returned. Returns an empty list when nothing is pending.
     */
    public ArrayList<Equipment> GetForSync() {

        ArrayList<Equipment> items = new ArrayList<Equipment>();

        Equipment item;

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT * FROM Equipment WHERE Remote_Equip_ID IS NULL OR Remote_Equip_ID = 0 OR ToBeSynced = 1",
                new String[] { } );

        if (c.moveToFirst()) {

            do {
                item = new Equipment();

                // The local id comes from the column itself because the field query below needs
                // it.
                item.Local_Equip_ID = c.getInt( c.getColumnIndex("Local_Equip_ID"));
                item.Remote_Equip_ID = c.getInt( c.getColumnIndex("Remote_Equip_ID"));
                item.Description = c.getString( c.getColumnIndex("Description"));
                item.Category_ID = c.getInt( c.getColumnIndex("Category_ID"));
                item.Serial_Num = c.getString( c.getColumnIndex("Serial_Num"));
                item.Order_Num = c.getString( c.getColumnIndex("Order_Num"));
                item.Date_Of_Manuf = c.getString( c.getColumnIndex("Date_Of_Manuf"));
                item.SWL = c.getString( c.getColumnIndex("SWL"));
                item.EID = c.getString( c.getColumnIndex("EID"));
                item.RFID_Tag = c.getString( c.getColumnIndex("RFID_Tag"));
                item.Decommisioned = c.getInt( c.getColumnIndex("Decommisioned")) > 0;
                item.Local_Manuf_ID = c.getInt( c.getColumnIndex("Local_Manuf_ID"));
                item.Remote_Manuf_ID = c.getInt( c.getColumnIndex("Remote_Manuf_ID"));
                item.Asset_Num = c.getString( c.getColumnIndex("Asset_Num"));
                item.Original_Cert = c.getString( c.getColumnIndex("Original_Cert"));
                item.Owner_ID = c.getInt( c.getColumnIndex("Owner_ID"));
                item.Other_Details = c.getString( c.getColumnIndex("Other_Details"));
                item.CE_Num = c.getString( c.getColumnIndex("CE_Num"));
                item.Location_ID = c.getInt( c.getColumnIndex("Location_ID"));
                item.Last_Known_Crack_Test_Date = c.getString( c.getColumnIndex("Last_Known_Crack_Test_Date"));
                item.Accessories = c.getString( c.getColumnIndex("Accessories"));

                // now do the fields
                item.Fields = new ArrayList<Equipment_Field>();

                // Runs one extra field query per pending equipment row, so n pending rows cost n +
                // 1 queries.
                SQLiteDatabase db2 = Shared.db.getReadableDatabase();
                Cursor c2 = db2.rawQuery(
                        "SELECT * FROM Equipment_Fields WHERE Local_Equip_ID = ?",
                        new String[] { String.valueOf(item.Local_Equip_ID)} );

                if(c2.moveToFirst()) {
                    do {
                        Equipment_Field f = new Equipment_Field();
                        f.Equipment_Field_ID = 0;
                        f.Category_Field_ID = c2.getInt(c2.getColumnIndex("Category_Field_ID"));
                        f.Field_Value = c2.getString(c2.getColumnIndex("Field_Value"));

                        item.Fields.add(f);
                    }while(c2.moveToNext());
                }
                c2.close();

                items.add(item);
            } while (c.moveToNext());

        }

        c.close();

        return items;
    }


    /**
     * Returns the field values for one local id, or an empty list. The query has no ORDER BY, so
     * the order is whatever SQLite returns.
     */
    public ArrayList<Equipment_Field> GetFields(Integer local_equip_ID) {

        Equipment_Field item;

        ArrayList<Equipment_Field> items = new ArrayList<Equipment_Field>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT * FROM Equipment_Fields WHERE Local_Equip_ID = ?",
                new String[] { String.valueOf(local_equip_ID)} );

        if(c.moveToFirst()) {
            do {
                item = new Equipment_Field();

                item.Equipment_Field_ID = 0;
                item.Category_Field_ID = c.getInt( c.getColumnIndex("Category_Field_ID"));
                item.Field_Value = c.getString( c.getColumnIndex("Field_Value"));

                items.add(item);
            }while(c.moveToNext());
        }

        c.close();

        return items;
    }


    /**
     * Exact serial lookup within a company that ignores case by applying UPPER to both sides, so
     * "ab1" finds "AB1". searchText must not be null, since toUpperCase would throw. Only summary
     * columns are filled.
     */
    public ArrayList<Equipment> GetEquipAtCompany(Integer company_ID, String searchText) {

        ArrayList<Equipment> items = new ArrayList<Equipment>();
        Equipment item;

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT Local_Equip_ID, Equipment.Description, Categories.Category_Name, Serial_Num, Asset_Num, Locations.Name AS Location_Name, Manuf FROM " +
                        "Equipment INNER JOIN Locations ON Equipment.Location_ID = Locations.Location_ID INNER JOIN Categories ON Equipment.Category_ID = Categories.Category_ID INNER JOIN Manufs ON Equipment.Local_Manuf_ID = Manufs.Manuf_ID " +
                        "WHERE Locations.Company_ID = ? AND UPPER(Equipment.Serial_Num) = ?",
                new String[] { String.valueOf(company_ID), searchText.toUpperCase()} );

        // Rows whose location, category or manufacturer has no match in the joined tables are left
        // out by the inner joins.
        if (c.moveToFirst()) {
            do {
                item = new Equipment();
                item.Local_Equip_ID = c.getInt( c.getColumnIndex("Local_Equip_ID") );
                item.Description = c.getString( c.getColumnIndex("Description") );
                item.Serial_Num = c.getString( c.getColumnIndex("Serial_Num") );
                item.Asset_Num = c.getString( c.getColumnIndex("Asset_Num") );
                item.Category_Name = c.getString( c.getColumnIndex("Category_Name") );
                item.Location_Name = c.getString( c.getColumnIndex("Location_Name") );
                item.Manufacturer_Name = c.getString( c.getColumnIndex("Manuf") );

                items.add(item);
            } while (c.moveToNext());
        }

        c.close();

        return items;
    }


    /**
     * Lists summary rows for a company, optionally narrowed to one location and to a substring
     * match on serial or asset number.
     */
    public ArrayList<Equipment> GetEquipAtCompany(Integer company_ID, Integer location_ID, String searchText) {

        ArrayList<Equipment> items = new ArrayList<Equipment>();
        Equipment item;

        String sql = "SELECT Local_Equip_ID, Equipment.Description, Categories.Category_Name, Serial_Num, Asset_Num, Locations.Name AS Location_Name, Manuf, Previous_Insp_Date, Date_Of_Insp, Next_Inspection_Date, Inspection_Status FROM " +
                "Equipment INNER JOIN Locations ON Equipment.Location_ID = Locations.Location_ID INNER JOIN Categories ON Equipment.Category_ID = Categories.Category_ID INNER JOIN Manufs ON Equipment.Local_Manuf_ID = Manufs.Manuf_ID " +
                "WHERE Locations.Company_ID = ? ";

        // location_ID 0 or less keeps every location of the company, and a null location_ID throws
        // when it is unboxed. The id is written into the SQL text, so args never needs a slot for
        // it.
        if(location_ID > 0) {
            sql = "SELECT Local_Equip_ID, Equipment.Description, Categories.Category_Name, Serial_Num, Asset_Num, Locations.Name AS Location_Name, Manuf, Previous_Insp_Date, Date_Of_Insp, Next_Inspection_Date, Inspection_Status FROM " +
                    "Equipment INNER JOIN Locations ON Equipment.Location_ID = Locations.Location_ID INNER JOIN Categories ON Equipment.Category_ID = Categories.Category_ID INNER JOIN Manufs ON Equipment.Local_Manuf_ID = Manufs.Manuf_ID " +
                    "WHERE Locations.Company_ID = ?  AND Locations.Location_ID = " + String.valueOf(location_ID);
        }

        String[] args;
        // Example: searchText "AB1" becomes "%AB1%" and matches serial "XAB12". SQLite's LIKE
        // ignores case for ASCII letters.
        if(searchText != null && !searchText.equals("")) {
            sql += " AND (Serial_Num LIKE ? OR Asset_Num LIKE ?)";
            // The argument order must follow the placeholder order: company first, then the
            // pattern for serial, then the pattern for asset.
            args = new String[] {String.valueOf(company_ID), "%" + searchText + "%", "%" + searchText + "%"};
        } else {
            args = new String[] {String.valueOf(company_ID)};
        }

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);

        if (c.moveToFirst()) {
            do {
                item = new Equipment();

                item.Local_Equip_ID = c.getInt( c.getColumnIndex("Local_Equip_ID") );
                item.Description = c.getString( c.getColumnIndex("Description") );
                item.Serial_Num = c.getString( c.getColumnIndex("Serial_Num") );
                item.Asset_Num = c.getString( c.getColumnIndex("Asset_Num") );
                item.Category_Name = c.getString( c.getColumnIndex("Category_Name") );
                item.Location_Name = c.getString( c.getColumnIndex("Location_Name") );
                item.Manufacturer_Name = c.getString( c.getColumnIndex("Manuf") );

                item.Previous_Insp_Date = c.getString( c.getColumnIndex("Previous_Insp_Date"));
                item.Date_Of_Insp= c.getString( c.getColumnIndex("Date_Of_Insp"));
                item.Next_Inspection_Date= c.getString( c.getColumnIndex("Next_Inspection_Date"));
                item.Inspection_Status = c.getInt( c.getColumnIndex("Inspection_Status"));

                items.add(item);
            } while (c.moveToNext());
        }

        c.close();

        return items;
    }

}
