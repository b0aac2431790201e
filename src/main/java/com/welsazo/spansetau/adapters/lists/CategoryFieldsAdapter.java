package com.welsazo.spansetau.adapters.lists;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.Category_Field;

import java.util.ArrayList;

/**
 * Category fields with a box to type each value. Typing writes Field_Value straight into the list
 * given, which the caller reads back when it saves. Required fields are marked with *.
 */
public class CategoryFieldsAdapter extends ArrayAdapter<Category_Field> {

    public CategoryFieldsAdapter(Context context, ArrayList<Category_Field> fields) {
        super(context, R.layout.item_category_field, fields);
    }

    /** The watcher writes to the row's current field; binding clears it first so it stays quiet. */
    static class ViewHolder {
        Category_Field field;
        TextView txtFieldName;
        EditText txtFieldValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_field, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.txtFieldName = convertView.findViewById(R.id.txtFieldName);
            holder.txtFieldValue = convertView.findViewById(R.id.txtFieldValue);
            holder.txtFieldValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.field != null) holder.field.Field_Value = s.toString();
                }
            });
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Category_Field field = getItem(position);
        holder.field = null;
        holder.txtFieldName.setText(field.Field_Name + (field.Required ? " *" : ""));
        holder.txtFieldValue.setText(field.Field_Value);
        holder.field = field;
        return convertView;
    }
}
