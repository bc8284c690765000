/*
 * Admin home screen: it reads the user's name from the shared preferences written at login and
 * shows it as the greeting, then wires two buttons that each start a listing screen, one for
 * inspections and one for faults. Neither intent carries extras, so the listing screens must read
 * what they need from the same preferences.
 */
package com.valdaren.unistay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AdminActivity extends AppCompatActivity {

    private TextView greetingTextView;
    private Button btnInspections, btnFaults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        // If login never stored a name, getString falls back to "" and the greeting is blank
        // rather than null.
        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
        final String user = settings.getString(Config.USER_SHARED_PREF, "");

        greetingTextView = findViewById(R.id.greetingtextview);
        greetingTextView.setText(user);
        btnInspections = findViewById(R.id.inspections_button);
        btnFaults = findViewById(R.id.faults_button);

        btnInspections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminActivity.this, AdminInspectionListingActivity.class));
            }
        });

        btnFaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminActivity.this, AdminFaultListingActivity.class));
            }
        });
    }
}
