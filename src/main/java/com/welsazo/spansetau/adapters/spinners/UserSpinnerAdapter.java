/*
 * Builds the user spinner's adapter: an optional empty user goes ahead of the given users, and
 * each row shows GetName of its user.
 */
package com.welsazo.spansetau.adapters.spinners;

import android.content.Context;

import com.welsazo.spansetau.models.PDA_User;

import java.util.ArrayList;

/**
 * Login users, by name; the placeholder is an empty PDA_User.
 */
public class UserSpinnerAdapter extends NamedSpinnerAdapter<PDA_User> {

    /**
     * The empty user is never labelled by name, since position 0 shows the placeholder text; it
     * only fills that slot so the users start at position 1.
     */
    public UserSpinnerAdapter(Context context, int layout, ArrayList<PDA_User> items, boolean withPlaceholder, String placeholderText) {
        super(context, layout, withPlaceholder, placeholderText);
        if (withPlaceholder) {
            add(new PDA_User());
        }
        addAll(items);
    }

    @Override
    String Name(PDA_User item) {
        return item.GetName();
    }
}
