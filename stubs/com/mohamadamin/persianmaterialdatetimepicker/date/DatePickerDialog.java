// Stand-in for the unserved library com.mohamadamin.persianmaterialdatetimepicker (its
// DatePickerDialog): an android.app.DialogFragment with three NumberPickers for the Persian
// year, month and day; OK calls the listener (month 0-based).
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

@SuppressWarnings("deprecation")
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private OnDateSetListener callback;
    private int year;
    private int month;
    private int day;
    private boolean themeDark;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
        outState.putBoolean("dark", themeDark);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            day = savedInstanceState.getInt("day");
            themeDark = savedInstanceState.getBoolean("dark");
        }
        int thisYear = new PersianCalendar().getPersianYear();
        NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(Math.min(year, thisYear - 100));
        yearPicker.setMaxValue(Math.max(year, thisYear + 10));
        yearPicker.setValue(year);
        NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(month);
        NumberPicker dayPicker = new NumberPicker(getActivity());
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener fixDays = (picker, oldVal, newVal) ->
                dayPicker.setMaxValue(PersianCalendar.getMonthLength(yearPicker.getValue(), monthPicker.getValue()));
        fixDays.onValueChange(null, 0, 0);
        dayPicker.setValue(day);
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(dayPicker);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(getActivity(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    year = yearPicker.getValue();
                    month = monthPicker.getValue();
                    day = dayPicker.getValue();
                    if (callback != null) {
                        callback.onDateSet(this, year, month, day);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
