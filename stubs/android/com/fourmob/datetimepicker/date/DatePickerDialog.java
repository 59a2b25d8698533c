/*
 * Stand-in for fourmob's datetimepicker DatePickerDialog (not served): a dialog on Android's own
 * DatePicker, starting at the given day, that hands the chosen day to its OnDateSetListener.
 */
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;

    /**
     * This stub ignores vibrate; fourmob's picker uses it to give haptic feedback on taps.
     */
    public void initialize(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
        this.listener = listener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (listener != null) {
                    listener.onDateSet(DatePickerDialog.this, year, month, day);
                }
            }
        }, year, month, day);
    }
}
