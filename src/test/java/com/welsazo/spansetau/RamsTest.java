/*
 * Tests what the equipment list's RAMS menu item does for the selected job, driven through real
 * screens. Depending on what is stored, it opens a blank RAMS form, a sign-off popup followed by
 * the stored RAMS, or a review popup followed by the completion screen. A test may seed both
 * statements with store(), then calls ramsMenu(), then ok() when a dialog is expected, then
 * next(). next() reads the intent started by the activity ramsMenu() opened, so ramsMenu() must
 * come first. Results are read back through LoadRAMS, the shared MethodRAMS and RiskRAMS fields,
 * and the complete-job button's text.
 */
package com.welsazo.spansetau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welsazo.spansetau.models.Inspection_Statements_Question;
import com.welsazo.spansetau.models.RAMS;
import com.welsazo.spansetau.rams.CreateRAMSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RamsTest {
    /**
     * Kept so button() can pause and resume this same equipment list.
     */
    ActivityController<SelectEquipmentActivity> screen;
    /**
     * The activity whose started intents next() reads.
     */
    SelectEquipmentActivity select;
    /**
     * Job id captured after the fixture runs; store() writes to it and LoadRAMS reads from it.
     */
    int job;

    @Before
    public void setUp() {
        // Runs AsyncTask background work on the calling thread, so a click's database work has
        // finished once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fixtures.rams();
        job = Shared.Data.SelectedJob.Location_Inspection_ID;
    }

    /** The job's stored RAMS, every question answered Yes. */
    RAMS[] store(String client, boolean hazard) {
        RAMS[] r = new RAMS[2];
        // Statement 1 is the method statement and statement 2 the risk assessment, matching the
        // LoadRAMS(1) and LoadRAMS(2) reads below.
        for (int t = 1; t <= 2; t++) {
            RAMS s = r[t - 1] = new RAMS();
            s.Statement_ID = t;
            s.Location_Inspection_ID = job;
            s.Client_Name = client;
            // Only the risk assessment gets the hazard flag; aRiskAnswerYesStartsNewRams needs it
            // there.
            s.Question_Hazard = hazard && t == 2;
            // Questions come from statement set t, so the stored answers line up with the
            // questions the form shows.
            s.Answers = Shared.db.DB_Statement_Sets.GetQuestions(t);
            for (Inspection_Statements_Question q : s.Answers) q.Answer = "Yes";
            // Fails the test at once if either statement is not stored.
            assertTrue(Shared.db.DB_Inspection_Answered_Statements.UpdateInspectionStatement(Fixtures.db, s, true));
        }
        // Returned so tests can compare the GUIDs of the loaded rows with these objects' GUIDs.
        return r;
    }

    void idle() {
        // Runs everything queued on the paused main looper: posted UI work, dialogs being shown
        // and AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the job's equipment list and picks its RAMS menu item. */
    void ramsMenu() {
        screen = Robolectric.buildActivity(SelectEquipmentActivity.class).setup();
        idle();
        select = screen.get();
        // The click opens either a dialog or an activity; ok() checks the dialog and next() the
        // activity.
        shadowOf(select).clickMenuItem(R.id.action_rams);
        idle();
    }

    /** Checks the latest dialog says what it is for and presses OK. */
    void ok(String says) {
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Matches against all TextView texts in the dialog window, joined by text(), so the match
        // can come from the title or the message.
        assertTrue(text(d.getWindow().getDecorView()).contains(says));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    <T extends Activity> T next(Class<T> c) {
        // Takes the next intent started by the equipment list, including intents started from its
        // dialogs; if there is none, the next line throws.
        Intent i = shadowOf(select).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // The activity is built from the same intent, so its extras, such as FinishActivity, reach
        // it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Walks the tree depth first, adding a parent before its children and the children in index
     * order, so the results follow layout order; save() depends on this order.
     */
    static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    static String text(View v) {
        StringBuilder s = new StringBuilder();
        // Every text is followed by '|', so a tree holding "Access" and "Yes" gives "Access|Yes|",
        // and a tree with no TextView gives "".
        for (TextView t : all(v, TextView.class, new ArrayList<>())) s.append(t.getText()).append('|');
        return s.toString();
    }

    /** Answers the shown questions in order (true Yes, false No, null left) and presses Save. */
    static void save(CreateRAMSActivity a, Boolean... answers) {
        List<RadioButton> rb = all(a.findViewById(R.id.layoutQuestions), RadioButton.class, new ArrayList<>());
        // Question i has Yes at index 2i and No at 2i+1, so answers (true, false, true) click
        // buttons 0, 3 and 4. With no answers, only Save is pressed.
        for (int i = 0; i < answers.length; i++) if (answers[i] != null) rb.get(2 * i + (answers[i] ? 0 : 1)).performClick();
        a.findViewById(R.id.btnSave).performClick();
    }

    String button() {
        // Pausing and resuming makes the screen set the button text again from what is now stored.
        screen.pause().resume();
        idle();
        return ((Button) select.findViewById(R.id.btnCompleteJob)).getText().toString();
    }

    @Test
    public void noneStoredOpensNewRamsAndSaveStoresBoth() {
        ramsMenu();
        CreateRAMSActivity a = next(CreateRAMSActivity.class);
        // One method question, then two risk questions, each followed by its Yes and No buttons.
        assertEquals("Method Statement|Access|Is the work area safe to enter?|Yes|No|Risk Assessment|Lifting|"
                + "Are exclusion zones in place?|Yes|No|Is the load path clear?|Yes|No|", text(a.findViewById(R.id.layoutQuestions)));
        assertEquals("", ((EditText) a.findViewById(R.id.txtClientName)).getText().toString());
        // Yes to the method question, then No and Yes to the two risk questions.
        save(a, true, false, true);
        assertTrue(a.isFinishing());
        RAMS m = Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(1, job), r = Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(2, job);
        assertEquals("Yes", m.Answers.get(0).Answer);
        assertEquals("No", r.Answers.get(0).Answer);
        assertEquals("Yes", r.Answers.get(1).Answer);
        assertEquals(m.GUID, Shared.Data.MethodRAMS.GUID);
        assertEquals(r.GUID, Shared.Data.RiskRAMS.GUID);
        // Once both statements are stored, the button asks for client sign-off.
        assertEquals("CLIENT SIGN OFF", button());
    }

    @Test
    public void saveRefusedWhileAQuestionIsUnansweredAndAFailedSaveStoresNeither() {
        ramsMenu();
        CreateRAMSActivity a = next(CreateRAMSActivity.class);
        // The third question is left unanswered.
        save(a, true, true, null);
        assertEquals("Please answer every question", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(1, job));
        // The risk assessment can't be stored: the method statement must not be stored alone.
        Fixtures.db.execSQL("CREATE TRIGGER no_risk BEFORE INSERT ON Inspection_Answered_Statements WHEN NEW.Statement_ID = 2 BEGIN SELECT RAISE(ABORT, 'full'); END");
        save(a, true, true, true);
        assertEquals("Error saving RAMS", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // No method statement row remains, so both statements are stored or neither is.
        assertNull(Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(1, job));
        assertNull(Shared.Data.MethodRAMS);
    }

    @Test
    public void noClientNameShowsSignOffPopupThenOpensStoredRams() {
        // A blank client name counts as not signed off.
        RAMS[] stored = store("", false);
        ramsMenu();
        ok("has not signed off");
        CreateRAMSActivity a = next(CreateRAMSActivity.class);
        ((EditText) a.findViewById(R.id.txtClientName)).setText("Carl Client");
        // No radio is clicked, so the stored answers stay and only the client name changes.
        save(a);
        assertTrue(a.isFinishing());
        RAMS m = Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(1, job);
        // The GUID is the same, so the stored RAMS was updated and not replaced.
        assertEquals(stored[0].GUID, m.GUID);
        assertEquals("Carl Client", m.Client_Name);
        assertEquals("Yes", m.Answers.get(0).Answer);
        // After sign-off, the button moves on to the end-of-job review.
        assertEquals("END OF JOB REVIEW", button());
    }

    @Test
    public void aRiskAnswerYesStartsNewRams() {
        store("Carl Client", true);
        ramsMenu();
        // A Yes to the risk hazard question means no stored RAMS is chosen, so the form opens
        // blank.
        assertNull(Shared.Data.MethodRAMS);
        CreateRAMSActivity a = next(CreateRAMSActivity.class);
        assertEquals("", ((EditText) a.findViewById(R.id.txtClientName)).getText().toString());
        for (RadioButton rb : all(a.findViewById(R.id.layoutQuestions), RadioButton.class, new ArrayList<>())) assertFalse(rb.isChecked());
    }

    @Test
    public void reviewPopupOpensCompleteJobWhichStoresTheFourAnswers() {
        RAMS[] stored = store("Carl Client", false);
        ramsMenu();
        ok("end of job review questions");
        CompleteJobActivity c = next(CompleteJobActivity.class);
        assertTrue(c.getIntent().getBooleanExtra("FinishActivity", false));
        // Yes for hazard, No for improved, Yes for tidy, No for lesson, then Complete; the string
        // checked below uses this order.
        for (int id : new int[]{R.id.rbYesHazard, R.id.rbNoImproved, R.id.rbYesTidy, R.id.rbNoLesson, R.id.btnComplete}) c.findViewById(id).performClick();
        assertEquals("Successfully completed job", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
        // The screen finishes without opening another one.
        assertNull(shadowOf(c).getNextStartedActivity());
        RAMS r = Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(2, job);
        assertEquals(stored[1].GUID, r.GUID);
        assertEquals("true false true false", r.Question_Hazard + " " + r.Question_Improved + " " + r.Question_Tidy + " " + r.Question_Lessons);
        // The review adds no question answers; the two stored ones remain.
        assertEquals(2, r.Answers.size());
    }

    @Test
    public void failedReviewStoreKeepsCompleteJobOpen() {
        store("Carl Client", false);
        ramsMenu();
        ok("end of job review questions");
        CompleteJobActivity c = next(CompleteJobActivity.class);
        // Without the questions table the review store fails partway through.
        Fixtures.db.execSQL("DROP TABLE Inspection_Answered_Statement_Questions");
        c.findViewById(R.id.rbYesHazard).performClick();
        c.findViewById(R.id.btnComplete).performClick();
        assertEquals("Error completing job", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        // The hazard flag is still 0, so the failed review left the stored row unchanged.
        assertEquals("0", Fixtures.one("SELECT Question_Hazard FROM Inspection_Answered_Statements WHERE Statement_ID = ?", "2"));
    }
}
