/*
 * Extends the equipment search rows with a status badge taken from Inspection_Status.
 */
package com.welsazo.spansetau.adapters.lists;

import android.view.View;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.Equipment;

import java.util.ArrayList;

/**
 * Client equipment rows: the search rows plus the last inspection's status (1 PASS, 0 FAIL,
 * 2 MISSING, anything else none).
 */
public class ClientEquipmentAdapter extends EquipmentSearchAdapter {

    public ClientEquipmentAdapter(ArrayList<Equipment> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Equipment e = items.get(position);
        // Holders are recycled, so the badge is made visible and its background removed first.
        // Otherwise a row that was once hidden, or showed PASS or FAIL, would keep that look for a
        // different item.
        holder.txtStatus.setVisibility(View.VISIBLE);
        holder.txtStatus.setBackgroundResource(0);
        // Inspection_Status is a boxed Integer. It is checked for null before the == 1 comparison,
        // which unboxes it and would throw on null.
        if (e.Inspection_Status == null) {
            holder.txtStatus.setVisibility(View.GONE);
        } else if (e.Inspection_Status == 1) {
            holder.txtStatus.setBackgroundResource(R.drawable.background_passed);
            holder.txtStatus.setText("PASS");
        } else if (e.Inspection_Status == 0) {
            holder.txtStatus.setBackgroundResource(R.drawable.background_failed);
            holder.txtStatus.setText("FAIL");
        } else if (e.Inspection_Status == 2) {
            // MISSING keeps the empty background set above, so it has no colour.
            holder.txtStatus.setText("MISSING");
        } else {
            holder.txtStatus.setVisibility(View.GONE);
        }
    }
}
