/*
 * Tests the login screen's database download against an in-memory FTP server that serves a
 * database file under /DB. The menu action is triggered and confirmed with background tasks run
 * inline. The tests then check the user spinner, the local images folder and the equipment table.
 * One test serves a real database built from the fixtures, so the download replaces the local
 * file. The other downloads first with no server and then with a server lacking the file, and
 * checks that nothing local is lost. The ftp field is shared between serve and the @After hook
 * that stops it.
 */
package com.welsazo.spansetau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.PDA_User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Stays null until serve runs, so a download attempted before that finds no server at all.
     */
    FakeFtpServer ftp;

    @After
    public void stop() {
        // Stopping releases the control port so the next test's serve can start a server on the
        // same port.
        if (ftp != null) ftp.stop();
    }

    /**
     * Builds the server's file system; a null db leaves /DB empty, so the server is reachable but
     * has no database file to send.
     */
    void serve(byte[] db) throws Exception {
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/DB"));
        if (db != null) {
            FileEntry f = new FileEntry("/DB/" + MySQLHelper.DATABASE_NAME);
            f.setContents(db);
            fs.add(f);
        }
        ftp = new FakeFtpServer();
        ftp.setServerControlPort(21);
        ftp.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/"));
        ftp.setFileSystem(fs);
        ftp.start();
        // The server may not be listening yet when start returns, so this polls up to 500 times at
        // 10 ms (about 5 s) and then continues either way.
        for (int i = 0; i < 500 && !ftp.isStarted(); i++) Thread.sleep(10);
    }

    /** Login with the local users; the menu's Download database, confirmed; returns the spinner. */
    static Spinner download() {
        // The fixture users are loaded first, so the spinner count asserted here is the baseline
        // later downloads are compared against.
        Fixtures.authorised();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner users = login.findViewById(R.id.cmbUsers);
        assertEquals(3, users.getCount());
        // Runs AsyncTask work on the calling thread, so the whole download finishes inside the
        // confirm click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(login).clickMenuItem(R.id.action_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the paused main looper so callbacks posted by the finished task run before the
        // assertion on the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return users;
    }

    @Test
    public void downloadReplacesDatabaseReloadsUsersAndDeletesImages() throws Exception {
        // Builds the database that will be served: customer 9 with two users, written through the
        // app's own helper.
        Fixtures.device();
        Shared.db = new MySQLHelper(RuntimeEnvironment.getApplication());
        Fixtures.db = Shared.db.getWritableDatabase();
        Shared.db.DB_Settings.SetAuthorised("1");
        Shared.db.DB_Settings.SetCustomerID(9);
        Fixtures.user(5, "Eve", "Evans", "4444", 9, 2, false);
        Fixtures.user(6, "Fay", "Fox", "5555", 9, 1, false);
        Fixtures.db.execSQL("ALTER TABLE Equipment DROP COLUMN Accessories"); // the office's older schema
        // Closing first means every write has reached the file before its bytes are read.
        Shared.db.close();
        File path = RuntimeEnvironment.getApplication().getDatabasePath(MySQLHelper.DATABASE_NAME);
        serve(Files.readAllBytes(path.toPath()));
        // The bytes are already in memory; deleting the file lets download() build a fresh fixture
        // database at the same path.
        path.delete();
        File photo = new File(Shared.ImagesURLLocal + "12/photo.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();

        Spinner users = download();
        // Same count as before, but the two user rows now come from the served file's customer 9,
        // at positions 1 and 2.
        assertEquals(3, users.getCount());
        assertEquals("Eve Evans", ((PDA_User) users.getItemAtPosition(1)).GetName());
        assertEquals("Fay Fox", ((PDA_User) users.getItemAtPosition(2)).GetName());
        // An empty listing means the subfolder 12 went too, not just the photo inside it.
        assertEquals(0, new File(Shared.ImagesURLLocal).list().length);
        Equipment e = new Equipment();
        e.Accessories = "pin";
        // Storing and reading back Accessories only works if the downloaded file, which lacked
        // that column, has it again once opened.
        Shared.db.DB_Equipment.Add(Shared.db.getWritableDatabase(), e, true);
        assertEquals("pin", Shared.db.DB_Equipment.GetForSync().get(0).Accessories);
    }

    @Test
    public void failedDownloadKeepsDatabaseAndImages() throws Exception {
        File photo = new File(Shared.ImagesURLLocal + "12/photo.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        // With no server yet, the download fails: the error toast shows and the spinner keeps its
        // three entries.
        assertEquals(3, download().getCount());
        assertEquals("Error downloading database", ShadowToast.getTextOfLatestToast());
        // Now the server answers but /DB holds no file, a second kind of failure.
        serve(null);
        assertEquals(3, download().getCount());
        // Customer 7's users are still readable, so the fixture database is still the one in use.
        assertEquals(2, Shared.db.DB_PDA_Users.Get(Fixtures.CUSTOMER).size());
        assertTrue(photo.exists());
    }
}
