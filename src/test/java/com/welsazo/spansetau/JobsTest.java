/*
 * Exercises the job list, the equipment list of the selected job and its dialogs under
 * Robolectric, checking both views and the database rows left behind. AsyncTask work runs inline
 * and the main looper is idled after each action, so list loads, dialog callbacks and database
 * writes finish before assertions. RecyclerViews are measured and laid out by hand before rows are
 * read, and tap sends a touch down/up pair through the list's own touch handling. Static helpers
 * keep each test to finding a view, acting on it and reading a value.
 */
package com.welsazo.spansetau;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.welsazo.spansetau.Fixtures.one;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.management.EquipmentManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    @Before
    public void setUp() {
        // Runs AsyncTask work inline so lists load during setup and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fixtures.jobs();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * A RecyclerView only creates row children after measure and layout, so a fixed 1080 by 1920
     * pass is forced and getChildAt then indexes visible rows; works for an activity or a dialog.
     */
    static RecyclerView list(Object from, int id) {
        RecyclerView rv = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Touches 5 pixels inside the row's top-left corner, with the up event 10 ms after the down so
     * it reads as a tap.
     */
    static void tap(RecyclerView rv, int row) {
        View v = rv.getChildAt(row);
        float x = v.getX() + 5, y = v.getY() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static SelectEquipmentActivity equipment() {
        SelectEquipmentActivity a = Robolectric.buildActivity(SelectEquipmentActivity.class).setup().get();
        idle();
        return a;
    }

    static int rows(Activity a) { return list(a, R.id.lv_Equipment).getAdapter().getItemCount(); }

    static String title(Activity a) { return ((TextView) a.findViewById(R.id.txtTitle)).getText().toString(); }

    static void search(Activity a, int box, String text) {
        ((SearchView) a.findViewById(box)).setQuery(text, true);
        idle();
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /**
     * Two overloads because the screens show both platform and AppCompat alert dialogs.
     */
    static void press(android.app.AlertDialog d, int which) { d.getButton(which).performClick(); idle(); }

    static void press(AlertDialog d, int which) { d.getButton(which).performClick(); idle(); }

    static void save(Dialog d, String notes) {
        ((EditText) d.findViewById(R.id.txtNotes)).setText(notes);
        d.findViewById(R.id.btnSave).performClick();
        idle();
    }

    @Test
    public void jobListShowsOnlyUsersOpenJobsSearchesAndOpensOne() {
        // A third job at another location belongs to user 2, so the list still shows only the two
        // fixture jobs.
        Fixtures.job(502, Fixtures.LOCATION_2, "J-502", 2);
        SelectJobActivity a = Robolectric.buildActivity(SelectJobActivity.class).setup().get();
        assertTrue(a.getTitle().toString().contains("Ann Archer"));
        RecyclerView rv = list(a, R.id.lv_Jobs);
        assertEquals(2, rv.getAdapter().getItemCount());
        ((SearchView) a.findViewById(R.id.txtSearch)).setQuery("south", true);
        // Laid out again because the search changed the adapter's rows.
        rv = list(a, R.id.lv_Jobs);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("J-501", ((TextView) rv.getChildAt(0).findViewById(R.id.txtJobNumber)).getText().toString());
        // Tapping the remaining row selects that job and opens its equipment list.
        tap(rv, 0);
        assertEquals(Fixtures.OTHER_JOB, (int) Shared.Data.SelectedJob.Location_Inspection_ID);
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equipmentListFiltersBySearchAndCategory() {
        SelectEquipmentActivity a = equipment();
        // The title counts the rows that pass the current filters.
        assertEquals("Equipment List (2)", title(a));
        assertEquals(2, rows(a));
        // Lower-case sn-1 still finds SN-1, so the search ignores case.
        search(a, R.id.txtSearch, "sn-1");
        assertEquals("Equipment List (1)", title(a));
        assertEquals("Chain Sling 2m", ((TextView) list(a, R.id.lv_Equipment).getChildAt(0).findViewById(R.id.txtDescription)).getText().toString());
        search(a, R.id.txtSearch, "");
        assertEquals(2, rows(a));
        // The category box filters separately from the main search box.
        search(a, R.id.txtCategory, "beam");
        assertEquals("Equipment List (1)", title(a));
        assertEquals("Spreader Beam", ((TextView) list(a, R.id.lv_Equipment).getChildAt(0).findViewById(R.id.txtDescription)).getText().toString());
    }

    @Test
    public void expiredItemWarnsAndCompanySearchMovesItemIntoJob() {
        // SN-2 is decommissioned, so searching for it shows an Expired Item dialog, and No clears
        // the search box.
        Fixtures.db.execSQL("UPDATE Equipment SET Decommisioned = ? WHERE Serial_Num = ?", new Object[]{1, "SN-2"});
        // Two items share SN-9, one at LOCATION_2 and one at location 110; moved holds the first
        // one's ID.
        int moved = Fixtures.equipment("Shackle", Fixtures.SLING, "SN-9", "A-9", Fixtures.LOCATION_2, 0);
        Fixtures.equipment("Shackle", Fixtures.SLING, "SN-9", "A-9", 110, 0);
        SelectEquipmentActivity a = equipment();
        search(a, R.id.txtSearch, "SN-2");
        android.app.AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Expired Item", shadowOf(expired).getTitle().toString());
        press(expired, BUTTON_NEGATIVE);
        assertEquals("", ((SearchView) a.findViewById(R.id.txtSearch)).getQuery().toString());

        // SN-7 matches no item, so a company search for it ends in a toast.
        search(a, R.id.txtSearch, "SN-7");
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertEquals("No items found within this company with that identifier", ShadowToast.getTextOfLatestToast());

        search(a, R.id.txtSearch, "sn-9");
        assertEquals("Search Company", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        // The picker lists one row, although two items carry SN-9.
        AlertDialog picker = dialog();
        RecyclerView found = list(picker, R.id.equipList);
        assertEquals(1, found.getAdapter().getItemCount());
        // Tapping the row and confirming moves the item to location 100, links it to job 500 and
        // grows the list to three.
        tap(found, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        assertEquals("100", one("SELECT Location_ID FROM Equipment WHERE Local_Equip_ID = ?", String.valueOf(moved)));
        assertEquals("1", one("SELECT COUNT(*) FROM Location_Inspection_Equip WHERE Location_Inspection_ID = ? AND Local_Equip_ID = ?", "500", String.valueOf(moved)));
        assertEquals("Equipment List (3)", title(a));
    }

    @Test
    public void markModeRecordsSelectedItemsAsMissing() {
        SelectEquipmentActivity a = equipment();
        Button mark = a.findViewById(R.id.btnMarkPresented);
        // Entering mark mode shows a count of 0 and hides each row's inspect button.
        mark.performClick();
        assertEquals("SET NOT PRESENTED (0)", mark.getText().toString());
        RecyclerView rv = list(a, R.id.lv_Equipment);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.btnInspect).getVisibility());
        // Clicking a row toggles it, so row 1 clicked twice ends unselected and the count is 1.
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        rv.getChildAt(1).performClick();
        assertEquals("SET NOT PRESENTED (1)", mark.getText().toString());
        // A second press records the selection as missing in both tables and drops the row from
        // the list, starting no screen.
        mark.performClick();
        assertEquals("Successfully set 1 as not presented.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(a));
        String sling = one("SELECT Local_Equip_ID FROM Equipment WHERE Serial_Num = ?", "SN-1");
        assertEquals("1", one("SELECT Missing FROM Inspections WHERE Location_Inspection_ID = ? AND Local_Equip_ID = ?", "500", sling));
        assertEquals("1", one("SELECT Missing FROM Location_Inspection_Equip WHERE Local_Equip_ID = ?", sling));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void searchInMarkModeWarnsAndLeavesMarkModeWithoutMarking() {
        SelectEquipmentActivity a = equipment();
        Button mark = a.findViewById(R.id.btnMarkPresented);
        mark.performClick();
        list(a, R.id.lv_Equipment).getChildAt(0).performClick();
        // Searching in mark mode brings up a warning; Yes leaves mark mode and the inspect buttons
        // show again.
        search(a, R.id.txtSearch, "SN");
        AlertDialog warn = dialog();
        assertTrue(((TextView) warn.findViewById(android.R.id.message)).getText().toString().startsWith("Searching within not presented"));
        press(warn, BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, list(a, R.id.lv_Equipment).getChildAt(0).findViewById(R.id.btnInspect).getVisibility());
        // The earlier row pick is dropped, so entering and submitting again with nothing selected
        // writes no inspection.
        mark.performClick();
        mark.performClick();
        assertEquals("0", one("SELECT COUNT(*) FROM Inspections"));
    }

    @Test
    public void rowButtonsOpenCopyAndConfirm() {
        SelectEquipmentActivity a = equipment();
        View row = list(a, R.id.lv_Equipment).getChildAt(0);
        // Copy opens equipment management with the row's Local_Equip_ID and IsCopy set.
        row.findViewById(R.id.btnCopy).performClick();
        Intent copy = shadowOf(a).getNextStartedActivity();
        assertEquals(EquipmentManagementActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(one("SELECT Local_Equip_ID FROM Equipment WHERE Serial_Num = ?", "SN-1"), String.valueOf(copy.getIntExtra("Equipment_ID", -1)));
        assertTrue(copy.getBooleanExtra("IsCopy", false));
        // Inspect stores the row as the selected equipment and opens the confirm screen.
        row.findViewById(R.id.btnInspect).performClick();
        assertEquals(ConfirmEquipmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("SN-1", Shared.Data.SelectedEquip.Serial_Num);
    }

    @Test
    public void jobNotesMenuSavesTheJobsNotes() {
        SelectEquipmentActivity a = equipment();
        shadowOf(a).clickMenuItem(R.id.action_notes);
        AlertDialog popup = dialog();
        // Empty notes are refused by toast and the popup stays open for a second try.
        save(popup, "");
        assertEquals("No job notes entered", ShadowToast.getTextOfLatestToast());
        // Saving writes the notes to the job row and the shared job, then closes the popup.
        save(popup, "Gate code 42");
        assertEquals("Gate code 42", one("SELECT Notes FROM Location_Inspections WHERE Location_Inspection_ID = ?", "500"));
        assertEquals("Gate code 42", Shared.Data.SelectedJob.Notes);
        assertFalse(popup.isShowing());
    }

    @Test
    public void completeJobSavesLocationNotesAndReturnsToJobList() {
        Fixtures.db.execSQL("UPDATE Locations SET Notes = ? WHERE Location_ID = ?", new Object[]{"Ring twice", 100});
        Shared.Data.SelectedJob.Notes = "Gate code 42";
        SelectEquipmentActivity a = equipment();
        Button complete = a.findViewById(R.id.btnCompleteJob);
        complete.performClick();
        // No on the complete prompt leaves the job open.
        press(dialog(), BUTTON_NEGATIVE);
        assertEquals("0", one("SELECT Completed FROM Location_Inspections WHERE Location_Inspection_ID = ?", "500"));
        complete.performClick();
        press(dialog(), BUTTON_POSITIVE);
        assertEquals("1", one("SELECT Completed FROM Location_Inspections WHERE Location_Inspection_ID = ?", "500"));
        // After completing, Yes on the next dialog opens Location Notes prefilled from the
        // Locations row.
        press(dialog(), BUTTON_POSITIVE);
        AlertDialog popup = dialog();
        assertEquals("Location Notes", ((TextView) popup.findViewById(R.id.lblNotes)).getText().toString());
        assertEquals("Ring twice", ((EditText) popup.findViewById(R.id.txtNotes)).getText().toString());
        // Empty location notes are refused and no screen starts.
        save(popup, "");
        assertEquals("No notes entered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Saving writes the notes and returns to the job list with CLEAR_TOP, where the completed
        // job no longer appears, leaving one row.
        save(popup, "Ring the bell");
        assertEquals("Ring the bell", one("SELECT Notes FROM Locations WHERE Location_ID = ?", "100"));
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectJobActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SelectJobActivity jobs = Robolectric.buildActivity(SelectJobActivity.class, back).setup().get();
        assertEquals(1, list(jobs, R.id.lv_Jobs).getAdapter().getItemCount());
    }
}
