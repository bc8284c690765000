/*
 * Lists the current user's faults and, on a tap, fetches that fault's details to decide where the
 * admin goes next. onCreate blanks the fault, item and property keys in the "unistayapp"
 * preferences. FetchFaultsAsyncTask then loads the faults for the stored userid off the main
 * thread, and populateFaultList binds them. A tap stores the row's fault id and reference, and
 * startFaultItem posts the id with Volley. On success the reply's item, fault and property values
 * replace the stored ones, and the fault's status chooses between reopening this list and opening
 * AdminFaultItemActivity.
 */
package com.valdaren.unistay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminFaultListingActivity extends AppCompatActivity {

    private ListView faultListView;
    /**
     * Not cancelable while shown, so no tap can reach the list before the fetch's onPostExecute.
     */
    private ProgressDialog pDialog;

    // Server URLs
    private static final String BASE_URL = "https://www.service.example/ins/";
    /**
     * Endpoint that startFaultItem posts the selected fault id to; the reply is read for an
     * "error" flag and a "fault" object.
     */
    private static final String URL_FOR_NEW_FAULT_COMMENT = "https://www.service.example/api/admin/new/fault/comment";

    // JSON Node names
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_DATA = "data";
    /**
     * These values double as the SimpleAdapter "from" keys in populateFaultList, so a change here
     * must also be made there or the column shows nothing.
     */
    private static final String KEY_FAULT_ID = "fault_id";
    private static final String KEY_FAULT_REFERENCE = "fault_reference";
    private static final String KEY_USER_ID = "user_id";

    private static final String TAG = AdminFaultListingActivity.class.getSimpleName();

    // Hashmap for ListView
    private ArrayList<HashMap<String, String>> faultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_fault_listing);

        SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("faultitemid", "");
        editor.putString("faultitemname", "");
        editor.putString("faultid", "");
        editor.putString("propertyname", "");
        // Clearing all four keys before the fetch means a fault tapped later starts from an empty
        // state. This also happens each time startFaultItem reopens this screen after a completed
        // fault.
        editor.commit();

        faultListView = findViewById(R.id.faultList);
        // Runs the fetch in the background; the list has no adapter or listener until
        // onPostExecute calls populateFaultList.
        new FetchFaultsAsyncTask().execute();
    }


    /**
     * Binds each map to a list_faultitem row, with the fault id in faultId and the reference in
     * faultReference, then installs the tap handler. The handler reads both values back from the
     * row's views rather than from faultList by position.
     */
    private void populateFaultList() {
        // Getting adapter by passing xml data ArrayList
        ListAdapter adapter = new SimpleAdapter(this, faultList,
                R.layout.list_faultitem, new String[] { "fault_id", "fault_reference" },
                new int[] { R.id.faultId, R.id.faultReference });

        faultListView.setAdapter(adapter);

        // Launching new screen on Selecting Single ListItem
        faultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked on each tap; when offline, no preference is written and no request is
                // sent.
                if (InternetConnection.checkConnection(getApplicationContext())) {


                    // getting values from selected ListItem
                    String faultid = ((TextView) view.findViewById(R.id.faultId)).getText().toString();
                    // The fault reference text is what gets stored under propertyname, the key
                    // AdminFaultItemListingActivity shows as its header; a successful
                    // startFaultItem reply overwrites it with the server's property_name.
                    String propertyname = ((TextView) view.findViewById(R.id.faultReference)).getText().toString();


                    SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("faultid", faultid);
                    editor.putString("propertyname", propertyname);
                    // commit() writes synchronously, so startFaultItem reads back the fault
                    // id stored just above.
                    editor.commit();

                    startFaultItem();

                } else {
                    Toast.makeText(AdminFaultListingActivity.this, "Unable to connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 is acted on, by finishing and restarting with the same intent, which
        // reruns onCreate's clearing and the fetch; any other code is ignored.
        switch (resultCode) {
            case 20:
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;

        }
    }

    /**
     * Posts the stored fault id and routes on the reply. No error with status COMPLETE reopens
     * this list, no error with any other status opens AdminFaultItemActivity, and an error flag or
     * a transport failure opens AdminActivity. Every branch except a JSON parse failure finishes
     * this screen.
     */
    private void startFaultItem() {
        //Display progress message progressDialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching fault items. Please wait...");
        progressDialog.show();


        final SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
        // Captured as final when the request is built, so getParams sends this value even though
        // onResponse declares its own faultid.
        final String faultid = sharedPreferences.getString("faultid", "0");

        @SuppressWarnings("unchecked")
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FOR_NEW_FAULT_COMMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hiding the progress message Dialog
                        progressDialog.dismiss();

                        try {
                            //converting response to json Object
                            JSONObject obj = new JSONObject(response);

                            //if no error in response
                            if (!obj.getBoolean("error")) {

                                // The reply uses the key "faultid", unlike the "fault_id" used by
                                // the list fetch. Each getString throws JSONException when its key
                                // is missing, and the catch below then skips all writes and
                                // navigation.
                                String faultid = obj.getJSONObject("fault").getString("faultid");
                                String faultitemid = obj.getJSONObject("fault").getString("fault_item_id");
                                String faultitemname = obj.getJSONObject("fault").getString("fault_item_name");
                                String property_name = obj.getJSONObject("fault").getString("property_name");
                                String faultstatus = obj.getJSONObject("fault").getString("faultstatus");

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("faultitemid", faultitemid);
                                editor.putString("faultitemname", faultitemname);
                                editor.putString("faultid", faultid);
                                editor.putString("propertyname", property_name);
                                // commit() completes before the next activity is started, so the
                                // screen opened below finds these values already stored.
                                editor.commit();

                                // The match is exact and case sensitive, so a status such as
                                // "Complete" takes the else branch. On a match, the new instance
                                // of this class runs onCreate, which blanks the four keys
                                // committed just above and reloads the list.
                                if(faultstatus.equals("COMPLETE")){
                                    Intent intent = new Intent(AdminFaultListingActivity.this, AdminFaultListingActivity.class);
                                    startActivity(intent);
                                    AdminFaultListingActivity.this.finish();
                                }else{
                                    Intent intent = new Intent(AdminFaultListingActivity.this, AdminFaultItemActivity.class);
                                    startActivity(intent);
                                    AdminFaultListingActivity.this.finish();
                                }



                            } else {

                                String errorMsg = "Technical Error ! Sorry you can't access the fault items at this time.";
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                                // Unlike AdminFaultItemListingActivity, an error flag here leads
                                // to AdminActivity rather than back to a listing screen.
                                Intent intent = new Intent(AdminFaultListingActivity.this, AdminActivity.class);
                                startActivity(intent);
                                AdminFaultListingActivity.this.finish();
                            }

                        } catch (JSONException e) {
                            // A missing key or malformed body lands here. The dialog is already
                            // dismissed and the user stays on the list with a toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        // Any Volley failure, including a timeout or a non-2xx status, ends here
                        // and leaves the list for AdminActivity.
                        String errorMsg = "Technical error ! Sorry you can't access the fault  items at this time.";
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(AdminFaultListingActivity.this, AdminActivity.class);
                        startActivity(intent);
                        AdminFaultListingActivity.this.finish();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes this map into the POST body, so the id arrives as a form field
                // named faultid.
                Map<String, String> params = new HashMap<>();

                // Posting the selected fault id
                params.put("faultid", faultid);

                return params;
            }
        };


        // Access the RequestQueue through your singleton class.
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Async task class to get json by making HTTP call
     * */
    private class FetchFaultsAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(AdminFaultListingActivity.this);
            pDialog.setMessage("Loading faults. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Fetching faults from Url
         * */
        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
            // The "0" default applies only when no userid has been stored; the value is sent as
            // user_id to fetch_all_faults.php.
            String userid = sharedPreferences.getString("userid", "0");

            // Creating service handler class instance
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> optionalParams = new HashMap<String, String>();

            optionalParams.put(KEY_USER_ID, userid);


            // Making a request to url and getting response
            JSONObject json = httpJsonParser.makeHttpRequest(BASE_URL + "fetch_all_faults.php", "GET", optionalParams);

            try {
                // A missing or non-numeric success throws JSONException here, which skips the loop
                // and leaves faultList as initialised, so an empty list is shown.
                int success = json.getInt(KEY_SUCCESS);

                // faultList is filled only when success is 1. Any other value leaves it empty.
                if (success == 1) {
                    // The list is replaced rather than cleared, and the adapter built afterwards
                    // in onPostExecute binds to this new list.
                    faultList = new ArrayList<>();

                    // Getting JSON Array node
                    JSONArray faults = json.getJSONArray(KEY_DATA);

                    // looping through All faults
                    for (int i = 0; i < faults.length(); i++) {
                        // If entry i is malformed, the loop stops there, and entries 0 to i-1 stay
                        // in faultList and are displayed.
                        JSONObject c = faults.getJSONObject(i);

                        // Storing each json item in variable
                        Integer faultId = c.getInt(KEY_FAULT_ID);
                        // fault_id passes through getInt and toString, so 7 or "7" both appear as
                        // "7", and that string is later stored and posted.
                        String faultReference = c.getString(KEY_FAULT_REFERENCE);

                        // hashmap for single fault
                        HashMap<String, String> fault = new HashMap<>();

                        // adding each child node to HashMap key => value
                        fault.put(KEY_FAULT_ID, faultId.toString());
                        fault.put(KEY_FAULT_REFERENCE, faultReference);

                        // adding fault to fault list
                        faultList.add(fault);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog after getting all faults
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // onPostExecute is already on the main thread, so runOnUiThread runs this at once,
                // right after the dialog is dismissed.
                @Override
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */

                    populateFaultList();


                }
            });

        }

    }
}
