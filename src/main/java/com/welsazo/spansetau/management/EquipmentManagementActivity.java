/*
 * Drives a form for creating, editing or copying one piece of equipment and writing it to the
 * local database. onCreate finds the views, wires the listeners, then reads "Equipment_ID" and
 * "IsCopy" from the intent to fill the form in edit or copy mode, or leaves it blank. Picking a
 * category in the popup loads that category's extra fields into lv_Fields and shows or hides the
 * crack test section. Save runs Validate, then either updates the loaded record (edit mode,
 * equipToEdit set) or checks the serial for a duplicate and inserts a new record linked to the
 * current job's inspection. All the save paths read the job, user and selected equipment from
 * Shared.Data.
 */
package com.welsazo.spansetau.management;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.MySQLHelper;
import com.welsazo.spansetau.R;
import com.welsazo.spansetau.SelectEquipmentActivity;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.Utility;
import com.welsazo.spansetau.adapters.lists.CategoriesAdapter;
import com.welsazo.spansetau.adapters.lists.CategoryFieldsAdapter;
import com.welsazo.spansetau.adapters.lists.ManufacturersAdapter;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.helpers.DatePickerFragment;
import com.welsazo.spansetau.helpers.RecyclerItemClickListener;
import com.welsazo.spansetau.models.Category;
import com.welsazo.spansetau.models.Category_Field;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Equipment_Field;
import com.welsazo.spansetau.models.Location_Inspection_Equip;
import com.welsazo.spansetau.models.Manuf;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class EquipmentManagementActivity extends UpdateActivity {

    TextView txtCategory;
    TextView txtEIDTitle;
    TextView txtSetOrderNum;
    TextView txtSetAccessories;
    EditText txtDescription;
    EditText txtSerial;
    EditText txtAsset;
    EditText txtOriginalCE;
    TextView txtManufacturer;
    EditText txtSWL;
    Spinner cmbOwners;
    TextView txtDateOfManufacturer;
    CheckBox chkUnknown;
    CheckBox chkManufUnknown;
    EditText txtOtherDetails;
    RadioButton rbCENo;
    RadioButton rbCEYes;
    EditText txtRFID;
    EditText txtEID;
    EditText txtEditOrderNum;
    EditText txtEditAccessories;

    ImageView btnCategory;
    ImageView btnManufacturer;
    ImageView btnManufDate;

    Button btnSave;

    //Original CE & CE inspection
    LinearLayout OriginalCE;
    LinearLayout CE;

    //Crack test
    LinearLayout layoutCrackTest;
    TextView txtCrackTestDate;
    ImageView btnCrackTestDate;

    ListView lv_Fields;

    //Category variables
    ArrayList<Category_Field> fields = new ArrayList<Category_Field>();

    /**
     * Zero means no category has been picked; Validate blocks saving while it stays zero, and the
     * load methods or the category popup set it.
     */
    private int categoryId = 0;
    /**
     * Zero means no manufacturer has been picked; both save paths replace zero with 1 before
     * writing, and LoadEquipment and LoadCopyEquipment set it from the stored Remote_Manuf_ID.
     */
    private int manufacturerId = 0;

    /**
     * Read from the intent in onCreate; it only chooses which load method runs, and the save path
     * is chosen by equipToEdit instead.
     */
    Boolean IsCopy;

    /**
     * Non-null only after LoadEquipment, and that is what sends the Save button to EditEquipment
     * rather than to the duplicate check and insert.
     */
    Equipment equipToEdit;

    /**
     * Filled when the activity object is built, before onCreate, so Shared.Data.LoggedInUser must
     * already be set; the category search refills this same list in place.
     */
    ArrayList<Category> categories = MySQLHelper.DB_Categories.Get("", Shared.Data.LoggedInUser.Is_Inspector());
    /**
     * An empty filter loads the full manufacturer list, which the manufacturer search later
     * refills in place.
     */
    ArrayList<Manuf> manufs = MySQLHelper.DB_Manufs.Get("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equipment_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("IDXpert Net AU " + "- Equipment Management");

        // Views must be found before listeners are attached to them, and both must be done before
        // the load methods below write into the views.
        SetupControls();
        SetupEvents();

        IsCopy = getIntent().getBooleanExtra("IsCopy", false);

        // A missing or zero id leaves the form blank for a new record; only a positive id loads an
        // existing one, for editing or as a copy source.
        int Equipment_ID = getIntent().getIntExtra("Equipment_ID", 0);
        if (Equipment_ID > 0) {
            if (IsCopy){
                LoadCopyEquipment(Equipment_ID);
            }
            else {
                LoadEquipment(Equipment_ID);

            }
        }

    }

    private void SetupControls() {
        txtDescription = findViewById(R.id.txtDescription);
        txtCategory = findViewById(R.id.txtCategory);
        txtSetOrderNum = findViewById(R.id.txtSetOrderNum);
        txtSetAccessories = findViewById(R.id.txtSetAccessories);
        btnCategory = findViewById(R.id.btnCategory);
        txtSerial = findViewById(R.id.txtSerial);
        txtEditOrderNum = findViewById(R.id.txtEditOrderNum);
        txtEditAccessories = findViewById(R.id.txtEditAccessories);
        txtAsset = findViewById(R.id.txtAssetNum);
        txtOriginalCE = findViewById(R.id.txtOriginalCE);
        txtManufacturer = findViewById(R.id.txtManufacturer);
        btnManufacturer = findViewById(R.id.btnManufacturer);
        txtDateOfManufacturer = findViewById(R.id.txtDateOfManufacturer);
        chkUnknown = findViewById(R.id.chkUnknown);
        btnManufDate = findViewById(R.id.btnManufDate);
        txtSWL = findViewById(R.id.txtSWL);
        cmbOwners = findViewById(R.id.cmbOwners);
        txtOtherDetails = findViewById(R.id.txtOtherDetails);
        rbCENo = findViewById(R.id.rbCENo);
        rbCEYes = findViewById(R.id.rbCEYes);
        chkManufUnknown = findViewById(R.id.chkManufUnknown);
        txtRFID = findViewById(R.id.txtRFID);
        txtEID = findViewById(R.id.txtEID);
        btnSave = findViewById(R.id.btnSave);

        OriginalCE = findViewById(R.id.OriginalCE);
        CE = findViewById(R.id.CE);

        txtEIDTitle = findViewById(R.id.txtEIDTitle);

        layoutCrackTest = findViewById(R.id.layoutCrackTest);
        txtCrackTestDate = findViewById(R.id.txtCrackTestDate);
        btnCrackTestDate = findViewById(R.id.btnCrackTestDate);

        //Start the crack test layout hidden, show it only when a category with crack test is set
        layoutCrackTest.setVisibility(View.GONE);

        lv_Fields = findViewById(R.id.lv_Fields);

        // The unknown-manufacturer checkbox and both CE sections start hidden, and no code in this
        // class makes them visible again.
        chkManufUnknown.setVisibility(View.GONE);
        OriginalCE.setVisibility(View.GONE);
        CE.setVisibility(View.GONE);

    }

    private void SetupEvents() {
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCategories();
            }
        });

        btnManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowManufs();
            }
        });

        btnManufDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen date is written back as day/month/four-digit year, the same pattern
                // the picker receives below, so reopening the picker starts on the last chosen
                // date.
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        DateTime date = new DateTime(year, (monthOfYear + 1), dayOfMonth, 0, 0); //Add +1 to month, it is zero based in the DatePicker
                        String dateStr = date.toString("dd/MM/yyyy");

                        txtDateOfManufacturer.setText(dateStr);
                    }
                };

                // The fragment gets its start date through the "date" argument and reports the
                // user's choice through the listener set here.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.SetListener(dateSetListener);
                Bundle bundle = new Bundle();
                String dateStr = txtDateOfManufacturer.getText().toString();
                // With no date entered yet, the picker opens on today's date in the same pattern.
                if(dateStr.isEmpty()){
                    dateStr = DateTime.now().toString("dd/MM/yyyy");
                }
                bundle.putString("date", dateStr);
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnCrackTestDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        DateTime date = new DateTime(year, (monthOfYear + 1), dayOfMonth, 0, 0); //Add +1 to month, it is zero based in the DatePicker
                        String dateStr = date.toString("dd/MM/yyyy");

                        txtCrackTestDate.setText(dateStr);
                    }
                };

                // Same picker flow as the manufacture date, but the result goes into the crack
                // test field.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.SetListener(dateSetListener);
                Bundle bundle = new Bundle();
                String dateStr = txtCrackTestDate.getText().toString();
                if(dateStr.isEmpty()){
                    dateStr = DateTime.now().toString("dd/MM/yyyy");
                }
                bundle.putString("date", dateStr);
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate shows its own toast on failure, so returning here is enough to keep the
                // form open with the user's input untouched.
                if (Validate() == false) {
                    return;
                }

                // Edit mode updates the loaded record in place and skips the serial duplicate
                // check; new and copied records go through CheckDuplicate.
                if (equipToEdit != null) {
                    EditEquipment();
                } else {
                    CheckDuplicate();
                }
            }
        });
    }

    private void EditEquipment() {
        equipToEdit.Category_ID = categoryId;
        equipToEdit.Description = txtDescription.getText().toString();
        equipToEdit.Serial_Num = txtSerial.getText().toString();
        equipToEdit.Asset_Num = txtAsset.getText().toString();
        equipToEdit.Original_Cert = txtOriginalCE.getText().toString();
        // Saving with no manufacturer picked stores id 1; this also changes the field itself, so a
        // second save attempt sees 1.
        if (manufacturerId == 0){
            manufacturerId = 1; //Default manufacturer when none is selected
        }
        equipToEdit.Local_Manuf_ID = manufacturerId;
        equipToEdit.Remote_Manuf_ID = manufacturerId;
        // With Unknown checked, the loaded Date_Of_Manuf is left as it was, not cleared.
        if (chkUnknown.isChecked() == false) {
            equipToEdit.Date_Of_Manuf = txtDateOfManufacturer.getText().toString();
        }
        equipToEdit.SWL = txtSWL.getText().toString();
        // The owner is stored as the spinner position, and LoadEquipment restores it with
        // setSelection on that same number; position 0 is refused by Validate.
        equipToEdit.Owner_ID = cmbOwners.getSelectedItemPosition();
        equipToEdit.Other_Details = txtOtherDetails.getText().toString();
        equipToEdit.Decommisioned = false;
        // The CE answer is stored as the text "Yes" or "No", taken only from the Yes button, so if
        // neither button is checked the saved value is "No".
        equipToEdit.CE_Num = (rbCEYes.isChecked() ? "Yes" : "No");
        // Turns the category field definitions, with the values entered against them, into the
        // equipment's field list.
        equipToEdit.Fields = Category_Field.ToEquipmentFields(fields);
        equipToEdit.RFID_Tag = txtRFID.getText().toString();
        equipToEdit.EID = txtEID.getText().toString();
        equipToEdit.Order_Num = txtEditOrderNum.getText().toString();
        equipToEdit.Accessories = txtEditAccessories.getText().toString();
        // Reads the on-screen day/month/year text and stores it with the pattern year/day/month;
        // an empty field keeps the previously loaded date.
        if (!txtCrackTestDate.getText().toString().isEmpty())
            equipToEdit.Last_Known_Crack_Test_Date = DateTime.parse(txtCrackTestDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/dd/MM");

        // Only on a successful update is the in-memory selected equipment patched and the screen
        // closed; on failure no message is shown and the form stays open.
        if (MySQLHelper.DB_Equipment.Update(Shared.db.getWritableDatabase(), equipToEdit, true)) {
            //Update the selected equipment in memory so it reflects the changes
            Shared.Data.SelectedEquip.Description = equipToEdit.Description;
            Shared.Data.SelectedEquip.SWL = equipToEdit.SWL;
            Shared.Data.SelectedEquip.Serial_Num = equipToEdit.Serial_Num;
            Shared.Data.SelectedEquip.Asset_Num = equipToEdit.Asset_Num;
            Shared.Data.SelectedEquip.Category_Name = txtCategory.getText().toString();
            Shared.Data.SelectedEquip.Category_ID = categoryId;
            Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date = equipToEdit.Last_Known_Crack_Test_Date;

            Toast.makeText(getApplicationContext(), "Successfully saved equipment", Toast.LENGTH_SHORT).show();

            // Closing returns to the screen that opened this one, which can read the patched
            // Shared.Data.SelectedEquip.
            finish();
        }
    }

    private void CheckDuplicate(){
        // Serials are checked within the current job's company; a match only warns, it does not
        // block saving.
        if (MySQLHelper.DB_Equipment.SerialExists(Shared.Data.SelectedJob.Company_ID, txtSerial.getText().toString())){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EquipmentManagementActivity.this);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.popup_duplicate, null);

            // OK saves the equipment despite the duplicate serial; CANCEL closes the popup and
            // nothing is written.
            dialogBuilder.setView(dialogView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SaveEquipment();
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.cancel();
                }
            });

            dialogBuilder.create();
            dialogBuilder.show();
        }else{
            SaveEquipment();
        }
    }

    private void SaveEquipment() {
        // The equipment row and its inspection link are written in one transaction so that either
        // both are kept or neither is.
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        db.beginTransaction();

        Equipment equip = new Equipment();
        // A new record is placed at the current job's location, unlike edits, which keep the
        // record's existing location.
        equip.Location_ID  = Shared.Data.SelectedJob.Location_ID;
        equip.Category_ID = categoryId;
        equip.Description = txtDescription.getText().toString();
        equip.Serial_Num = txtSerial.getText().toString();
        equip.Asset_Num = txtAsset.getText().toString();
        equip.Original_Cert = txtOriginalCE.getText().toString();
        if (manufacturerId == 0){
            manufacturerId = 1; //Default manufacturer when none is selected
        }
        equip.Local_Manuf_ID = manufacturerId;
        equip.Remote_Manuf_ID = manufacturerId;
        // With Unknown checked, Date_Of_Manuf is never assigned on the new object.
        if (chkUnknown.isChecked() == false) {
            equip.Date_Of_Manuf = txtDateOfManufacturer.getText().toString();
        }
        equip.SWL = txtSWL.getText().toString();
        equip.Owner_ID = cmbOwners.getSelectedItemPosition();
        equip.Other_Details = txtOtherDetails.getText().toString();
        equip.Decommisioned = false;
        equip.CE_Num = (rbCEYes.isChecked() ? "Yes" : "No");
        equip.Order_Num = txtEditOrderNum.getText().toString();
        equip.Accessories = txtEditAccessories.getText().toString();
        equip.RFID_Tag = txtRFID.getText().toString();
        equip.EID = txtEID.getText().toString();
        equip.Fields = Category_Field.ToEquipmentFields(fields);
        // Same conversion as in EditEquipment: the screen text day/month/year is stored as
        // year/day/month.
        if (!txtCrackTestDate.getText().toString().isEmpty()) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
            DateTime date = DateTime.parse(txtCrackTestDate.getText().toString(), fmt);
            equip.Last_Known_Crack_Test_Date = date.toString("yyyy/dd/MM");
        }

        // A positive return is treated as the new row id; zero or less skips the link insert and
        // falls through to the rollback below.
        long newEquipID = MySQLHelper.DB_Equipment.Add(db, equip, true);
        if (newEquipID > 0) {
            //Also create the inspected equip link
            Location_Inspection_Equip loc_insp_equip = new Location_Inspection_Equip();
            // Links the new equipment to the current job's inspection as neither completed nor
            // missing.
            loc_insp_equip.Location_Inspection_ID = Shared.Data.SelectedJob.Location_Inspection_ID;
            loc_insp_equip.Local_Equip_ID = (int)newEquipID;
            loc_insp_equip.Completed = false;
            loc_insp_equip.Missing = false;
            // Marks the transaction successful before ending it; this is the only path that
            // commits.
            if (MySQLHelper.DB_Location_Inspection_Equip.Add(db, loc_insp_equip, true)) {
                db.setTransactionSuccessful();
                db.endTransaction();

                Toast.makeText(getApplicationContext(), "Successfully saved equipment", Toast.LENGTH_SHORT).show();

                //Take back to select equipment.
                Intent myIntent = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
                // Clearing the top returns to the existing equipment selection screen instead of
                // stacking a new copy on top of this form.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

                finish();
                return;
            }
        }

        // Reached when either the equipment insert or the link insert fails; the transaction ends
        // unmarked, so neither is kept.
        db.endTransaction();
        Toast.makeText(getApplicationContext(), "Error saving equipment", Toast.LENGTH_SHORT).show();

    }

    private void LoadEquipment(int equipID) {
        // The record is assumed to exist; every field read below dereferences it.
        equipToEdit = MySQLHelper.DB_Equipment.Get(equipID);

        txtCategory.setText(equipToEdit.Category_Name);
        categoryId = equipToEdit.Category_ID;
        // Restores the category's fields and crack test visibility with the saved field values; if
        // the category is absent from the list loaded for this user, no fields are shown and the
        // crack test section stays hidden.
        for (Category category : categories) {
            if (category.Category_ID.equals(equipToEdit.Category_ID)) {
                SetCategoryInfo(category, equipToEdit.Fields);
                break;
            }
        }
        txtDescription.setText(equipToEdit.Description);
        txtSerial.setText(equipToEdit.Serial_Num);
        txtAsset.setText(equipToEdit.Asset_Num);
        txtOriginalCE.setText(equipToEdit.Original_Cert);
        txtManufacturer.setText(equipToEdit.Manufacturer_Name);
        // The remote manufacturer id is used as the selected id, and both save paths write it back
        // to local and remote alike.
        manufacturerId = equipToEdit.Remote_Manuf_ID;
        // An empty or null stored date turns on Unknown instead of putting blank text in the
        // field.
        if (equipToEdit.Date_Of_Manuf != null && !equipToEdit.Date_Of_Manuf.isEmpty()) {
            txtDateOfManufacturer.setText(equipToEdit.Date_Of_Manuf);
        } else {
            //No stored date of manufacture, mark it as unknown
            chkUnknown.setChecked(true);
        }
        txtSWL.setText(equipToEdit.SWL);
        // Restores the owner by spinner position, matching how EditEquipment and SaveEquipment
        // store it.
        cmbOwners.setSelection(equipToEdit.Owner_ID);
        txtOtherDetails.setText(equipToEdit.Other_Details);
        txtRFID.setText(equipToEdit.RFID_Tag);
        txtEID.setText(equipToEdit.EID);
        txtEditOrderNum.setText(equipToEdit.Order_Num);
        txtEditAccessories.setText(equipToEdit.Accessories);
        // The stored text is compared without case; a value other than yes or no leaves both
        // buttons unchecked, and a missing value selects No.
        if (equipToEdit.CE_Num != null && !equipToEdit.CE_Num.isEmpty()) {
            rbCEYes.setChecked(equipToEdit.CE_Num.equalsIgnoreCase("Yes"));
            rbCENo.setChecked(equipToEdit.CE_Num.equalsIgnoreCase("No"));
        } else {
            rbCENo.setChecked(true);
        }

        if (equipToEdit.Last_Known_Crack_Test_Date != null && !equipToEdit.Last_Known_Crack_Test_Date.isEmpty()) {
            // Read in any stored form (Utility.GetParsers), such as the app's own "2021/05/03".
            DateTime date= new DateTimeFormatterBuilder().append(null, Utility.GetParsers()).toFormatter().parseDateTime(equipToEdit.Last_Known_Crack_Test_Date);
            // Shown as day/month/year, the pattern both save paths parse back from the field.
            txtCrackTestDate.setText(date.toString("dd/MM/yyyy"));
        }
    }

    private void LoadCopyEquipment(int equipID){
        // Copy mode fills the form from an existing record but leaves equipToEdit null, so Save
        // inserts a new record.
        Equipment equipToCopy = MySQLHelper.DB_Equipment.Get(equipID);
        txtCategory.setText(equipToCopy.Category_Name);
        categoryId = equipToCopy.Category_ID;
        for (Category category : categories) {
            if (category.Category_ID.equals(equipToCopy.Category_ID)) {
                // Passing null shows the category's fields with blank values, so the copy's
                // category field values must be entered again.
                SetCategoryInfo(category, null);
                break;
            }
        }
        // Serial, asset number and original certificate are not copied, so the new record needs
        // its own identifiers.
        txtDescription.setText(equipToCopy.Description);
        txtManufacturer.setText(equipToCopy.Manufacturer_Name);
        manufacturerId = equipToCopy.Remote_Manuf_ID;
        if (equipToCopy.Date_Of_Manuf != null && !equipToCopy.Date_Of_Manuf.isEmpty()) {
            txtDateOfManufacturer.setText(equipToCopy.Date_Of_Manuf);
        } else {
            //No stored date of manufacture, mark it as unknown
            chkUnknown.setChecked(true);
        }
        txtSWL.setText(equipToCopy.SWL);
        cmbOwners.setSelection(equipToCopy.Owner_ID);
        txtOtherDetails.setText(equipToCopy.Other_Details);
        txtRFID.setText(equipToCopy.RFID_Tag);
        txtEID.setText(equipToCopy.EID);
        txtEditOrderNum.setText(equipToCopy.Order_Num);
        txtEditAccessories.setText(equipToCopy.Accessories);
        if (equipToCopy.CE_Num != null && !equipToCopy.CE_Num.isEmpty()) {
            rbCEYes.setChecked(equipToCopy.CE_Num.equalsIgnoreCase("Yes"));
            rbCENo.setChecked(equipToCopy.CE_Num.equalsIgnoreCase("No"));
        } else {
            rbCENo.setChecked(true);
        }

        if (equipToCopy.Last_Known_Crack_Test_Date != null && !equipToCopy.Last_Known_Crack_Test_Date.isEmpty()) {
            DateTime date= new DateTimeFormatterBuilder().append(null, Utility.GetParsers()).toFormatter().parseDateTime(equipToCopy.Last_Known_Crack_Test_Date);
            txtCrackTestDate.setText(date.toString("dd/MM/yyyy"));
        }
    }

    /**
     * Checks run in order and stop at the first failure, so the user sees one message at a time;
     * true means both save paths may proceed.
     */
    private Boolean Validate(){
        //Check mandatory values set
        if (categoryId == 0){
            Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The unknown-manufacturer checkbox is hidden in SetupControls, so in practice a
        // manufacturer has to be picked from the popup.
        if (manufacturerId == 0 && chkManufUnknown.isChecked() == false){
            Toast.makeText(getApplicationContext(), "Please select a manufacturer", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtDateOfManufacturer.getText().toString().isEmpty() && chkUnknown.isChecked() == false){
            Toast.makeText(getApplicationContext(), "Please enter Date of Manufacturer or select Unknown", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtSWL.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter SWL", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Position 0 of the owner spinner counts as no owner selected.
        if (cmbOwners.getSelectedItemPosition() == 0){
            Toast.makeText(getApplicationContext(), "Please select an owner", Toast.LENGTH_SHORT).show();
            return false;
        }

        //Check category Fields
        if (fields != null && fields.size() > 0) {
            for (Category_Field field : fields){
                // Required fields fail on a null value first, which also keeps the isEmpty check
                // below from being reached with null.
                if (field.Required == true && field.Field_Value == null){
                    Toast.makeText(getApplicationContext(), "Please enter a value for " + field.Field_Name, Toast.LENGTH_LONG).show();
                    return false;
                }
                if (field.Required == true && field.Field_Value.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Please enter a value for " + field.Field_Name, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        // The crack test date is required only while the picked category has crack testing turned
        // on, which is what makes the section visible.
        if (layoutCrackTest.getVisibility() == View.VISIBLE && txtCrackTestDate.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter Last Known Crack Test", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Replaces the field list with the category's definitions and, when saved values are given,
     * copies them onto matching definitions by field id; any values typed for a previous category
     * are dropped.
     */
    private void SetCategoryInfo(Category category, ArrayList<Equipment_Field> equipment_Fields) {

        if (category.Crack_Test){
            layoutCrackTest.setVisibility(View.VISIBLE);
        }else{
            layoutCrackTest.setVisibility(View.GONE);
        }

        // A fresh list is loaded each time, so switching category in the popup discards the values
        // entered for the old one.
        fields = MySQLHelper.DB_Category_Fields.Get(category.Category_ID);

        if (fields.size() > 0 && equipment_Fields != null){
            for (Category_Field field : fields){
                // If several saved values share one field id, the last one in the list is kept.
                for (Equipment_Field equipment_field : equipment_Fields){
                    if (field.Category_Field_ID.equals(equipment_field.Category_Field_ID)){
                        field.Field_Value = equipment_field.Field_Value;
                    }
                }
            }
        }

        // The list is rebound to the new field list, then its height is recalculated after the
        // adapter is set.
        CategoryFieldsAdapter adapter = new CategoryFieldsAdapter(EquipmentManagementActivity.this, fields);
        lv_Fields.setAdapter(adapter);
        Utility.setListViewHeightBasedOnItems(lv_Fields);
    }

    private void ShowCategories() {
        // Builds a searchable, single-column popup list of categories; picking one sets the
        // category, rebuilds its fields and closes the popup.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EquipmentManagementActivity.this);
        View dialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_item, null);
        dialogBuilder.setView(dialogView).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        RecyclerView lv = dialogView.findViewById(R.id.lvItems);
        GridLayoutManager lm = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv.setLayoutManager(lm);
        // show() returns the dialog actually displayed, and that is the one the item click
        // dismisses.
        alertDialog = dialogBuilder.show();

        final AlertDialog dialog = alertDialog;
        CategoriesAdapter adapter = new CategoriesAdapter(categories);
        lv.setAdapter(adapter);
        lv.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View view, int position) {

                        // The position indexes the shared categories list, so after a search it
                        // points into the filtered results.
                        Category category = categories.get(position);

                        txtCategory.setText(category.Category_Name);
                        categoryId = category.Category_ID;
                        SetCategoryInfo(category, null);

                        dialog.dismiss();
                    }
                })
        );

        final SearchView txtSearch = dialogView.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The shared list is refilled in place and the adapter notified, so a filter
                // applied here is still in effect the next time the popup opens.
                categories.clear();
                categories.addAll(MySQLHelper.DB_Categories.Get(txtSearch.getQuery().toString(), Shared.Data.LoggedInUser.Is_Inspector()));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the search box reloads the full unfiltered list; returning false leaves
                // the default SearchView handling in place.
                if (s.equals("")){
                    onQueryTextSubmit("");
                }
                return false;
            }
        });

    }

    private void ShowManufs() {
        // Same popup and search flow as ShowCategories, over the manufacturer list; picking one
        // sets the manufacturer name and id.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EquipmentManagementActivity.this);
        View dialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_item, null);
        dialogBuilder.setView(dialogView).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        RecyclerView lv = dialogView.findViewById(R.id.lvItems);
        GridLayoutManager lm = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv.setLayoutManager(lm);
        alertDialog = dialogBuilder.show();

        final AlertDialog dialog = alertDialog;
        ManufacturersAdapter adapter = new ManufacturersAdapter(manufs);
        lv.setAdapter(adapter);
        lv.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View view, int position) {

                        // As with categories, the position indexes the current, possibly filtered,
                        // shared manufacturer list.
                        Manuf manuf = manufs.get(position);

                        txtManufacturer.setText(manuf.Manuf);
                        manufacturerId = manuf.Manuf_ID;

                        dialog.dismiss();
                    }
                })
        );

        final SearchView txtSearch = dialogView.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Refills the shared manufacturer list in place from the database, filtered by the
                // search text.
                manufs.clear();
                manufs.addAll(MySQLHelper.DB_Manufs.Get(txtSearch.getQuery().toString()));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.equals("")){
                    onQueryTextSubmit("");
                }
                return false;
            }
        });

    }

}
