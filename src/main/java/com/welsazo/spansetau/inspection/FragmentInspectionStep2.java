/*
 * Second inspection step: it shows the question set for the selected equipment's category as a
 * single-column RecyclerView list. The questions list is shared by the adapter, the pass-all
 * button, IsValid and SaveData, so they all read and change the same QuestionView objects. IsValid
 * requires a response on every question and a comment on every response of 0. SaveData then hands
 * that same list to Shared.Data.Inspection.
 */
package com.welsazo.spansetau.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.adapters.lists.QuestionAdapter;
import com.welsazo.spansetau.helpers.ValidatedFragment;
import com.welsazo.spansetau.models.view.QuestionView;

import java.util.ArrayList;

public class FragmentInspectionStep2 extends ValidatedFragment
{
    View rootView;

    RecyclerView lv_Questions;

    ArrayList<QuestionView> questions;
    QuestionAdapter adapter;
    Button btnPassAll;


    public FragmentInspectionStep2() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inspection_step2, container, false);
        SetupControls();
        LoadQuestions();
        // The pass-all button is hidden here for every user, whatever the admin check in
        // SetupControls set.
        btnPassAll.setVisibility(View.GONE);

        return rootView;
    }

    private void SetupControls(){
        btnPassAll = rootView.findViewById(R.id.btnPassAll);
        if(!Shared.Data.LoggedInUser.Admin_User){
            btnPassAll.setVisibility(View.GONE);
        }
        btnPassAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets Response_ID to 1 on every question, then redraws all rows so they show it.
                for(int i = 0; i < questions.size(); i++){
                    QuestionView q = questions.get(i);
                    q.Response_ID = 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
        lv_Questions = rootView.findViewById(R.id.lv_Questions);
        // A span count of 1 with vertical orientation lays the questions out as one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1,
                GridLayoutManager.VERTICAL, false);

        lv_Questions.setLayoutManager(gridLayoutManager);
    }

    private void LoadQuestions()
    {
        // Questions load by category ID. The questions and adapter fields must be set before
        // IsValid or the pass-all handler run.
        questions = Shared.db.DB_Insp_Set_Questions.Get(Shared.Data.SelectedEquip.Category_ID);
        adapter = new QuestionAdapter(getContext(), questions);

        lv_Questions.setAdapter(adapter);
    }

    @Override
    public boolean IsValid()
    {
        // Removes focus from any focused field before the responses are read.
        rootView.clearFocus();
        for (int i = 0; i < questions.size(); i++)
        {
            QuestionView qv = questions.get(i);
            // Each question's mark is cleared as the loop reaches it. The loop stops at the first
            // invalid question, scrolls to it and marks it; rows after that point keep their
            // earlier mark.
            adapter.SetMarked(i, false);
            if (qv.Response_ID == null) {
                lv_Questions.smoothScrollToPosition(i);
                adapter.SetMarked(i, true);
                Toast.makeText(getActivity().getApplicationContext(), "Please select a response", Toast.LENGTH_SHORT).show();
                return false;
            }
            // A response of 0 needs a non-empty comment, while any other non-null response passes.
            if (qv.Response_ID == 0 && (qv.Comment_Text == null || qv.Comment_Text.isEmpty()))
            {
                lv_Questions.smoothScrollToPosition(i);
                adapter.SetMarked(i, true);
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a comment", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean SaveData()
    {
        // Stores the list reference itself, so later edits made through the adapter also appear in
        // Shared.Data.Inspection.
        Shared.Data.Inspection.Questions = questions;

        return true;
    }
}
