package com.welsazo.spansetau.db.service;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that DatabaseService refreshes after a sync: it calls UpdateUI, on the UI
 * thread, on Current, the screen in front.
 */
public class UpdateActivity extends AppCompatActivity {
    public static volatile UpdateActivity Current;

    @Override
    protected void onResume() {
        super.onResume();
        Current = this;
    }

    @Override
    protected void onPause() {
        if (Current == this) Current = null;
        super.onPause();
    }

    public void UpdateUI() {
    }
}
