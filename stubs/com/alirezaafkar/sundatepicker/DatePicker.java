// Stand-in for the unserved library com.alirezaafkar.sundatepicker (its DatePicker): an androidx
// DialogFragment with NumberPickers for the Persian year, month and day; OK calls the
// DateSetListener with the chosen date.
package com.alirezaafkar.sundatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alirezaafkar.sundatepicker.components.JDF;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePicker extends DialogFragment {

    private DateSetListener listener;

    public DatePicker() {
    }

    public static class Builder {
        private int id;
        private JDF date;

        public Builder() {
        }

        /** Handed back as the first argument of onDateSet. */
        public Builder id(int id) {
            this.id = id;
            return this;
        }

        /** The date the pickers start on (today by default). */
        public Builder date(JDF date) {
            this.date = date;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            JDF start = date != null ? date : new JDF();
            Bundle args = new Bundle();
            args.putInt("id", id);
            args.putInt("year", start.getIranianYear());
            args.putInt("month", start.getIranianMonth());
            args.putInt("day", start.getIranianDay());
            DatePicker picker = new DatePicker();
            picker.setArguments(args);
            picker.listener = listener;
            return picker;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        if (listener == null && getActivity() instanceof DateSetListener) {
            listener = (DateSetListener) getActivity(); // after re-creation
        }
        LinearLayout layout = DatePickerDialog.pickers(requireContext(), args.getInt("year"), args.getInt("month"), args.getInt("day"), 1);
        NumberPicker dayPicker = (NumberPicker) layout.getChildAt(0);
        NumberPicker monthPicker = (NumberPicker) layout.getChildAt(1);
        NumberPicker yearPicker = (NumberPicker) layout.getChildAt(2);

        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    int y = yearPicker.getValue();
                    int m = monthPicker.getValue();
                    int day = dayPicker.getValue();
                    PersianCalendar calendar = new PersianCalendar();
                    calendar.setPersianDate(y, m - 1, day);
                    if (listener != null) {
                        listener.onDateSet(args.getInt("id"), calendar, day, m, y);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
