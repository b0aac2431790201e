package com.welsazo.spansetau.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Date picker dialog. It opens on the "date" argument (dd/MM/yyyy), or on today when that is
 * missing or unreadable, and hands the pick to the listener given by SetListener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;

    public void SetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTime date = DateTime.now();
        String dateStr = getArguments() != null ? getArguments().getString("date") : null;
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                date = DateTime.parse(dateStr, DateTimeFormat.forPattern("dd/MM/yyyy"));
            } catch (IllegalArgumentException ex) {
                // not a dd/MM/yyyy date; today is used
            }
        }

        // DatePicker months count from 0, Joda months from 1.
        return new DatePickerDialog(getActivity(), listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }
}
