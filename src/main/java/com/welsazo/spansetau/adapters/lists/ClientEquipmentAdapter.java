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
 * Client equipment rows: description, serial, asset number, location and the last inspection's
 * status (1 PASS, 0 FAIL, 2 MISSING, anything else none). Row positions index the list given.
 */
public class ClientEquipmentAdapter extends RecyclerView.Adapter<ClientEquipmentAdapter.ViewHolder> {

    private ArrayList<Equipment> items;

    public ClientEquipmentAdapter(ArrayList<Equipment> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDescription, txtSerial, txtAsset, txtLocation, txtStatus;

        public ViewHolder(View v) {
            super(v);
            txtDescription = (TextView) v.findViewById(R.id.txtDescription);
            txtSerial = (TextView) v.findViewById(R.id.txtSerial);
            txtAsset = (TextView) v.findViewById(R.id.txtAsset);
            txtLocation = (TextView) v.findViewById(R.id.txtLocation);
            txtStatus = (TextView) v.findViewById(R.id.txtStatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equipment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Equipment e = items.get(position);
        holder.txtDescription.setText(e.Description);
        holder.txtSerial.setText("Serial: " + e.Serial_Num);
        holder.txtAsset.setText("Asset: " + e.Asset_Num);
        holder.txtLocation.setText("Location: " + e.Location_Name);

        holder.txtStatus.setVisibility(View.VISIBLE);
        holder.txtStatus.setBackgroundResource(0);
        if (e.Inspection_Status == null) {
            holder.txtStatus.setVisibility(View.GONE);
        } else if (e.Inspection_Status == 1) {
            holder.txtStatus.setBackgroundResource(R.drawable.background_passed);
            holder.txtStatus.setText("PASS");
        } else if (e.Inspection_Status == 0) {
            holder.txtStatus.setBackgroundResource(R.drawable.background_failed);
            holder.txtStatus.setText("FAIL");
        } else if (e.Inspection_Status == 2) {
            holder.txtStatus.setText("MISSING");
        } else {
            holder.txtStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
