/*
 * Exercises the tenant home after a real tenant login. The greeting and the prefilled id fields
 * come from the stored user. Starting an inspection or adding a fault creates a record on the
 * ApiStandIn server and opens its screen. A blank unit number brings back the server's error, and
 * confirming logout blanks the stored user and returns to login.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webapi.ApiStandIn;

public class TenantActivityTest extends AppTest {

    private static String text(TenantActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeGreetsAndPrefillsFromStoredUser() throws Exception {
        TenantActivity home = logIn(TENANT_EMAIL, TENANT_PASSWORD);
        // The greeting joins the name, property and unit number as "<name> - <property> <unit>".
        assertEquals("Tess Tenant - Oak House 1A", text(home, R.id.greetingtextview));
        assertEquals("1", text(home, R.id.input_clientid));
        assertEquals("10", text(home, R.id.input_propertyid));
        assertEquals("100", text(home, R.id.input_unitid));
        assertEquals("1A", text(home, R.id.input_unitnumber));
    }

    @Test
    public void newInspectionIsCreatedAndOpened() throws Exception {
        TenantActivity home = logIn(TENANT_EMAIL, TENANT_PASSWORD);
        home.findViewById(R.id.start_new_inspection_button).performClick();
        Intent next = nextStarted(home);
        assertEquals(TenantInspectionItemActivity.class.getName(), next.getComponent().getClassName());
        String id = prefs().getString(Config.INSPECTIONID_SHARED_PREF, "");
        // Looks up the created inspection on the server by the id the app stored, which proves the
        // app kept the server's id and sent the unit id from the form.
        JSONObject held = ApiStandIn.running().inspection(id);
        assertEquals("100", held.getString("unitid"));
        assertEquals("Kitchen", prefs().getString(Config.POINTNAME_SHARED_PREF, ""));
        TextView shown = open(next).findViewById(R.id.itemtextview);
        // Matches the parent's describe(): "Inspection " + id + " - " + point name + " - " +
        // status.
        assertEquals("Inspection " + id + " - Kitchen - NEW", shown.getText().toString());
    }

    @Test
    public void blankUnitNumberShowsServerError() throws Exception {
        TenantActivity home = logIn(TENANT_EMAIL, TENANT_PASSWORD);
        ((EditText) home.findViewById(R.id.input_unitnumber)).setText("");
        home.findViewById(R.id.start_new_inspection_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please fill in the unitnumber", ShadowToast.getTextOfLatestToast());
        // With default "x", this passes only if the key is present and holds "", so the app must
        // have written it as "" rather than left it absent.
        assertEquals("", prefs().getString(Config.INSPECTIONID_SHARED_PREF, "x"));
    }

    @Test
    public void newFaultIsCreatedAndOpened() throws Exception {
        TenantActivity home = logIn(TENANT_EMAIL, TENANT_PASSWORD);
        home.findViewById(R.id.add_fault).performClick();
        Intent next = nextStarted(home);
        assertEquals(TenantFaultItemActivity.class.getName(), next.getComponent().getClassName());
        String id = prefs().getString(Config.FAULTID_SHARED_PREF, "");
        assertEquals("NEW", ApiStandIn.running().fault(id).getString("status"));
        TextView shown = open(next).findViewById(R.id.itemtextview);
        assertEquals("Fault " + id, shown.getText().toString());
    }

    @Test
    public void logoutBlanksUserAndOpensLogin() throws Exception {
        TenantActivity home = logIn(TENANT_EMAIL, TENANT_PASSWORD);
        home.findViewById(R.id.logoutbutton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The logout runs from the dialog's positive button, not from the first click on the
        // logout button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Default "x" again: the user's keys must be overwritten with "", not removed.
        assertEquals("", prefs().getString(Config.USERID_SHARED_PREF, "x"));
        assertEquals("", prefs().getString(Config.EMAIL_SHARED_PREF, "x"));
        assertEquals("", prefs().getString(Config.ROLE_SHARED_PREF, "x"));
    }
}
