/*
 * Fills recycled rows of item_equipment from the Equipment list given, one row per item, in list
 * order.
 */
package com.welsazo.spansetau.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.Equipment;

import java.util.ArrayList;

/**
 * Rows of the company-wide equipment search: description, serial, asset number and location.
 * Row positions index the list given.
 */
public class EquipmentSearchAdapter extends RecyclerView.Adapter<EquipmentSearchAdapter.ViewHolder> {

    /**
     * The list is package-visible so that ClientEquipmentAdapter can read the same items in its
     * own onBindViewHolder.
     */
    ArrayList<Equipment> items;

    public EquipmentSearchAdapter(ArrayList<Equipment> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * txtStatus is looked up here but never set in this class; only a subclass fills it, so
         * here it stays as the layout defines it.
         */
        TextView txtDescription, txtSerial, txtAsset, txtLocation, txtStatus;

        public ViewHolder(View v) {
            super(v);
            txtDescription = v.findViewById(R.id.txtDescription);
            txtSerial = v.findViewById(R.id.txtSerial);
            txtAsset = v.findViewById(R.id.txtAsset);
            txtLocation = v.findViewById(R.id.txtLocation);
            txtStatus = v.findViewById(R.id.txtStatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach false gives the row its layout params without adding it to
        // the parent, which RecyclerView does itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equipment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Equipment e = items.get(position);
        holder.txtDescription.setText(e.Description);
        // String concatenation turns a null field into the word "null" after the label.
        holder.txtSerial.setText("Serial: " + e.Serial_Num);
        holder.txtAsset.setText("Asset: " + e.Asset_Num);
        holder.txtLocation.setText("Location: " + e.Location_Name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
