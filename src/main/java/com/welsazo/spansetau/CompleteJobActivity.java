/*
 * Shows a completion form for the current job. On button press it copies the state of four "yes"
 * radio buttons into the shared RiskRAMS record and saves that record through the
 * inspection-statement update. It then either closes itself or returns to SelectJobActivity,
 * depending on the FinishActivity extra passed by the caller.
 */
package com.welsazo.spansetau;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.welsazo.spansetau.db.service.UpdateActivity;

public class CompleteJobActivity extends UpdateActivity {
    Button btnComplete;
    RadioButton rbYesHazard, rbYesImproved, rbYesTidy, rbYesLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_job);
        // Defaults to false when the extra is absent, so callers that omit it are sent on to
        // SelectJobActivity after a successful save.
        Boolean FinishActivity = getIntent().getBooleanExtra("FinishActivity", false);
        rbYesHazard = findViewById(R.id.rbYesHazard);
        rbYesImproved = findViewById(R.id.rbYesImproved);
        rbYesTidy = findViewById(R.id.rbYesTidy);
        rbYesLesson = findViewById(R.id.rbYesLesson);
        btnComplete = findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each answer is true only if its "yes" button is checked, so a question left with
                // neither option chosen is stored as false.
                Shared.Data.RiskRAMS.Question_Hazard = rbYesHazard.isChecked();
                Shared.Data.RiskRAMS.Question_Improved = rbYesImproved.isChecked();
                Shared.Data.RiskRAMS.Question_Tidy = rbYesTidy.isChecked();
                Shared.Data.RiskRAMS.Question_Lessons = rbYesLesson.isChecked();

                if (MySQLHelper.DB_Inspection_Answered_Statements.UpdateInspectionStatement(Shared.db.getWritableDatabase(), Shared.Data.RiskRAMS, true)) {
                    Toast.makeText(getApplicationContext(), "Successfully completed job", Toast.LENGTH_SHORT).show();
                    if (FinishActivity) {
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
                        // CLEAR_TOP drops any activities stacked above an existing
                        // SelectJobActivity instead of adding a second copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // On failure the screen stays open with the answers still set, so the user can
                    // press the button again.
                    Toast.makeText(getApplicationContext(), "Error completing job", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
