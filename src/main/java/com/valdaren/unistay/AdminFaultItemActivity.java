/*
 * Header screen for one fault item, built entirely from shared preferences: it joins the stored
 * property name and fault item name with " - ", and its button opens the listing of the fault's
 * items. Tapping an item in that listing reopens this same screen for the chosen item.
 */
package com.valdaren.unistay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the stored property name and fault item name; its button lists the fault's items.
 */
public class AdminFaultItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_fault_item);

        SharedPreferences settings = getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE);
        TextView itemTextView = findViewById(R.id.itemtextview);
        // Missing keys read as "", so with neither key stored the text is just " - ".
        itemTextView.setText(settings.getString(Config.PROPERTYNAME_SHARED_PREF, "")
                + " - " + settings.getString(Config.FAULTITEMNAME_SHARED_PREF, ""));

        Button btnFaultItems = findViewById(R.id.fault_items_button);
        btnFaultItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminFaultItemActivity.this, AdminFaultItemListingActivity.class));
            }
        });
    }
}
