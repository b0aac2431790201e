/*
 * Shows the details of one equipment record, looked up by the "Local_Equip_ID" extra sent from the
 * equipment list. It also marks a status panel from the record's inspection result.
 */
package com.welsazo.spansetau.client;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.models.Equipment;

public class ClientEquipmentSelectActivity extends UpdateActivity {

    TextView txtDescription, txtCategory, txtSerialNo, txtAssetNum, txtPreviousDate, txtDateOfInsp, txtNextInspDate, txtStatus;
    LinearLayout layoutStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_equipment_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Defaults to 0 when the extra is missing; the lookup below still runs with that ID.
        int Equipment_ID = getIntent().getIntExtra("Local_Equip_ID", 0);

        layoutStatus = findViewById(R.id.layoutStatus);
        txtDescription = findViewById(R.id.txtDescription);
        txtCategory = findViewById(R.id.txtCategory);
        txtSerialNo = findViewById(R.id.txtSerialNo);
        txtAssetNum = findViewById(R.id.txtAssetNum);
        txtPreviousDate = findViewById(R.id.txtPreviousDate);
        txtDateOfInsp = findViewById(R.id.txtDateOfInsp);
        txtNextInspDate = findViewById(R.id.txtNextInspDate);
        txtStatus = findViewById(R.id.txtStatus);

        Equipment e = Shared.db.DB_Equipment.Get(Equipment_ID);

        // Record fields are shown as stored, with no formatting applied here.
        txtDescription.setText(e.Description);
        txtCategory.setText(e.Category_Name);
        txtSerialNo.setText(e.Serial_Num);
        txtAssetNum.setText(e.Asset_Num);
        txtPreviousDate.setText(e.Previous_Insp_Date);
        txtDateOfInsp.setText(e.Date_Of_Insp);
        txtNextInspDate.setText(e.Next_Inspection_Date);

        // Status codes: 1 shows PASS on the passed background and 0 shows FAIL on the failed
        // background. 2 shows MISSING and keeps the layout's default background. Any other value
        // leaves both the text and the background as the layout defines them.
        if (e.Inspection_Status == 1) {
            layoutStatus.setBackgroundResource(R.drawable.background_passed);
            txtStatus.setText("PASS");
        } else if (e.Inspection_Status == 0) {
            layoutStatus.setBackgroundResource(R.drawable.background_failed);
            txtStatus.setText("FAIL");
        } else if (e.Inspection_Status == 2) {
            txtStatus.setText("MISSING");
        }
    }
}
