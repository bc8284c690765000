/*
 * Login screen: the button posts the typed email and password through the shared Volley queue, and
 * the JSON answer decides what happens next. When its "error" flag is false, the user's details go
 * into shared preferences, which later screens read in place of intent extras. The tenant or admin
 * home is then started and this screen finishes; otherwise the server's message is shown in a
 * toast. A modal progress dialog stays up from the click until either listener runs.
 */
package com.valdaren.unistay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final String URL_FOR_LOGIN = "https://www.residence-services.example/api/login";
    private EditText InputEmail, InputPassword;
    private Button btnLogin;
    /**
     * Not cancelable, so Back or an outside tap cannot dismiss it while the request is in flight.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        InputEmail = findViewById(R.id.input_email);
        InputPassword = findViewById(R.id.input_password);
        btnLogin = findViewById(R.id.btn_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time and sent as typed, untrimmed; empty input
                // still goes to the server.
                loginUser(InputEmail.getText().toString(),
                        InputPassword.getText().toString());
            }
        });
    }

    private void loginUser(final String email, final String password) {

        String tag_string_req = "login";
        progressDialog.setMessage("Logging you in...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_FOR_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                // The dialog is hidden before parsing, so it is dismissed on every outcome of this
                // listener, including a JSON error.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws if "error" is missing or cannot be read as a boolean,
                    // which lands in the JSONException branch below.
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // store the user's details in shared preferences
                        JSONObject user = jObj.getJSONObject("user");
                        // If any getString below throws on a missing key, commit is never reached
                        // and nothing is stored. Only the exact role "T" opens the tenant home;
                        // "A" and any other value open the admin home.
                        String role = user.getString("role");

                        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putBoolean(Config.LOGGEDIN_SHARED_PREF, true);
                        editor.putString(Config.USER_SHARED_PREF, user.getString("name"));
                        editor.putString(Config.USERID_SHARED_PREF, user.getString("userid"));
                        editor.putString(Config.USERNAME_SHARED_PREF, user.getString("username"));
                        editor.putString(Config.EMAIL_SHARED_PREF, user.getString("email"));
                        editor.putString(Config.CLIENTID_SHARED_PREF, user.getString("clientid"));
                        editor.putString(Config.PROPERTYNAME_SHARED_PREF, user.getString("propertyname"));
                        editor.putString(Config.UNITNUMBER_SHARED_PREF, user.getString("unitnumber"));
                        editor.putString(Config.PROPERTYID_SHARED_PREF, user.getString("propertyid"));
                        editor.putString(Config.UNITID_SHARED_PREF, user.getString("unitid"));
                        editor.putString(Config.ROLE_SHARED_PREF, role);
                        // commit stores the values synchronously, before the next screen is
                        // started and reads them.
                        editor.commit();

                        // Launch the tenant or the admin home
                        Intent intent = new Intent(LoginActivity.this,
                                role.equals("T") ? TenantActivity.class : AdminActivity.class);
                        // finish drops the login screen, so Back from the home screen does not
                        // return to it.
                        startActivity(intent);
                        finish();

                    } else {
                        // Error occurred in login
                        String errorMsg = jObj.getString("error_msg");
                        // error_msg is shown exactly as the server sent it; if that key is
                        // missing, the throw is reported as a JSON error instead.
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A body that is not JSON, or lacks an expected key, ends here with the
                    // parser's message in a toast; nothing is stored and no screen is started.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyError covers network failures, timeouts and HTTP error statuses; its
                // message may be null.
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);

                return params;
            }

        };

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,
                tag_string_req);
    }

    /**
     * The guards make show and dismiss idempotent, so a repeated call in either direction does
     * nothing.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
