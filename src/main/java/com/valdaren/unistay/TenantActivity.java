/*
 * Home screen for a logged-in tenant. It greets the tenant from stored details and fills four
 * editable fields with the stored client, property and unit ids and the unit number. It then lets
 * the tenant start an inspection or log a fault. onCreate first clears any earlier fault or
 * inspection progress in the shared preferences. Each button posts the current field texts to a
 * server endpoint; on success the returned ids are stored and the matching item activity replaces
 * this one. Logout asks for confirmation, then blanks the stored user details and opens the login
 * screen.
 */
package com.valdaren.unistay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenantActivity extends AppCompatActivity {

    private static final String TAG = TenantActivity.class.getSimpleName();
    /**
     * Posted to by newInspection; the reply must hold an error flag and, on success, an inspection
     * object.
     */
    private static final String URL_FOR_NEW_INSPECTION = "https://www.residence-services.example/api/tenant/new/inspection";
    /**
     * Posted to by newFault; the reply must hold an error flag and, on success, a fault object.
     */
    private static final String URL_FOR_NEW_FAULT = "https://www.residence-services.example/api/tenant/new/fault";
    private TextView greetingTextView;
    /**
     * These fields are seeded from preferences but read again at tap time, so whatever the user
     * has typed is what gets sent.
     */
    private EditText InputClientId, InputPropertyId, InputUnitId, InputUnitNumber;
    private boolean tenantFaultLogged = false;
    private boolean tenantInspectionLogged = false;
    private Button btnLogOut, btnNewInspection, btnNewFault;
    /**
     * One dialog is shared by both requests; showDialog and hideDialog keep it from being shown or
     * dismissed twice.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant);

        // The id keys default to "0" when nothing is stored, and the text keys default to empty.
        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
        final String email = settings.getString(Config.EMAIL_SHARED_PREF, "");
        final String user = settings.getString(Config.USER_SHARED_PREF, "");
        final String username = settings.getString(Config.USERNAME_SHARED_PREF, "");
        final String userid = settings.getString(Config.USERID_SHARED_PREF, "0");
        final String clientid = settings.getString(Config.CLIENTID_SHARED_PREF, "0");
        final String propertyname = settings.getString(Config.PROPERTYNAME_SHARED_PREF, "");
        final String unitnumber = settings.getString(Config.UNITNUMBER_SHARED_PREF, "");
        final String propertyid = settings.getString(Config.PROPERTYID_SHARED_PREF, "0");
        final String unitid = settings.getString(Config.UNITID_SHARED_PREF, "0");
        final String role = settings.getString(Config.ROLE_SHARED_PREF, "T");

        // This runs every time the screen is created, so returning here discards the previous
        // fault or inspection id and clears both tenant progress flags.
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(Config.TENANTFAULTLOGGED_SHARED_PREF, false);
        editor.putBoolean(Config.TENANTINSPECTIONLOGGED_SHARED_PREF, false);
        editor.putString(Config.FAULTID_SHARED_PREF, "");
        editor.putString(Config.INSPECTIONID_SHARED_PREF, "");
        // commit is synchronous, so the reset is written before any button can start a new
        // request.
        editor.commit();

        greetingTextView = findViewById(R.id.greetingtextview);
        // For example, a stored name "N", property "P" and unit "3" give "N - P 3"; with nothing
        // stored only the separators remain.
        greetingTextView.setText(user + " - " + propertyname + " " + unitnumber);
        btnLogOut = findViewById(R.id.logoutbutton);
        btnNewInspection = findViewById(R.id.start_new_inspection_button);
        btnNewFault = findViewById(R.id.add_fault);
        InputClientId = findViewById(R.id.input_clientid);
        InputClientId.setText(clientid);
        InputPropertyId = findViewById(R.id.input_propertyid);
        InputPropertyId.setText(propertyid);
        InputUnitId = findViewById(R.id.input_unitid);
        InputUnitId.setText(unitid);
        InputUnitNumber = findViewById(R.id.input_unitnumber);
        InputUnitNumber.setText(unitnumber);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so back cannot close the dialog while a request is pending; only
        // hideDialog closes it.
        progressDialog.setCancelable(false);

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        btnNewInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four texts are read when the button is tapped and passed on as strings,
                // empty if the user cleared a field.
                newInspection(InputClientId.getText().toString(),
                        InputPropertyId.getText().toString(),
                        InputUnitId.getText().toString(),
                        InputUnitNumber.getText().toString()
                );
            }
        });

        btnNewFault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFault(InputClientId.getText().toString(),
                        InputPropertyId.getText().toString(),
                        InputUnitId.getText().toString(),
                        InputUnitNumber.getText().toString()
                );
            }
        });
    }

    /**
     * Posts the four values to the fault endpoint. On success it stores the fault id, marks a
     * fault as logged and opens TenantFaultItemActivity; otherwise the tenant stays on this screen
     * and sees a toast.
     */
    private void newFault(final String client_id,
                             final String property_id, final String unit_id, final String unit_number) {

        // Passed to the request queue as this request's tag.
        String tag_string_req = "login";
        progressDialog.setMessage("Initializing fault...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_FOR_NEW_FAULT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Fault Response: " + response);
                // Hidden before parsing, so the dialog is gone whatever the reply holds.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws if error is absent or not a boolean, which leads to the
                    // Json error toast.
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // store fault response in shared preferences
                        String faultid = jObj.getJSONObject("fault")
                                .getString("faultid");

                        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        // Stored before the next activity starts, so that activity can read the
                        // fault id from preferences.
                        editor.putBoolean(Config.TENANTFAULTLOGGED_SHARED_PREF, true);
                        editor.putString(Config.FAULTID_SHARED_PREF, faultid);
                        editor.commit();

                        // Launch the fault item activity
                        Intent intent = new Intent(
                                TenantActivity.this,
                                TenantFaultItemActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so back from the fault item does not return
                        // here.
                        finish();

                    } else {
                        // Error occurred in fault
                        String errorMsg = jObj.getString("error_msg");
                        // If the reply lacks error_msg, getString throws and the Json error toast
                        // is shown instead.
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and non-success HTTP statuses; the dialog is hidden
                // after the toast.
                Log.e(TAG, "Fault Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to fault url
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes this map as the POST body, so these keys must match what the
                // server reads.
                params.put("clientid", client_id);
                params.put("propertyid", property_id);
                params.put("unitid", unit_id);
                params.put("unitnumber", unit_number);

                return params;
            }

        };

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,
                tag_string_req);
    }

    /**
     * Follows the same flow as newFault against the inspection endpoint. It stores the inspection
     * id, point name and status, and opens TenantInspectionItemActivity whatever the returned
     * status is.
     */
    private void newInspection(final String client_id,
                       final String property_id, final String unit_id, final String unit_number) {

        String tag_string_req = "login";
        progressDialog.setMessage("Initializing inspection...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_FOR_NEW_INSPECTION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Inspection Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // store inspection response in shared preferences
                        String inspectionid = jObj.getJSONObject("inspection")
                                .getString("inspectionid");
                        // Each value is read from the same inspection object; a missing field
                        // throws, and nothing is stored, because the commit below is never
                        // reached.
                        String pointname = jObj.getJSONObject("inspection")
                                .getString("pointname");
                        String inspectionstatus = jObj.getJSONObject("inspection")
                                .getString("inspectionstatus");

                        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        // Sets the tenant flag, not the admin one used by the admin listing,
                        // although both flows share the inspection id key.
                        editor.putBoolean(Config.TENANTINSPECTIONLOGGED_SHARED_PREF, true);
                        editor.putString(Config.INSPECTIONID_SHARED_PREF, inspectionid);
                        editor.putString(Config.POINTNAME_SHARED_PREF, pointname);
                        editor.putString(Config.INSPECTIONSTATUS_SHARED_PREF, inspectionstatus);
                        editor.commit();

                        // Launch the inspection item activity
                        Intent intent = new Intent(
                                TenantActivity.this,
                                TenantInspectionItemActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so back from the inspection item does not
                        // return here.
                        finish();

                    } else {
                        // Error occurred in inspection
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and non-success replies leave the tenant on this screen to try
                // again.
                Log.e(TAG, "Inspection Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to inspection url
                Map<String, String> params = new HashMap<String, String>();
                // These are the same four keys the fault request sends, form-encoded as the POST
                // body.
                params.put("clientid", client_id);
                params.put("propertyid",property_id);
                params.put("unitid", unit_id);
                params.put("unitnumber", unit_number);

                return params;
            }

        };

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,
                tag_string_req);

    }

    /**
     * Guarded so a second tap while a request is pending does not call show again.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        // Guarded so a callback arriving after the dialog has closed does nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Only the Yes button changes state; choosing No leaves the tenant logged in with everything
     * as it was.
     */
    private void logout() {

        // Building an alert dialog to confirm the logout
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        //Getting out sharedpreferences
                        SharedPreferences preferences = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
                        //Getting editor
                        SharedPreferences.Editor editor = preferences.edit();
                        //Puting the value false for loggedin
                        editor.putBoolean(Config.LOGGEDIN_SHARED_PREF, false);
                        //Putting blank values to the stored user details
                        editor.putString(Config.USER_SHARED_PREF, "");
                        // Blank strings are stored rather than the keys being removed, so a later
                        // getString(USERID_SHARED_PREF, "0") returns "" instead of the default.
                        editor.putString(Config.USERID_SHARED_PREF, "");
                        editor.putString(Config.USERNAME_SHARED_PREF, "");
                        editor.putString(Config.EMAIL_SHARED_PREF, "");
                        editor.putString(Config.CLIENTID_SHARED_PREF, "");
                        editor.putString(Config.PROPERTYNAME_SHARED_PREF, "");
                        editor.putString(Config.UNITNUMBER_SHARED_PREF, "");
                        editor.putString(Config.PROPERTYID_SHARED_PREF, "");
                        editor.putString(Config.UNITID_SHARED_PREF, "");
                        editor.putString(Config.ROLE_SHARED_PREF, "");
                        editor.putString(Config.INSPECTIONID_SHARED_PREF, "");
                        editor.putString(Config.FAULTID_SHARED_PREF, "");
                        //Saving the sharedpreferences
                        editor.commit();
                        //Starting login activity
                        Intent intent = new Intent(TenantActivity.this, LoginActivity.class);
                        // finish after starting login, so back does not return to this tenant
                        // screen.
                        startActivity(intent);
                        finish();

                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // nothing to do, the dialog closes on its own
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

}
