/*
 * Gives NamesAdapter each Category's Category_Name as the row text, so categories appear by name
 * in the order of the list.
 */
package com.welsazo.spansetau.adapters.lists;

import com.welsazo.spansetau.models.Category;

import java.util.ArrayList;

/**
 * Category picker rows: the category name.
 */
public class CategoriesAdapter extends NamesAdapter<Category> {

    public CategoriesAdapter(ArrayList<Category> items) {
        super(items);
    }

    @Override
    String Name(Category item) {
        return item.Category_Name;
    }
}
