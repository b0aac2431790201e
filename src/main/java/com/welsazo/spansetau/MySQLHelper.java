/*
 * Opens the local SQLite database "Spanset" at schema version 1 and keeps one static helper object
 * per table. The first time the database file is opened, onCreate runs each helper's CREATE
 * statement, adds the InspSets table from this class's own constant, and then seeds three settings
 * rows. Other code reaches the tables through the static helpers, for example
 * Shared.db.DB_Location_Inspections. The seeding uses DB_Settings, so the Settings table has to
 * exist before the rows are added, and onCreate keeps that order.
 */
package com.welsazo.spansetau;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsazo.spansetau.db.DB_Categories;
import com.welsazo.spansetau.db.DB_Category_Fields;
import com.welsazo.spansetau.db.DB_Colours;
import com.welsazo.spansetau.db.DB_Companies;
import com.welsazo.spansetau.db.DB_Customers;
import com.welsazo.spansetau.db.DB_Descriptions;
import com.welsazo.spansetau.db.DB_Equipment;
import com.welsazo.spansetau.db.DB_Insp_Set_Questions;
import com.welsazo.spansetau.db.DB_Inspection_Answered_Statements;
import com.welsazo.spansetau.db.DB_Inspections;
import com.welsazo.spansetau.db.DB_Location_Inspection_Equip;
import com.welsazo.spansetau.db.DB_Location_Inspection_Users;
import com.welsazo.spansetau.db.DB_Location_Inspections;
import com.welsazo.spansetau.db.DB_Locations;
import com.welsazo.spansetau.db.DB_Manufs;
import com.welsazo.spansetau.db.DB_PDA_Users;
import com.welsazo.spansetau.db.DB_Settings;
import com.welsazo.spansetau.db.DB_Statement_Question_Category;
import com.welsazo.spansetau.db.DB_Statement_Questions;
import com.welsazo.spansetau.db.DB_Statement_Sets;
import com.welsazo.spansetau.db.DB_Update_Times;
import com.welsazo.spansetau.models.Setting;

/**
 * The app's database, the file that LoginActivity downloads, with one helper per table.
 */
public class MySQLHelper extends SQLiteOpenHelper {
    /**
     * This name is the database file name that SQLiteOpenHelper opens or creates in the app's
     * database folder.
     */
    public static final String DATABASE_NAME = "Spanset";
    /**
     * onCreate runs only when no file exists yet. onUpgrade is empty, so raising this number alone
     * changes no tables in a file that already exists.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These helpers are static, so every MySQLHelper instance shares the same set. Each field has
     * the same name as its class, and inside this class Java reads such a name as the field rather
     * than the type, so DB_Categories.CREATE_TABLE is reached through the field.
     */
    public static DB_Categories DB_Categories = new DB_Categories();
    public static DB_Category_Fields DB_Category_Fields = new DB_Category_Fields();
    public static DB_Colours DB_Colours = new DB_Colours();
    public static DB_Companies DB_Companies = new DB_Companies();
    public static DB_Customers DB_Customers = new DB_Customers();
    public static DB_Descriptions DB_Descriptions = new DB_Descriptions();
    public static DB_Equipment DB_Equipment = new DB_Equipment();
    public static DB_Insp_Set_Questions DB_Insp_Set_Questions = new DB_Insp_Set_Questions();
    public static DB_Inspection_Answered_Statements DB_Inspection_Answered_Statements = new DB_Inspection_Answered_Statements();
    public static DB_Inspections DB_Inspections = new DB_Inspections();
    public static DB_Location_Inspection_Equip DB_Location_Inspection_Equip = new DB_Location_Inspection_Equip();
    public static DB_Location_Inspection_Users DB_Location_Inspection_Users = new DB_Location_Inspection_Users();
    public static DB_Location_Inspections DB_Location_Inspections = new DB_Location_Inspections();
    public static DB_Locations DB_Locations = new DB_Locations();
    public static DB_Manufs DB_Manufs = new DB_Manufs();
    public static DB_PDA_Users DB_PDA_Users = new DB_PDA_Users();
    public static DB_Settings DB_Settings = new DB_Settings();
    public static DB_Statement_Question_Category DB_Statement_Question_Category = new DB_Statement_Question_Category();
    public static DB_Statement_Questions DB_Statement_Questions = new DB_Statement_Questions();
    public static DB_Statement_Sets DB_Statement_Sets = new DB_Statement_Sets();
    public static DB_Update_Times DB_Update_Times = new DB_Update_Times();

    /** Inspection sets link categories to their questions (Insp_Set_Questions). */
    public static final String CREATE_TABLE_INSPSETS = "CREATE TABLE InspSets ( " +
            "Insp_Set_ID INTEGER PRIMARY KEY, " +
            "Category_ID INTEGER, " +
            "Name TEXT)";

    /**
     * There is no cursor factory, and the version is the constant above. SQLiteOpenHelper opens
     * nothing here; it opens the database on the first getReadableDatabase or getWritableDatabase
     * call, and that call is what triggers onCreate.
     */
    public MySQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run one after another on the new database. If one of them throws,
        // creation stops there.
        db.execSQL(DB_Categories.CREATE_TABLE);
        db.execSQL(DB_Category_Fields.CREATE_TABLE);
        db.execSQL(DB_Colours.CREATE_TABLE);
        db.execSQL(DB_Companies.CREATE_TABLE);
        db.execSQL(DB_Customers.CREATE_TABLE);
        db.execSQL(DB_Descriptions.CREATE_TABLE);
        db.execSQL(DB_Equipment.CREATE_TABLE);
        // Equipment, Inspection_Answered_Statements and Inspections each create a second table
        // from a second constant on the same helper.
        db.execSQL(DB_Equipment.CREATE_TABLE_FIELDS);
        db.execSQL(DB_Insp_Set_Questions.CREATE_TABLE);
        // InspSets has no helper of its own, so its CREATE text is the constant declared in this
        // class.
        db.execSQL(CREATE_TABLE_INSPSETS);
        db.execSQL(DB_Inspection_Answered_Statements.CREATE_TABLE);
        db.execSQL(DB_Inspection_Answered_Statements.CREATE_TABLE_ANSWERS);
        db.execSQL(DB_Inspections.CREATE_TABLE);
        db.execSQL(DB_Inspections.CREATE_TABLE_QUESTIONS);
        db.execSQL(DB_Location_Inspection_Equip.CREATE_TABLE);
        db.execSQL(DB_Location_Inspection_Users.CREATE_TABLE);
        db.execSQL(DB_Location_Inspections.CREATE_TABLE);
        db.execSQL(DB_Locations.CREATE_TABLE);
        db.execSQL(DB_Manufs.CREATE_TABLE);
        db.execSQL(DB_PDA_Users.CREATE_TABLE);
        db.execSQL(DB_Settings.CREATE_TABLE);
        db.execSQL(DB_Statement_Question_Category.CREATE_TABLE);
        db.execSQL(DB_Statement_Questions.CREATE_TABLE);
        db.execSQL(DB_Statement_Sets.CREATE_TABLE);
        // Update times uses a constant with a different name from the CREATE_TABLE used by the
        // other helpers.
        db.execSQL(DB_Update_Times.CREATE_UPDATETIMES_TABLE);

        // A new device is not authorised and has no customer (LoginActivity treats "" as none).
        DB_Settings.Add(db, new Setting("Authorised", "0"));
        // The Settings table is created a few steps earlier, so these Add calls write into a table
        // that already exists.
        DB_Settings.Add(db, new Setting("Customer_ID", ""));
        // IsAdmin starts as "1" on a freshly created database.
        DB_Settings.Add(db, new Setting("IsAdmin", "1"));
    }

    /**
     * Empty: an existing database keeps its tables exactly as they are when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
