package com.welsazo.spansetau.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.Category;

import java.util.ArrayList;

/**
 * Category picker rows: the category name. The list is shown as given: a caller that refills it
 * calls notifyDataSetChanged, and row positions index it.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private ArrayList<Category> items;

    public CategoriesAdapter(ArrayList<Category> items) {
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
        holder.txtName.setText(items.get(position).Category_Name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
