package com.welsazo.spansetau.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.spansetau.models.PDA_User;

import java.util.ArrayList;

/**
 * Login users, by name.
 * With the placeholder flag set, position 0 holds an empty PDA_User that shows the
 * placeholder text, and the list's items follow from position 1.
 */
public class UserSpinnerAdapter extends ArrayAdapter<PDA_User> {

    private int layout;
    private boolean withPlaceholder;
    private String placeholderText;

    public UserSpinnerAdapter(Context context, int layout, ArrayList<PDA_User> items, boolean withPlaceholder, String placeholderText) {
        super(context, layout);
        this.layout = layout;
        this.withPlaceholder = withPlaceholder;
        this.placeholderText = placeholderText;
        if (withPlaceholder) {
            add(new PDA_User());
        }
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return GetRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return GetRow(position, convertView, parent);
    }

    /** The layout is a TextView, or holds one with the id android.R.id.text1. */
    private View GetRow(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView txt = (TextView) (row instanceof TextView ? row : row.findViewById(android.R.id.text1));
        txt.setText(withPlaceholder && position == 0 ? placeholderText : getItem(position).GetName());
        return row;
    }
}
