/*
 * Lists the equipment of the currently selected job and lets the user search it by text and
 * category. The user can mark selected items as not presented, move items from elsewhere in the
 * company into the job's location, edit notes and complete the job. Every list reload runs through
 * EquipmentData, which queries the database off the UI thread, replaces the shared equip and
 * adapter fields, and then binds them on the UI thread; onResume, both search boxes and the
 * move-item dialog all start such a reload. Job, user and RAMS state is read from and written to
 * Shared.Data, and storage goes through Shared.db. Completing the job stores the completion first
 * and then asks about notes; the NO answer and a successful location-notes save both return to the
 * job list through CloseActivity.
 */
package com.welsazo.spansetau;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.adapters.lists.EquipmentSearchAdapter;
import com.welsazo.spansetau.adapters.lists.JobEquipAdapter;
import com.welsazo.spansetau.db.service.DatabaseService;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.helpers.OnJobEquipClickListener;
import com.welsazo.spansetau.helpers.RecyclerItemClickListener;
import com.welsazo.spansetau.management.EquipmentManagementActivity;
import com.welsazo.spansetau.models.Equipment;
import com.welsazo.spansetau.models.Inspection;
import com.welsazo.spansetau.models.Location;
import com.welsazo.spansetau.models.Location_Inspection_Equip;
import com.welsazo.spansetau.models.view.JobEquip;
import com.welsazo.spansetau.rams.CreateRAMSActivity;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Holds the view references and the mutable list state that the event handlers and the
 * EquipmentData reload task share and overwrite.
 */
public class SelectEquipmentActivity extends UpdateActivity {

	// region - Declarations
		TextView txtTitle;
		Button btnCompleteJob;
        LinearLayout layoutLoader;
        LinearLayout layoutTable;
		RecyclerView lv_Equipment;
        JobEquipAdapter adapter;
        Button btnMarkPresented;
        SearchView txtSearch;
        SearchView txtCategory;
        /**
         * The list the current adapter was built from; each reload replaces it, and applying
         * not-presented marking removes the selected items from it in place.
         */
        ArrayList<JobEquip> equip;
        Button btnAddEquipment;
        /**
         * True while the list is in selection mode for not-presented marking; btnMarkPresented
         * toggles it, and confirming a non-empty search in that mode clears it.
         */
        Boolean IsMarkPresentedMode = false;
        Spinner cmbMissingReasons;
        /**
         * Shown in the mark button label and in the toast after marking.
         */
        int MarkPresentedCount = 0;
    // endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_equipment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		// Needs a logged-in user in Shared.Data, since the title reads its name before any view is
		// set up.
		setTitle("IDXpert Net AU - Select Equipment - " + Shared.Data.LoggedInUser.GetName());
		// SetupEvents attaches listeners to the views that SetupControls has just looked up, so
		// this order must be kept; btnCompleteJob is the one button looked up inside SetupEvents
		// itself.
		SetupControls(); SetupEvents();

        // The two RAMS records for this job are loaded, with first arguments 1 and 2, into
        // MethodRAMS and RiskRAMS. onResume reads MethodRAMS for the complete-button label, and
        // GenerateNewRAMS uses both to choose its flow.
        Shared.Data.MethodRAMS = Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(1, Shared.Data.SelectedJob.Location_Inspection_ID);
        Shared.Data.RiskRAMS = Shared.db.DB_Inspection_Answered_Statements.LoadRAMS(2, Shared.Data.SelectedJob.Location_Inspection_ID);
	}

	// region - Control set up
		private void SetupControls()
		{
			btnMarkPresented = findViewById(R.id.btnMarkPresented);
            txtTitle = findViewById(R.id.txtTitle);
			lv_Equipment = findViewById(R.id.lv_Equipment);
            // A one-column vertical grid, which lays the equipment rows out as a plain list.
            GridLayoutManager glm = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
            lv_Equipment.setLayoutManager(glm);
			btnAddEquipment = findViewById(R.id.btnAddEquipment);
			layoutLoader = findViewById(R.id.layoutLoader);
            layoutTable = findViewById(R.id.layoutTable);
            txtSearch = findViewById(R.id.txtSearch);
            txtCategory = findViewById(R.id.txtCategory);
		}
    // endregion

    // region - Event set up
		private void SetupEvents()
		{
            btnCompleteJob = findViewById(R.id.btnCompleteJob);
			btnCompleteJob.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		       		// The confirmation is not cancelable, so only YES or NO closes it, and the job
		       		// is completed only through YES.
		       		AlertDialog.Builder builder = new AlertDialog.Builder(SelectEquipmentActivity.this);
						builder.setTitle("Complete Job");
						builder.setMessage("Are you sure you want to complete this job?")
							.setCancelable(false)
							.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									CompleteJob();
								}
							})
							.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
		        }
		    });

			btnAddEquipment.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Opens equipment management with no extras, unlike the row action with code
		        	// 1, which passes Equipment_ID and IsCopy.
		        	Intent intent = new Intent(getApplicationContext(), EquipmentManagementActivity.class);
		        	startActivity(intent);
		        }
		    });

            txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // In mark mode a non-empty query is confirmed before reloading. The YES
                    // path also resets mark mode, the count and the adapter before reloading.
                    if (IsMarkPresentedMode) {
                        // An empty query in mark mode skips the confirmation and reloads while
                        // mark mode stays set; only a non-empty query asks first.
                        if(!query.isEmpty()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectEquipmentActivity.this);
                            builder.setMessage("Searching within not presented will clear selected items. Do you want to proceed?")
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            IsMarkPresentedMode = false;
                                            MarkPresentedCount = 0;
                                            btnMarkPresented.setText("SET NOT PRESENTED (0)");
                                            adapter.SetPresentedMode(false);
                                            btnMarkPresented.setSelected(false);
                                            txtSearch.clearFocus();
                                            // Reads both boxes rather than the query argument, so
                                            // the category filter also applies to this reload.
                                            new EquipmentData().execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
                                        }
                                    })
                                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            txtSearch.clearFocus();
                            new EquipmentData().execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
                        }
                    } else {
                        txtSearch.clearFocus();
                        new EquipmentData().execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
                    }
                    // Returning false leaves the SearchView's own submit handling in place after
                    // the reload has started.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // When the text is cleared, this reloads at once with an empty query so the
                    // full list returns without a submit; in mark mode this takes the
                    // no-confirmation branch above.
                    if(newText.equals("")){
                        onQueryTextSubmit("");
                    }
                    return false;
                }
            });

            // Category changes do not check mark mode, so they reload directly without asking to
            // clear the selection.
            txtCategory.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    txtSearch.clearFocus();
                    new EquipmentData().execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    if(newText.equals("")){
                        onQueryTextSubmit("");
                    }
                    return false;
                }
            });

            btnMarkPresented.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IsMarkPresentedMode = !IsMarkPresentedMode;
                    // Entering mark mode starts the count at zero, and the adapter switches its
                    // rows to selection mode.
                    if(IsMarkPresentedMode){
                        MarkPresentedCount = 0;
                        adapter.SetPresentedMode(true);
                        btnMarkPresented.setText("SET NOT PRESENTED (" + MarkPresentedCount + ")");
                        btnMarkPresented.setSelected(true);

                    } else {
                        // Leaving mark mode applies the selection: each item whose Selected flag
                        // is set gets a missing inspection record and is taken out of the list.
                        adapter.SetPresentedMode(false);
                        btnMarkPresented.setText("NOT PRESENTED");
                        btnMarkPresented.setSelected(false);
                        // Selected items are collected first and removed afterwards. Removing them
                        // inside the index loop would shift later items down and skip some: with
                        // items 0 and 1 both selected, removing 0 moves the old item 1 to index 0
                        // while i advances to 1.
                        ArrayList<JobEquip> removeTemp = new ArrayList<>();
                        // The count is rebuilt from the Selected flags instead of the running
                        // count from row clicks. With three items selected, the toast reads
                        // "Successfully set 3 as not presented."
                        MarkPresentedCount = 0;
                        for (int i = 0; i < equip.size(); i++) {
                            if(equip.get(i).Selected){
                                SetAsMissing(equip.get(i));
                                MarkPresentedCount++;
                                removeTemp.add(equip.get(i));
                            }
                        }
                        for (int i = 0; i < removeTemp.size(); i++) {
                            equip.remove(removeTemp.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "Successfully set " + MarkPresentedCount + " as not presented.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
		}
	// endregion

    // region - Complete job
        private void CompleteJob() {
            // The job is marked completed before the notes question appears, so the completion is
            // stored whatever the user answers next.
            Shared.db.DB_Location_Inspections.MarkCompleted(Shared.Data.SelectedJob.Location_Inspection_ID);
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectEquipmentActivity.this);
                builder.setTitle("Update Notes");
                builder.setMessage("Would you like to make any changes to the notes in relation to your next visit?")
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LoadLocationNotesPopup();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // NO leaves the notes unchanged and goes straight back to the job
                                // list.
                                CloseActivity();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
        }
    // endregion

    // region - Close activity
        private void CloseActivity() {
            Intent prev = new Intent(getApplicationContext(), SelectJobActivity.class);
            // With CLEAR_TOP, an existing SelectJobActivity in the task is brought to the front
            // and the activities above it, this one included, are finished instead of stacking a
            // new copy.
            prev.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(prev);
        }
    // endregion

    // region - Set As Missing
        private void SetAsMissing(JobEquip equipment) {
            // Builds an inspection that records the item as missing and not safe for use, tied to
            // this job's inspection and to the item's link row. The start, finish and
            // next-inspection times all take the current time in the same pattern.
            Inspection inspection = new Inspection();
            inspection.Local_Equip_ID = equipment.Local_Equip_ID;
            inspection.PDA_StartTime = DateTime.now().toString("yyyy-dd-MM HH:mm:ss");
            inspection.PDA_FinishTime = DateTime.now().toString("yyyy-dd-MM HH:mm:ss");
            inspection.PDA_User_ID = Shared.Data.LoggedInUser.PDA_User_ID;
            inspection.Location_Inspection_ID = Shared.Data.SelectedJob.Location_Inspection_ID;
            inspection.Missing = true;
            inspection.Safe_For_Use = false;
            inspection.Next_Inspection_Date = DateTime.now().toString("yyyy-dd-MM HH:mm:ss");
            inspection.Local_Location_Inspection_Equip_ID = equipment.Local_Location_Inspection_Equip_ID;
            // Add returns the new row id. Only a positive id marks the item's link row for this
            // job as completed with the value 2; otherwise that row is left as it was.
            long result = Shared.db.DB_Inspections.Add(Shared.db.getWritableDatabase(), inspection);
            if (result > 0) Shared.db.DB_Location_Inspection_Equip.MarkCompleted(Shared.Data.SelectedJob.Location_Inspection_ID, equipment.Local_Equip_ID, 2);
        }
    // endregion

	// region - OnResume
        @Override
        public void onResume() {
            super.onResume();
            // Both boxes are emptied without submitting, so the reload below lists the whole job
            // for this inspection.
            txtSearch.setQuery("", false);
            txtCategory.setQuery("", false);
            // Focus moves to a neutral layout, so neither search box holds it when the screen
            // comes back.
            findViewById(R.id.focusLayout).requestFocus();
            new EquipmentData().execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
            // The label changes only when MethodRAMS exists: CLIENT SIGN OFF while its client name
            // is empty, END OF JOB REVIEW once it is filled. With no RAMS, the layout's own text
            // stays.
            if(Shared.Data.MethodRAMS != null)
                if(Shared.Data.MethodRAMS.Client_Name.isEmpty())
                    btnCompleteJob.setText("CLIENT SIGN OFF");
                else
                    btnCompleteJob.setText("END OF JOB REVIEW");
        }

        @Override
        public void onNewIntent(Intent intent) {
            // Only delegates; getIntent() keeps returning the intent the activity was started
            // with.
            super.onNewIntent(intent);
        }
	// endregion

    // region - Equipment Data Async
	    private class EquipmentData extends AsyncTask<String, String, Void> {
            @Override
            protected Void doInBackground(String... text) {
                // Runs off the UI thread. It loads this job's equipment filtered by the search
                // text in text[0] and the category in text[1], which the move-item path passes as
                // null. The third argument that callers pass is not read.
                equip = Shared.db.DB_Location_Inspections.GetEquip(Shared.Data.SelectedJob.Location_Inspection_ID, text[0], text[1]);
                // A new adapter is built on every reload, with the inspector flag and the
                // row-action callback below, and it is bound only in onPostExecute.
                adapter = new JobEquipAdapter(equip, Shared.Data.LoggedInUser.Is_Inspector(),
                    new OnJobEquipClickListener() {
                        @Override
                        public void itemClick(JobEquip equipment, int code) {
                            // Code 1 opens management with this item as a copy source. Code 2
                            // starts an inspection of it. Code 3 counts a toggled mark in the
                            // button label.
                            if(code == 1){
                                Intent intent = new Intent(getBaseContext(), EquipmentManagementActivity.class);
                                intent.putExtra("Equipment_ID", equipment.Local_Equip_ID);
                                intent.putExtra("IsCopy", true);
                                startActivity(intent);
                            } else if(code == 2){
                                // Starting an inspection first empties the current images
                                // directory, so the confirmation screen begins without files left
                                // from an earlier item.
                                File directory = getExternalFilesDir(Shared.ImagesURLCurrent);
                                Shared.DeleteFiles(directory);
                                Shared.Data.SelectedEquip = equipment;
                                Intent intent = new Intent(getApplicationContext(), ConfirmEquipmentActivity.class);
                                startActivity(intent);
                            } else if(code == 3){
                                // Each toggle moves the count by one in the direction of the new
                                // flag: selecting A, then B, then clearing A gives (1).
                                MarkPresentedCount += equipment.Selected ? 1 : -1;
                                btnMarkPresented.setText("SET NOT PRESENTED (" + MarkPresentedCount + ")");
                            }
                        }
                    });
                return null;
            }

            @Override
            protected void onPreExecute() {
                // The loader stays visible and the table stays hidden until onPostExecute decides
                // what to show.
                layoutLoader.setVisibility(View.VISIBLE);
                layoutTable.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(Void result) {
                // The title shows the number of rows returned, even when the expired-item branch
                // below does not bind them.
                txtTitle.setText("Equipment List (" + equip.size() + ")");
                // A search that finds exactly one decommissioned item shows a warning instead of
                // binding the new adapter, and the loader stays up until OK. OK restores the table
                // and clears the search box; the resulting change to an empty query reloads the
                // full list through onQueryTextChange.
                if(equip.size() == 1 && equip.get(0).Decommisioned && !txtSearch.getQuery().toString().isEmpty()){
                    new android.app.AlertDialog.Builder(SelectEquipmentActivity.this)
                    .setTitle("Expired Item")
                    .setMessage("This item has been expired, please contact your compliance manager.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            layoutLoader.setVisibility(View.GONE);
                            layoutTable.setVisibility(View.VISIBLE);
                            txtSearch.setQuery("", false);
                        }
                    })
                    .show();
                } else {
                    lv_Equipment.setAdapter(adapter);
                    layoutLoader.setVisibility(View.GONE);
                    layoutTable.setVisibility(View.VISIBLE);
                    // The list is bound first, and then an empty result for a non-empty search
                    // offers to look the identifier up across the whole company.
                    if(equip.size() == 0 && !txtSearch.getQuery().toString().isEmpty()){
                        new android.app.AlertDialog.Builder(SelectEquipmentActivity.this)
                        .setTitle("Search Company")
                        .setMessage("No items found within this location with that serial/ecode number, would you like to search the company?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The current search text is used as the serial or ecode to look
                                // up.
                                LoadEquipmentFromCompany(txtSearch.getQuery().toString());
                            }

                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        }).show();
                    }
                }
            }
        }
    // endregion

    // region - Load Equipment From Company
        private void LoadEquipmentFromCompany(String serialNum) {
            // Looks up items of the selected job's company whose identifier matches serialNum; an
            // empty result ends with a toast and no dialog.
            final ArrayList<Equipment> equipment = Shared.db.DB_Equipment.GetEquipAtCompany(Shared.Data.SelectedJob.Company_ID, serialNum);
            if(equipment.size() == 0){
                Toast.makeText(getApplicationContext(), "No items found within this company with that identifier", Toast.LENGTH_SHORT).show();
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The picker popup is built from its own layout, with a one-column list of the
                // company matches and only a Cancel button, because it is not cancelable.
                View myView = inflater.inflate(R.layout.popup_select_equipment, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(myView);
                TextView dialogTitle = myView.findViewById(R.id.dialogTitle);
                dialogTitle.setText("Select Equipment");
                GridLayoutManager glm = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
                RecyclerView equipList = myView.findViewById(R.id.equipList);
                equipList.setLayoutManager(glm);
                equipList.setAdapter(new EquipmentSearchAdapter(equipment));
                alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
                alertDialogAndroid.show();
                // Tapping a row asks for confirmation before moving the item at that position in
                // the equipment list above into this job's location.
                equipList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        final Equipment model = equipment.get(position);
                        new android.app.AlertDialog.Builder(SelectEquipmentActivity.this)
                            .setTitle("Move Item")
                            .setMessage("Are you sure you want to move item " + model.Description + " - " + model.Serial_Num + " to this location?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The full record is fetched again by local id rather than
                                    // using the search result. It gets this job's location, its
                                    // decommissioned flag is cleared, and it is written back
                                    // before the link row is added.
                                    Equipment mainEquip = Shared.db.DB_Equipment.Get(model.Local_Equip_ID);
                                    mainEquip.Location_ID = Shared.Data.SelectedJob.Location_ID;
                                    mainEquip.Location_Name = Shared.Data.SelectedJob.Location_Name;
                                    mainEquip.Decommisioned = false;
                                    Shared.db.DB_Equipment.Update(Shared.db.getWritableDatabase(), mainEquip, true);
                                    // A new link row ties the item to this job's inspection as
                                    // neither completed nor missing, and its Equipment_ID takes
                                    // the remote id.
                                    Location_Inspection_Equip locinsp = new Location_Inspection_Equip();
                                    locinsp.Location_Inspection_ID = Shared.Data.SelectedJob.Location_Inspection_ID;
                                    locinsp.Local_Equip_ID = mainEquip.Local_Equip_ID;
                                    locinsp.Equipment_ID = mainEquip.Remote_Equip_ID;
                                    locinsp.Completed = false;
                                    locinsp.Missing = false;
                                    // Only a successful insert clears the search, reloads the list
                                    // without a category filter and closes the picker; otherwise
                                    // the picker stays open.
                                    if(Shared.db.DB_Location_Inspection_Equip.Add(Shared.db.getWritableDatabase(), locinsp, true)){
                                        txtSearch.setQuery("", false);
                                        new EquipmentData().execute(txtSearch.getQuery().toString(), null, null);
                                        alertDialogAndroid.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .show();
                    }
                }));
            }
        }
    // endregion

    // region - Load Notes
        private void LoadLocationNotesPopup() {
            // Location notes dialog used at the end of completing a job; it is not cancelable, so
            // it closes only through a successful save.
            View dialog = getLayoutInflater().inflate(R.layout.popup_job_notes, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setView(dialog);
            final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
            alertDialogAndroid.setCancelable(false);
            alertDialogAndroid.show();
            TextView lblNotes = dialog.findViewById(R.id.lblNotes);
			lblNotes.setText("Location Notes");
            final EditText txtNotes = dialog.findViewById(R.id.txtNotes);
            // Prefilled from the location's own notes.
            for (Location l : Shared.db.DB_Locations.Get(Shared.Data.SelectedJob.Company_ID))
                if (l.Location_ID.equals(Shared.Data.SelectedJob.Location_ID)) txtNotes.setText(l.Notes);
            Button btnSave = dialog.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text is refused with a toast and the dialog stays open; nothing is
                    // written.
                    if(!txtNotes.getText().toString().isEmpty()){
                        // Parameterised update of the location's notes; ToBeSynced = 1 flags the
                        // row to be sent on the next sync.
                        Shared.db.getWritableDatabase().execSQL("UPDATE Locations SET Notes = ?, ToBeSynced = 1 " +
                                "WHERE Location_ID = ?", new String[] {txtNotes.getText().toString(), String.valueOf(Shared.Data.SelectedJob.Location_ID)});
                        alertDialogAndroid.dismiss();
                        Toast.makeText(getApplicationContext(), "Successfully updated notes", Toast.LENGTH_SHORT).show();
                        // A successful save finishes the complete-job flow by returning to the job
                        // list.
                        CloseActivity();
                    } else {
                        Toast.makeText(getApplicationContext(), "No notes entered", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Job notes dialog opened from the options menu, prefilled from the selected job; unlike
         * the location notes it stays on this screen after saving.
         */
        private void LoadJobNotesPopup() {
            View dialog = getLayoutInflater().inflate(R.layout.popup_job_notes, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setView(dialog);
            final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
            alertDialogAndroid.setCancelable(false);
            alertDialogAndroid.show();
            final EditText txtNotes = dialog.findViewById(R.id.txtNotes);
            txtNotes.setText(Shared.Data.SelectedJob.Notes);
            Button btnSave = dialog.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!txtNotes.getText().toString().isEmpty()){
                        // Writes the job's notes and flags the inspection row for sync with
                        // ToBeSynced = 1.
                        Shared.db.getWritableDatabase().execSQL("UPDATE Location_Inspections SET Notes = ?, ToBeSynced = 1 " +
                                "WHERE Location_Inspection_ID = ?", new String[] {txtNotes.getText().toString(), String.valueOf(Shared.Data.SelectedJob.Location_Inspection_ID)});
                        // Keeps the in-memory job in step with the database, so reopening the
                        // dialog shows the saved text.
                        Shared.Data.SelectedJob.Notes = txtNotes.getText().toString();
                        alertDialogAndroid.dismiss();
                        Toast.makeText(getApplicationContext(), "Successfully updated notes", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "No job notes entered", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    // endregion

    // region - Load RAMS
        private void LoadRAMSPopup(){
            // Shows the RAMS information layout; OK opens RAMS creation.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            builder.setView(inflater.inflate(R.layout.popup_rams, null))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), CreateRAMSActivity.class);
                        startActivity(intent);
                    }
                });
            builder.create();
            builder.show();
        }

        /**
         * With no RAMS at all, creation opens directly. With a method RAMS that has no client
         * name, a client prompt leads to creation. Otherwise the risk answers decide: any of the
         * four flags set starts a new RAMS, and none set leads to the review popup and job
         * completion.
         */
        private void GenerateNewRAMS(){
            if(Shared.Data.MethodRAMS == null && Shared.Data.RiskRAMS == null){
                Intent intent = new Intent(getApplicationContext(), CreateRAMSActivity.class);
                startActivity(intent);
            } else {
                if(Shared.Data.MethodRAMS.Client_Name.isEmpty()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    builder.setView(inflater.inflate(R.layout.popup_rams_client, null))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), CreateRAMSActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                    builder.create();
                    builder.show();
                } else {
                    if(Shared.Data.RiskRAMS.Question_Hazard || Shared.Data.RiskRAMS.Question_Improved || Shared.Data.RiskRAMS.Question_Tidy || Shared.Data.RiskRAMS.Question_Lessons){
                        // Both shared RAMS records are cleared before creation opens, so this
                        // screen sees no RAMS until they are set again.
                        Shared.Data.MethodRAMS = null;
                        Shared.Data.RiskRAMS = null;
                        Intent intent = new Intent(getApplicationContext(), CreateRAMSActivity.class);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        builder.setView(inflater.inflate(R.layout.popup_rams_review, null))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getApplicationContext(), CompleteJobActivity.class);
                                    // Opens job completion with FinishActivity set to true.
                                    intent.putExtra("FinishActivity", true);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                        builder.create();
                        builder.show();
                    }
                }
            }
        }
    // endregion

    // region - Options Menu
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
        	getMenuInflater().inflate(R.menu.menu_select_equipment, menu);
        	return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // The update item only raises the static DatabaseService.UpdateNow flag and consumes
            // the event. The RAMS and notes items run their action and then fall through to the
            // superclass.
            if(id == R.id.action_update){
	    		DatabaseService.UpdateNow = true;
	    		return true;
            } else if(id == R.id.action_rams){
                GenerateNewRAMS();
            } else if(id == R.id.action_notes){
                LoadJobNotesPopup();
            }

	        return super.onOptionsItemSelected(item);
        }
    // endregion

}
