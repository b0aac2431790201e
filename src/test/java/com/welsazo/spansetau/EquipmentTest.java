/*
 * Robolectric tests of the equipment screens. They cover listing the selected job's items, adding,
 * copying and editing through the management screen, and the confirm screen's Missing, Edit and
 * Inspect actions. Each test starts from Fixtures.jobs() with AsyncTasks run inline, and gives the
 * two seeded items a remote manufacturer id and owner 1. Static helpers drive the UI: click, tap,
 * picker and pickDate act and then idle the main looper, next checks and launches the activity an
 * Intent asked for, and answer presses a button on the latest dialog. Results are asserted on
 * screen and, through Fixtures.one, in the database.
 */
package com.welsazo.spansetau;

import static com.welsazo.spansetau.Fixtures.one;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.inspection.InspectionActivity;
import com.welsazo.spansetau.management.EquipmentManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {
    @Before
    public void setUp() {
        // Background loads and saves then complete within the click that started them, before any
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fixtures.jobs();
        // items as the office sends them: both manufacturer ids and an owner
        Fixtures.db.execSQL("UPDATE Equipment SET Remote_Manuf_ID = Local_Manuf_ID, Owner_ID = ?", new Object[]{1});
    }

    /**
     * Advances the paused main looper's clock by one second, so messages posted with a delay of up
     * to that long run too, not just those due now.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    static void text(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    static String shown(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Consumes the next Intent recorded on from and fails unless it targets c. It then builds c
     * with that Intent so its extras reach onCreate. A second call on the same activity returns
     * the following Intent.
     */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * The idle lets the list's inline load post its results before the caller reads the screen.
     */
    static SelectEquipmentActivity list() {
        SelectEquipmentActivity s = Robolectric.buildActivity(SelectEquipmentActivity.class).setup().get();
        idle();
        return s;
    }

    /** A finger tap on row i of a RecyclerView, as RecyclerItemClickListener sees it. */
    static void tap(RecyclerView rv, int i) {
        // getChildAt counts attached rows, not adapter positions, so i must be a row currently on
        // screen.
        View v = rv.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        // The touch point is 5 px in from the row's left edge, at its vertical middle, so it falls
        // inside that row.
        float x = v.getLeft() + 5, y = v.getTop() + v.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share down time t, and the 20 ms gap keeps the gesture a short tap rather
        // than a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens a picker (category or manufacturer), optionally searches it, returns its list. */
    static RecyclerView picker(Activity a, int button, String search) {
        click(a, button);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting the query filters the dialog's list; the idle that follows lets the filtered
        // rows be laid out before the caller taps row 0.
        if (search != null) ((SearchView) d.findViewById(R.id.txtSearch)).setQuery(search, true);
        idle();
        return d.findViewById(R.id.lvItems);
    }

    static void pickDate(Activity a, int button) {
        click(a, button);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2021, 2, 5) is 5 March 2021, which the tests expect shown
        // as 05/03/2021 and stored as 2021/05/03.
        d.updateDate(2021, 2, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View row(Activity s, int i) {
        RecyclerView rv = s.findViewById(R.id.lv_Equipment);
        // findViewHolderForAdapterPosition gives null for a position with no bound view, so the
        // row is scrolled in and laid out first.
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static EditText field(Activity a, int row) {
        // Returns the value editor of the category field shown at that visible row; row 0 is Grade
        // for a chain sling.
        return ((ListView) a.findViewById(R.id.lv_Fields)).getChildAt(row).findViewById(R.id.txtFieldValue);
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Replaces the user set by jobs() with the user at index 1 of customer 7's list; the user type
     * 1 tests rely on this.
     */
    static void asEngineer() { Shared.Data.LoggedInUser = Shared.db.DB_PDA_Users.Get(Fixtures.CUSTOMER).get(1); }

    static ActivityController<ConfirmEquipmentActivity> confirm(int row) {
        // Picks a row of job 500's items (empty filter), which the confirm screen reads on create.
        // The controller is returned so a test can pause and resume it.
        Shared.Data.SelectedEquip = Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "", null).get(row);
        return Robolectric.buildActivity(ConfirmEquipmentActivity.class).setup();
    }

    @Test
    public void addSavesItemWithFieldsAndJobLinkAndListsIt() {
        // A third category under master category 1; the picker count of 2 below is taken with it
        // present.
        Fixtures.category(22, "Hook PASIVIS", false);
        Fixtures.db.execSQL("UPDATE Categories SET Master_Category_Id = ? WHERE Category_ID = ?", new Object[]{1, 22});
        SelectEquipmentActivity s = list();
        click(s, R.id.btnAddEquipment);
        EquipmentManagementActivity m = next(s, EquipmentManagementActivity.class);
        assertEquals(3, ((Spinner) m.findViewById(R.id.cmbOwners)).getCount());

        assertEquals(2, picker(m, R.id.btnCategory, null).getAdapter().getItemCount());
        // Chain Sling has no crack test, so its crack-test layout stays hidden while its fields
        // appear.
        tap(picker(m, R.id.btnCategory, "sling"), 0);
        assertEquals("Chain Sling", shown(m, R.id.txtCategory));
        assertEquals(View.GONE, m.findViewById(R.id.layoutCrackTest).getVisibility());
        field(m, 0).setText("G80");
        tap(picker(m, R.id.btnManufacturer, "hoist"), 0);
        assertEquals("Hoistco", shown(m, R.id.txtManufacturer));
        pickDate(m, R.id.btnManufDate);
        assertEquals("05/03/2021", shown(m, R.id.txtDateOfManufacturer));
        // Reopening the picker must start from the chosen date, day 5.
        click(m, R.id.btnManufDate);
        assertEquals(5, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        // Dismissed so later dialog lookups do not find this one.
        ShadowDialog.getLatestDialog().dismiss();
        text(m, R.id.txtDescription, "New Sling");
        text(m, R.id.txtSerial, "SN-9");
        text(m, R.id.txtSWL, "2t");
        text(m, R.id.txtOriginalCE, "OC-7");
        click(m, R.id.rbCEYes);
        ((Spinner) m.findViewById(R.id.cmbOwners)).setSelection(1);
        click(m, R.id.btnSave);

        assertEquals("Successfully saved equipment", toast());
        assertTrue(m.isFinishing());
        // Saving finishes the screen and reopens the list, whose title now counts the two seeded
        // items plus the new one.
        SelectEquipmentActivity back = next(m, SelectEquipmentActivity.class);
        idle();
        assertEquals("Equipment List (3)", shown(back, R.id.txtTitle));
        String id = one("SELECT Local_Equip_ID FROM Equipment WHERE Serial_Num = ?", "SN-9");
        assertEquals("G80", one("SELECT Field_Value FROM Equipment_Fields WHERE Category_Field_ID = ? AND Local_Equip_ID = ?", "40", id));
        // Manufacturer 30 came from the picker, owner 1 from spinner position 1, and Yes from the
        // CE radio button.
        assertEquals("05/03/2021|30|1|OC-7|Yes", one("SELECT Date_Of_Manuf, Local_Manuf_ID, Owner_ID, Original_Cert, CE_Num FROM Equipment WHERE Local_Equip_ID = ?", id));
        // The new item is linked to job 500, the job jobs() selected.
        assertEquals("500", one("SELECT Location_Inspection_ID FROM Location_Inspection_Equip WHERE Local_Equip_ID = ?", id));
    }

    @Test
    public void saveRefusesEachMissingValueInTurn() {
        EquipmentManagementActivity m = Robolectric.buildActivity(EquipmentManagementActivity.class).setup().get();
        click(m, R.id.btnSave);
        assertEquals("Please select a category", toast());
        // Lifting Beam is a crack-test category, which is why the crack-test date is demanded once
        // the owner is set.
        tap(picker(m, R.id.btnCategory, "beam"), 0);
        click(m, R.id.btnSave);
        assertEquals("Please select a manufacturer", toast());
        tap(picker(m, R.id.btnManufacturer, null), 0);
        click(m, R.id.btnSave);
        assertEquals("Please enter Date of Manufacturer or select Unknown", toast());
        ((CheckBox) m.findViewById(R.id.chkUnknown)).setChecked(true);
        click(m, R.id.btnSave);
        assertEquals("Please enter SWL", toast());
        text(m, R.id.txtSWL, "1t");
        click(m, R.id.btnSave);
        assertEquals("Please select an owner", toast());
        ((Spinner) m.findViewById(R.id.cmbOwners)).setSelection(2);
        click(m, R.id.btnSave);
        assertEquals("Please enter Last Known Crack Test", toast());
        // Switching to Chain Sling drops the crack-test demand and exposes its required Grade
        // field.
        tap(picker(m, R.id.btnCategory, "sling"), 0);
        click(m, R.id.btnSave);
        assertEquals("Please enter a value for Grade", toast());
        field(m, 0).setText("");
        // Cleared so the next assertion can only pass if this save shows the message again.
        ShadowToast.reset();
        click(m, R.id.btnSave);
        assertEquals("Please enter a value for Grade", toast());
        // None of the refused saves left a row behind.
        assertEquals("2", one("SELECT COUNT(*) FROM Equipment"));
        // the job link can't be stored: the item must not be kept alone
        Fixtures.db.execSQL("CREATE TRIGGER no_link BEFORE INSERT ON Location_Inspection_Equip BEGIN SELECT RAISE(ABORT, 'full'); END");
        field(m, 0).setText("G80");
        click(m, R.id.btnSave);
        assertEquals("Error saving equipment", toast());
        // The failed link insert left no open transaction, and the unchanged count shows the item
        // insert was undone with it.
        assertFalse(Fixtures.db.inTransaction());
        assertEquals("2", one("SELECT COUNT(*) FROM Equipment"));
    }

    @Test
    public void copyAsksOnDuplicateSerialAndKeepsCrackTestDate() {
        Fixtures.db.execSQL("UPDATE Equipment SET Last_Known_Crack_Test_Date = ? WHERE Serial_Num = ?", new Object[]{"2021/05/03", "SN-2"});
        SelectEquipmentActivity s = list();
        // Row 1 is SN-2, the Spreader Beam; the copy opens the management screen prefilled from
        // it.
        row(s, 1).findViewById(R.id.btnCopy).performClick();
        EquipmentManagementActivity m = next(s, EquipmentManagementActivity.class);
        assertEquals("Lifting Beam", shown(m, R.id.txtCategory));
        // The serial is left blank on a copy, while the crack-test date is carried over and shown
        // as 05/03/2021.
        assertEquals("", shown(m, R.id.txtSerial));
        assertEquals("05/03/2021", shown(m, R.id.txtCrackTestDate));
        // SN-1 belongs to another item, so saving asks first.
        text(m, R.id.txtSerial, "SN-1");
        click(m, R.id.btnSave);
        // Answering No stores nothing.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2", one("SELECT COUNT(*) FROM Equipment"));
        click(m, R.id.btnSave);
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Successfully saved equipment", toast());
        // The copy becomes local item 3 with the source's category 21, SWL and crack-test date,
        // linked to job 500.
        assertEquals("21|1t|2021/05/03|500", one("SELECT Category_ID, SWL, Last_Known_Crack_Test_Date, Location_Inspection_ID"
                + " FROM Equipment e JOIN Location_Inspection_Equip l ON l.Local_Equip_ID = e.Local_Equip_ID WHERE e.Local_Equip_ID = ?", "3"));
        assertEquals("Spreader Beam", one("SELECT Description FROM Equipment WHERE Local_Equip_ID = ?", "3"));
    }

    @Test
    public void confirmShowsItemAndMissingTakesItOffTheJob() {
        // Gives item 1 values for Grade (40) and Length (41).
        Fixtures.db.execSQL("INSERT INTO Equipment_Fields (Local_Equip_ID, Category_Field_ID, Field_Value) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{1, 40, "G80", 1, 41, "2m"});
        SelectEquipmentActivity s = list();
        row(s, 0).findViewById(R.id.btnInspect).performClick();
        ConfirmEquipmentActivity c = next(s, ConfirmEquipmentActivity.class);
        idle();
        // The first job row is SN-1, so its description, serial and SWL are shown.
        assertEquals("Chain Sling 2m|SN-1|1t", shown(c, R.id.txtDescription) + "|" + shown(c, R.id.txtSerial) + "|" + shown(c, R.id.txtSWL));
        View row = ((ListView) c.findViewById(R.id.lv_Fields)).getChildAt(0);
        assertEquals("Grade G80", ((TextView) row.findViewById(R.id.txtFieldName)).getText() + " " + ((TextView) row.findViewById(R.id.txtFieldValue)).getText());

        click(c, R.id.btnMissing);
        // Answering No leaves both items on the job.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "", null).size());
        click(c, R.id.btnMissing);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("SN-1 successfully hidden.", toast());
        assertTrue(c.isFinishing());
        assertEquals("SN-2", Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "", null).get(0).Serial_Num);
        assertEquals(1, Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "", null).size());
        // The Missing row records user 1, the user jobs() logged in, and job 500.
        assertEquals("1|1|500", one("SELECT Missing, PDA_User_ID, Location_Inspection_ID FROM Inspections WHERE Local_Equip_ID = ?", "1"));
    }

    @Test
    public void inspectForUserType1RefusesWhileRequiredFieldEmptyOrAbsent() {
        asEngineer();
        ConfirmEquipmentActivity c = confirm(0).get();
        click(c, R.id.btnInspect);
        // At first item 1 has no field rows at all, and the required Grade counts as missing.
        assertEquals("Please ensure all required equipment fields have been entered", toast());
        assertNull(shadowOf(c).getNextStartedActivity());
        // A Grade row holding an empty string is refused the same way as an absent one.
        Fixtures.db.execSQL("INSERT INTO Equipment_Fields (Local_Equip_ID, Category_Field_ID, Field_Value) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{1, 40, "", 1, 41, "2m"});
        ShadowToast.reset();
        click(c, R.id.btnInspect);
        assertEquals("Please ensure all required equipment fields have been entered", toast());
        assertNull(shadowOf(c).getNextStartedActivity());
        // Once Grade has a value the check passes, and Inspect starts the inspection screen.
        Fixtures.db.execSQL("UPDATE Equipment_Fields SET Field_Value = ? WHERE Category_Field_ID = ?", new Object[]{"G80", 40});
        click(c, R.id.btnInspect);
        assertEquals(InspectionActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editFromConfirmUpdatesItemAndConfirmShowsChange() {
        asEngineer();
        ActivityController<ConfirmEquipmentActivity> cc = confirm(0);
        // Editing is allowed for this user; compare the final test, where jobs()' own user is
        // refused for a report type 1 category.
        click(cc.get(), R.id.btnEdit);
        EquipmentManagementActivity m = next(cc.get(), EquipmentManagementActivity.class);
        assertEquals("SN-1", shown(m, R.id.txtSerial));
        text(m, R.id.txtSWL, "3t");
        // Lifting Beam needs a crack-test date, so one is picked before saving.
        tap(picker(m, R.id.btnCategory, "beam"), 0);
        pickDate(m, R.id.btnCrackTestDate);
        click(m, R.id.btnSave);
        assertEquals("Successfully saved equipment", toast());
        assertTrue(m.isFinishing());

        // Pausing and resuming makes the confirm screen show the saved edit.
        cc.pause().resume();
        idle();
        ConfirmEquipmentActivity c = cc.get();
        assertEquals("3t|Lifting Beam|SN-1", shown(c, R.id.txtSWL) + "|" + shown(c, R.id.txtCategory) + "|" + shown(c, R.id.txtSerial));
        // Lifting Beam has no category fields, so the field list is empty.
        assertEquals(0, ((ListView) c.findViewById(R.id.lv_Fields)).getCount());
        assertEquals("21|2021/05/03", one("SELECT Category_ID, Last_Known_Crack_Test_Date FROM Equipment WHERE Local_Equip_ID = ?", "1"));
        click(c, R.id.btnInspect);
        next(c, InspectionActivity.class);
        idle();
        assertFalse("no crack-test prompt: the edit's date is known", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editCrackTestItemWithoutDateStoresPickedDateAndShowsItAgain() {
        // Row 1 is SN-2, a crack-test item whose date is still empty; jobs()' logged-in user edits
        // it.
        ConfirmEquipmentActivity c = confirm(1).get();
        click(c, R.id.btnEdit);
        EquipmentManagementActivity m = next(c, EquipmentManagementActivity.class);
        assertEquals(View.VISIBLE, m.findViewById(R.id.layoutCrackTest).getVisibility());
        assertEquals("", shown(m, R.id.txtCrackTestDate));
        click(m, R.id.btnSave);
        assertEquals("Please enter Last Known Crack Test", toast());
        pickDate(m, R.id.btnCrackTestDate);
        click(m, R.id.btnSave);
        assertEquals("2021/05/03", one("SELECT Last_Known_Crack_Test_Date FROM Equipment WHERE Local_Equip_ID = ?", "2"));

        // The confirm screen stays open, so a second Edit reopens the same item with its stored
        // date.
        click(c, R.id.btnEdit);
        m = next(c, EquipmentManagementActivity.class);
        assertEquals("05/03/2021", shown(m, R.id.txtCrackTestDate));
        text(m, R.id.txtAssetNum, "A-22");
        click(m, R.id.btnSave);
        // Saving again without touching the date must keep the stored 2021/05/03.
        assertEquals("A-22|2021/05/03", one("SELECT Asset_Num, Last_Known_Crack_Test_Date FROM Equipment WHERE Local_Equip_ID = ?", "2"));
    }

    @Test
    public void inspectorMayNotEditReportType1Item() {
        // Gives Chain Sling report type 1; row 0 (SN-1) is in that category, and jobs()' logged-in
        // user stays in place.
        Fixtures.db.execSQL("UPDATE Categories SET Report_Type_ID = ? WHERE Category_ID = ?", new Object[]{1, 20});
        ConfirmEquipmentActivity c = confirm(0).get();
        click(c, R.id.btnEdit);
        assertEquals("You do not have the sufficient permissions to edit this asset", toast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
