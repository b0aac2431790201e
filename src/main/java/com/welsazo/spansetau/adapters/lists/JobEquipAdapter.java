/*
 * Binds each JobEquip to a row with its details and two buttons, and reports clicks to one
 * OnJobEquipClickListener with a code for the action. The presentedMode flag switches every row
 * between button mode and selection mode. The row's background shows the item's Selected flag,
 * which this adapter changes directly on the JobEquip, so the caller's list sees the change.
 */
package com.welsazo.spansetau.adapters.lists;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.helpers.OnJobEquipClickListener;
import com.welsazo.spansetau.models.view.JobEquip;

import java.util.ArrayList;

/**
 * The job's equipment rows. Copy calls the listener with code 1; Inspect or a tap on the row calls
 * it with code 2. In presented mode the buttons are hidden and a tap toggles the item's Selected
 * flag instead, shown by the row's background, and calls it with code 3. Inspectors get no Copy
 * on master category 1 items, which they may not edit either.
 */
public class JobEquipAdapter extends RecyclerView.Adapter<JobEquipAdapter.ViewHolder> {

    private ArrayList<JobEquip> items;
    private boolean isInspector;
    private OnJobEquipClickListener listener;
    /**
     * Starts in button mode. SetPresentedMode is the only way to change it.
     */
    private boolean presentedMode = false;

    public JobEquipAdapter(ArrayList<JobEquip> items, boolean isInspector, OnJobEquipClickListener listener) {
        this.items = items;
        this.isInspector = isInspector;
        this.listener = listener;
    }

    public void SetPresentedMode(boolean presentedMode) {
        this.presentedMode = presentedMode;
        // Every visible row is rebound so that button visibility and background colour follow the
        // new mode at once.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDescription, txtSerial, txtAsset, txtCategory, txtSWL;
        Button btnCopy, btnInspect;

        public ViewHolder(View v) {
            super(v);
            txtDescription = v.findViewById(R.id.txtDescription);
            txtSerial = v.findViewById(R.id.txtSerial);
            txtAsset = v.findViewById(R.id.txtAsset);
            txtCategory = v.findViewById(R.id.txtCategory);
            txtSWL = v.findViewById(R.id.txtSWL);
            btnCopy = v.findViewById(R.id.btnCopy);
            btnInspect = v.findViewById(R.id.btnInspect);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_equip, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JobEquip item = items.get(position);
        holder.txtDescription.setText(item.Description);
        holder.txtSerial.setText("Serial: " + item.Serial_Num);
        holder.txtAsset.setText("Asset: " + item.Asset_Num);
        holder.txtCategory.setText("Category: " + item.Category_Name);
        holder.txtSWL.setText("SWL: " + item.SWL);

        // Master_Category_Id is a boxed Integer, so it is checked for null before it is compared.
        // For example, an inspector with id 1 gets false, while an inspector with id null or 2, or
        // a non-inspector with id 1, gets true.
        boolean canCopy = !(isInspector && item.Master_Category_Id != null && item.Master_Category_Id == 1);
        // Copy appears only outside presented mode and only when canCopy is true.
        holder.btnCopy.setVisibility(!presentedMode && canCopy ? View.VISIBLE : View.GONE);
        holder.btnInspect.setVisibility(presentedMode ? View.GONE : View.VISIBLE);
        // The Selected colour is shown only in presented mode. Outside it every row is
        // transparent, whatever Selected holds.
        holder.itemView.setBackgroundColor(presentedMode && item.Selected ? Color.parseColor("#FFCC80") : Color.TRANSPARENT);

        // The listeners are set again on every bind, capturing this item. A recycled holder
        // therefore replaces the previous item's listeners and never reports the old item.
        holder.btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(item, 1);
            }
        });
        holder.btnInspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(item, 2);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presentedMode is read when the click happens, not when the row was bound.
                if (presentedMode) {
                    item.Selected = !item.Selected;
                    // The holder's current adapter position is used, so the right row is redrawn
                    // even if rows have moved since this bind.
                    notifyItemChanged(holder.getAdapterPosition());
                    // The listener runs after the toggle, so it sees the new Selected value.
                    listener.itemClick(item, 3);
                } else {
                    listener.itemClick(item, 2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
