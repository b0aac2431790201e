/*
 * Opens the client or the admin login screen according to the stored IsAdmin setting, and
 * otherwise shows two choices that save the pick and open that screen.
 */
package com.welsazo.spansetau;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.welsazo.spansetau.client.ClientLoginActivity;

public class MainActivity extends AppCompatActivity {

    LinearLayout layoutClient;
    LinearLayout layoutAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The helper is created here because settings are read before any login screen runs.
        Shared.db = new MySQLHelper(this);

        layoutClient = findViewById(R.id.layoutClient);
        layoutAdmin = findViewById(R.id.layoutAdmin);

        // IsAdmin picks the side to open; Switch system (-1) stays here for the user to choose.
        String side = Shared.db.DB_Settings.Get("IsAdmin");
        // Any value other than "0", including an empty one, opens LoginActivity; finishing first
        // keeps this chooser off the back stack.
        if (!side.equals("-1")) {
            finish();
            Intent intent = new Intent(getApplicationContext(), side.equals("0") ? ClientLoginActivity.class : LoginActivity.class);
            startActivity(intent);
        }

        layoutClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving "0" here, or "1" below, makes later launches skip the chooser and go
                // straight to that login.
                Shared.db.DB_Settings.UpdateData("IsAdmin", "0");
                finish();

                Intent intent = new Intent(getApplicationContext(), ClientLoginActivity.class);
                startActivity(intent);
            }
        });


        layoutAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.db.DB_Settings.UpdateData("IsAdmin", "1");
                finish();

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);

            }
        });

    }
}
