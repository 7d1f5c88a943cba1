// Stand-in for the unserved library com.mohamadamin.persianmaterialdatetimepicker (its
// TimePickerDialog): the app only implements its listener interface, so only that is here.
package com.mohamadamin.persianmaterialdatetimepicker.time;

public class TimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private TimePickerDialog() {
    }
}
