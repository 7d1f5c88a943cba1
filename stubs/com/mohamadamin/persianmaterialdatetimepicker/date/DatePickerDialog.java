// Stand-in for the unserved library com.mohamadamin.persianmaterialdatetimepicker (its
// DatePickerDialog): an android.app.DialogFragment with three NumberPickers for the Persian
// year, month and day; OK calls the listener (month 0-based).
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
        // Unlike the library, whose dialog shows its own calendar page and a header, this stub
        // shows only a row of day, month and year number pickers inside a platform AlertDialog.
        LinearLayout layout = pickers(getActivity(), year, month, day, 0);
        NumberPicker dayPicker = (NumberPicker) layout.getChildAt(0);
        NumberPicker monthPicker = (NumberPicker) layout.getChildAt(1);
        NumberPicker yearPicker = (NumberPicker) layout.getChildAt(2);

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

    /**
     * Day, month (by name, numbered from firstMonth) and year pickers in one row; the day's range
     * follows the month and year chosen. The sundatepicker stand-in uses it too, with months from 1.
     */
    public static LinearLayout pickers(Context context, int year, int month, int day, int firstMonth) {
        int thisYear = new PersianCalendar().getPersianYear();
        NumberPicker yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(Math.min(year, thisYear - 100));
        yearPicker.setMaxValue(Math.max(year, thisYear + 10));
        yearPicker.setValue(year);
        NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(firstMonth);
        monthPicker.setMaxValue(firstMonth + 11);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(month);
        NumberPicker dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener fixDays = (picker, oldVal, newVal) ->
                dayPicker.setMaxValue(PersianCalendar.getMonthLength(yearPicker.getValue(), monthPicker.getValue() - firstMonth));
        fixDays.onValueChange(null, 0, 0);
        dayPicker.setValue(day);
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(dayPicker);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        return layout;
    }
}
