// Stand-in for com.jmavarez.materialcalendar.Util.CalendarDay: a calendar date (month 1-based).
package com.jmavarez.materialcalendar.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Equality and hash use only day, month and year, so CalendarView matches taps and event days
 * whatever their time of day.
 */
public final class CalendarDay {

    private final int day;
    private final int month;
    private final int year;

    private CalendarDay(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public static CalendarDay from(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return from(c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /** month is 1-based: January is 1. */
    public static CalendarDay from(int day, int month, int year) {
        return new CalendarDay(day, month, year);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay other = (CalendarDay) o;
        return day == other.day && month == other.month && year == other.year;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
