package com.welsazo.spansetau.helpers;

import androidx.fragment.app.Fragment;

/**
 * An inspection step. The activity calls IsValid, then SaveData, before it moves on, and Init when
 * a step is shown after the one before it was saved.
 */
public abstract class ValidatedFragment extends Fragment {

    public boolean IsValid() {
        return true;
    }

    public abstract boolean SaveData();

    public void Init() {
    }
}
