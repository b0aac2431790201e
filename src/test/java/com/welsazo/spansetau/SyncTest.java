/*
 * Tests DatabaseService against an in-process OfficeServer whose tables are JSON files in a
 * temporary folder. start() points the static ServerUrl at the server's free port; stop() puts
 * back the URL, clears ShouldUpdate, destroys any service the test started and stops the server.
 * madeInApp() stores a new item and its inspection locally. The tests then run a sync, either
 * directly or from the login menu, and check the server's files with table() and the local
 * database with count() and the GetForSync lists.
 */
package com.welsazo.spansetau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.welsazo.spansetau.db.service.DatabaseService;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.models.Answered_Question;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Inspection;
import com.welsazo.spansetau.models.Location_Inspection_Equip;
import com.welsazo.spansetau.models.PDA_User;
import com.welsazo.spansetau.models.view.Job;
import com.welsazo.spansetau.models.view.JobEquip;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File data;
    HttpServer http;
    /**
     * Saved so stop() can put back the static URL that start() replaces.
     */
    String url = DatabaseService.ServerUrl;
    /**
     * Set only by the login test; stop() destroys it when present.
     */
    ServiceController<DatabaseService> service;

    @Before
    public void start() throws Exception {
        // A static field, so it is reset before each test.
        UpdateActivity.Current = null;
        data = tmp.newFolder();
        // Port 0 binds any free port; the next line reads back the port actually bound.
        http = new OfficeServer(data).start(0);
        DatabaseService.ServerUrl = "http://sync.example:" + http.getAddress().getPort();
    }

    @After
    public void stop() {
        DatabaseService.ShouldUpdate = false;
        if (service != null) service.destroy();
        http.stop(0);
        DatabaseService.ServerUrl = url;
    }

    JsonArray table(String name) throws Exception {
        // Reads the table file directly, so it fails if the server never wrote that table.
        return JsonParser.parseString(Files.readString(new File(data, name + ".json").toPath())).getAsJsonArray();
    }

    long count(String sql, String... args) {
        // Returns the first column of the first row.
        return DatabaseUtils.longForQuery(Fixtures.db, sql, args);
    }

    /** A new item added to job 500 and inspected (PASS, one answer), stored as the screens store them. */
    static int madeInApp() {
        Fixtures.jobs();
        Equipment e = new Equipment();
        e.Description = "Shackle";
        e.Category_ID = Fixtures.SLING;
        e.Serial_Num = "SN-9";
        e.Local_Manuf_ID = Fixtures.MANUF;
        e.Location_ID = Fixtures.LOCATION;
        // Add returns the new local equipment id, which the link and the inspection both use.
        int local = (int) Shared.db.DB_Equipment.Add(Fixtures.db, e, true);
        Location_Inspection_Equip link = new Location_Inspection_Equip();
        link.Location_Inspection_ID = Fixtures.JOB;
        link.Local_Equip_ID = local;
        Shared.db.DB_Location_Inspection_Equip.Add(Fixtures.db, link, true);

        // The job's row for serial SN-9 supplies the local link id that the inspection must carry.
        JobEquip je = Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "SN-9", "").get(0);
        Inspection in = new Inspection();
        in.Local_Equip_ID = local;
        in.PDA_StartTime = in.PDA_FinishTime = "2024/05/03 10:00:00";
        in.PDA_User_ID = 1;
        in.Location_Inspection_ID = Fixtures.JOB;
        in.Local_Location_Inspection_Equip_ID = je.Local_Location_Inspection_Equip_ID;
        in.Safe_For_Use = true;
        Answered_Question q = new Answered_Question();
        // The comment "worn" is what the test later finds on the server.
        q.Insp_Set_Question_ID = 70;
        q.Position = 1;
        q.Response_ID = 2;
        q.Comments = "worn";
        in.Answered_Questions.add(q);
        assertTrue(Shared.db.DB_Inspections.Add(Fixtures.db, in) > 0);
        Shared.db.DB_Location_Inspection_Equip.MarkCompleted(Fixtures.JOB, local, 0);
        // Returned so tests can look up the remote id that sync assigns.
        return local;
    }

    @Test
    public void itemAndInspectionMadeInAppReachServerAndFlagsClear() throws Exception {
        int local = madeInApp();
        Location_Inspection_Equip notPresented = new Location_Inspection_Equip();
        notPresented.Location_Inspection_ID = Fixtures.JOB;
        // A second item, linked and then marked with 2; after the sync it no longer appears in the
        // job's list.
        notPresented.Local_Equip_ID = Fixtures.equipment("Hook", Fixtures.SLING, "SN-8", "A-8", Fixtures.LOCATION, 0);
        Shared.db.DB_Location_Inspection_Equip.Add(Fixtures.db, notPresented, true);
        Shared.db.DB_Location_Inspection_Equip.MarkCompleted(Fixtures.JOB, notPresented.Local_Equip_ID, 2);
        // ToBeSynced = 1 queues the location, so the sync uploads its Colour_On_Off.
        Fixtures.db.execSQL("UPDATE Locations SET Colour_On_Off = ?, ToBeSynced = ? WHERE Location_ID = ?", new Object[]{1, 1, Fixtures.LOCATION});
        assertTrue(DatabaseService.Sync());
        assertTrue(table("Locations").get(0).getAsJsonObject().get("Colour_On_Off").getAsBoolean());
        assertEquals(0, Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "SN-8", "").size());

        // Equipment is numbered on the server, so a new row gets the highest Equipment_ID plus 1,
        // which sync stores locally as Remote_Equip_ID.
        int remote = Shared.db.DB_Equipment.Get(local).Remote_Equip_ID;
        JsonObject item = null;
        // The new item is found by its serial, since the file can hold other equipment rows.
        for (var r : table("Equipment")) if (r.getAsJsonObject().get("Serial_Num").getAsString().equals("SN-9")) item = r.getAsJsonObject();
        assertEquals(remote, item.get("Equipment_ID").getAsInt());
        JsonObject link = table("Location_Inspection_Equip").get(0).getAsJsonObject();
        assertEquals(remote, link.get("Equipment_ID").getAsInt());
        assertTrue(link.get("Completed").getAsBoolean());
        JsonArray inspections = table("Inspections");
        assertEquals(1, inspections.size());
        JsonObject in = inspections.get(0).getAsJsonObject();
        assertEquals(remote, in.get("Equipment_ID").getAsInt());
        // The inspection carries the link id the server assigned, which only the link upload could
        // have supplied.
        assertEquals(link.get("Location_Inspection_Equip_ID"), in.get("Location_Inspection_Equip_ID"));
        assertEquals("worn", in.getAsJsonArray("Answered_Questions").get(0).getAsJsonObject().get("Comments").getAsString());

        // After a successful sync, both queues are empty and the inspections and answers are
        // deleted locally; the link stays, with its remote id and Completed = 1.
        assertEquals(0, Shared.db.DB_Equipment.GetForSync().size());
        assertEquals(0, Shared.db.DB_Location_Inspection_Equip.GetForSync().size());
        assertEquals(0, count("SELECT COUNT(*) FROM Inspections") + count("SELECT COUNT(*) FROM Answered_Questions"));
        assertEquals(1, count("SELECT COUNT(*) FROM Location_Inspection_Equip WHERE Remote_Location_Inspection_Equip_ID > ? AND Completed = ?", "0", "1"));
    }

    @Test
    public void loginMenuUpdateBringsUserAndJobAddedAtOffice() throws Exception {
        Fixtures.authorised();
        // Rows written by hand have no Change_Time; the server stamps them on first read, so a
        // changes query finds them.
        Files.writeString(new File(data, "PDA_Users.json").toPath(),
                "[{\"PDA_User_ID\":8,\"Firstname\":\"Gus\",\"Lastname\":\"Gray\",\"Android_PIN\":\"7777\",\"Customer_ID\":7,\"PDA_User_Type_ID\":2}]");
        Files.writeString(new File(data, "Companies.json").toPath(), "[{\"CompanyID\":10,\"CompanyName\":\"North Docks\"}]");
        Files.writeString(new File(data, "Locations.json").toPath(), "[{\"Location_ID\":100,\"Company_ID\":10,\"Name\":\"Quay One\"}]");
        Files.writeString(new File(data, "Location_Inspections.json").toPath(), "[{\"Location_Inspection_ID\":500,\"Location_ID\":100,\"Job_Number\":\"J-500\",\"Colour_ID\":2}]");
        Files.writeString(new File(data, "Location_Inspection_Users.json").toPath(),
                "[{\"Location_Inspection_Users_ID\":5000,\"Location_Inspection_ID\":500,\"PDA_User_ID\":8}]");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner users = login.findViewById(R.id.cmbUsers);
        // Before the update, the spinner has the same three entries as at start.
        assertEquals(3, users.getCount());

        shadowOf(login).clickMenuItem(R.id.action_update);
        assertTrue(DatabaseService.UpdateNow);
        // The service is built from the intent the menu started, and its start command is run.
        service = Robolectric.buildService(DatabaseService.class, shadowOf(login).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 300 times, 50 ms apart (about 15 seconds), idling the main looper so results
        // posted to the UI take effect, until a fourth user appears.
        for (int i = 0; i < 300 && users.getCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flag is cleared once the update has run.
        assertFalse(DatabaseService.UpdateNow);
        assertEquals(4, users.getCount());
        // The job-user row written above links job 500 to this user.
        Shared.Data.LoggedInUser = (PDA_User) users.getItemAtPosition(3);
        assertEquals("Gus Gray", Shared.Data.LoggedInUser.GetName());
        List<Job> jobs = Shared.db.DB_Location_Inspections.GetList("");
        assertEquals(1, jobs.size());
        assertEquals("J-500", jobs.get(0).Job_Number);
        // The company name comes from Companies through the location's Company_ID.
        assertEquals("North Docks", jobs.get(0).Company_Name);
    }

    @Test
    public void serverDownLeavesRowsAndFlags() {
        int local = madeInApp();
        // Once the server is stopped, every request in the sync fails.
        http.stop(0);
        assertFalse(DatabaseService.Sync());
        // All three equipment rows stay queued, and the new item still has a remote id of 0.
        assertEquals(3, Shared.db.DB_Equipment.GetForSync().size());
        assertEquals(0, (int) Shared.db.DB_Equipment.Get(local).Remote_Equip_ID);
        assertEquals(1, Shared.db.DB_Location_Inspection_Equip.GetForSync().size());
        assertEquals(1, Shared.db.DB_Inspections.GetForSync().size());
        // The inspection's answer is kept locally, ready for the next sync.
        assertEquals(1, count("SELECT COUNT(*) FROM Answered_Questions"));
    }
}
