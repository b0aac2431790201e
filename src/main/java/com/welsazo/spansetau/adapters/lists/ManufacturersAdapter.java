/*
 * Gives NamesAdapter each Manuf's Manuf field as the row text, so manufacturers appear by name in
 * the order of the list.
 */
package com.welsazo.spansetau.adapters.lists;

import com.welsazo.spansetau.models.Manuf;

import java.util.ArrayList;

/**
 * Manufacturer picker rows: the manufacturer name.
 */
public class ManufacturersAdapter extends NamesAdapter<Manuf> {

    public ManufacturersAdapter(ArrayList<Manuf> items) {
        super(items);
    }

    @Override
    String Name(Manuf item) {
        return item.Manuf;
    }
}
