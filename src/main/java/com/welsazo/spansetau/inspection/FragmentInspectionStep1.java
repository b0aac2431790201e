/*
 * First step of an inspection wizard. It preselects the purpose from the selected equipment's
 * inspection period and the colour from the selected job, and it may block the user with a
 * crack-test prompt before any input. IsValid checks the colour, purpose and exam answers.
 * SaveData writes the chosen colour to Shared.Data and to the Location_Inspections row, and copies
 * purpose and answers into Shared.Data.Inspection. onCreateView must bind the view fields first,
 * because every later step reads them.
 */
package com.welsazo.spansetau.inspection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.Utility;
import com.welsazo.spansetau.adapters.spinners.ColourSpinnerAdapter;
import com.welsazo.spansetau.helpers.ValidatedFragment;
import com.welsazo.spansetau.models.Category;
import com.welsazo.spansetau.models.Colour;
import com.welsazo.spansetau.models.Equipment;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class FragmentInspectionStep1 extends ValidatedFragment
{
    View rootView;

    ArrayList<Colour> colours;

    LinearLayout panelInstall;
    RadioButton rbExamNo, rbExamYes;
    RadioButton rbInstalledNo, rbInstalledYes;
    RadioGroup rbGroupExam, rbGroupInstall;
    Spinner cmbPurposes, cmbColours;

    ColourSpinnerAdapter adapter;

    public FragmentInspectionStep1() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: SetupEvents attaches the exam listener before PopulateDefaultData
        // checks rbExamNo, so that default selection fires the listener and hides panelInstall.
        rootView = inflater.inflate(R.layout.fragment_inspection_step1, container, false);

        SetupControls();
        SetupEvents();
        PopulateDefaultData();

        CheckCrackTest();

        return rootView;
    }

    private void SetupControls()
    {
        panelInstall = rootView.findViewById(R.id.panelInstall);

        rbExamNo        = rootView.findViewById(R.id.rbExamNo);
        rbExamYes       = rootView.findViewById(R.id.rbExamYes);
        rbInstalledNo   = rootView.findViewById(R.id.rbInstalledNo);
        rbInstalledYes  = rootView.findViewById(R.id.rbInstalledYes);

        rbGroupExam     = rootView.findViewById(R.id.rbGroupExam);
        rbGroupInstall  = rootView.findViewById(R.id.rbGroupInstall);

        cmbPurposes     = rootView.findViewById(R.id.cmbPurposes);
        cmbColours      = rootView.findViewById(R.id.cmbColours);
    }

    private void SetupEvents()
    {
        rbGroupExam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets visibility only for its own checked button; if neither is
                // checked, panelInstall keeps its current visibility.
                if (rbExamNo.isChecked()) panelInstall.setVisibility(View.GONE);
                if (rbExamYes.isChecked()) panelInstall.setVisibility(View.VISIBLE);
            }
        });
    }

    private void PopulateDefaultData()
    {
        // Maps the inspection period in months to a spinner position: 6 gives 1, 12 gives 2, any
        // other value gives 3. Position 0 is never chosen here, and IsValid rejects it as "no
        // purpose".
        if (Shared.Data.SelectedEquip.Insp_Time_Period == 6)
            cmbPurposes.setSelection(1);
        else if (Shared.Data.SelectedEquip.Insp_Time_Period == 12)
            cmbPurposes.setSelection(2);
        else
            cmbPurposes.setSelection(3);

        rbExamNo.setChecked(true);

        // Position 0 of the colour spinner acts as the "Select Colour" entry; the loops below
        // start at 1 and IsValid rejects position 0.
        colours = Shared.db.DB_Colours.Get();

        adapter = new ColourSpinnerAdapter(getContext(), R.layout.item_login_spinner, colours, true, "Select Colour");
        cmbColours.setAdapter(adapter);
        // When the job has colour turned off, the spinner is disabled, but a colour is still
        // preselected below and saved later.
        if (!Shared.Data.SelectedJob.Colour_On_Off)
        {
            cmbColours.setEnabled(false);
        }

        // Finds the job's colour by comparing the string forms of Colour_ID without regard to
        // case; the first match wins.
        for (int i = 1; i < cmbColours.getCount(); i++)
        {
            if (((Colour) cmbColours.getItemAtPosition(i)).Colour_ID.toString().equalsIgnoreCase(Shared.Data.SelectedJob.Colour_ID.toString()))
            {
                cmbColours.setSelection(i);
                break;
            }
        }
        // If the job's colour is not in the list, this falls back to the entry named "None". If
        // that is absent too, the spinner stays on the placeholder and IsValid will fail.
        if(cmbColours.getSelectedItemPosition() == 0) //Select Colour
        {
            for (int i = 1; i < cmbColours.getCount(); i++)
            {
                if (((Colour) cmbColours.getItemAtPosition(i)).Colour_Name.equalsIgnoreCase("None"))
                {
                    cmbColours.setSelection(i);
                    break;
                }
            }
        }
    }

    private void CheckCrackTest()
    {
        // The crack-test check applies only when the equipment's category has Crack_Test set;
        // otherwise this method does nothing.
        Category current_category = Shared.db.DB_Categories.Get(Shared.Data.SelectedEquip.Category_ID);
        if (current_category.Crack_Test)
        {
            // The next inspection falls one period from now, e.g. a period of 6 gives now plus six
            // months.
            DateTime NextInspectionDate = DateTime.now().plusMonths(Shared.Data.SelectedEquip.Insp_Time_Period);
            DateTime CrackTestExpiryDate = null;
            // A missing or empty last test date leaves the expiry null, which always triggers the
            // prompt below. Otherwise the expiry is the parsed date plus Crack_Test_Interval
            // years, using the parsers from Utility.
            if (Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date != null && !Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date.isEmpty()) {
                DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, Utility.GetParsers()).toFormatter();
                CrackTestExpiryDate = formatter.parseDateTime(Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date).plusYears(current_category.Crack_Test_Interval);
            }

            // The prompt appears when the test will lapse before the next inspection. For example,
            // with a 1-year interval, a test done ten months ago and a 6-month period, expiry is
            // two months away, which is before the next inspection six months away, so the dialog
            // shows.
            if (CrackTestExpiryDate == null || CrackTestExpiryDate.isBefore(NextInspectionDate))
            {
                final AlertDialog.Builder alert_box = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getActivity().getLayoutInflater();

                // The dialog cannot be cancelled, so the user must answer YES or NO.
                alert_box.setCancelable(false);
                View content = inflater.inflate(R.layout.popup_crack_test, null);
                alert_box.setView(content)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // YES reloads the equipment row by local ID and stamps the current
                                // time as its crack test date. It copies that value into
                                // Shared.Data.SelectedEquip so later reads in this session match
                                // the database.
                                Equipment current = Shared.db.DB_Equipment.Get(Shared.Data.SelectedEquip.Local_Equip_ID);
                                current.Last_Known_Crack_Test_Date = DateTime.now().toString("yyyy/dd/MM");
                                Shared.Data.SelectedEquip.Last_Known_Crack_Test_Date = current.Last_Known_Crack_Test_Date;
                                Shared.db.DB_Equipment.Update(Shared.db.getWritableDatabase(), current, true);
                                Toast.makeText(getContext(), "Crack Test updated", Toast.LENGTH_LONG).show();
                            }
                        })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // NO closes the whole hosting activity, so the inspection cannot
                                // continue without a current crack test.
                                getActivity().finish();
                            }
                        });

                TextView lblCrackTestDate = content.findViewById(R.id.lblCrackTestExpires);
                TextView lblNextInspectionDate = content.findViewById(R.id.lblNextInspectionDate);
                // The labels show dates as dd/MM/yyyy; N/A appears when no previous test date was
                // known.
                lblCrackTestDate.setText("Crack Test Date Expires: " + (CrackTestExpiryDate == null ? "N/A" : CrackTestExpiryDate.toString("dd/MM/yyyy")));
                lblNextInspectionDate.setText("Next Inspection Date: " + NextInspectionDate.toString("dd/MM/yyyy"));

                alert_box.create();
                alert_box.show();
            }
        }
    }

    @Override
    public boolean IsValid()
    {
        // The checks run in order, and the first failure shows a toast and stops. A colour at
        // position 0 counts as unselected.
        if (cmbColours.getSelectedItemPosition() < 1) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a colour.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (cmbPurposes.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a purpose.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!rbExamNo.isChecked() && !rbExamYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The install answer is required only when this is a first examination, which matches when
        // panelInstall is shown.
        if (rbExamYes.isChecked() && !rbInstalledNo.isChecked() && !rbInstalledYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean SaveData()
    {
        // The cast needs a real Colour selected, which IsValid enforces by rejecting position 0.
        Shared.Data.SelectedJob.Colour_ID = ((Colour)cmbColours.getSelectedItem()).Colour_ID;
        // The database row is written only when its stored Colour_ID differs from the job's new
        // value.
        if (NeedsUpdating()) {
            SQLiteDatabase db = Shared.db.getWritableDatabase();
            db.execSQL("UPDATE Location_Inspections SET Colour_ID = ? WHERE Location_Inspection_ID = ?", new String[]{String.valueOf(Shared.Data.SelectedJob.Colour_ID), String.valueOf(Shared.Data.SelectedJob.Location_Inspection_ID)});
        }

        // Purpose_ID is the raw spinner position, so the order of spinner entries defines the
        // stored ids.
        Shared.Data.Inspection.Purpose_ID           = cmbPurposes.getSelectedItemPosition();
        Shared.Data.Inspection.First_Examination    = rbExamYes.isChecked();
        Shared.Data.Inspection.Installed_Correctly  = rbInstalledYes.isChecked();

        return true;
    }

    /**
     * Returns true only when a Location_Inspections row exists for the job and its Colour_ID
     * differs. A missing row returns false, so no UPDATE is issued.
     */
    private Boolean NeedsUpdating(){
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT Colour_ID FROM Location_Inspections WHERE Location_Inspection_ID = ?", new String[]{String.valueOf(Shared.Data.SelectedJob.Location_Inspection_ID)});
        if(c.moveToFirst()){
            int Colour_ID = c.getInt(c.getColumnIndex("Colour_ID"));
            if(Colour_ID != Shared.Data.SelectedJob.Colour_ID){
                // The cursor is closed on both the early-return path and the fall-through path.
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }
}
