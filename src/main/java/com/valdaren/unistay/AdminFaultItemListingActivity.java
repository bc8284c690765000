/*
 * Lists the fault items of the fault whose id an earlier screen stored under "faultid" in the
 * "unistayapp" preferences, then resolves a tapped item through a second server call. onCreate
 * shows the stored property name and clears any previously chosen item. It then runs
 * FetchFaultItemsAsyncTask, which fills faultitemList off the main thread and hands it to
 * populateFaultItemList. A tap stores the row's id and reference, and startFaultItem posts that id
 * with Volley; the reply's fault id, item id and name go back into the same preferences before
 * AdminFaultItemActivity opens. These preferences are the only channel between these steps and the
 * other admin screens.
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

public class AdminFaultItemListingActivity extends AppCompatActivity {

    /**
     * Header text view that onCreate fills with the property name read from preferences.
     */
    TextView faultProperty;
    private ListView faultitemListView;
    /**
     * Shown by onPreExecute and dismissed in onPostExecute; because it is not cancelable, the list
     * cannot be touched until the fetch returns.
     */
    private ProgressDialog pDialog;

    // Server URLs
    private static final String BASE_URL = "https://www.service.example/ins/";
    /**
     * Endpoint that startFaultItem posts the chosen fault item id to; the list itself comes from
     * BASE_URL instead.
     */
    private static final String URL_FOR_FAULT_ITEM = "https://www.service.example/api/admin/contractor/fault/item";

    // JSON Node names
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_DATA = "data";
    /**
     * These two key strings are also the SimpleAdapter "from" keys in populateFaultItemList, so
     * changing one here without the other leaves that column blank.
     */
    private static final String KEY_FAULT_ITEM_ID = "fault_item_id";
    private static final String KEY_FAULT_ITEM_REFERENCE = "fault_item_reference";
    private static final String KEY_FAULT_ID = "fault_id";
    private static final String KEY_USER_ID = "user_id";

    private static final String TAG = AdminFaultItemListingActivity.class.getSimpleName();

    // Hashmap for ListView
    private ArrayList<HashMap<String, String>> faultitemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_fault_item_listing);

        SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
        // Read before the editor below runs, and this screen blanks only the item keys, so the
        // property name chosen on the fault list survives into the header.
        String property_name = sharedPreferences.getString("propertyname", "");

        // Blanking the item id and name means later screens never see an item picked on an
        // earlier visit.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("faultitemid", "");
        editor.putString("faultitemname", "");
        editor.commit();

        faultProperty = findViewById(R.id.textViewPropertyName);
        faultProperty.setText(property_name);

        faultitemListView = findViewById(R.id.faultitemList);
        // The task makes the network call on a background thread, and populateFaultItemList is
        // reached only from its onPostExecute, so the list has no adapter or click listener until
        // the fetch returns.
        new FetchFaultItemsAsyncTask().execute();
    }


    /**
     * Binds each map in faultitemList to one list_fault_item row, putting the id into faultitemId
     * and the reference into faultitemReference, then installs the tap handler. The handler reads
     * the values back from those row views rather than from faultitemList by position, so both
     * views must stay in the row layout.
     */
    private void populateFaultItemList() {
        // Getting adapter by passing xml data ArrayList
        ListAdapter adapter = new SimpleAdapter(this, faultitemList,
                R.layout.list_fault_item, new String[] { "fault_item_id", "fault_item_reference" },
                new int[] { R.id.faultitemId, R.id.faultitemReference });

        faultitemListView.setAdapter(adapter);

        // Launching new screen on Selecting Single ListItem
        faultitemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The connectivity check runs on each tap; without a connection nothing is stored
                // and no request is sent.
                if (InternetConnection.checkConnection(getApplicationContext())) {


                    // getting values from selected ListItem
                    String faultitemid = ((TextView) view.findViewById(R.id.faultitemId)).getText().toString();
                    // For a row built from fault_item_id 12, faultitemid is the string "12", which
                    // is stored here and later posted by startFaultItem.
                    String faultitemname = ((TextView) view.findViewById(R.id.faultitemReference)).getText().toString();


                    SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("faultitemid", faultitemid);
                    editor.putString("faultitemname", faultitemname);
                    // commit() writes synchronously, so startFaultItem reads back the id
                    // stored just above.
                    editor.commit();

                    startFaultItem();

                } else {
                    Toast.makeText(AdminFaultItemListingActivity.this, "Unable to connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 is handled: the activity finishes and restarts with its own intent,
        // so onCreate runs again, clears the item keys and reloads the list. Any other code has no
        // effect.
        switch (resultCode) {
            case 20:
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;

        }
    }

    /**
     * Posts the item id stored by the tap handler and routes on the reply. An error flag of false
     * stores the item's details and opens AdminFaultItemActivity, true goes back to
     * AdminFaultListingActivity, and a transport failure goes to AdminActivity. Each of these
     * three paths closes this screen.
     */
    private void startFaultItem() {
        //Display progress message progressDialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching fault item information. Please wait...");
        progressDialog.show();


        final SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
        // Read on the main thread and captured as final, so getParams sends the value as it was
        // when the request was built; the "0" default applies only if the key is absent.
        final String faultitemid = sharedPreferences.getString("faultitemid", "0");

        @SuppressWarnings("unchecked")
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FOR_FAULT_ITEM,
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

                                // Each getJSONObject("faultitem") or getString call throws
                                // JSONException if the object or key is missing, which skips the
                                // writes and navigation and lands in the catch below.
                                String faultid = obj.getJSONObject("faultitem").getString("fault_id");
                                // This local faultitemid holds the server's value and shadows the
                                // captured one that getParams sends.
                                String faultitemid = obj.getJSONObject("faultitem").getString("fault_item_id");
                                String faultitemname = obj.getJSONObject("faultitem").getString("fault_item_reference");

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("faultitemid", faultitemid);
                                editor.putString("faultitemname", faultitemname);
                                // Storing the faultid returned by the server replaces the fault id
                                // this list was loaded for, so the next screen finds the id from
                                // this reply.
                                editor.putString("faultid", faultid);
                                editor.commit();

                                Intent intent = new Intent(AdminFaultItemListingActivity.this, AdminFaultItemActivity.class);
                                startActivity(intent);
                                // Finishing removes this list from the back stack, so going back
                                // from the item screen does not return here.
                                AdminFaultItemListingActivity.this.finish();

                            } else {

                                String errorMsg = "Error ! Fault items not found.";
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(AdminFaultItemListingActivity.this, AdminFaultListingActivity.class);
                                startActivity(intent);
                                AdminFaultItemListingActivity.this.finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only the dismissed dialog and this toast react to a malformed reply;
                            // the screen stays open and a row can be tapped again.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before finish() so the dialog is not left attached to a
                        // closing activity.
                        progressDialog.dismiss();

                        String errorMsg = "Error ! Sorry you can't access the fault items at this time.";
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(AdminFaultItemListingActivity.this, AdminActivity.class);
                        startActivity(intent);
                        AdminFaultItemListingActivity.this.finish();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so faultitemid is sent as a
                // form field.
                Map<String, String> params = new HashMap<>();

                // Posting the selected fault item id
                params.put("faultitemid", faultitemid);

                return params;
            }
        };


        // Access the RequestQueue through your singleton class.
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Async task class to get json by making HTTP call
     * */
    private class FetchFaultItemsAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(AdminFaultItemListingActivity.this);
            pDialog.setMessage("Loading fault items. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Fetching fault items from Url
         * */
        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPreferences = getSharedPreferences("unistayapp", MODE_PRIVATE);
            String userid = sharedPreferences.getString("userid", "0");
            // The "0" default is used only when no faultid key exists; the value is sent as
            // fault_id to fetch_all_fault_items.php.
            String faultid = sharedPreferences.getString("faultid", "0");

            // Creating service handler class instance
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> optionalParams = new HashMap<String, String>();

            optionalParams.put(KEY_FAULT_ID, faultid);


            // Making a request to url and getting response
            JSONObject json = httpJsonParser.makeHttpRequest(BASE_URL + "fetch_all_fault_items.php", "GET", optionalParams);

            try {
                // getInt throws JSONException if success is missing or not numeric, which skips
                // the list build and leaves faultitemList as it was.
                int success = json.getInt(KEY_SUCCESS);

                // faultitemList is filled only when success is 1. Any other value leaves it
                // empty.
                if (success == 1) {
                    // A fresh list replaces the field on each successful fetch, and the adapter is
                    // built from the field afterwards in onPostExecute, so it binds this new list.
                    faultitemList = new ArrayList<>();

                    // Getting JSON Array node
                    JSONArray faultitems = json.getJSONArray(KEY_DATA);

                    // looping through All fault items
                    for (int i = 0; i < faultitems.length(); i++) {
                        // A JSONException on entry i stops the loop there; entries 0 to i-1 are
                        // already in the list and are still shown.
                        JSONObject c = faultitems.getJSONObject(i);

                        // Storing each json item in variable
                        Integer faultitemId = c.getInt(KEY_FAULT_ITEM_ID);
                        // fault_item_id goes through getInt and then toString, so a value of 12 or
                        // "12" ends up as "12" in the row and in preferences.
                        String faultitemReference = c.getString(KEY_FAULT_ITEM_REFERENCE);

                        // hashmap for single fault item
                        HashMap<String, String> faultitem = new HashMap<>();

                        // adding each child node to HashMap key => value
                        faultitem.put(KEY_FAULT_ITEM_ID, faultitemId.toString());
                        faultitem.put(KEY_FAULT_ITEM_REFERENCE, faultitemReference);

                        // adding fault item to list
                        faultitemList.add(faultitem);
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
            // dismiss the dialog after getting all fault items
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the main thread, where runOnUiThread executes the
                // Runnable at once, so the adapter is built right after the dialog closes.
                @Override
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */

                    populateFaultItemList();


                }
            });

        }

    }
}
