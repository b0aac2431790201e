package com.welsazo.spansetau.inspection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.helpers.ValidatedFragment;
import com.welsazo.spansetau.models.Inspection;

/**
 * Runs the four inspection steps in turn. Next checks and saves the current step before showing
 * the next one; on the last step it is the save, which step 4 confirms itself.
 */
public class InspectionActivity extends UpdateActivity {

    ValidatedFragment[] steps = { new FragmentInspectionStep1(), new FragmentInspectionStep2(), new FragmentInspectionStep3(), new FragmentInspectionStep4() };
    int current = 0;
    Button btnBack, btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // The record under way; the steps fill it and step 4 saves from it.
            Shared.Data.Inspection = new Inspection();
            // All steps are added at once and kept (hidden), so going back keeps their answers.
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < steps.length; i++) {
                ft.add(R.id.container, steps[i], "step" + i);
                if (i > 0) ft.hide(steps[i]);
            }
            ft.commit();
        } else {
            for (int i = 0; i < steps.length; i++) steps[i] = (ValidatedFragment) fm.findFragmentByTag("step" + i);
            current = savedInstanceState.getInt("step");
        }
        btnNext.setText(current == steps.length - 1 ? "SAVE" : "NEXT");

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidatedFragment step = steps[current];
                if (!step.IsValid()) return;
                if (current == steps.length - 1) {
                    step.SaveData();
                    return;
                }
                if (!step.SaveData()) return;
                ShowStep(current + 1);
                steps[current].Init();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current == 0) finish();
                else ShowStep(current - 1);
            }
        });
    }

    private void ShowStep(int index) {
        getSupportFragmentManager().beginTransaction().hide(steps[current]).show(steps[index]).commitNow();
        current = index;
        btnNext.setText(current == steps.length - 1 ? "SAVE" : "NEXT");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", current);
    }
}
