/*
 * Persists company records in the Companies table and looks them up either as a list ordered by
 * name or by the value held in Client_PDA_App_Pwd. Add and Update copy company fields into
 * ContentValues on a writable database supplied by the caller. The two readers open their own
 * database through Shared.db. Readers fill only part of a Company: Get leaves Client_PDA_App_Pwd
 * and Company_GUID unread, and GetByPIN reads only the id and the name.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Company;

import java.util.ArrayList;

public class DB_Companies {
    public final String TABLE_NAME = "Companies";
    /**
     * CompanyID is the integer primary key, and every other column is TEXT, including
     * Client_PDA_App_Pwd, which GetByPIN compares against.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "CompanyID INTEGER PRIMARY KEY, " +
            "CompanyName TEXT, " +
            "Acc_Num TEXT, " +
            "Address_1 TEXT, " +
            "Address_2 TEXT, " +
            "Address_3 TEXT, " +
            "Address_4 TEXT, " +
            "County TEXT, " +
            "Postcode TEXT, " +
            "Telephone TEXT, " +
            "Fax TEXT, " +
            "Email TEXT, " +
            "Contact_Name TEXT, " +
            "Contact_Telephone TEXT, " +
            "Contact_Email TEXT, " +
            "Client_PDA_App_Pwd TEXT, " +
            "Company_GUID TEXT)";

    /**
     * Writes every schema column, including the id. Returns true only when insert gives a positive
     * row id; insert returns -1 when it fails, for example on a repeated CompanyID.
     */
    public Boolean Add(SQLiteDatabase dbw, Company company) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CompanyID ", company.CompanyID);
        contentValues.put("CompanyName", company.CompanyName);
        contentValues.put("Acc_Num", company.Acc_Num);
        contentValues.put("Address_1", company.Address_1);
        contentValues.put("Address_2", company.Address_2);
        contentValues.put("Address_3", company.Address_3);
        contentValues.put("Address_4", company.Address_4);
        contentValues.put("County", company.County);
        contentValues.put("Postcode", company.Postcode);
        contentValues.put("Telephone", company.Telephone);
        contentValues.put("Fax", company.Fax);
        contentValues.put("Email", company.Email);
        contentValues.put("Contact_Name", company.Contact_Name);
        contentValues.put("Contact_Telephone", company.Contact_Telephone);
        contentValues.put("Contact_Email", company.Contact_Email);
        contentValues.put("Client_PDA_App_Pwd", company.Client_PDA_App_Pwd);
        contentValues.put("Company_GUID", company.Company_GUID);

        long result = dbw.insert(TABLE_NAME, null, contentValues);

        if(result>0) return true;
        return false;
    }

    /**
     * CompanyID is left out of the values, so the key itself never changes and only selects the
     * row. All other columns are overwritten, including with nulls from unset fields. Returns
     * false when no row has that id.
     */
    public Boolean Update(SQLiteDatabase dbw, Company company) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CompanyName", company.CompanyName);
        contentValues.put("Acc_Num", company.Acc_Num);
        contentValues.put("Address_1", company.Address_1);
        contentValues.put("Address_2", company.Address_2);
        contentValues.put("Address_3", company.Address_3);
        contentValues.put("Address_4", company.Address_4);
        contentValues.put("County", company.County);
        contentValues.put("Postcode", company.Postcode);
        contentValues.put("Telephone", company.Telephone);
        contentValues.put("Fax", company.Fax);
        contentValues.put("Email", company.Email);
        contentValues.put("Contact_Name", company.Contact_Name);
        contentValues.put("Contact_Telephone", company.Contact_Telephone);
        contentValues.put("Contact_Email", company.Contact_Email);
        contentValues.put("Client_PDA_App_Pwd", company.Client_PDA_App_Pwd);
        contentValues.put("Company_GUID", company.Company_GUID);
        long result = dbw.update(TABLE_NAME, contentValues, "CompanyID = ?", new String[]{String.valueOf(company.CompanyID)});

        if(result>0) return true;
        return false;
    }

    /**
     * Lists every company sorted by name without regard to case, or an empty list when the table
     * is empty. Client_PDA_App_Pwd and Company_GUID are not read, so those fields keep their
     * default values in the returned objects.
     */
    public ArrayList<Company> Get() {
        ArrayList<Company> companies = new ArrayList<Company>();

        String sSQL = "SELECT * FROM Companies ORDER BY CompanyName COLLATE NOCASE ASC;";


        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery(sSQL,new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Company company = new Company();
                int iColIndex = cursor.getColumnIndex("CompanyID");
                company.CompanyID = cursor.getInt(iColIndex);
                company.CompanyName = cursor.getString(cursor.getColumnIndex("CompanyName"));
                company.Acc_Num = cursor.getString(cursor.getColumnIndex("Acc_Num"));
                company.Address_1 = cursor.getString(cursor.getColumnIndex("Address_1"));
                company.Address_2 = cursor.getString(cursor.getColumnIndex("Address_2"));
                company.Address_3 = cursor.getString(cursor.getColumnIndex("Address_3"));
                company.Address_4 = cursor.getString(cursor.getColumnIndex("Address_4"));
                company.County = cursor.getString(cursor.getColumnIndex("County"));
                company.Postcode = cursor.getString(cursor.getColumnIndex("Postcode"));
                company.Telephone = cursor.getString(cursor.getColumnIndex("Telephone"));
                company.Fax = cursor.getString(cursor.getColumnIndex("Fax"));
                company.Email = cursor.getString(cursor.getColumnIndex("Email"));
                company.Contact_Name = cursor.getString(cursor.getColumnIndex("Contact_Name"));
                company.Contact_Telephone = cursor.getString(cursor.getColumnIndex("Contact_Telephone"));
                company.Contact_Email = cursor.getString(cursor.getColumnIndex("Contact_Email"));

                companies.add(company);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return companies;

    }



    /**
     * Finds a company whose Client_PDA_App_Pwd equals sPIN exactly; the value is bound as a
     * parameter, so no SQL text is built from it. Returns null when no row matches, which lets
     * callers test for null. A match carries only CompanyID and CompanyName. If several companies
     * share the value, the first row the cursor yields is used.
     */
    public Company GetByPIN(String sPIN) {

        SQLiteDatabase dbr = Shared.db.getWritableDatabase();
        Cursor cursor = dbr.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE Client_PDA_App_Pwd = ?", new String[]{ sPIN }
        );
        Company company = null;
        if (cursor.moveToFirst()) {

            company = new Company();
            company.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
            company.CompanyName = cursor.getString(cursor.getColumnIndex("CompanyName"));

        }
        cursor.close();

        return company;
    }
}
