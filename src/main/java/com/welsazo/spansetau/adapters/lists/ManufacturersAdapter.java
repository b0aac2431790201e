package com.welsazo.spansetau.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.Manuf;

import java.util.ArrayList;

/**
 * Manufacturer picker rows: the manufacturer name. The list is shown as given: a caller that refills it
 * calls notifyDataSetChanged, and row positions index it.
 */
public class ManufacturersAdapter extends RecyclerView.Adapter<ManufacturersAdapter.ViewHolder> {

    private ArrayList<Manuf> items;

    public ManufacturersAdapter(ArrayList<Manuf> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        public ViewHolder(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.txtName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txtName.setText(items.get(position).Manuf);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
