/*
 * Builds the colour spinner's adapter: an optional placeholder colour goes first, then the given
 * colours, and the base class labels each row through Name.
 */
package com.welsazo.spansetau.adapters.spinners;

import android.content.Context;

import com.welsazo.spansetau.models.Colour;

import java.util.ArrayList;

/**
 * Inspection colours, by name; the placeholder is a Colour with id 0.
 */
public class ColourSpinnerAdapter extends NamedSpinnerAdapter<Colour> {

    /**
     * The placeholder is added before addAll so that it sits at position 0, where the base class
     * shows the placeholder text in place of its name.
     */
    public ColourSpinnerAdapter(Context context, int layout, ArrayList<Colour> items, boolean withPlaceholder, String placeholderText) {
        super(context, layout, withPlaceholder, placeholderText);
        if (withPlaceholder) {
            Colour placeholder = new Colour();
            placeholder.Colour_ID = 0;
            placeholder.Colour_Name = placeholderText;
            add(placeholder);
        }
        addAll(items);
    }

    @Override
    String Name(Colour item) {
        return item.Colour_Name;
    }
}
