/*
 * Runs a worker thread that, while ShouldUpdate is true, syncs at once, then whenever UpdateNow is
 * set or INTERVAL has passed, checking once a second. A sync first uploads each table's rows
 * waiting for sync, then, in a transaction per table, clears their flags, stores the ids the
 * server gave them, or deletes the sent inspections. It then downloads each table in TABLES since
 * that table's recorded time. Send and Call carry every exchange as JSON over HTTP, and an
 * exception anywhere ends that sync. After a sync that succeeded, the UpdateActivity in front is
 * refreshed on its UI thread.
 */
package com.welsazo.spansetau.db.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsazo.spansetau.MySQLHelper;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.models.*;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Background sync with the office's server. While ShouldUpdate holds, the worker syncs when
 * UpdateNow is set and every INTERVAL; Sync() runs one sync (see stubs/server for the protocol).
 */
public class DatabaseService extends Service {
    /**
     * Any thread can set this to ask for a sync; the worker sees it within about a second.
     */
    public static volatile boolean UpdateNow = false;
    /**
     * The worker loop runs only while this is true; when it is false as the loop starts or turns
     * false later, the worker ends and stops the service.
     */
    public static volatile boolean ShouldUpdate = false;
    // The office server, by host name: a hosts file (e.g. -Djdk.net.hosts.file) points it at a machine.
    public static String ServerUrl = "http://sync.example:8080";
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    static final long INTERVAL = 5 * 60 * 1000;
    static final Gson gson = new Gson();

    /**
     * onStartCommand starts a new thread only when this one is missing or finished, so repeated
     * starts never run two loops side by side.
     */
    private Thread worker;

    /** A row of InspSets, which has no DB_ class. */
    static class InspSet {
        /**
         * Gson fills these fields by name from each downloaded InspSets row, and Values writes
         * them back under the same column names.
         */
        public Integer Insp_Set_ID;
        public Integer Category_ID;
        public String Name;

        /**
         * Store calls this twice for one row, once for the update and again for the insert, and
         * each call builds fresh values.
         */
        ContentValues Values() {
            ContentValues v = new ContentValues();
            v.put("Insp_Set_ID", Insp_Set_ID);
            v.put("Category_ID", Category_ID);
            v.put("Name", Name);
            return v;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    Run();
                }
            });
            worker.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and starts a new worker.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The interrupt wakes the worker from its one-second sleep, and Run then returns without
        // calling stopSelf.
        if (worker != null) worker.interrupt();
        super.onDestroy();
    }

    private void Run() {
        // A last of 0 makes the first pass sync at once, since the time elapsed since 0 is far
        // beyond INTERVAL.
        long last = 0;
        while (ShouldUpdate) {
            if (UpdateNow || System.currentTimeMillis() - last >= INTERVAL) {
                // The flag is cleared before Sync rather than after it, so a request made while a
                // sync is running triggers one more sync on the next pass.
                UpdateNow = false;
                Sync();
                // The interval counts from the end of the previous sync, whether that sync
                // succeeded or failed.
                last = System.currentTimeMillis();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        stopSelf();
    }

    /** One sync: uploads what waits, downloads the office's changes, refreshes the screen in front. False when it failed. */
    public static synchronized boolean Sync() {
        // Sync is synchronized on the class, so a call from another thread waits for a running
        // sync to finish instead of running alongside it.
        if (Shared.db == null) return false;
        try {
            // Upload runs first, and an exception there skips Download for this sync.
            Upload(Shared.db.getWritableDatabase());
            Download(Shared.db.getWritableDatabase());
        } catch (Exception e) {
            Log.e("DatabaseService", "Sync failed", e);
            return false;
        }
        // Current is copied into a local because onPause can set it to null before the posted
        // runnable runs.
        final UpdateActivity screen = UpdateActivity.Current;
        if (screen != null) {
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.UpdateUI();
                }
            });
        }
        return true;
    }

    private static void Upload(SQLiteDatabase db) throws IOException {
        List<Equipment> equipment = MySQLHelper.DB_Equipment.GetForSync();
        // Each item's Equipment_ID is overwritten with its Remote_Equip_ID before sending, so the
        // id the server reads is the remote one.
        for (Equipment e : equipment) e.Equipment_ID = e.Remote_Equip_ID;
        JsonArray reply = Send("Equipment", equipment);
        // Each table's update gets its own transaction, so tables handled earlier stay committed
        // if a later Send throws; a table whose Send throws keeps its flags and is sent again next
        // sync.
        db.beginTransaction();
        try {
            for (int i = 0; i < equipment.size(); i++) {
                // The reply lines up with the list by index, which Send checks by count. For
                // example, a reply of [{"Equipment_ID":41},{"Equipment_ID":42}] stores 42 as the
                // remote id of the second item, both on its Equipment row and on every link row
                // with the same Local_Equip_ID.
                Object[] args = { reply.get(i).getAsJsonObject().get("Equipment_ID").getAsInt(), equipment.get(i).Local_Equip_ID };
                db.execSQL("UPDATE Equipment SET ToBeSynced = 0, Remote_Equip_ID = ? WHERE Local_Equip_ID = ?", args);
                db.execSQL("UPDATE Location_Inspection_Equip SET Remote_Equip_ID = ? WHERE Local_Equip_ID = ?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        List<Location> locations = MySQLHelper.DB_Locations.GetForSync();
        // The reply for locations is not read; only the rows that were sent are marked as synced.
        Send("Locations", locations);
        db.beginTransaction();
        try {
            for (Location l : locations)
                db.execSQL("UPDATE Locations SET ToBeSynced = 0 WHERE Location_ID = ?", new Object[]{ l.Location_ID });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        List<Location_Inspection> jobs = MySQLHelper.DB_Location_Inspections.GetForSync();
        Send("Location_Inspections", jobs);
        db.beginTransaction();
        try {
            for (Location_Inspection li : jobs)
                db.execSQL("UPDATE Location_Inspections SET ToBeSynced = 0 WHERE Location_Inspection_ID = ?", new Object[]{ li.Location_Inspection_ID });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        List<Location_Inspection_Equip> links = MySQLHelper.DB_Location_Inspection_Equip.GetForSync();
        // As with equipment, reply element i holds the server's id for link i, which becomes that
        // link's remote id.
        JsonArray linkReply = Send("Location_Inspection_Equip", links);
        db.beginTransaction();
        try {
            for (int i = 0; i < links.size(); i++)
                db.execSQL("UPDATE Location_Inspection_Equip SET ToBeSynced = 0, Remote_Location_Inspection_Equip_ID = ? WHERE Local_Locaation_Inspection_Equip_ID = ?",
                        new Object[]{ linkReply.get(i).getAsJsonObject().get("Location_Inspection_Equip_ID").getAsInt(), links.get(i).Local_Locaation_Inspection_Equip_ID });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        List<Inspection> inspections = MySQLHelper.DB_Inspections.GetForSync();
        // Sent inspections are deleted rather than marked as synced; both deletes share a
        // transaction, so an inspection and its answered questions go together.
        Send("Inspections", inspections);
        db.beginTransaction();
        try {
            for (Inspection in : inspections) {
                db.execSQL("DELETE FROM Answered_Questions WHERE Inspection_ID = ?", new Object[]{ in.Inspection_ID });
                db.execSQL("DELETE FROM Inspections WHERE Inspection_ID = ?", new Object[]{ in.Inspection_ID });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        List<RAMS> statements = MySQLHelper.DB_Inspection_Answered_Statements.GetForSync();
        // GetForSync reads each statement with its answers, so the answers travel inside the
        // statement, and the statement is marked as synced by its GUID.
        Send("Inspection_Answered_Statements", statements);
        db.beginTransaction();
        try {
            for (RAMS r : statements)
                db.execSQL("UPDATE Inspection_Answered_Statements SET ToBeSynced = 0 WHERE GUID = ?", new Object[]{ r.GUID });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The downloaded tables, in the order their rows are stored. */
    static final String[] TABLES = { "PDA_Users", "Customers", "Companies", "Locations", "Location_Inspections", "Location_Inspection_Users",
            "Equipment", "Location_Inspection_Equip", "Categories", "Category_Fields", "Descriptions", "Manufs", "Colours", "InspSets",
            "Insp_Set_Questions", "Statement_Questions", "Statement_Questions_Category", "Statement_Sets" };

    /** For each table, stores its rows changed since its last download (Update, else Add) and records the server's time. */
    private static void Download(SQLiteDatabase db) throws IOException {
        // Each table commits on its own; when a later table fails, the earlier ones keep their
        // rows and new times, and that table is fetched again from its old time next sync.
        for (String table : TABLES) {
            String since = MySQLHelper.DB_Update_Times.getUserUpdateTime(table);
            // The stored time is URL-encoded so that any characters it holds survive in the query
            // string.
            JsonObject reply = Call("/changes/" + table + "?since=" + URLEncoder.encode(since, "UTF-8"), null).getAsJsonObject();
            db.beginTransaction();
            try {
                Store(db, table, reply.getAsJsonArray("Rows"));
                // The server's Time is saved in the same transaction as the rows, so the rows and
                // the time commit or roll back together.
                MySQLHelper.DB_Update_Times.updateData(table, reply.get("Time").getAsString());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void Store(SQLiteDatabase db, String table, JsonArray rows) {
        // Every name in TABLES has a case here. Each case parses the rows into its model array
        // with Gson, tries Update first and calls Add when Update reports false.
        switch (table) {
            case "PDA_Users":
                for (PDA_User x : gson.fromJson(rows, PDA_User[].class))
                    if (!MySQLHelper.DB_PDA_Users.Update(db, x, false)) MySQLHelper.DB_PDA_Users.Add(db, x, false);
                break;
            case "Customers":
                for (Customer x : gson.fromJson(rows, Customer[].class))
                    if (!MySQLHelper.DB_Customers.Update(db, x)) MySQLHelper.DB_Customers.Add(db, x);
                break;
            case "Companies":
                for (Company x : gson.fromJson(rows, Company[].class))
                    if (!MySQLHelper.DB_Companies.Update(db, x)) MySQLHelper.DB_Companies.Add(db, x);
                break;
            case "Locations":
                for (Location x : gson.fromJson(rows, Location[].class))
                    if (!MySQLHelper.DB_Locations.Update(db, x, false)) MySQLHelper.DB_Locations.Add(db, x, false);
                break;
            case "Location_Inspections":
                for (Location_Inspection x : gson.fromJson(rows, Location_Inspection[].class))
                    if (!MySQLHelper.DB_Location_Inspections.Update(db, x, false)) MySQLHelper.DB_Location_Inspections.Add(db, x, false);
                break;
            case "Location_Inspection_Users":
                for (Location_Inspection_User x : gson.fromJson(rows, Location_Inspection_User[].class))
                    if (!MySQLHelper.DB_Location_Inspection_Users.Update(db, x)) MySQLHelper.DB_Location_Inspection_Users.Add(db, x);
                break;
            case "Equipment":
                for (Equipment x : gson.fromJson(rows, Equipment[].class))
                    if (!MySQLHelper.DB_Equipment.Update(db, x, false)) MySQLHelper.DB_Equipment.Add(db, x, false);
                break;
            case "Location_Inspection_Equip":
                for (Location_Inspection_Equip x : gson.fromJson(rows, Location_Inspection_Equip[].class)) {
                    // A link's local equipment id is this device's own: Add finds it from the remote one.
                    x.Local_Equip_ID = null;
                    if (!MySQLHelper.DB_Location_Inspection_Equip.Update(db, x, false)) MySQLHelper.DB_Location_Inspection_Equip.Add(db, x, false);
                }
                break;
            case "Categories":
                for (Category x : gson.fromJson(rows, Category[].class))
                    if (!MySQLHelper.DB_Categories.Update(db, x)) MySQLHelper.DB_Categories.Add(db, x);
                break;
            case "Category_Fields":
                for (Category_Field x : gson.fromJson(rows, Category_Field[].class))
                    if (!MySQLHelper.DB_Category_Fields.Update(db, x)) MySQLHelper.DB_Category_Fields.Add(db, x);
                break;
            case "Descriptions":
                for (Description x : gson.fromJson(rows, Description[].class))
                    if (!MySQLHelper.DB_Descriptions.Update(db, x)) MySQLHelper.DB_Descriptions.Add(db, x);
                break;
            case "Manufs":
                for (Manuf x : gson.fromJson(rows, Manuf[].class))
                    if (!MySQLHelper.DB_Manufs.Update(db, x)) MySQLHelper.DB_Manufs.Add(db, x);
                break;
            case "Colours":
                for (Colour x : gson.fromJson(rows, Colour[].class))
                    if (!MySQLHelper.DB_Colours.Update(db, x)) MySQLHelper.DB_Colours.Add(db, x);
                break;
            case "InspSets":
                for (InspSet x : gson.fromJson(rows, InspSet[].class))
                    if (db.update("InspSets", x.Values(), "Insp_Set_ID = ?", new String[]{ String.valueOf(x.Insp_Set_ID) }) == 0) db.insert("InspSets", null, x.Values());
                break;
            case "Insp_Set_Questions":
                for (Insp_Set_Question x : gson.fromJson(rows, Insp_Set_Question[].class))
                    if (!MySQLHelper.DB_Insp_Set_Questions.Update(db, x)) MySQLHelper.DB_Insp_Set_Questions.Add(db, x);
                break;
            case "Statement_Questions":
                for (Statement_Question x : gson.fromJson(rows, Statement_Question[].class))
                    if (!MySQLHelper.DB_Statement_Questions.Update(db, x)) MySQLHelper.DB_Statement_Questions.Add(db, x);
                break;
            case "Statement_Questions_Category":
                for (Statement_Question_Category x : gson.fromJson(rows, Statement_Question_Category[].class))
                    if (!MySQLHelper.DB_Statement_Question_Category.Update(db, x)) MySQLHelper.DB_Statement_Question_Category.Add(db, x);
                break;
            case "Statement_Sets":
                for (Statement_Set x : gson.fromJson(rows, Statement_Set[].class))
                    if (!MySQLHelper.DB_Statement_Sets.Update(db, x)) MySQLHelper.DB_Statement_Sets.Add(db, x);
                break;
        }
    }

    /** Posts the items to the server; returns the rows it stored, one per item, in order. */
    private static JsonArray Send(String table, List<?> items) throws IOException {
        // An empty list sends no request and returns an empty array, so the caller's loop runs
        // zero times.
        if (items.isEmpty()) return new JsonArray();
        JsonArray reply = Call("/upload/" + table, gson.toJson(items)).getAsJsonArray();
        // A reply of another length would pair ids with the wrong items, so it ends the sync
        // instead.
        if (reply.size() != items.size()) throw new IOException("The server did not take " + table);
        return reply;
    }

    private static JsonElement Call(String path, String body) throws IOException {
        // With a body the request is a JSON POST; without one it is a GET.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl + path).openConnection();
        // 15 seconds to connect and 60 seconds for each read, in milliseconds.
        c.setConnectTimeout(15000);
        c.setReadTimeout(60000);
        try {
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 throws before the body is read, so an error page is never
            // parsed as JSON.
            if (c.getResponseCode() != 200) throw new IOException("Server replied " + c.getResponseCode() + " to " + path);
            try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } finally {
            // Runs on success and on every exception, so each call releases its connection.
            c.disconnect();
        }
    }
}
