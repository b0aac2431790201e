/*
 * Writes and lists customer records in the Customers table. Add and Update copy every customer
 * field into ContentValues on a writable database passed in by the caller. Get opens a readable
 * database through Shared.db and returns every customer, fully populated, ordered by name.
 */
package com.welsazo.spansetau.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.Customer;

import java.util.ArrayList;

public class DB_Customers {
    public final String TABLE_NAME = "Customers";
    /**
     * Customer_ID is the integer primary key; the remaining columns, Customer_GUID among them, are
     * plain TEXT.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "Customer_ID INTEGER PRIMARY KEY, " +
            "Customer_Name TEXT, " +
            "Address_1 TEXT, " +
            "Address_2 TEXT, " +
            "Address_3 TEXT, " +
            "Address_4 TEXT, " +
            "Postcode TEXT, " +
            "Telephone TEXT, " +
            "Customer_GUID TEXT)";

    /**
     * Returns true only when insert gives a positive row id; insert returns -1 when it fails, for
     * example when Customer_ID already exists.
     */
    public Boolean Add(SQLiteDatabase dbw, Customer customer) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Customer_ID ", customer.Customer_ID);
        contentValues.put("Customer_Name", customer.Customer_Name);
        contentValues.put("Address_1", customer.Address_1);
        contentValues.put("Address_2", customer.Address_2);
        contentValues.put("Address_3", customer.Address_3);
        contentValues.put("Address_4", customer.Address_4);
        contentValues.put("Postcode", customer.Postcode);
        contentValues.put("Telephone", customer.Telephone);
        contentValues.put("Customer_GUID", customer.Customer_GUID);

        long result = dbw.insert(TABLE_NAME, null, contentValues);

        if(result>0) return true;
        return false;
    }


    /**
     * The row is chosen by Customer_ID, and the same id is among the written values, so a matched
     * row keeps its key. Returns false when no row matched.
     */
    public Boolean Update(SQLiteDatabase dbw, Customer customer) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Customer_ID ", customer.Customer_ID);
        contentValues.put("Customer_Name", customer.Customer_Name);
        contentValues.put("Address_1", customer.Address_1);
        contentValues.put("Address_2", customer.Address_2);
        contentValues.put("Address_3", customer.Address_3);
        contentValues.put("Address_4", customer.Address_4);
        contentValues.put("Postcode", customer.Postcode);
        contentValues.put("Telephone", customer.Telephone);
        contentValues.put("Customer_GUID", customer.Customer_GUID);
        long result = dbw.update(TABLE_NAME, contentValues, "Customer_ID = ?", new String[]{ String.valueOf(customer.Customer_ID)});

        if(result>0) return true;
        return false;
    }


    /**
     * Every schema column is read back, so each object mirrors its stored row. Names sort without
     * regard to case, and an empty table gives an empty list.
     */
    public ArrayList<Customer> Get() {
        ArrayList<Customer> customers = new ArrayList<Customer>();

        String sSQL = "SELECT * FROM Customers ORDER BY Customer_Name COLLATE NOCASE ASC;";


        SQLiteDatabase dbr = Shared.db.getReadableDatabase();
        Cursor cursor = dbr.rawQuery(sSQL,new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Customer customer = new Customer();
                int iColIndex = cursor.getColumnIndex("Customer_ID");
                customer.Customer_ID = cursor.getInt(iColIndex);
                customer.Customer_Name = cursor.getString(cursor.getColumnIndex("Customer_Name"));
                customer.Address_1 = cursor.getString(cursor.getColumnIndex("Address_1"));
                customer.Address_2 = cursor.getString(cursor.getColumnIndex("Address_2"));
                customer.Address_3 = cursor.getString(cursor.getColumnIndex("Address_3"));
                customer.Address_4 = cursor.getString(cursor.getColumnIndex("Address_4"));
                customer.Postcode = cursor.getString(cursor.getColumnIndex("Postcode"));
                customer.Telephone = cursor.getString(cursor.getColumnIndex("Telephone"));
                customer.Customer_GUID = cursor.getString(cursor.getColumnIndex("Customer_GUID"));

                customers.add(customer);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return customers;

    }

}
