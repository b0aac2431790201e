/*
 * Checks the login screen under Robolectric: the activation popup on a device not yet authorised,
 * the user and PIN checks with the sync service start, and the menu actions. Results are read from
 * shadows of the activity and application and from Shared.db settings.
 */
package com.welsazo.spansetau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsazo.spansetau.db.service.DatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Returns the class name of the next started activity, or null when none; each call takes that
     * intent off the queue.
     */
    static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * The login form's foreground alpha: 150 dims it while the activation popup shows, 0 once
     * authorised.
     */
    static int alpha(LoginActivity a) {
        return ((FrameLayout) a.findViewById(R.id.layoutLogin)).getForeground().getAlpha();
    }

    @Test
    public void unauthorisedDeviceShowsActivationAndRefusesWrongCode() {
        Fixtures.device();
        Shared.db = new MySQLHelper(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View v = popup.getContentView();
        assertEquals("9774 - D56D - 682E - 549C", ((TextView) v.findViewById(R.id.txtCode)).getText().toString());
        assertEquals(150, alpha(login));

        int[] blocks = {R.id.block1, R.id.block2, R.id.block3, R.id.block4};
        // With block four still empty, activate does nothing, not even a toast.
        for (int i = 0; i < 3; i++) ((EditText) v.findViewById(blocks[i])).setText("0000");
        v.findViewById(R.id.btnActivate).performClick();
        assertNull(ShadowToast.getLatestToast());
        ((EditText) v.findViewById(R.id.block4)).setText("0000");
        v.findViewById(R.id.btnActivate).performClick();
        assertEquals("Error validating", ShadowToast.getTextOfLatestToast());
        assertFalse(Shared.db.DB_Settings.IsAuthorised());
        assertTrue(popup.isShowing());
        assertEquals(150, alpha(login));
    }

    @Test
    public void loginChecksUserAndPinThenStartsSyncAndOpensJobs() {
        Fixtures.authorised();
        Shared.Data.LoggedInUser = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(0, alpha(login));
        assertEquals("V: 1", ((TextView) login.findViewById(R.id.txtVersionNo)).getText().toString());
        Spinner users = login.findViewById(R.id.cmbUsers);
        EditText pin = login.findViewById(R.id.txtPin);
        View btn = login.findViewById(R.id.btnLogin);

        // Spinner index 0 is not a valid user, and 1234 is the wrong PIN for index 2.
        pin.setText("1234");
        btn.performClick();
        assertEquals("Please select a valid user", ShadowToast.getTextOfLatestToast());
        users.setSelection(2);
        btn.performClick();
        assertEquals("PIN is incorrect. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(Shared.Data.LoggedInUser);
        assertNull(next(login));
        // A failed login starts no sync service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Index 1 with the same PIN logs in, opens the job list and starts DatabaseService.
        users.setSelection(1);
        btn.performClick();
        assertEquals("Ann Archer", Shared.Data.LoggedInUser.GetName());
        Shared.db.DB_PDA_Users.Update(Fixtures.db, Shared.Data.LoggedInUser, false);
        assertEquals(2, Shared.db.DB_PDA_Users.Get(Fixtures.CUSTOMER).size());
        assertEquals(SelectJobActivity.class.getName(), next(login));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DatabaseService.class.getName(), service.getComponent().getClassName());
        // A second login, after the user row update, opens the job list again without starting the
        // service.
        btn.performClick();
        assertEquals(SelectJobActivity.class.getName(), next(login));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void menuUpdatesNowAndSwitchesSystem() {
        Fixtures.authorised();
        // Cleared first so the assertion shows the menu item set it.
        DatabaseService.UpdateNow = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(shadowOf(login).clickMenuItem(R.id.action_update));
        assertTrue(DatabaseService.UpdateNow);
        // Switching system stores IsAdmin as -1 and opens MainActivity.
        shadowOf(login).clickMenuItem(R.id.action_switch_system);
        assertEquals("-1", Shared.db.DB_Settings.Get("IsAdmin"));
        assertEquals(MainActivity.class.getName(), next(login));
    }
}
