// Stand-in for the unserved library com.alirezaafkar.sundatepicker (its DateSetListener).
package com.alirezaafkar.sundatepicker.interfaces;

import java.util.Calendar;

public interface DateSetListener {
    /** month is 1-12 (Persian); calendar holds the same date. */
    void onDateSet(int id, Calendar calendar, int day, int month, int year);
}
