/*
 * Stand-in for betterpickers' TimePickerDialogFragment (not served): a dialog on Android's own
 * TimePicker. The chosen hour and minute go to the hosting activity's TimePickerDialogHandler.
 */
package com.doomonafireball.betterpickers.timepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    public interface TimePickerDialogHandler {
        void onDialogTimeSet(int reference, int hourOfDay, int minute);
    }

    public static TimePickerDialogFragment newInstance(int reference, int themeResId) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("reference", reference);
        args.putInt("theme", themeResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // This stub opens Android's TimePicker preset to the current time, unlike betterpickers,
        // whose keypad starts empty.
        return new TimePickerDialog(getActivity(), getArguments().getInt("theme"), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (getActivity() instanceof TimePickerDialogHandler) {
                    ((TimePickerDialogHandler) getActivity()).onDialogTimeSet(getArguments().getInt("reference"), hourOfDay, minute);
                }
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }
}
