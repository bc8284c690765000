/*
 * Checks what a tap in the admin fault list does. An open fault starts the item screen and stores
 * the fault id, its first item's id and name, and the property name in preferences. A complete
 * fault restarts the listing itself. A third test seeds an unmatched user id and expects an empty
 * list.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class AdminFaultListingActivityTest extends AppTest {

    /**
     * Logs in, opens the fault list from the admin home and taps the row whose reference text
     * matches; the listing is returned so the caller can take the intent it started.
     */
    private AdminFaultListingActivity listAndTap(String reference) throws Exception {
        AdminFaultListingActivity listing = adminList(R.id.faults_button);
        tapRow((ListView) listing.findViewById(R.id.faultList), R.id.faultReference, reference);
        return listing;
    }

    @Test
    public void openFaultOpensItemScreenWithFirstItem() throws Exception {
        AdminFaultListingActivity listing = listAndTap("FLT-1");
        assertEquals(AdminFaultItemActivity.class.getName(), nextStarted(listing).getComponent().getClassName());
        assertEquals("1", prefs().getString(Config.FAULTID_SHARED_PREF, ""));
        assertEquals("1", prefs().getString(Config.FAULTITEMID_SHARED_PREF, ""));
        assertEquals("Leaking tap", prefs().getString(Config.FAULTITEMNAME_SHARED_PREF, ""));
        assertEquals("Oak House", prefs().getString(Config.PROPERTYNAME_SHARED_PREF, ""));
    }

    @Test
    public void completeFaultReopensTheList() throws Exception {
        AdminFaultListingActivity listing = listAndTap("FLT-2");
        assertEquals(AdminFaultListingActivity.class.getName(), nextStarted(listing).getComponent().getClassName());
    }

    @Test
    public void unknownUserGetsEmptyList() throws Exception {
        ListView list = listWith(AdminFaultListingActivity.class, Config.USERID_SHARED_PREF, "99", R.id.faultList);
        assertEquals(0, list.getCount());
    }
}
