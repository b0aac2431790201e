package com.welsazo.spansetau.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The spinners' rows: each item by its name. With the placeholder flag set, position 0 holds the
 * subclass's placeholder item, which shows the placeholder text, and the list's items follow from
 * position 1.
 */
public abstract class NamedSpinnerAdapter<T> extends ArrayAdapter<T> {

    private int layout;
    private boolean withPlaceholder;
    private String placeholderText;

    NamedSpinnerAdapter(Context context, int layout, boolean withPlaceholder, String placeholderText) {
        super(context, layout);
        this.layout = layout;
        this.withPlaceholder = withPlaceholder;
        this.placeholderText = placeholderText;
    }

    abstract String Name(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return GetRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return GetRow(position, convertView, parent);
    }

    /** The layout is a TextView. */
    private View GetRow(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        row.setText(withPlaceholder && position == 0 ? placeholderText : Name(getItem(position)));
        return row;
    }
}
