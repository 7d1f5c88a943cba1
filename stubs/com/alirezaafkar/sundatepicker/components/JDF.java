// Stand-in for the unserved library com.alirezaafkar.sundatepicker (its JDF Persian date
// helper). The calendar arithmetic is the PersianCalendar stand-in's; months here are 1-based.
package com.alirezaafkar.sundatepicker.components;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.Locale;

public class JDF {

    private final PersianCalendar calendar = new PersianCalendar();

    /** Today. */
    public JDF() {
    }

    /** Sets the Persian date (month 1-12) and returns this helper. */
    public JDF setIranianDate(int year, int month, int day) {
        calendar.setPersianDate(year, month - 1, day);
        return this;
    }

    public int getIranianYear() {
        return calendar.getPersianYear();
    }

    /** 1-12. */
    public int getIranianMonth() {
        return calendar.getPersianMonth() + 1;
    }

    public int getIranianDay() {
        return calendar.getPersianDay();
    }

    /** "yyyy/MM/dd", for example "1403/01/05". */
    public String getIranianDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", getIranianYear(), getIranianMonth(), getIranianDay());
    }
}
