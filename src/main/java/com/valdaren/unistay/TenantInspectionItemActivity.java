package com.valdaren.unistay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the inspection that was started or opened: its id, point name and status. The other
 * screens that show one stored record extend it with their own text.
 */
public class TenantInspectionItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
        TextView itemTextView = findViewById(R.id.itemtextview);
        itemTextView.setText(describe(settings));
    }

    protected String describe(SharedPreferences settings) {
        return "Inspection " + settings.getString(Config.INSPECTIONID_SHARED_PREF, "")
                + " - " + settings.getString(Config.POINTNAME_SHARED_PREF, "")
                + " - " + settings.getString(Config.INSPECTIONSTATUS_SHARED_PREF, "");
    }
}
