/*
 * Entry screen for client users: the typed PIN is looked up as a company, and a match opens
 * ClientMainMenu for that company. On creation it sets DatabaseService's ShouldUpdate flag and
 * starts the service if it is not already running. The menu can request an immediate update, or
 * store "-1" under the IsAdmin setting and return to MainActivity.
 */
package com.welsazo.spansetau.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.spansetau.MainActivity;
import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.Utility;
import com.welsazo.spansetau.db.service.DatabaseService;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.models.Company;

public class ClientLoginActivity extends UpdateActivity {

    EditText txtPin;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LoadLogin();
    }

    private void LoadLogin() {
        // Controls must be found before events are wired, because SetupEvents attaches a listener
        // to btnLogin.
        SetupControls();
        SetupEvents();
        StartService();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the PIN every time the screen returns, for example after exiting the client menu,
        // so the PIN must be typed again.
        txtPin.setText("");
    }

    private void SetupControls() {
        txtPin = findViewById(R.id.txtPin);
        btnLogin = findViewById(R.id.btnLogin);
    }

    private void SetupEvents() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is passed unchanged; a null result means no company matched.
                Company c = Shared.db.DB_Companies.GetByPIN(txtPin.getText().toString());

                if (c == null) {
                    Toast.makeText(getApplicationContext(),"Incorrect pin", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Raises the service's immediate-update flag before the company menu opens.
                DatabaseService.UpdateNow = true;
                Intent i = new Intent(getApplicationContext(), ClientMainMenu.class);
                i.putExtra("Company_ID", c.CompanyID);
                startActivity(i);
            }
        });
    }

    /**
     * Only assigned when this screen starts the service; otherwise it stays null.
     */
    Intent mBackgroundServiceIntent;

    private void StartService() {
        // Set on every creation, whether or not the service is already running.
        DatabaseService.ShouldUpdate = true;
        // Ensure service is running
        if (!Utility.isMyServiceRunning(ClientLoginActivity.this, DatabaseService.class)) {
            // Reached only when the running-service check fails, so startService is skipped while
            // the service runs.
            mBackgroundServiceIntent = new Intent(ClientLoginActivity.this, DatabaseService.class);
            startService(mBackgroundServiceIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_update) {
            DatabaseService.UpdateNow = true;
            return true;
        } else if (id == R.id.action_switch_system) {
            // Stores "-1" under IsAdmin before opening MainActivity; ClientMainMenu's exit stores
            // "0" instead.
            Shared.db.DB_Settings.UpdateData("IsAdmin", "-1");
            Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainActivity);
        }

        // The switch branch does not return, so after starting MainActivity it falls through to
        // the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void UpdateUI() {

    }
}
