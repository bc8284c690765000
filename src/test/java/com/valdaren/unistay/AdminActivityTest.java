/*
 * Logs in as the admin through the real login flow and checks that the greeting shows the stored
 * name. It then taps each home button and checks which listing class the started intent names.
 * nextStarted consumes one intent per click, so the two checks cannot see each other's intent.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class AdminActivityTest extends AppTest {

    @Test
    public void homeOpensInspectionAndFaultLists() throws Exception {
        AdminActivity home = logIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        assertEquals("Adam Admin", ((TextView) home.findViewById(R.id.greetingtextview)).getText().toString());
        home.findViewById(R.id.inspections_button).performClick();
        assertEquals(AdminInspectionListingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.faults_button).performClick();
        assertEquals(AdminFaultListingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
