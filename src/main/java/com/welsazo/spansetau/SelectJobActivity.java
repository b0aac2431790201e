/*
 * Lists the jobs returned by DB_Location_Inspections.GetList for the current search text, one card
 * per job. The list loads through LoadJobs, which runs when the screen resumes, when a search is
 * submitted, when the search box is emptied, and when UpdateUI is called. Each load replaces both
 * the jobs field and the adapter, so tap positions always index the list that is on screen.
 * Shared.Data.LoggedInUser and Shared.db must be set before this screen starts, because the title
 * and the query read them.
 */
package com.welsazo.spansetau;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.helpers.RecyclerItemClickListener;
import com.welsazo.spansetau.models.view.Job;

import java.util.ArrayList;

/**
 * The logged-in user's open jobs. A tap sets Shared.Data.SelectedJob and opens its equipment.
 */
public class SelectJobActivity extends UpdateActivity {

    RecyclerView lv_Jobs;
    SearchView txtSearch;
    /**
     * The click listener reads this field. LoadJobs assigns it in the same step as the adapter, so
     * a position from a tap matches the list the user sees.
     */
    ArrayList<Job> jobs = new ArrayList<Job>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_job);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Select Job - " + Shared.Data.LoggedInUser.GetName());

        txtSearch = findViewById(R.id.txtSearch);
        lv_Jobs = findViewById(R.id.lv_Jobs);
        // A vertical grid with a span of 1 lays the jobs out as a single column.
        lv_Jobs.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The filter applies only when the query is submitted, not on each keystroke.
                // Clearing focus takes the cursor out of the box before the reload.
                txtSearch.clearFocus();
                LoadJobs();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Emptying the box reloads at once with an empty query, so the user does not have
                // to submit a blank search.
                if (newText.isEmpty()) LoadJobs();
                return false;
            }
        });

        // The position indexes the list the current adapter shows.
        lv_Jobs.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The chosen job is passed to the next screen through Shared.Data rather than
                // through the Intent.
                Shared.Data.SelectedJob = jobs.get(position);
                startActivity(new Intent(getApplicationContext(), SelectEquipmentActivity.class));
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this single call covers the first load as well as
        // every return to this screen.
        LoadJobs();
    }

    /** After a sync the list is reloaded, since jobs may have been added or completed. */
    @Override
    public void UpdateUI() {
        // LoadJobs touches views, and runOnUiThread lets UpdateUI be called from any thread.
        runOnUiThread(new Runnable() {
            @Override public void run() { LoadJobs(); }
        });
    }

    private void LoadJobs() {
        // Each load builds a new adapter over the new list rather than notifying the old adapter.
        jobs = Shared.db.DB_Location_Inspections.GetList(txtSearch.getQuery().toString());
        lv_Jobs.setAdapter(new JobsAdapter(jobs));
    }

    /**
     * The adapter is static, so it holds no reference to the activity; it only reads the list it
     * is given.
     */
    static class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.Holder> {
        ArrayList<Job> list;

        JobsAdapter(ArrayList<Job> list) { this.list = list; }

        static class Holder extends RecyclerView.ViewHolder {
            TextView txtCompany, txtLocation, txtJobNumber, txtAddress, txtPostcode;
            Holder(View v) {
                super(v);
                txtCompany = v.findViewById(R.id.txtCompany);
                txtLocation = v.findViewById(R.id.txtLocation);
                txtJobNumber = v.findViewById(R.id.txtJobNumber);
                txtAddress = v.findViewById(R.id.txtAddress);
                txtPostcode = v.findViewById(R.id.txtPostcode);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder h, int position) {
            // Positions index the list passed in, which is the same object as the activity's jobs
            // field at the time the adapter was set.
            Job j = list.get(position);
            h.txtCompany.setText(j.Company_Name);
            h.txtLocation.setText(j.Location_Name);
            h.txtJobNumber.setText(j.Job_Number);
            h.txtAddress.setText(j.Address1);
            h.txtPostcode.setText(j.Postcode);
        }

        @Override
        public int getItemCount() { return list.size(); }
    }
}
