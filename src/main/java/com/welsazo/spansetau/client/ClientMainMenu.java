/*
 * Client home screen for one company, with three tappable panels. One opens an external web page,
 * one opens the company's equipment list, and one logs out to the PIN screen. The company comes
 * from the "Company_ID" extra passed by ClientLoginActivity.
 */
package com.welsazo.spansetau.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.db.service.UpdateActivity;

public class ClientMainMenu extends UpdateActivity {

    int Company_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 0 if the extra is missing; the value is passed on unchanged to the equipment list.
        Company_ID = getIntent().getIntExtra("Company_ID", 0);

        LinearLayout layoutInfo = findViewById(R.id.layoutInfo);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Implicit ACTION_VIEW intent, so a browser or another app that handles web links
                // shows the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.products.example/uk_en/products/IDXLog"));
                startActivity(browserIntent);
            }
        });

        LinearLayout layoutAll = findViewById(R.id.layoutAll);
        layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ClientEquipmentActivity.class);
                i.putExtra("showAll", true);
                // ClientEquipmentActivity reads this extra to choose both its locations and its
                // equipment.
                i.putExtra("Company_ID", Company_ID);
                startActivity(i);
            }
        });

        LinearLayout layoutExit = findViewById(R.id.layoutExit);
        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the IsAdmin setting to "0" before leaving; the login screen's switch
                // option stores "-1" instead.
                Shared.db.DB_Settings.UpdateData("IsAdmin", "0");
                // finish removes this menu from the back stack, so pressing Back on the new login
                // screen does not return to this company's menu.
                finish();
                Intent i = new Intent(getApplicationContext(), ClientLoginActivity.class);
                startActivity(i);
            }
        });
    }
}
