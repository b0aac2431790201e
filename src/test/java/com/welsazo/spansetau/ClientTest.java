/*
 * Robolectric tests of the client side of the app: the PIN login, the main menu, the equipment
 * list with its location and search filters, and the item detail screen. Each test seeds data
 * through Fixtures and then drives an activity through its views or menu. It then checks the next
 * started activity, the toast text, settings values or the shown text. The helper item adds a
 * sling at a location and rewrites its status and dates, so the screens have known values to show.
 */
package com.welsazo.spansetau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.client.*;
import com.welsazo.spansetau.db.service.DatabaseService;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Creates an item through Fixtures, then reloads and updates it, because the status and the
     * three inspection dates can only be set afterwards. It returns the id that the detail screen
     * takes as Local_Equip_ID.
     */
    static int item(String serial, int location, int status) {
        int id = Fixtures.equipment("Item " + serial, Fixtures.SLING, serial, "AS-" + serial, location, 0);
        Equipment e = Shared.db.DB_Equipment.Get(id);
        e.Inspection_Status = status;
        e.Previous_Insp_Date = "01/02/2023";
        e.Date_Of_Insp = "01/02/2024";
        e.Next_Inspection_Date = "01/08/2024";
        Shared.db.DB_Equipment.Update(Fixtures.db, e, false);
        return id;
    }

    /**
     * Returns the next activity started by the given activity, or null when there is none. Each
     * call takes one intent off Robolectric's queue.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent company() {
        return new Intent().putExtra("Company_ID", Fixtures.COMPANY);
    }

    @Test
    public void pinLoginOpensCompanyMenuAndClearsPin() {
        Fixtures.jobs();
        // Cleared first, so the check after the wrong PIN shows that only the right PIN sets it.
        DatabaseService.UpdateNow = false;
        ActivityController<ClientLoginActivity> c = Robolectric.buildActivity(ClientLoginActivity.class).setup();
        ClientLoginActivity login = c.get();
        // Building the login screen starts DatabaseService before any PIN is entered.
        assertEquals(DatabaseService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        EditText pin = login.findViewById(R.id.txtPin);
        pin.setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        // The PIN 1234 is refused with a toast, and no activity is started.
        assertEquals("Incorrect pin", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        assertFalse(DatabaseService.UpdateNow);

        // The PIN 4321 opens the company menu with the company id and asks for an update.
        pin.setText("4321");
        login.findViewById(R.id.btnLogin).performClick();
        Intent menu = next(login);
        assertEquals(ClientMainMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(Fixtures.COMPANY, menu.getIntExtra("Company_ID", 0));
        assertTrue(DatabaseService.UpdateNow);
        // Leaving the login screen and coming back empties the PIN field.
        c.pause().stop().restart().start().resume();
        assertEquals("", pin.getText().toString());

        DatabaseService.UpdateNow = false;
        // The update menu item also sets UpdateNow. Switching system writes -1 to IsAdmin and
        // opens MainActivity.
        assertTrue(shadowOf(login).clickMenuItem(R.id.action_update));
        assertTrue(DatabaseService.UpdateNow);
        shadowOf(login).clickMenuItem(R.id.action_switch_system);
        assertEquals("-1", Shared.db.DB_Settings.Get("IsAdmin"));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void mainMenuInfoAllEquipmentAndExit() {
        Fixtures.jobs();
        ClientMainMenu menu = Robolectric.buildActivity(ClientMainMenu.class, company()).setup().get();
        // Info opens a web link through ACTION_VIEW, and only its scheme is checked.
        menu.findViewById(R.id.layoutInfo).performClick();
        Intent web = next(menu);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http"));
        menu.findViewById(R.id.layoutAll).performClick();
        Intent all = next(menu);
        assertEquals(ClientEquipmentActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(Fixtures.COMPANY, all.getIntExtra("Company_ID", 0));
        // Exit writes 0 to IsAdmin, finishes the menu and opens the login screen.
        menu.findViewById(R.id.layoutExit).performClick();
        assertEquals("0", Shared.db.DB_Settings.Get("IsAdmin"));
        assertTrue(menu.isFinishing());
        assertEquals(ClientLoginActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void equipmentListFiltersByLocationAndSearchAndOpensItem() {
        Fixtures.jobs();
        // Adds three items: two at the second location, with XY-4 marked missing (status 2), and
        // one at location 110.
        item("SN-3", Fixtures.LOCATION_2, 0);
        int missing = item("XY-4", Fixtures.LOCATION_2, 2);
        item("SN-5", 110, 1);
        ClientEquipmentActivity list = Robolectric.buildActivity(ClientEquipmentActivity.class, company()).setup().get();
        Spinner locations = list.findViewById(R.id.cmbLocations);
        RecyclerView rows = list.findViewById(R.id.lv_Equipment);
        // The spinner lists an All entry with Location_ID 0 first, then the company's two
        // locations. With All selected, the list shows 4 rows.
        assertEquals(3, locations.getCount());
        assertEquals(0, (int) ((Location) locations.getItemAtPosition(0)).Location_ID);
        assertEquals("All", ((TextView) locations.getSelectedView()).getText().toString());
        assertEquals("Quay Two", ((Location) locations.getItemAtPosition(2)).Name);
        assertEquals(4, rows.getAdapter().getItemCount());

        // Selecting the second location leaves 2 rows. The looper is idled so the selection
        // callback runs before the count is read.
        locations.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        SearchView search = list.findViewById(R.id.txtSearch);
        // The query as-xy matches only asset AS-XY-4 and not AS-SN-3, so the search ignores case.
        search.setQuery("as-xy", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());

        View row = rows.getChildAt(0);
        assertEquals("Location: Quay Two", ((TextView) row.findViewById(R.id.txtLocation)).getText().toString());
        assertEquals("MISSING", ((TextView) row.findViewById(R.id.txtStatus)).getText().toString());
        // A down event and an up event 50 ms apart at one point inside the first row make a single
        // tap on it.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = next(list);
        assertEquals(ClientEquipmentSelectActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen opens with the missing item's id as Local_Equip_ID.
        assertEquals(missing, open.getIntExtra("Local_Equip_ID", 0));
        // Clearing the query without submitting it brings back both rows of the location that is
        // still selected.
        search.setQuery("", false);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsDatesAndPassFailOrMissing() {
        Fixtures.jobs();
        // One item per status at the first location: 1 pass, 0 fail and 2 missing.
        int[] ids = {item("P-1", Fixtures.LOCATION, 1), item("F-1", Fixtures.LOCATION, 0), item("M-1", Fixtures.LOCATION, 2)};
        String[] texts = {"PASS", "FAIL", "MISSING"};
        // For MISSING, getCreatedFromResId is expected to return 0 rather than a drawable id.
        int[] backs = {R.drawable.background_passed, R.drawable.background_failed, 0};
        for (int i = 0; i < 3; i++) {
            Activity a = Robolectric.buildActivity(ClientEquipmentSelectActivity.class,
                    new Intent().putExtra("Local_Equip_ID", ids[i])).setup().get();
            assertEquals(texts[i], ((TextView) a.findViewById(R.id.txtStatus)).getText().toString());
            assertEquals(backs[i], shadowOf(a.findViewById(R.id.layoutStatus).getBackground()).getCreatedFromResId());
            assertEquals("Chain Sling", ((TextView) a.findViewById(R.id.txtCategory)).getText().toString());
            // The asset number is AS- plus the serial, so the first letter of the status text
            // rebuilds it. For example, PASS gives AS-P-1.
            assertEquals("AS-" + texts[i].charAt(0) + "-1", ((TextView) a.findViewById(R.id.txtAssetNum)).getText().toString());
            // The screen shows the three dates exactly as item stored them.
            assertEquals("01/02/2023", ((TextView) a.findViewById(R.id.txtPreviousDate)).getText().toString());
            assertEquals("01/02/2024", ((TextView) a.findViewById(R.id.txtDateOfInsp)).getText().toString());
            assertEquals("01/08/2024", ((TextView) a.findViewById(R.id.txtNextInspDate)).getText().toString());
        }
    }
}
