// Stand-in for the unserved library com.mohamadamin.persianmaterialdatetimepicker (its
// PersianCalendar): a GregorianCalendar that also reads and writes the Persian (Jalali, Solar
// Hijri) date. The conversion is the 33-year-cycle arithmetic with the known break years
// (valid for Persian years -61 to 3177); months are 0-based as in java.util.Calendar.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /** Indexed by Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday). */
    private static final String[] WEEKDAY_NAMES = {
            "", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /** Now, in the default time zone. */
    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return toPersian(gregorianEpochDay())[0];
    }

    /** 0-based: 0 = Farvardin ... 11 = Esfand. */
    public int getPersianMonth() {
        return toPersian(gregorianEpochDay())[1];
    }

    public int getPersianDay() {
        return toPersian(gregorianEpochDay())[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth()];
    }

    public String getPersianWeekDayName() {
        return WEEKDAY_NAMES[get(DAY_OF_WEEK)];
    }

    /** Sets the date (month 0-based), keeping the time of day. */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        LocalDate date = LocalDate.ofEpochDay(toEpochDay(persianYear, persianMonth, persianDay));
        set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    /** YEAR and MONTH move by Persian years/months (the day is clamped); other fields as add(). */
    public void addPersianDate(int field, int amount) {
        if (field == YEAR || field == MONTH) {
            int[] p = toPersian(gregorianEpochDay());
            int months = p[0] * 12 + p[1] + (field == YEAR ? amount * 12 : amount);
            int year = Math.floorDiv(months, 12);
            int month = Math.floorMod(months, 12);
            setPersianDate(year, month, Math.min(p[2], getMonthLength(year, month)));
        } else {
            add(field, amount);
        }
    }

    /** Days in a Persian month (month 0-based). */
    public static int getMonthLength(int persianYear, int persianMonth) {
        if (persianMonth < 6) {
            return 31;
        }
        if (persianMonth < 11) {
            return 30;
        }
        return (int) (nowruz(persianYear + 1) - nowruz(persianYear)) - 336;
    }

    private long gregorianEpochDay() {
        int year = get(ERA) == BC ? 1 - get(YEAR) : get(YEAR);
        return LocalDate.of(year, get(MONTH) + 1, get(DAY_OF_MONTH)).toEpochDay();
    }

    /** Epoch day (days since 1970-01-01) of a Persian date, month 0-based. */
    private static long toEpochDay(int year, int month, int day) {
        return nowruz(year) + (month < 6 ? month * 31 : 186 + (month - 6) * 30) + day - 1;
    }

    /** {year, month (0-based), day} of an epoch day. */
    private static int[] toPersian(long epochDay) {
        int year = LocalDate.ofEpochDay(epochDay).getYear() - 621;
        long start = nowruz(year);
        if (epochDay < start) {
            year--;
            start = nowruz(year);
        }
        int k = (int) (epochDay - start);
        if (k < 186) {
            return new int[]{year, k / 31, k % 31 + 1};
        }
        k -= 186;
        return new int[]{year, 6 + k / 30, k % 30 + 1};
    }

    /** Epoch day of 1 Farvardin of a Persian year. */
    private static long nowruz(int year) {
        if (year < BREAKS[0] || year >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Persian year out of range: " + year);
        }
        int gy = year + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (year < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = year - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        return LocalDate.of(gy, 3, 1).toEpochDay() + march - 1;
    }
}
