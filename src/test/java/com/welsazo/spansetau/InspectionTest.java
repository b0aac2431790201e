/*
 * Drives the inspection screens under Robolectric, from the confirm screen through step one, the
 * questions, defects, photos and the final safe-for-use step, then reads the result back from the
 * database. Each test starts an InspectionActivity for the equipment chosen in setUp and moves
 * between steps by clicking Next. Small helpers answer question rows and press dialog buttons, and
 * the main looper is idled after each click so posted work finishes before any assertion. Tests
 * that save read the first entry of the sync queue and the job's equipment link row.
 */
package com.welsazo.spansetau;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.helpers.CameraActivity;
import com.welsazo.spansetau.inspection.InspectionActivity;
import com.welsazo.spansetau.models.Colour;
import com.welsazo.spansetau.models.Inspection;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    /**
     * Activity under test; every view helper reads from it, so helpers only work after start() or
     * the first test's launch has set it, and each start() replaces it.
     */
    InspectionActivity a;

    /**
     * Runs before each test: loads the job fixtures, gives the sling type two questions so
     * question rows 0 and 1 always exist, and selects the fixture job's first equipment, which
     * InspectionActivity and link() both read from shared state.
     */
    @Before
    public void setUp() {
        Fixtures.jobs();
        Fixtures.questions(Fixtures.SLING, "Links worn?", "Hook bent?");
        Shared.Data.SelectedEquip = Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "", "").get(0);
    }

    @Test
    public void passSavesTheInspectionMarksTheItemDoneAndReturnsToTheList() {
        // Goes through ConfirmEquipmentActivity and starts the inspection with the intent it
        // launched, so the hand-off between the two screens is covered too.
        ConfirmEquipmentActivity c = Robolectric.buildActivity(ConfirmEquipmentActivity.class).setup().get();
        c.findViewById(R.id.btnInspect).performClick();
        a = Robolectric.buildActivity(InspectionActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        // The colour spinner starts on the job's colour; the saved Colour_ID of 2 further down is
        // what this selection stores.
        assertEquals("Red", ((Colour) ((Spinner) v(R.id.cmbColours)).getSelectedItem()).Colour_Name);
        next();
        // Pass and N/A are stored as Response_ID 1 and 2, and neither needs a comment.
        answer(0, R.id.rbPass, null);
        answer(1, R.id.rbNA, null);
        next();
        // With no failed answers the defects step shows the no-defects label rather than the
        // defect panel.
        assertTrue(v(R.id.lblNoDefects).isShown());
        next();
        ((EditText) v(R.id.txtParticulars)).setText("Grade 8");
        next();
        assertEquals("Are you sure this item is a PASS?", message());
        dialog(BUTTON_POSITIVE);
        Inspection i = saved();
        assertTrue(i.Safe_For_Use);
        assertEquals(2, (int) i.Colour_ID);
        assertEquals("Grade 8", i.Particulars);
        // A passed item's next inspection falls six months ahead, formatted day/month/year.
        assertEquals(DateTime.now().plusMonths(6).toString("dd/MM/yyyy"), i.Next_Inspection_Date);
        // The start time is kept to the minute with seconds always 00; the string itself doubles
        // as the failure message.
        assertTrue(i.PDA_StartTime, i.PDA_StartTime.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:00"));
        assertEquals(2, i.Answered_Questions.size());
        assertEquals(1, (int) i.Answered_Questions.get(0).Response_ID);
        assertEquals(2, (int) i.Answered_Questions.get(1).Response_ID);
        // The equipment link row becomes Completed 1 and Has_Failed 0, read as a pipe-joined pair.
        assertEquals("1|0", link());
        // Saving opens the equipment list and finishes the inspection activity.
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failWithDefectAndPhotoSavesTheFailedItemAndMovesThePhoto() throws Exception {
        start();
        next();
        // A fail answer needs a comment and is stored with Response_ID 0.
        answer(0, R.id.rbFail, "Link stretched");
        answer(1, R.id.rbPass, null);
        next();
        click(R.id.rbImmediateYes);
        click(R.id.rbBecomeYes);
        ((EditText) v(R.id.txtRepair)).setText("Replace link");
        ((EditText) v(R.id.txtRepairDate)).setText("01/02/2030");
        next();
        // A failed answer makes the final step preselect not safe for use.
        assertTrue(((RadioButton) v(R.id.rbSafeNo)).isChecked());
        // Two photos are taken, then clicking the first thumbnail and confirming removes it, so
        // only the Tag photo should be moved on save.
        photo("Hook");
        File tag = photo("Tag");
        click(R.id.img1);
        dialog(BUTTON_POSITIVE);
        next();
        assertEquals("Are you sure this item is a FAIL?", message());
        // Confirming FAIL brings up a scrap question; No saves the item with Scrapped false.
        dialog(BUTTON_POSITIVE);
        assertEquals("Would you like to scrap this item?", message());
        dialog(BUTTON_NEGATIVE);
        Inspection i = saved();
        assertFalse(i.Safe_For_Use);
        assertFalse(i.Scrapped);
        assertTrue(i.Immediate_To_Persons && i.Become_Danger_To_Persons);
        assertEquals(1, (int) i.Colour_ID);
        assertEquals("Replace link", i.Repair);
        assertEquals("01/02/2030", i.Repair_Date);
        // A failed item's next inspection date is today rather than six months on.
        assertEquals(DateTime.now().toString("dd/MM/yyyy"), i.Next_Inspection_Date);
        assertEquals(0, (int) i.Answered_Questions.get(0).Response_ID);
        assertEquals("Link stretched", i.Answered_Questions.get(0).Comments);
        assertEquals("0|1", link());
        // Moved photos land in a folder named by the new Inspection_ID under the local images
        // path.
        File[] moved = new File(Shared.ImagesURLLocal + i.Inspection_ID).listFiles();
        assertEquals(1, moved.length);
        assertEquals(tag.getName(), moved[0].getName());
        // The 2048-pixel-wide capture written by photo() is stored 1024 pixels wide, half its
        // width.
        assertEquals(1024, BitmapFactory.decodeFile(moved[0].getPath()).getWidth());
        // The working photo folder is emptied once its photos are moved.
        assertEquals(0, a.getExternalFilesDir(Shared.ImagesURLCurrent).list().length);
        assertTrue(a.isFinishing());
    }

    @Test
    public void stepChecksMarkTheFirstUnansweredQuestionNeedCommentsAndDefectsAndRefuseSafeWhileDangerous() {
        start();
        next();
        next();
        // Next with no answers is refused by toast and row 0, the first unanswered question, gets
        // the MARK background.
        assertEquals("Please select a response", ShadowToast.getTextOfLatestToast());
        assertEquals(MARK, colour(0));
        answer(0, R.id.rbPass, null);
        answer(1, R.id.rbFail, null);
        next();
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        // Once row 0 is answered its mark clears, and row 1 is marked because its fail answer has
        // no comment.
        assertEquals(0, colour(0));
        assertEquals(MARK, colour(1));
        answer(1, R.id.rbFail, "Hook bent");
        next();
        // A failed answer opens the defect panel instead of the no-defects label.
        assertTrue(v(R.id.panelDefects).isShown());
        next();
        // The defect step checks its fields in this order: both danger questions, then the repair
        // text, then the repair date, showing one toast per Next.
        assertEquals("Please select a response before continuing", ShadowToast.getTextOfLatestToast());
        click(R.id.rbImmediateYes);
        click(R.id.rbBecomeNo);
        next();
        assertEquals("Please enter the repair required", ShadowToast.getTextOfLatestToast());
        ((EditText) v(R.id.txtRepair)).setText("Replace hook");
        next();
        assertEquals("Please select a repair date", ShadowToast.getTextOfLatestToast());
        ((EditText) v(R.id.txtRepairDate)).setText("01/02/2030");
        next();
        // With a dangerous defect, choosing safe for use is refused by toast and the No option
        // stays checked.
        click(R.id.rbSafeYes);
        assertEquals("This inspection has defects and cannot be selected as safe for use", ShadowToast.getTextOfLatestToast());
        assertFalse(((RadioButton) v(R.id.rbSafeYes)).isChecked());
        assertTrue(((RadioButton) v(R.id.rbSafeNo)).isChecked());
    }

    /**
     * Background colour the activity gives a flagged question row; it is compared against the
     * row's ColorDrawable colour.
     */
    static final int MARK = 0xFFFFCDD2;

    /**
     * Assumes the row background is a ColorDrawable, so a row with any other drawable makes the
     * cast throw.
     */
    int colour(int row) {
        return ((android.graphics.drawable.ColorDrawable) row(row).getBackground()).getColor();
    }

    @Test
    public void step1ChecksAndStep4DatesFollowPurposePickerAndInstallWarning() {
        // A job Colour_ID with no matching colour makes the spinner show None; saving then stores
        // Colour_ID 1 on both the inspection and the job.
        Shared.Data.SelectedJob.Colour_ID = 9;
        start();
        Spinner purposes = v(R.id.cmbPurposes);
        assertEquals("None", ((Colour) ((Spinner) v(R.id.cmbColours)).getSelectedItem()).Colour_Name);
        // Purpose index 0 is not an accepted purpose, so Next is refused.
        purposes.setSelection(0);
        next();
        assertEquals("Please select a purpose.", ShadowToast.getTextOfLatestToast());
        purposes.setSelection(2);
        // Answering yes to first examination makes the installed-correctly question required
        // before Next.
        click(R.id.rbExamYes);
        next();
        assertEquals("Please select a response before continuing", ShadowToast.getTextOfLatestToast());
        click(R.id.rbInstalledNo);
        next();
        answer(0, R.id.rbPass, null);
        answer(1, R.id.rbPass, null);
        next();
        next();
        // With these step-one answers the dates step defaults to today and twelve months on, where
        // the first test's pass got six months.
        assertEquals(DateTime.now().toString("dd/MM/yyyy"), ((EditText) v(R.id.txtInspectionDate)).getText().toString());
        assertEquals(DateTime.now().plusMonths(12).toString("dd/MM/yyyy"), ((EditText) v(R.id.txtNextInspectionDate)).getText().toString());
        click(R.id.btnNextInspectionDateSet);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 is saved as month 03.
        picker.updateDate(2031, 2, 5);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // Not safe for use with no failed questions is refused by a dialog, and No there returns
        // to editing.
        click(R.id.rbSafeNo);
        next();
        assertEquals("There are no questions marked as failed. Please add a defect or change to safe for use.", message());
        dialog(BUTTON_NEGATIVE);
        // Safe for use while installed-correctly is No asks for confirmation; Yes saves.
        click(R.id.rbSafeYes);
        next();
        assertEquals("The item has been set as not installed correctly, are you sure you want to mark this item as safe for use?", message());
        dialog(BUTTON_POSITIVE);
        Inspection i = saved();
        assertEquals("05/03/2031", i.Next_Inspection_Date);
        assertEquals(2, (int) i.Purpose_ID);
        assertTrue(i.First_Examination && i.Safe_For_Use);
        assertFalse(i.Installed_Correctly);
        assertEquals(1, (int) i.Colour_ID);
        // The job row's Colour_ID is updated from the spinner as well.
        assertEquals(1, (int) Shared.db.DB_Location_Inspections.GetList("").get(0).Colour_ID);
    }

    @Test
    public void passConfirmationNoKeepsEditingAndFailAsksWhetherToScrap() {
        start();
        next();
        answer(0, R.id.rbFail, "Link cut");
        answer(1, R.id.rbPass, null);
        next();
        click(R.id.rbImmediateNo);
        click(R.id.rbBecomeNo);
        ((EditText) v(R.id.txtRepair)).setText("None possible");
        ((EditText) v(R.id.txtRepairDate)).setText("01/02/2030");
        next();
        // With both danger answers No, safe for use can be picked despite the failed question, and
        // it unchecks No.
        click(R.id.rbSafeYes);
        assertFalse(((RadioButton) v(R.id.rbSafeNo)).isChecked());
        next();
        assertEquals("Are you sure this item is a PASS?", message());
        // Answering No to the PASS prompt saves nothing and keeps the activity open.
        dialog(BUTTON_NEGATIVE);
        assertTrue(Shared.db.DB_Inspections.GetForSync().isEmpty());
        assertFalse(a.isFinishing());
        click(R.id.rbSafeNo);
        next();
        assertEquals("Are you sure this item is a FAIL?", message());
        // The first Yes confirms FAIL and the second accepts scrapping.
        dialog(BUTTON_POSITIVE);
        dialog(BUTTON_POSITIVE);
        Inspection i = saved();
        assertTrue(i.Scrapped);
        assertFalse(i.Safe_For_Use);
        assertEquals("0|1", link());
        assertTrue(a.isFinishing());
    }

    @Test
    public void openingAnItemFromTheListDropsPhotosLeftByAnAbandonedInspection() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the equipment list loads during
        // setup and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SelectEquipmentActivity list = Robolectric.buildActivity(SelectEquipmentActivity.class).setup().get();
        idle();
        // An empty photo is left in the working folder, as if an earlier inspection had stopped
        // part-way.
        File left = new File(list.getExternalFilesDir(Shared.ImagesURLCurrent), "Hook.jpg");
        new FileOutputStream(left).close();
        ((RecyclerView) list.findViewById(R.id.lv_Equipment)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnInspect).performClick();
        assertFalse(left.exists());
        assertEquals(ConfirmEquipmentActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crackTestPromptShowsWhenTheTestExpiresFirstYesStoresTodayNoEndsTheInspection() {
        // Uses the second fixture item for the crack test checks.
        Shared.Data.SelectedEquip = Shared.db.DB_Location_Inspections.GetEquip(Fixtures.JOB, "", "").get(1);
        // A crack test one year old, stored year/day/month, brings up no prompt.
        Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date = DateTime.now().minusYears(1).toString("yyyy/dd/MM");
        start();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Test date almost twelve years old in a second stored pattern: expiry is tested plus
        // twelve years, about two months from now, so the prompt shows that expiry day/month/year.
        DateTime tested = DateTime.now().minusYears(12).plusMonths(2).withDayOfMonth(20);
        Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date = tested.toString("yyyy-dd-MM HH:mm:ss");
        start();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Crack Test Date Expires: " + tested.plusYears(12).toString("dd/MM/yyyy"), ((TextView) d.findViewById(R.id.lblCrackTestExpires)).getText().toString());
        // No on the crack test prompt ends the inspection.
        d.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // With no crack test date recorded the test expects the prompt again, and Yes stores
        // today.
        Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date = null;
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Crack Test updated", ShadowToast.getTextOfLatestToast());
        String today = DateTime.now().toString("yyyy/dd/MM");
        // Today is written to both the equipment row and the selected equipment in the
        // year/day/month pattern.
        assertEquals(today, Shared.db.DB_Equipment.Get(Shared.Data.SelectedEquip.Local_Equip_ID).Last_Known_Crack_Test_Date);
        assertEquals(today, Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date);
        // After the prompt the inspection carries on, and Next from step one reaches the question
        // list.
        next();
        assertFalse(a.isFinishing());
        assertTrue(v(R.id.lv_Questions).isShown());
    }

    /**
     * Names a photo in the picture dialog, follows the launched intent into CameraActivity, writes
     * a 2048 by 1536 JPEG to the file the capture intent names, then hands results back in two
     * hops and returns the path from the "uri" extra.
     */
    File photo(String name) throws Exception {
        click(R.id.btnPictures);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPictureName)).setText(name);
        dialog(BUTTON_POSITIVE);
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, cam).setup().get();
        Intent capture = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The first seven characters of the URI path are dropped and the rest is resolved under
        // CameraActivity's external files directory.
        try (OutputStream out = new FileOutputStream(new File(c.getExternalFilesDir(null), uri.getPath().substring(7)))) {
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Order matters: CameraActivity must receive the capture result first so its own result
        // code and intent exist to forward to the inspection.
        shadowOf(c).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(a).receiveResult(cam, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle();
        return new File(shadowOf(c).getResultIntent().getStringExtra("uri"));
    }

    /**
     * Starts InspectionActivity straight from shared state, skipping the confirm screen.
     */
    void start() {
        a = Robolectric.buildActivity(InspectionActivity.class).setup().get();
    }

    <T extends View> T v(int id) {
        // The generic return lets callers assign to any View subtype without a cast; a wrong type
        // only fails at the assignment.
        return a.findViewById(id);
    }

    /**
     * Idles after the click so handlers and dialogs posted by it exist before the next assertion.
     */
    void click(int id) {
        v(id).performClick();
        idle();
    }

    void next() {
        click(R.id.btnNext);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int i) {
        // Only rows the RecyclerView has bound have a view holder; an unbound position returns
        // null and this throws.
        return ((RecyclerView) v(R.id.lv_Questions)).findViewHolderForAdapterPosition(i).itemView;
    }

    void answer(int i, int response, String comment) {
        row(i).findViewById(response).performClick();
        // The comment is typed only when given, as fail answers need one.
        if (comment != null) ((EditText) row(i).findViewById(R.id.txtComment)).setText(comment);
    }

    String message() {
        // Reads the message of the latest dialog of any kind, so it must be called right after the
        // dialog opens.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    void dialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    Inspection saved() {
        // First entry of the sync queue; each test that saves saves one inspection.
        return Shared.db.DB_Inspections.GetForSync().get(0);
    }

    String link() {
        // Returns the Completed and Has_Failed columns of the selected item's link row, which the
        // tests compare as a pipe-joined pair.
        return Fixtures.one("SELECT Completed, Has_Failed FROM Location_Inspection_Equip WHERE Local_Equip_ID = ?",
                String.valueOf(Shared.Data.SelectedEquip.Local_Equip_ID));
    }
}
