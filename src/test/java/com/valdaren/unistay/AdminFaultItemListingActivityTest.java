/*
 * Walks the admin fault path end to end: fault list, fault header screen, its item list, then the
 * tapped item's header. It checks that tapping an item stores that item's id and that the header
 * shows the property and item name. A second test seeds an unmatched fault id in preferences and
 * expects the fetched list to bind with no rows.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class AdminFaultItemListingActivityTest extends AppTest {

    @Test
    public void itemsOfChosenFaultAreListedAndTappedItemShown() throws Exception {
        AdminFaultListingActivity faults = adminList(R.id.faults_button);
        tapRow((ListView) faults.findViewById(R.id.faultList), R.id.faultReference, "FLT-1");
        AdminFaultItemActivity fault = open(nextStarted(faults));

        fault.findViewById(R.id.fault_items_button).performClick();
        AdminFaultItemListingActivity items = open(nextStarted(fault));
        assertEquals("Oak House", ((TextView) items.findViewById(R.id.textViewPropertyName)).getText().toString());
        tapRow((ListView) items.findViewById(R.id.faultitemList), R.id.faultitemReference, "Cracked tile");

        AdminFaultItemActivity item = open(nextStarted(items));
        // The tapped row's id is checked in preferences, where the reopened header screen reads
        // its data.
        assertEquals("2", prefs().getString(Config.FAULTITEMID_SHARED_PREF, ""));
        assertEquals("Oak House - Cracked tile", ((TextView) item.findViewById(R.id.itemtextview)).getText().toString());
    }

    @Test
    public void unknownFaultGetsEmptyList() throws Exception {
        ListView list = listWith(AdminFaultItemListingActivity.class, Config.FAULTID_SHARED_PREF, "99", R.id.faultitemList);
        assertEquals(0, list.getCount());
    }
}
