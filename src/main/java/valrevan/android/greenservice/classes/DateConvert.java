package valrevan.android.greenservice.classes;

import java.util.Locale;

/**
 * Converts a Jalali (Persian) date to the Gregorian calendar. After PersianToGregorian the object
 * holds the Gregorian date, and toString gives it as yyyy/MM/dd with Latin digits, for example
 * 1398/1/1 gives "2019/03/21".
 */
public class DateConvert {

    /**
     * All zero until PersianToGregorian runs, so toString then gives 0000/00/00.
     */
    private int year;
    private int month;
    private int day;

    /**
     * @param persianYear  Jalali year, e.g. 1398
     * @param persianMonth Jalali month, 1-based (1 is Farvardin)
     * @param persianDay   Jalali day of the month, 1-based
     */
    public void PersianToGregorian(int persianYear, int persianMonth, int persianDay) {
        // Days since a fixed epoch: whole Jalali years (8 leap days in every 33-year cycle), then
        // the first six months of 31 days and the next ones of 30.
        int jy = persianYear + 1595;
        // The month term counts the days before persianMonth: month 7 adds 6 * 31 = 186, month 3
        // adds 62. Nothing is range-checked, so month 13 or day 40 rolls into later dates.
        long days = -355668 + (365L * jy) + ((jy / 33) * 8L) + (((jy % 33) + 3) / 4) + persianDay
                + ((persianMonth < 7) ? (persianMonth - 1) * 31 : ((persianMonth - 7) * 30) + 186);

        // Back to a Gregorian year through the 400, 100 and 4 year cycles.
        int gy = 400 * (int) (days / 146097);
        days %= 146097;
        if (days > 36524) {
            // The first century of a 400-year cycle has 36525 days, one more than the others. This
            // decrement and the increment below account for it.
            gy += 100 * (int) (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (int) (days / 1461);
        days %= 1461;
        // The first year of each 4-year block has 366 days, hence the -1 when stepping past it.
        if (days > 365) {
            gy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }

        // days is 0-based within year gy, so gd is the 1-based day of the year.
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0);
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // gm < 12 keeps the index inside the array. gm ends 0-based, hence the +1 below.
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }

        year = gy;
        month = gm + 1;
        day = gd;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits Latin whatever the device language is.
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
