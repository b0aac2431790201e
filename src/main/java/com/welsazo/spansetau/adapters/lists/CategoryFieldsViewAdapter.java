/*
 * Shows each Category_Field as a name and a value, with no editing. The inflated row is reused
 * when the list passes one back, and both text views are filled again on every call.
 */
package com.welsazo.spansetau.adapters.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.Category_Field;

import java.util.ArrayList;

/**
 * Category fields shown read-only: each field's name and its value.
 */
public class CategoryFieldsViewAdapter extends ArrayAdapter<Category_Field> {

    public CategoryFieldsViewAdapter(Context context, ArrayList<Category_Field> fields) {
        super(context, R.layout.item_category_field_view, fields);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept as it is. Both texts are overwritten below, so nothing is left
        // over from the item it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_field_view, parent, false);
        }
        // Unlike the editing adapter, the name gets no " *" for required fields.
        Category_Field field = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtFieldName)).setText(field.Field_Name);
        ((TextView) convertView.findViewById(R.id.txtFieldValue)).setText(field.Field_Value);
        return convertView;
    }
}
