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
    public static volatile boolean UpdateNow = false;
    public static volatile boolean ShouldUpdate = false;
    // The office server, by host name: a hosts file (e.g. -Djdk.net.hosts.file) points it at a machine.
    public static String ServerUrl = "http://sync.example:8080";
    static final long INTERVAL = 5 * 60 * 1000;
    static final Gson gson = new Gson();

    private Thread worker;

    interface Put<T> { Boolean put(SQLiteDatabase db, T item); }

    /** A row of InspSets, which has no DB_ class. */
    static class InspSet {
        public Integer Insp_Set_ID;
        public Integer Category_ID;
        public String Name;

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
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this::Run);
            worker.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (worker != null) worker.interrupt();
        super.onDestroy();
    }

    private void Run() {
        long last = 0;
        while (ShouldUpdate) {
            if (UpdateNow || System.currentTimeMillis() - last >= INTERVAL) {
                UpdateNow = false;
                Sync();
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
        if (Shared.db == null) return false;
        try {
            Upload(Shared.db.getWritableDatabase());
            Download(Shared.db.getWritableDatabase());
        } catch (Exception e) {
            Log.e("DatabaseService", "Sync failed", e);
            return false;
        }
        UpdateActivity screen = UpdateActivity.Current;
        if (screen != null) screen.runOnUiThread(screen::UpdateUI);
        return true;
    }

    private static void Upload(SQLiteDatabase db) throws IOException {
        List<Equipment> equipment = MySQLHelper.DB_Equipment.GetForSync();
        for (Equipment e : equipment) e.Equipment_ID = e.Remote_Equip_ID;
        JsonArray reply = Send("Equipment", equipment);
        InTransaction(db, () -> {
            for (int i = 0; i < equipment.size(); i++) {
                Object[] args = { reply.get(i).getAsJsonObject().get("Equipment_ID").getAsInt(), equipment.get(i).Local_Equip_ID };
                db.execSQL("UPDATE Equipment SET ToBeSynced = 0, Remote_Equip_ID = ? WHERE Local_Equip_ID = ?", args);
                db.execSQL("UPDATE Location_Inspection_Equip SET Remote_Equip_ID = ? WHERE Local_Equip_ID = ?", args);
            }
        });

        List<Location> locations = MySQLHelper.DB_Locations.GetForSync();
        Send("Locations", locations);
        InTransaction(db, () -> {
            for (Location l : locations)
                db.execSQL("UPDATE Locations SET ToBeSynced = 0 WHERE Location_ID = ?", new Object[]{ l.Location_ID });
        });

        List<Location_Inspection> jobs = MySQLHelper.DB_Location_Inspections.GetForSync();
        Send("Location_Inspections", jobs);
        InTransaction(db, () -> {
            for (Location_Inspection li : jobs)
                db.execSQL("UPDATE Location_Inspections SET ToBeSynced = 0 WHERE Location_Inspection_ID = ?", new Object[]{ li.Location_Inspection_ID });
        });

        List<Location_Inspection_Equip> links = MySQLHelper.DB_Location_Inspection_Equip.GetForSync();
        JsonArray linkReply = Send("Location_Inspection_Equip", links);
        InTransaction(db, () -> {
            for (int i = 0; i < links.size(); i++)
                db.execSQL("UPDATE Location_Inspection_Equip SET ToBeSynced = 0, Remote_Location_Inspection_Equip_ID = ? WHERE Local_Locaation_Inspection_Equip_ID = ?",
                        new Object[]{ linkReply.get(i).getAsJsonObject().get("Location_Inspection_Equip_ID").getAsInt(), links.get(i).Local_Locaation_Inspection_Equip_ID });
        });

        List<Inspection> inspections = MySQLHelper.DB_Inspections.GetForSync();
        Send("Inspections", inspections);
        InTransaction(db, () -> {
            for (Inspection in : inspections) {
                db.execSQL("DELETE FROM Answered_Questions WHERE Inspection_ID = ?", new Object[]{ in.Inspection_ID });
                db.execSQL("DELETE FROM Inspections WHERE Inspection_ID = ?", new Object[]{ in.Inspection_ID });
            }
        });

        List<RAMS> statements = MySQLHelper.DB_Inspection_Answered_Statements.GetForSync();
        Send("Inspection_Answered_Statements", statements);
        InTransaction(db, () -> {
            for (RAMS r : statements)
                db.execSQL("UPDATE Inspection_Answered_Statements SET ToBeSynced = 0 WHERE GUID = ?", new Object[]{ r.GUID });
        });
    }

    private static void Download(SQLiteDatabase db) throws IOException {
        Get(db, "PDA_Users", PDA_User.class, (d, x) -> MySQLHelper.DB_PDA_Users.Update(d, x, false), (d, x) -> MySQLHelper.DB_PDA_Users.Add(d, x, false));
        Get(db, "Customers", Customer.class, MySQLHelper.DB_Customers::Update, MySQLHelper.DB_Customers::Add);
        Get(db, "Companies", Company.class, MySQLHelper.DB_Companies::Update, MySQLHelper.DB_Companies::Add);
        Get(db, "Locations", Location.class, (d, x) -> MySQLHelper.DB_Locations.Update(d, x, false), (d, x) -> MySQLHelper.DB_Locations.Add(d, x, false));
        Get(db, "Location_Inspections", Location_Inspection.class, (d, x) -> MySQLHelper.DB_Location_Inspections.Update(d, x, false), (d, x) -> MySQLHelper.DB_Location_Inspections.Add(d, x, false));
        Get(db, "Location_Inspection_Users", Location_Inspection_User.class, MySQLHelper.DB_Location_Inspection_Users::Update, MySQLHelper.DB_Location_Inspection_Users::Add);
        Get(db, "Equipment", Equipment.class, (d, x) -> MySQLHelper.DB_Equipment.Update(d, x, false), (d, x) -> MySQLHelper.DB_Equipment.Add(d, x, false) > 0);
        // A link's local equipment id is this device's own: Add finds it from the remote one.
        Get(db, "Location_Inspection_Equip", Location_Inspection_Equip.class, (d, x) -> { x.Local_Equip_ID = null; return MySQLHelper.DB_Location_Inspection_Equip.Update(d, x, false); },
                (d, x) -> MySQLHelper.DB_Location_Inspection_Equip.Add(d, x, false));
        Get(db, "Categories", Category.class, MySQLHelper.DB_Categories::Update, MySQLHelper.DB_Categories::Add);
        Get(db, "Category_Fields", Category_Field.class, MySQLHelper.DB_Category_Fields::Update, MySQLHelper.DB_Category_Fields::Add);
        Get(db, "Descriptions", Description.class, MySQLHelper.DB_Descriptions::Update, MySQLHelper.DB_Descriptions::Add);
        Get(db, "Manufs", Manuf.class, MySQLHelper.DB_Manufs::Update, MySQLHelper.DB_Manufs::Add);
        Get(db, "Colours", Colour.class, MySQLHelper.DB_Colours::Update, MySQLHelper.DB_Colours::Add);
        Get(db, "InspSets", InspSet.class, (d, x) -> d.update("InspSets", x.Values(), "Insp_Set_ID = ?", new String[]{ String.valueOf(x.Insp_Set_ID) }) > 0,
                (d, x) -> d.insert("InspSets", null, x.Values()) > 0);
        Get(db, "Insp_Set_Questions", Insp_Set_Question.class, MySQLHelper.DB_Insp_Set_Questions::Update, MySQLHelper.DB_Insp_Set_Questions::Add);
        Get(db, "Statement_Questions", Statement_Question.class, MySQLHelper.DB_Statement_Questions::Update, MySQLHelper.DB_Statement_Questions::Add);
        Get(db, "Statement_Questions_Category", Statement_Question_Category.class, MySQLHelper.DB_Statement_Question_Category::Update, MySQLHelper.DB_Statement_Question_Category::Add);
        Get(db, "Statement_Sets", Statement_Set.class, MySQLHelper.DB_Statement_Sets::Update, MySQLHelper.DB_Statement_Sets::Add);
    }

    /** Stores the table's rows changed since its last download (Update, else Add) and records the server's time. */
    private static <T> void Get(SQLiteDatabase db, String table, Class<T> type, Put<T> update, Put<T> add) throws IOException {
        String since = MySQLHelper.DB_Update_Times.getUserUpdateTime(table);
        JsonObject reply = Call("/changes/" + table + "?since=" + URLEncoder.encode(since, "UTF-8"), null).getAsJsonObject();
        String time = reply.get("Time").getAsString();
        JsonArray rows = reply.getAsJsonArray("Rows");
        InTransaction(db, () -> {
            for (JsonElement row : rows) {
                T item = gson.fromJson(row, type);
                if (!update.put(db, item)) add.put(db, item);
            }
            MySQLHelper.DB_Update_Times.updateData(table, time);
        });
    }

    private static void InTransaction(SQLiteDatabase db, Runnable step) {
        db.beginTransaction();
        try {
            step.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Posts the items to the server; returns the rows it stored, one per item, in order. */
    private static JsonArray Send(String table, List<?> items) throws IOException {
        if (items.isEmpty()) return new JsonArray();
        JsonArray reply = Call("/upload/" + table, gson.toJson(items)).getAsJsonArray();
        if (reply.size() != items.size()) throw new IOException("The server did not take " + table);
        return reply;
    }

    private static JsonElement Call(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl + path).openConnection();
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
            if (c.getResponseCode() != 200) throw new IOException("Server replied " + c.getResponseCode() + " to " + path);
            try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } finally {
            c.disconnect();
        }
    }
}
