/*
 * Lists the inspections belonging to the stored user id and lets an admin pick one to open.
 * onCreate starts FetchInspectionsAsyncTask. That task requests the list over HTTP and fills
 * inspectionList with one id/reference map per entry. When it finishes, populateInspectionList
 * binds that list to the ListView. Tapping a row while a network is present saves the row's id in
 * the shared preferences and calls startInspectionItem. That method posts the id, stores the
 * inspection details in the reply, and opens either the completed view or the item view depending
 * on the returned status.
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

public class AdminInspectionListingActivity extends AppCompatActivity {

    private static final String TAG = AdminInspectionListingActivity.class.getSimpleName();
    /**
     * Endpoint posted to by startInspectionItem with the chosen inspection id; its reply carries
     * the details stored before navigating on.
     */
    private static final String URL_FOR_NEW_INSP = "https://www.residence-services.example/api/admin/new/inspection";
    /**
     * Base for the list request; doInBackground appends the script name to form the GET url.
     */
    private static final String BASE_URL = "https://www.residence-services.example/ins/";

    // JSON Node names
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_DATA = "data";

    /**
     * These keys name both the JSON fields read from each entry and the map keys SimpleAdapter
     * binds, so the server's field names and the adapter's from-array must stay in step.
     */
    private static final String KEY_INSPECTION_ID = "inspection_id";
    private static final String KEY_INSPECTION_REFERENCE = "inspection_reference";
    private static final String KEY_USER_ID = "user_id";

    private ListView inspectionListView;
    /**
     * Starts empty so the adapter has a list even if the fetch fails; doInBackground swaps in a
     * new list only when the server reports success.
     */
    private ArrayList<HashMap<String, String>> inspectionList = new ArrayList<>();
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the screen
     * stays blocked until the task finishes.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_inspection_listing);

        inspectionListView = findViewById(R.id.inspectionList);

        // Fetching the inspections in the background
        new FetchInspectionsAsyncTask().execute();

    }

    /** The following method is a custom method used to populate data
     * into listview when the list is fetched and displayed
     * In this case, inspection items for a particular user will be displayed in listview
     */
    private void populateInspectionList() {
        // Maps each row's inspection_id to the inspectionId TextView and inspection_reference to
        // inspectionReference, pairing the two arrays by position. A fresh adapter is built on
        // each call, so it shows whichever list doInBackground last stored.
        ListAdapter adapter = new SimpleAdapter(AdminInspectionListingActivity.this, inspectionList,
                R.layout.list_item,
                        new String[] { KEY_INSPECTION_ID, KEY_INSPECTION_REFERENCE},
                        new int[] { R.id.inspectionId, R.id.inspectionReference });
                // updating listview
                inspectionListView.setAdapter(adapter);

                // Adding click event to the listView
                inspectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // Without a network the tap only shows a toast and nothing is saved or
                        // requested.
                        if (InternetConnection.checkConnection(getApplicationContext())) {
                            // The id comes from the row's text, which SimpleAdapter filled from
                            // the map, so it is the server's id as a string; for example,
                            // inspection_id 7 gives "7".
                            String inspID =
                            ((TextView) view.findViewById(R.id.inspectionId))
                                    .getText().toString();
                            SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putBoolean(Config.ADMININSPECTIONLOGGED_SHARED_PREF, true);
                            editor.putString(Config.INSPECTIONID_SHARED_PREF, inspID);
                            // commit writes synchronously, so startInspectionItem, which reads the
                            // id back from the same preferences, sees the value just tapped.
                            editor.commit();
                            startInspectionItem();

                        } else {
                            Toast.makeText(AdminInspectionListingActivity.this,
                                    "Unable to connect to internet",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /** When a result code of 20 is returned, the activity is relaunched
     * so the list is fetched again
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the current list as it is.
        if(resultCode == 20) {
            Intent intent = getIntent();
            // Finishing before restarting with the same intent replaces this instance instead of
            // stacking a second copy; the new instance runs onCreate and so fetches the list
            // again.
            finish();
            startActivity(intent);
        }
    }

    /* This class fetches the inspections of the logged in user
     * and displays their ids and references in the listview
     */
    private class FetchInspectionsAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(AdminInspectionListingActivity.this);
            pDialog.setMessage("Loading inspections. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            SharedPreferences sharedPreferences = AdminInspectionListingActivity.this
                    .getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
            // With no stored user id the request sends "0".
            String userid = sharedPreferences.getString(Config.USERID_SHARED_PREF, "0");
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> httpParams = new HashMap<>();
            // Set parms for HTTP request
            httpParams.put("user_id", userid);
            // The parameter map goes with a GET, so user_id is sent to fetch_all_inspections.php;
            // the reply is read as an object holding success and a data array.
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL + "fetch_all_inspections.php", "GET",
                    httpParams);

            try {
                int success = jsonObject.getInt(KEY_SUCCESS);
                // On any success value other than 1 the list is left as it was, so the ListView
                // shows the previous contents, which start empty.
                if (success == 1) {
                    // A new list is made before parsing, so if a JSONException stops the loop
                    // partway, the entries parsed before it stay in the list and are shown.
                    inspectionList = new ArrayList<>();
                    JSONArray fetchedInspection = jsonObject.getJSONArray(KEY_DATA);
                    for (int i = 0; i < fetchedInspection.length(); i++) {
                        JSONObject inspection = fetchedInspection.getJSONObject(i);
                        // getInt followed by toString turns the id into the string the adapter
                        // needs; for example, JSON 12 becomes "12".
                        Integer inspection_id = inspection.getInt(KEY_INSPECTION_ID);
                        String inspection_reference = inspection.getString(KEY_INSPECTION_REFERENCE);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(KEY_INSPECTION_ID, inspection_id.toString());
                        map.put(KEY_INSPECTION_REFERENCE, inspection_reference);
                        inspectionList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // onPostExecute ignores this value and works from the inspectionList field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing progress dialog.
            pDialog.dismiss();
            // The list is bound only after the background parse has returned, so the adapter never
            // sees a list that is still being filled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updating parsed JSON data into ListView
                    populateInspectionList();
                }
            });

        }
    }

    private void startInspectionItem() {

        // This dialog is local to each call and is dismissed at the start of both the success and
        // the error callback.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching item. Please wait...");
        progressDialog.show();

        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
        // Reads back the id saved by the row click; "0" is sent if none is stored.
        final String inspectionid = settings.getString(Config.INSPECTIONID_SHARED_PREF, "0");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FOR_NEW_INSP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Success is signalled by error being false. A reply without an error
                            // field throws JSONException, which ends in the Json error toast with
                            // this screen still open.
                            if (!obj.getBoolean("error")) {

                                // This inner inspectionid, taken from the reply, shadows the outer
                                // one; getParams below still uses the outer value captured before
                                // the request was sent.
                                String inspectionid = obj.getJSONObject("inspection")
                                        .getString("inspectionid");
                                String pointname = obj.getJSONObject("inspection")
                                        .getString("pointname");
                                String inspectionstatus = obj.getJSONObject("inspection")
                                        .getString("inspectionstatus");

                                SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();

                                editor.putBoolean(Config.ADMININSPECTIONLOGGED_SHARED_PREF, true);
                                editor.putString(Config.INSPECTIONID_SHARED_PREF, inspectionid);
                                editor.putString(Config.POINTNAME_SHARED_PREF, pointname);
                                editor.putString(Config.INSPECTIONSTATUS_SHARED_PREF, inspectionstatus);
                                // Saved before the next activity starts, so that activity can read
                                // the inspection id, point name and status from the preferences.
                                editor.commit();

                                // The comparison is exact and case-sensitive: only "COMPLETE"
                                // opens the completed view, and any other status, including
                                // "complete", opens the item view.
                                if(inspectionstatus.equals("COMPLETE")) {
                                    Intent intent = new Intent(AdminInspectionListingActivity.this,
                                            AdminInspectionCompleteActivity.class);
                                    startActivity(intent);
                                    // Both branches finish, so back from the next screen does not
                                    // return to this list.
                                    finish();
                                } else {
                                    Intent intent = new Intent(AdminInspectionListingActivity.this,
                                            AdminInspectionItemActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                String errorMsg = "Technical Error ! Sorry you can't log an inspection "
                                        + "at this time.";
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                                // On a server-reported error the admin is sent back to
                                // AdminActivity and this screen is closed.
                                Intent intent = new Intent(AdminInspectionListingActivity.this,
                                        AdminActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        String errorMsg = "Technical error ! Sorry you can't complete the "
                                + "inspection at this time.";
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                        // Network failures and non-success HTTP replies take the same route back
                        // to AdminActivity.
                        Intent intent = new Intent(AdminInspectionListingActivity.this,
                                AdminActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("inspectionid",inspectionid);
                return params;
            }

        };

        // The request runs asynchronously through the queue held by AppSingleton, and the
        // callbacks above run when it completes.
        AppSingleton.getInstance(AdminInspectionListingActivity.this)
                .addToRequestQueue(stringRequest);

    }

}
