/*
 * Third inspection step, which asks about defects only when step 2 left a failed answer. Init
 * scans the shared inspection's questions for a Response_ID of 0 and shows either the defect panel
 * or the no-defects label. In the defect case IsValid requires both danger questions, a repair
 * text and a repair date. SaveData writes the answers into Shared.Data.Inspection and blanks them
 * when there are no defects. Init runs from onCreateView and again each time the activity moves on
 * to this step.
 */
package com.welsazo.spansetau.inspection;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.helpers.DatePickerFragment;
import com.welsazo.spansetau.helpers.ValidatedFragment;
import com.welsazo.spansetau.models.view.QuestionView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Third step: the defects. There are defects when an answer of step 2 is a fail (Response_ID 0);
 * only then are the danger questions, the repair and its date asked.
 */
public class FragmentInspectionStep3 extends ValidatedFragment
{
    View rootView;
    /**
     * Set only by Init. IsValid and SaveData read it, so they follow the answers as they stood at
     * the last Init.
     */
    boolean hasDefects = false;

    TextView lblNoDefects;
    LinearLayout panelDefects;
    RadioButton rbImmediateYes, rbImmediateNo, rbBecomeYes, rbBecomeNo;
    EditText txtRepair, txtRepairDate;
    Button btnRepairDateSet;

    public FragmentInspectionStep3() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inspection_step3, container, false);
        lblNoDefects = rootView.findViewById(R.id.lblNoDefects);
        panelDefects = rootView.findViewById(R.id.panelDefects);
        rbImmediateYes = rootView.findViewById(R.id.rbImmediateYes);
        rbImmediateNo = rootView.findViewById(R.id.rbImmediateNo);
        rbBecomeYes = rootView.findViewById(R.id.rbBecomeYes);
        rbBecomeNo = rootView.findViewById(R.id.rbBecomeNo);
        txtRepair = rootView.findViewById(R.id.txtRepair);
        txtRepairDate = rootView.findViewById(R.id.txtRepairDate);
        btnRepairDateSet = rootView.findViewById(R.id.btnRepairDateSet);

        // The button and the date field share one listener, so tapping either one opens the
        // picker.
        View.OnClickListener pickDate = new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerFragment picker = new DatePickerFragment();
                picker.SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // DatePicker months count from 0, hence m + 1. Picking 5 March 2024 gives
                        // m = 2 and the text 05/03/2024.
                        txtRepairDate.setText(new DateTime(y, m + 1, d, 0, 0).toString("dd/MM/yyyy"));
                    }
                });
                Bundle bundle = new Bundle();
                String date = txtRepairDate.getText().toString();
                // The field's date is passed under the key date, or today's date in dd/MM/yyyy
                // when the field is still empty.
                bundle.putString("date", date.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : date);
                picker.setArguments(bundle);
                picker.show(getFragmentManager(), "datePicker");
            }
        };
        btnRepairDateSet.setOnClickListener(pickDate);
        txtRepairDate.setOnClickListener(pickDate);
        // Init uses the views bound above, so it runs last.
        Init();
        return rootView;
    }

    /** Works out the defects from step 2's answers and shows the questions only when there are any. */
    @Override
    public void Init() {
        super.Init();
        // Reset first, so a step 2 fail changed back to a pass clears the defect state when this
        // step is shown again.
        hasDefects = false;
        if (Shared.Data.Inspection != null && Shared.Data.Inspection.Questions != null)
            for (QuestionView q : Shared.Data.Inspection.Questions)
                if (q.Response_ID != null && q.Response_ID == 0) hasDefects = true;
        panelDefects.setVisibility(hasDefects ? View.VISIBLE : View.GONE);
        lblNoDefects.setVisibility(hasDefects ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean IsValid() {
        if (!hasDefects) return true;
        // Each Yes/No pair needs one button checked. For example, Immediate Yes with Become No
        // passes this check.
        if ((!rbImmediateYes.isChecked() && !rbImmediateNo.isChecked()) || (!rbBecomeYes.isChecked() && !rbBecomeNo.isChecked())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Trimmed, so a repair made only of spaces counts as empty.
        if (txtRepair.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the repair required", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtRepairDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a repair date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean SaveData() {
        // With no defects, every defect field is written as false or empty, so answers typed in an
        // earlier defect case are not saved.
        Shared.Data.Inspection.Has_Defects = hasDefects;
        Shared.Data.Inspection.Immediate_To_Persons = hasDefects && rbImmediateYes.isChecked();
        Shared.Data.Inspection.Become_Danger_To_Persons = hasDefects && rbBecomeYes.isChecked();
        Shared.Data.Inspection.Repair = hasDefects ? txtRepair.getText().toString() : "";
        // Stored year/day/month like step 4's Next_Inspection_Date.
        Shared.Data.Inspection.Repair_Date = hasDefects ? DateTime.parse(txtRepairDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/dd/MM") : "";
        return true;
    }
}
