/*
 * Lists a company's equipment in a one-column RecyclerView, filtered by the location picked in a
 * spinner and the text in a search box. The company comes from the "Company_ID" intent extra,
 * which also decides which locations fill the spinner. Every filter change goes through
 * LoadEquipment, which queries the database again, sets a new adapter and attaches a new tap
 * listener. Tapping a row opens ClientEquipmentSelectActivity for that item.
 */
package com.welsazo.spansetau.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.adapters.lists.ClientEquipmentAdapter;
import com.welsazo.spansetau.adapters.spinners.LocationSpinnerAdapter;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.helpers.RecyclerItemClickListener;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Location;

import java.util.ArrayList;

public class ClientEquipmentActivity extends UpdateActivity {

    /**
     * Set from the intent in onCreate before any load; it is 0 when the extra is missing.
     */
    int Company_ID = 0;
    RecyclerView lv_Equipment;
    SearchView txtSearch;
    Spinner cmbLocations;
    LocationSpinnerAdapter adapter;
    ArrayList<Location> locations;
    /**
     * Listener attached by the most recent LoadEquipment; it is kept so the next load can detach
     * it.
     */
    RecyclerItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_equipment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lv_Equipment = findViewById(R.id.lv_Equipment);
        GridLayoutManager lLayout = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Equipment.setLayoutManager(lLayout);
        txtSearch = findViewById(R.id.txtSearch);
        cmbLocations = findViewById(R.id.cmbLocations);

        // Must be read before the locations and the list are loaded, since both are queried by
        // this ID.
        Company_ID = getIntent().getIntExtra("Company_ID", 0);
        locations = Shared.db.DB_Locations.Get(Company_ID);
        adapter = new LocationSpinnerAdapter(getApplicationContext(), R.layout.item_login_spinner,
                locations, true, "All");
        cmbLocations.setAdapter(adapter);

        // The first load uses whatever spinner item is selected right after setAdapter, which is
        // normally position 0.
        LoadEquipment();

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                LoadEquipment();
                HideKeyboard();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only an emptied query reloads here, so typing does not filter until the query is
                // submitted. Clearing the box brings back the unfiltered list for the current
                // location.
                if (txtSearch.getQuery().length() == 0) {
                    LoadEquipment();
                    HideKeyboard();
                }
                // Returning false leaves the SearchView's own handling in place.
                return false;
            }
        });

        cmbLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android normally also calls this once for the initial selection after layout, so
                // the list may load a second time just after onCreate.
                LoadEquipment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void LoadEquipment() {
        // Reads both the current spinner item and the search text on every call, so every trigger
        // applies both filters together.
        ArrayList<Equipment> equip = Shared.db.DB_Equipment.GetEquipAtCompany(Company_ID, ((Location)cmbLocations.getSelectedItem()).Location_ID, txtSearch.getQuery().toString());
        ClientEquipmentAdapter adapter = new ClientEquipmentAdapter(equip);
        lv_Equipment.setAdapter(adapter);

        // Replace the click listener of the previous list so only one fires per tap
        if (itemClickListener != null) {
            lv_Equipment.removeOnItemTouchListener(itemClickListener);
        }
        itemClickListener = new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // position indexes equip, the list this listener was built with, which is the same
                // list given to the adapter in this call.
                Equipment e = equip.get(position);

                Intent i = new Intent(getApplicationContext(), ClientEquipmentSelectActivity.class);
                i.putExtra("Local_Equip_ID", e.Local_Equip_ID);
                startActivity(i);
            }
        });
        lv_Equipment.addOnItemTouchListener(itemClickListener);
    }

    private void HideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with no focused view
        // nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
