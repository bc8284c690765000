package com.valdaren.unistay;

import android.content.SharedPreferences;

/**
 * Shows the fault that the tenant logged.
 */
public class TenantFaultItemActivity extends TenantInspectionItemActivity {

    @Override
    protected String describe(SharedPreferences settings) {
        return "Fault " + settings.getString(Config.FAULTID_SHARED_PREF, "");
    }
}
