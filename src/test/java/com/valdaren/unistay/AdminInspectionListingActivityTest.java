/*
 * Checks the admin inspection list. Tapping an open inspection stores its id, point name and
 * status and opens the item screen. Tapping a complete one opens the completion screen. With no
 * active network, a tap only shows a toast. An unmatched user id gives an empty list.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AdminInspectionListingActivityTest extends AppTest {

    /**
     * Logs in as the admin, opens the inspection list from the home and taps the row with the
     * given reference.
     */
    private AdminInspectionListingActivity listAndTap(String reference) throws Exception {
        AdminInspectionListingActivity listing = adminList(R.id.inspections_button);
        tapRow((ListView) listing.findViewById(R.id.inspectionList), R.id.inspectionReference, reference);
        return listing;
    }

    @Test
    public void openInspectionOpensItemScreen() throws Exception {
        AdminInspectionListingActivity listing = listAndTap("INS-1");
        assertEquals(AdminInspectionItemActivity.class.getName(), nextStarted(listing).getComponent().getClassName());
        assertEquals("1", prefs().getString(Config.INSPECTIONID_SHARED_PREF, ""));
        assertEquals("Bathroom", prefs().getString(Config.POINTNAME_SHARED_PREF, ""));
        // These three stored values are what the item screen's describe() joins into its text.
        assertEquals("OPEN", prefs().getString(Config.INSPECTIONSTATUS_SHARED_PREF, ""));
    }

    @Test
    public void completeInspectionOpensCompleteScreen() throws Exception {
        AdminInspectionListingActivity listing = listAndTap("INS-2");
        // Status decides the target: "COMPLETE" routes to the completion screen instead of the
        // item screen.
        assertEquals(AdminInspectionCompleteActivity.class.getName(),
                nextStarted(listing).getComponent().getClassName());
        assertEquals("COMPLETE", prefs().getString(Config.INSPECTIONSTATUS_SHARED_PREF, ""));
    }

    @Test
    public void tapWithoutConnectionOnlyShowsToast() throws Exception {
        AdminInspectionListingActivity listing = adminList(R.id.inspections_button);
        ListView list = listing.findViewById(R.id.inspectionList);
        // Robolectric's shadow ConnectivityManager reports no active network only after the list
        // has loaded, so the load succeeds and just the tap runs offline.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tapRow(list, R.id.inspectionReference, "INS-1");
        assertEquals("Unable to connect to internet", ShadowToast.getTextOfLatestToast());
        // The tap must stop before storing anything or starting a screen.
        assertEquals("", prefs().getString(Config.INSPECTIONID_SHARED_PREF, ""));
        assertNull(shadowOf(listing).getNextStartedActivity());
    }

    @Test
    public void unknownUserGetsEmptyList() throws Exception {
        ListView list = listWith(AdminInspectionListingActivity.class, Config.USERID_SHARED_PREF, "99", R.id.inspectionList);
        assertEquals(0, list.getCount());
    }
}
