/*
 * Drives LoginActivity against the ApiStandIn server. A tenant login must land on the tenant home
 * and store the id, property, unit and role. An admin login must land on the admin home with role
 * "A". A wrong password must show the server's message while storing nothing and starting nothing.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void tenantLogsInAndDetailsAreStored() throws Exception {
        assertTrue(logIn(TENANT_EMAIL, TENANT_PASSWORD) instanceof TenantActivity);
        assertTrue(prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, false));
        assertEquals("5", prefs().getString(Config.USERID_SHARED_PREF, ""));
        assertEquals("Oak House", prefs().getString(Config.PROPERTYNAME_SHARED_PREF, ""));
        assertEquals("1A", prefs().getString(Config.UNITNUMBER_SHARED_PREF, ""));
        assertEquals("T", prefs().getString(Config.ROLE_SHARED_PREF, ""));
    }

    @Test
    public void adminLogsInToAdminHome() throws Exception {
        assertTrue(logIn(ADMIN_EMAIL, ADMIN_PASSWORD) instanceof AdminActivity);
        assertEquals("A", prefs().getString(Config.ROLE_SHARED_PREF, ""));
        assertEquals("6", prefs().getString(Config.USERID_SHARED_PREF, ""));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(TENANT_EMAIL);
        ((EditText) login.findViewById(R.id.input_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Waits on the toast because the answer arrives asynchronously through Volley, and the
        // toast is the only visible sign of the failure.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login credentials are wrong. Please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty USERID shows that no preferences were written, since the app writes them only
        // on a successful login.
        assertEquals("", prefs().getString(Config.USERID_SHARED_PREF, ""));
    }
}
