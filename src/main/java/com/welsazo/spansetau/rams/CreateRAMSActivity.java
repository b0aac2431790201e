package com.welsazo.spansetau.rams;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.models.Inspection_Statements_Question;
import com.welsazo.spansetau.models.RAMS;

import java.util.ArrayList;

/**
 * The job's method statement (1) and risk assessment (2): a Yes/No answer for each question and
 * the client's name. It opens on the job's stored RAMS (client sign-off) or on new ones.
 */
public class CreateRAMSActivity extends UpdateActivity {

    LinearLayout layoutQuestions;
    EditText txtClientName;
    Button btnSave;
    RAMS method, risk;
    // One entry per shown question, in the same order in all three lists.
    ArrayList<Inspection_Statements_Question> questions = new ArrayList<Inspection_Statements_Question>();
    ArrayList<RadioButton> rbYes = new ArrayList<RadioButton>();
    ArrayList<RadioButton> rbNo = new ArrayList<RadioButton>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_rams);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("RAMS - " + Shared.Data.SelectedJob.Job_Number);
        layoutQuestions = findViewById(R.id.layoutQuestions);
        txtClientName = findViewById(R.id.txtClientName);
        btnSave = findViewById(R.id.btnSave);

        method = LoadRAMS(1, Shared.Data.MethodRAMS);
        risk = LoadRAMS(2, Shared.Data.RiskRAMS);
        txtClientName.setText(method.Client_Name);
        AddQuestions("Method Statement", method);
        AddQuestions("Risk Assessment", risk);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();
            }
        });
    }

    /** The stored statement when there is one, else a new one with the statement's questions unanswered. */
    private RAMS LoadRAMS(int type, RAMS stored) {
        if (stored != null) return stored;
        RAMS rams = new RAMS();
        rams.Statement_ID = type;
        rams.Location_Inspection_ID = Shared.Data.SelectedJob.Location_Inspection_ID;
        rams.Answers = Shared.db.DB_Statement_Sets.GetQuestions(type);
        return rams;
    }

    private void AddQuestions(String title, RAMS rams) {
        AddHeader(title, 20);
        String category = null;
        for (Inspection_Statements_Question q : rams.Answers) {
            // A category name is shown above the first of its questions in a run.
            if (q.Question_Category_Name != null && !q.Question_Category_Name.equals(category)) {
                category = q.Question_Category_Name;
                AddHeader(category, 16);
            }
            View row = getLayoutInflater().inflate(R.layout.item_rams_question, layoutQuestions, false);
            ((TextView) row.findViewById(R.id.txtQuestion)).setText(q.Item);
            RadioButton yes = row.findViewById(R.id.rbYes);
            RadioButton no = row.findViewById(R.id.rbNo);
            // Each row is inflated from the same layout, so its buttons get ids of their own.
            yes.setId(View.generateViewId());
            no.setId(View.generateViewId());
            yes.setChecked("Yes".equals(q.Answer));
            no.setChecked("No".equals(q.Answer));
            layoutQuestions.addView(row);
            questions.add(q);
            rbYes.add(yes);
            rbNo.add(no);
        }
    }

    private void AddHeader(String text, int size) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextSize(size);
        header.setTypeface(null, Typeface.BOLD);
        layoutQuestions.addView(header);
    }

    private void Save() {
        for (int i = 0; i < questions.size(); i++) {
            if (!rbYes.get(i).isChecked() && !rbNo.get(i).isChecked()) {
                Toast.makeText(getApplicationContext(), "Please answer every question", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        for (int i = 0; i < questions.size(); i++) {
            questions.get(i).Answer = rbYes.get(i).isChecked() ? "Yes" : "No";
        }
        method.Client_Name = txtClientName.getText().toString().trim();
        risk.Client_Name = method.Client_Name;

        SQLiteDatabase db = Shared.db.getWritableDatabase();
        // Both or neither: GenerateNewRAMS reads the risk assessment when a method statement is stored.
        boolean saved = false;
        db.beginTransaction();
        try {
            saved = Shared.db.DB_Inspection_Answered_Statements.UpdateInspectionStatement(db, method, true)
                    && Shared.db.DB_Inspection_Answered_Statements.UpdateInspectionStatement(db, risk, true);
            if (saved) db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (saved) {
            Shared.Data.MethodRAMS = method;
            Shared.Data.RiskRAMS = risk;
            Toast.makeText(getApplicationContext(), "Successfully saved RAMS", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Error saving RAMS", Toast.LENGTH_SHORT).show();
        }
    }
}
