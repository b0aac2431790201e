/*
 * Checks where MainActivity sends the user on start. With the authorised fixture and default
 * settings, it opens LoginActivity, whose user spinner lists the customer's users. With the
 * IsAdmin setting at "-1", it stays open for a system choice; clicking the client layout opens
 * ClientLoginActivity, and a new MainActivity then goes straight there.
 */
package com.welsazo.spansetau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.welsazo.spansetau.client.ClientLoginActivity;

import com.welsazo.spansetau.models.PDA_User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainOpensLoginListingTheCustomersUsers() {
        Fixtures.authorised();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Spinner users = login.findViewById(R.id.cmbUsers);
        // Three entries: the users at positions 1 and 2 are checked below, and position 0 is not
        // checked.
        assertEquals(3, users.getCount());
        assertEquals("Ann Archer", ((PDA_User) users.getItemAtPosition(1)).GetName());
        assertEquals("Bob Baker", ((PDA_User) users.getItemAtPosition(2)).GetName());
    }

    @Test
    public void switchSystemLetsTheUserChooseAndTheChoiceOpensOnStart() {
        Fixtures.authorised();
        // Set after the fixture, so this value overrides whatever the fixture stored.
        Shared.db.DB_Settings.UpdateData("IsAdmin", "-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity stays open and starts nothing until a system is chosen.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.layoutClient).performClick();
        assertEquals(ClientLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh MainActivity shows that the choice was stored, not held by the first instance.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ClientLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
