/*
 * Names the keys under which activities keep login state, user details and inspection or fault
 * progress in one private SharedPreferences file called SHARED_PREF_NAME.
 */
package com.valdaren.unistay;

public class Config {
    //Keys for Shared Preferences
    public static final String SHARED_PREF_NAME = "unistayapp";

    //login
    public static final String LOGGEDIN_SHARED_PREF = "loggedin";

    /**
     * TenantActivity reads this with a default of "T", and logout blanks it.
     */
    public static final String ROLE_SHARED_PREF = "role";

    public static final String USER_SHARED_PREF = "name";

    public static final String USERID_SHARED_PREF = "userid";

    public static final String USERNAME_SHARED_PREF = "username";

    //This would be used to store the email of current loggedin user
    public static final String EMAIL_SHARED_PREF = "email";

    public static final String CLIENTID_SHARED_PREF = "clientid";

    public static final String PROPERTYNAME_SHARED_PREF = "propertyname";

    public static final String UNITNUMBER_SHARED_PREF = "unitnumber";

    public static final String PROPERTYID_SHARED_PREF = "propertyid";

    public static final String UNITID_SHARED_PREF = "unitid";

    /**
     * Written by both the admin listing and the tenant flow, so whichever ran last decides the
     * stored id.
     */
    public static final String INSPECTIONID_SHARED_PREF = "inspectionid";

    public static final String INSPECTIONSTATUS_SHARED_PREF = "inspectionstatus";

    public static final String FAULTID_SHARED_PREF = "faultid";

    public static final String FAULTITEMID_SHARED_PREF = "faultitemid";

    public static final String FAULTITEMNAME_SHARED_PREF = "faultitemname";

    public static final String POINTNAME_SHARED_PREF = "pointname";

    /**
     * Reset to false each time TenantActivity is created, and set to true once a fault is created.
     */
    public static final String TENANTFAULTLOGGED_SHARED_PREF = "tenantfaultlogged";

    public static final String TENANTINSPECTIONLOGGED_SHARED_PREF = "tenantinspectionlogged";

    public static final String TENANTFAULTCOMPLETED_SHARED_PREF = "tenantfaultlcompleted";

    /**
     * Set true when an admin opens an inspection from the list.
     */
    public static final String ADMININSPECTIONLOGGED_SHARED_PREF = "admininspectionlogged";

    public static final String TENANTINSPECTIONCOMPLETED_SHARED_PREF = "tenantinspectionlcompleted";

    public static final String ADMININSPECTIONCOMPLETED_SHARED_PREF = "admininspectionlcompleted";

}
