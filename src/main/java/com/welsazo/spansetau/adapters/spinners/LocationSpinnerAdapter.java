/*
 * Builds the location spinner's adapter: an optional placeholder location goes first, then the
 * given locations, and the base class labels each row with the location's Name.
 */
package com.welsazo.spansetau.adapters.spinners;

import android.content.Context;

import com.welsazo.spansetau.models.Location;

import java.util.ArrayList;

/**
 * A company's locations, by name; the placeholder is a Location with id 0 (all locations).
 */
public class LocationSpinnerAdapter extends NamedSpinnerAdapter<Location> {

    /**
     * The placeholder is added before addAll so that it takes position 0, the one position where
     * the base class shows the placeholder text; the listed locations then start at position 1.
     */
    public LocationSpinnerAdapter(Context context, int layout, ArrayList<Location> items, boolean withPlaceholder, String placeholderText) {
        super(context, layout, withPlaceholder, placeholderText);
        if (withPlaceholder) {
            Location placeholder = new Location();
            placeholder.Location_ID = 0;
            placeholder.Name = placeholderText;
            add(placeholder);
        }
        addAll(items);
    }

    @Override
    String Name(Location item) {
        return item.Name;
    }
}
