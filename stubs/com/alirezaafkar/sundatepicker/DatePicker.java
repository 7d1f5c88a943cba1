// Stand-in for the unserved library com.alirezaafkar.sundatepicker (its DatePicker): an androidx
// DialogFragment with NumberPickers for the Persian year, month and day; OK calls the
// DateSetListener with the chosen date.
package com.alirezaafkar.sundatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alirezaafkar.sundatepicker.components.JDF;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePicker extends DialogFragment {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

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
        int year = args.getInt("year");
        int thisYear = new PersianCalendar().getPersianYear();
        NumberPicker yearPicker = new NumberPicker(requireContext());
        yearPicker.setMinValue(Math.min(year, thisYear - 100));
        yearPicker.setMaxValue(Math.max(year, thisYear + 10));
        yearPicker.setValue(year);
        NumberPicker monthPicker = new NumberPicker(requireContext());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(args.getInt("month"));
        NumberPicker dayPicker = new NumberPicker(requireContext());
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener fixDays = (picker, oldVal, newVal) ->
                dayPicker.setMaxValue(PersianCalendar.getMonthLength(yearPicker.getValue(), monthPicker.getValue() - 1));
        fixDays.onValueChange(null, 0, 0);
        dayPicker.setValue(args.getInt("day"));
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setGravity(Gravity.CENTER);
        layout.addView(dayPicker);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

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
