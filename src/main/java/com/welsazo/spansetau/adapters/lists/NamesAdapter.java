package com.welsazo.spansetau.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;

import java.util.ArrayList;

/**
 * Picker rows: each item by its name. The list is shown as given: a caller that refills it calls
 * notifyDataSetChanged, and row positions index it.
 */
public abstract class NamesAdapter<T> extends RecyclerView.Adapter<NamesAdapter.ViewHolder> {

    private ArrayList<T> items;

    NamesAdapter(ArrayList<T> items) {
        this.items = items;
    }

    abstract String Name(T item);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        public ViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txtName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txtName.setText(Name(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
