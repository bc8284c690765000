package com.valdaren.unistay;

/**
 * Shows the inspection the admin opened: its id, point name and status, as the tenant's screen does.
 */
public class AdminInspectionItemActivity extends TenantInspectionItemActivity {
}
