/*
 * Builds the test database through the app's own helper and Add methods, in layers. authorised()
 * sets the device id, creates a new MySQLHelper in Shared.db, and adds the customer and its users.
 * jobs() builds on that with companies, locations, jobs, categories, fields, a manufacturer,
 * colours and two items, then sets the logged-in user and selected job. rams() and questions() add
 * question data on top of jobs(). The static db handle is shared by every helper and by one(), so
 * authorised() or jobs() must run before any of them.
 */
package com.welsazo.spansetau;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.welsazo.spansetau.models.Category;
import com.welsazo.spansetau.models.Category_Field;
import com.welsazo.spansetau.models.Colour;
import com.welsazo.spansetau.models.Company;
import com.welsazo.spansetau.models.Customer;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Location;
import com.welsazo.spansetau.models.Location_Inspection;
import com.welsazo.spansetau.models.Location_Inspection_Equip;
import com.welsazo.spansetau.models.Location_Inspection_User;
import com.welsazo.spansetau.models.Manuf;
import com.welsazo.spansetau.models.PDA_User;

import org.robolectric.RuntimeEnvironment;

/**
 * The office's data as a sync leaves it on a licensed device: customer 7 authorised, its users,
 * two companies with locations, jobs of user 1, categories, a manufacturer and items on job 500.
 */
public class Fixtures {
    /**
     * Ids the tests use to look up and assert on these rows.
     */
    public static final int CUSTOMER = 7, COMPANY = 10, OTHER_COMPANY = 11, LOCATION = 100, LOCATION_2 = 101;
    public static final int JOB = 500, OTHER_JOB = 501, SLING = 20, BEAM = 21, MANUF = 30;

    /**
     * Set by authorised(); until then every helper here that writes or queries through it fails.
     */
    public static SQLiteDatabase db;

    /** Customer 7 authorised, with Ann (inspector, PIN 1234), Bob (engineer, PIN 5678), an expired and a foreign user. */
    public static void authorised() {
        device();
        Shared.db = new MySQLHelper(RuntimeEnvironment.getApplication());
        db = Shared.db.getWritableDatabase();
        Customer c = new Customer();
        c.Customer_ID = CUSTOMER;
        c.Customer_Name = "Acme Lifting";
        c.Customer_GUID = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
        // Customer row 7, the customer the settings below mark as current.
        Shared.db.DB_Customers.Add(db, c);
        Shared.db.DB_Settings.SetAuthorised("1");
        Shared.db.DB_Settings.SetCustomerID(CUSTOMER);
        // Two current users of customer 7 (types 2 and 1), one expired, and one belonging to
        // customer 8.
        user(1, "Ann", "Archer", "1234", CUSTOMER, 2, false);
        user(2, "Bob", "Baker", "5678", CUSTOMER, 1, false);
        user(3, "Cat", "Cole", "1111", CUSTOMER, 1, true);
        user(4, "Dan", "Dale", "2222", 8, 1, false);
    }

    /** The query's first row, its columns joined by "|", or null. */
    static String one(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // An empty result gives null. Otherwise later columns are appended after "|", e.g. a row
        // (21, 1t) gives "21|1t". A NULL in a later column is appended as the text null.
        String s = c.moveToFirst() ? c.getString(0) : null;
        for (int i = 1; s != null && i < c.getColumnCount(); i++) s += "|" + c.getString(i);
        c.close();
        return s;
    }

    /** Robolectric's device has no ANDROID_ID, which every real device has. */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    public static PDA_User user(int id, String first, String last, String pin, int customer, int type, boolean expired) {
        PDA_User u = new PDA_User();
        u.PDA_User_ID = id;
        u.Firstname = first;
        u.Lastname = last;
        u.Android_PIN = pin;
        u.Customer_ID = customer;
        u.PDA_User_Type_ID = type;
        u.Expired = expired;
        Shared.db.DB_PDA_Users.Add(db, u, false);
        return u;
    }

    /** authorised(), then the jobs, categories and items; Ann is logged in. */
    public static void jobs() {
        authorised();
        company(COMPANY, "North Docks", "4321");
        company(OTHER_COMPANY, "South Yard", "9876");
        location(LOCATION, COMPANY, "Quay One");
        location(LOCATION_2, COMPANY, "Quay Two");
        location(110, OTHER_COMPANY, "Yard");
        // Both jobs are assigned to user 1, the user jobs() logs in.
        job(JOB, LOCATION, "J-500", 1);
        job(OTHER_JOB, 110, "J-501", 1);
        category(SLING, "Chain Sling", false);
        category(BEAM, "Lifting Beam", true);
        // Grade is required and Length optional, both on Chain Sling; Lifting Beam has no fields.
        field(40, SLING, "Grade", true);
        field(41, SLING, "Length", false);
        Manuf m = new Manuf();
        m.Manuf_ID = MANUF;
        m.Manuf = "Hoistco";
        Shared.db.DB_Manufs.Add(db, m);
        // Colours 1 and 2; job() gives every job colour 2.
        for (String[] c : new String[][]{{"1", "None"}, {"2", "Red"}}) {
            Colour colour = new Colour();
            colour.Colour_ID = Integer.valueOf(c[0]);
            colour.Colour_Name = c[1];
            Shared.db.DB_Colours.Add(db, colour);
        }
        // In a fresh database these become local items 1 (SN-1) and 2 (SN-2), ids the tests query
        // directly.
        equipment("Chain Sling 2m", SLING, "SN-1", "A-1", LOCATION, JOB);
        equipment("Spreader Beam", BEAM, "SN-2", "A-2", LOCATION, JOB);
        // Sets the user directly with user 1's id and type 2, without going through the login
        // screen.
        Shared.Data.LoggedInUser = new PDA_User();
        Shared.Data.LoggedInUser.PDA_User_ID = 1;
        Shared.Data.LoggedInUser.Firstname = "Ann";
        Shared.Data.LoggedInUser.Lastname = "Archer";
        Shared.Data.LoggedInUser.PDA_User_Type_ID = 2;
        // First job of the unfiltered list; the tests treat it as job 500.
        Shared.Data.SelectedJob = Shared.db.DB_Location_Inspections.GetList("").get(0);
    }

    public static void company(int id, String name, String pin) {
        Company c = new Company();
        c.CompanyID = id;
        c.CompanyName = name;
        c.Client_PDA_App_Pwd = pin;
        Shared.db.DB_Companies.Add(db, c);
    }

    public static void location(int id, int company, String name) {
        Location l = new Location();
        l.Location_ID = id;
        l.Company_ID = company;
        l.Name = name;
        l.Address_1 = "1 " + name + " Road";
        l.Postcode = "PO" + id;
        Shared.db.DB_Locations.Add(db, l, false);
    }

    public static void job(int id, int location, String number, int userId) {
        Location_Inspection li = new Location_Inspection();
        li.Location_Inspection_ID = id;
        li.Location_ID = location;
        li.Job_Number = number;
        li.Colour_ID = 2;
        Shared.db.DB_Location_Inspections.Add(db, li, false);
        Location_Inspection_User u = new Location_Inspection_User();
        // The link id is the job id times ten, e.g. 5000 for job 500, so each job gets its own.
        u.Location_Inspection_Users_ID = id * 10;
        u.Location_Inspection_ID = id;
        u.PDA_User_ID = userId;
        Shared.db.DB_Location_Inspection_Users.Add(db, u);
    }

    public static void category(int id, String name, boolean crackTest) {
        Category c = new Category();
        c.Category_ID = id;
        c.Category_Name = name;
        // Every category gets the same settings: report type 2 and master category 2; only name
        // and crack test differ.
        c.Insp_Time_Period = 6;
        c.Report_Type_ID = 2;
        c.Crack_Test = crackTest;
        c.Crack_Test_Interval = 12;
        c.Master_Category_Id = 2;
        Shared.db.DB_Categories.Add(db, c);
    }

    public static void field(int id, int category, String name, boolean required) {
        Category_Field f = new Category_Field();
        f.Category_Field_ID = id;
        f.Category_ID = category;
        f.Field_Name = name;
        f.Required = required;
        Shared.db.DB_Category_Fields.Add(db, f);
    }

    /** An item at a location, linked to a job when job > 0; returns its local id. */
    public static int equipment(String description, int category, String serial, String asset, int location, int job) {
        Equipment e = new Equipment();
        // Id 0 marks an item with no server id yet; the local id comes from the insert.
        e.Equipment_ID = 0;
        e.Description = description;
        e.Category_ID = category;
        e.Serial_Num = serial;
        e.Asset_Num = asset;
        e.SWL = "1t";
        e.Local_Manuf_ID = MANUF;
        e.Location_ID = location;
        e.Inspection_Status = 1;
        // Add returns the new row id as a long, narrowed here to int.
        int local = (int) Shared.db.DB_Equipment.Add(db, e, false);
        if (job > 0) {
            Location_Inspection_Equip link = new Location_Inspection_Equip();
            link.Location_Inspection_ID = job;
            link.Local_Equip_ID = local;
            link.Equipment_ID = 0;
            Shared.db.DB_Location_Inspection_Equip.Add(db, link, false);
        }
        return local;
    }

    /** jobs(), then RAMS questions: statement 1 (method) asks category 1, statement 2 (risk) category 2. */
    public static void rams() {
        jobs();
        String[][] qs = {{"1", "1", "Is the work area safe to enter?"}, {"2", "2", "Are exclusion zones in place?"}, {"3", "2", "Is the load path clear?"}};
        for (String[] q : qs) {
            com.welsazo.spansetau.models.Statement_Question s = new com.welsazo.spansetau.models.Statement_Question();
            // Question id and number are the same value, 1 to 3.
            s.Question_ID = s.Number = Integer.valueOf(q[0]);
            s.Question_Category_ID = Integer.valueOf(q[1]);
            s.Item = q[2];
            s.Question_Type_ID = 1;
            Shared.db.DB_Statement_Questions.Add(db, s);
        }
        for (int i = 1; i <= 2; i++) {
            com.welsazo.spansetau.models.Statement_Question_Category c = new com.welsazo.spansetau.models.Statement_Question_Category();
            c.Question_Category_ID = i;
            c.Question_Category_Name = i == 1 ? "Access" : "Lifting";
            Shared.db.DB_Statement_Question_Category.Add(db, c);
            com.welsazo.spansetau.models.Statement_Set set = new com.welsazo.spansetau.models.Statement_Set();
            // Set i links statement i to question category i, so statement 1 asks question 1 and
            // statement 2 asks questions 2 and 3.
            set.Statement_Set_ID = set.Statement_ID = set.Statement_Questions_Category_ID = i;
            Shared.db.DB_Statement_Sets.Add(db, set);
        }
    }

    /** Inspection set category + 40 of a category, with its questions (ids category * 10 + i, in order). */
    public static void questions(int category, String... questions) {
        // Example: questions(20, "a", "b") makes set 60 with questions 200 and 201 at positions 1
        // and 2. Ids stay distinct between categories only while each has at most ten questions.
        db.execSQL("INSERT INTO InspSets (Insp_Set_ID, Category_ID, Name) VALUES (?, ?, ?)", new Object[]{category + 40, category, "Set " + category});
        for (int i = 0; i < questions.length; i++) {
            com.welsazo.spansetau.models.Insp_Set_Question q = new com.welsazo.spansetau.models.Insp_Set_Question();
            q.Insp_Set_Question_ID = category * 10 + i;
            q.Insp_Set_ID = category + 40;
            q.Question = questions[i];
            q.Position = i + 1;
            Shared.db.DB_Insp_Set_Questions.Add(db, q);
        }
    }
}
