/*
 * Keeps the parent's layout and onCreate and replaces only the text, leaving out the point name,
 * so a completed inspection reads "Inspection <id> - <status>".
 */
package com.valdaren.unistay;

import android.content.SharedPreferences;

/**
 * Shows a completed inspection: its id and status.
 */
public class AdminInspectionCompleteActivity extends TenantInspectionItemActivity {

    @Override
    protected String describe(SharedPreferences settings) {
        return "Inspection " + settings.getString(Config.INSPECTIONID_SHARED_PREF, "")
                + " - " + settings.getString(Config.INSPECTIONSTATUS_SHARED_PREF, "");
    }
}
