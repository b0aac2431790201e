/*
 * Shows the selected equipment's details and category fields, and offers three actions: edit the
 * asset, mark it missing, or start an inspection. State comes from the shared Shared.Data object
 * (logged-in user, selected equipment, selected job), which must be set before this screen opens,
 * plus database reads through MySQLHelper. Details and field values are reloaded in onResume, so
 * changes made in the edit screen appear on return. Marking missing goes through a confirmation
 * dialog that writes a missing inspection and closes the screen. Inspecting first checks required
 * fields for user type 1.
 */
package com.welsazo.spansetau;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welsazo.spansetau.adapters.lists.CategoryFieldsViewAdapter;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.inspection.InspectionActivity;
import com.welsazo.spansetau.management.EquipmentManagementActivity;
import com.welsazo.spansetau.models.Category;
import com.welsazo.spansetau.models.Category_Field;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Equipment_Field;
import com.welsazo.spansetau.models.Inspection;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ConfirmEquipmentActivity extends UpdateActivity {

    Button btnEdit, btnMissing, btnInspect;
    TextView txtDescription, txtCategory, txtSWL, txtAssetNum, txtSerial;
    ListView lv_Fields;
    /**
     * Replaced by a fresh database list in LoadCategoryFields on every resume; the initial empty
     * list is only seen before the first load.
     */
    ArrayList<Category_Field> fields = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("IDXpert Net AU - Select Equipment - " + Shared.Data.LoggedInUser.GetName());
        SetupControls();
        SetupEvents();
        // Inspectors see no edit button for equipment whose master category is 1; this check runs
        // once here, not on resume.
        if(Shared.Data.LoggedInUser.Is_Inspector() &&  Shared.Data.SelectedEquip.Master_Category_Id == 1){
            btnEdit.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the screen after returning from
        // EquipmentManagementActivity.
        PopulateData();
    }


    private void SetupControls() {
        txtDescription = findViewById(R.id.txtDescription);
        txtCategory = findViewById(R.id.txtCategory);
        txtSWL = findViewById(R.id.txtSWL);
        txtAssetNum = findViewById(R.id.txtAssetNum);
        txtSerial = findViewById(R.id.txtSerial);

        lv_Fields = findViewById(R.id.lv_Fields);

        btnEdit = findViewById(R.id.btnEdit);
        btnMissing = findViewById(R.id.btnMissing);
        btnInspect = findViewById(R.id.btnInspect);

    }

    private void SetupEvents() {
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This permission check is separate from the visibility rule in onCreate: a type-2
                // user can press the button while it shows, and is refused only for report type 1.
                if (Shared.Data.LoggedInUser.PDA_User_Type_ID == 2 && Shared.Data.SelectedEquip.Report_Type_ID == 1) {
                    Toast.makeText(getApplicationContext(), "You do not have the sufficient permissions to edit this asset", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(getBaseContext(), EquipmentManagementActivity.class);
                    i.putExtra("Equipment_ID", Shared.Data.SelectedEquip.Local_Equip_ID);
                    startActivity(i);
                }
            }
        });
        btnMissing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromptMissing();
            }
        });

        btnInspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only user type 1 must have complete equipment fields before inspecting. For
                // example, equipment with 3 stored fields in a category defining 4 fails the count
                // check. Equipment with 2 stored fields in a category of 2 still fails if any
                // required one is null or empty, since null is treated as an empty string.
                if (Shared.Data.LoggedInUser.PDA_User_Type_ID == 1) {
                    boolean isMissingField = false;
                    // request field values
                    Equipment equipment = MySQLHelper.DB_Equipment.Get(Shared.Data.SelectedEquip.Local_Equip_ID);

                    // Check if equipment has fields and we have desired category
                    if (equipment.Fields.size() > 0) {
                        ArrayList<Category_Field> categoryFields = MySQLHelper.DB_Category_Fields.Get(Shared.Data.SelectedEquip.Category_ID);
                        // check count first
                        if (equipment.Fields.size() >= categoryFields.size()) {
                            // check values
                            for (Equipment_Field f : equipment.Fields) {
                                String fieldValue = f.Field_Value == null ? "" : f.Field_Value;
                                // check for required
                                Category_Field cf = MySQLHelper.DB_Category_Fields.GetById(f.Category_Field_ID);
                                // Stops at the first required empty value, so only one toast is
                                // shown however many fields are missing.
                                if ((cf.Required && fieldValue.isEmpty())) {
                                    isMissingField = true;
                                    Toast.makeText(getApplicationContext(), "Please ensure all required equipment fields have been entered", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        } else {
                            // count mismatch
                            Toast.makeText(getApplicationContext(), "Please ensure all required equipment fields have been entered", Toast.LENGTH_SHORT).show();
                            isMissingField = true;
                        }
                        if (!isMissingField) {
                            StartInspection();
                        }
                    } else {
                        // equipment has no fields, so the category must have none either
                        ArrayList<Category_Field> categoryFields = MySQLHelper.DB_Category_Fields.Get(Shared.Data.SelectedEquip.Category_ID);
                        // With no stored fields, the inspection may start only when the category
                        // defines none; one defined field, even an optional one, blocks it.
                        if (categoryFields.size() > 0) {
                            Toast.makeText(getApplicationContext(), "Please ensure all required equipment fields have been entered", Toast.LENGTH_SHORT).show();
                        }else{
                            StartInspection();
                        }
                    }

                } else {                // other user types - ignore field checks
                    StartInspection();
                }
            }
        });

    }

    /**
     * This screen is not finished, so it stays beneath InspectionActivity on the back stack.
     */
    private void StartInspection() {
        Intent j = new Intent(getBaseContext(), InspectionActivity.class);
        startActivity(j);
    }

    private void PopulateData() {
        // Fields come from the database record, while the text views below read the shared
        // SelectedEquip object. Edits saved elsewhere therefore show in the field list, but the
        // header text only changes if that shared object is updated.
        Equipment equip = MySQLHelper.DB_Equipment.Get(Shared.Data.SelectedEquip.Local_Equip_ID);
        Category category = MySQLHelper.DB_Categories.Get(equip.Category_ID);
        ArrayList<Equipment_Field> equipFields = MySQLHelper.DB_Equipment.GetFields(equip.Local_Equip_ID);


        txtDescription.setText(Shared.Data.SelectedEquip.Description);
        txtCategory.setText(Shared.Data.SelectedEquip.Category_Name);
        txtSWL.setText(Shared.Data.SelectedEquip.SWL);
        txtAssetNum.setText(Shared.Data.SelectedEquip.Asset_Num);
        txtSerial.setText(Shared.Data.SelectedEquip.Serial_Num);

        LoadCategoryFields(category, equipFields);
    }

    private void LoadCategoryFields(Category category, ArrayList<Equipment_Field> f) {
        fields = MySQLHelper.DB_Category_Fields.Get(category.Category_ID);
        //Set field values
        if (fields.size() > 0 && f != null) {
            // Matches each category field to the stored equipment value with the same
            // Category_Field_ID. If several match, the last one wins; a category field with no
            // match keeps the value loaded with it.
            for (Category_Field cf : fields) {
                for (Equipment_Field ef : f) {
                    if (cf.Category_Field_ID.equals(ef.Category_Field_ID)) {
                        cf.Field_Value = ef.Field_Value;
                    }
                }
            }
        }
        CategoryFieldsViewAdapter adapter = new CategoryFieldsViewAdapter(ConfirmEquipmentActivity.this, fields);
        lv_Fields.setAdapter(adapter);
        Utility.setListViewHeightBasedOnItems(lv_Fields);
    }

    private void PromptMissing() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ConfirmEquipmentActivity.this);
        builder1.setMessage("Are you sure you want to set this item as Missing");
        builder1.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SetAsMissing();
                    }
                });

        // The NO handler does nothing; the dialog's button closes it, leaving the equipment
        // untouched.
        builder1.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    private void SetAsMissing() {
        Inspection inspection = new Inspection();
        inspection.Local_Equip_ID = Shared.Data.SelectedEquip.Local_Equip_ID;
        // Start, finish and next-inspection times are all set from the current time with one
        // format pattern, so this missing record has no real duration.
        inspection.PDA_StartTime = DateTime.now().toString("yyyy-dd-MM HH:mm:ss");
        inspection.PDA_FinishTime = DateTime.now().toString("yyyy-dd-MM HH:mm:ss");
        inspection.PDA_User_ID = Shared.Data.LoggedInUser.PDA_User_ID;
        inspection.Location_Inspection_ID = Shared.Data.SelectedJob.Location_Inspection_ID;
        inspection.Missing = true;
        inspection.Next_Inspection_Date = DateTime.now().toString("yyyy-dd-MM HH:mm:ss");
        inspection.Local_Location_Inspection_Equip_ID = Shared.Data.SelectedEquip.Local_Location_Inspection_Equip_ID;
        long id = MySQLHelper.DB_Inspections.Add(Shared.db.getWritableDatabase(), inspection);
        // The equipment is marked completed with status 2 only when the insert returned a positive
        // row id; the toast and finish below run in both cases.
        if (id > 0) {
            MySQLHelper.DB_Location_Inspection_Equip.MarkCompleted(Shared.Data.SelectedJob.Location_Inspection_ID, Shared.Data.SelectedEquip.Local_Equip_ID, 2);
        }
        Toast.makeText(getApplicationContext(), Shared.Data.SelectedEquip.Serial_Num + " successfully hidden.", Toast.LENGTH_SHORT).show();
        finish();
    }


}
