// Stand-in for com.jmavarez.materialcalendar.Interface.OnDateChangedListener: a day was tapped.
package com.jmavarez.materialcalendar.Interface;

import java.util.Date;

/**
 * CalendarView calls it after the redraw, with the tapped day at midnight.
 */
public interface OnDateChangedListener {
    void onDateChanged(Date date);
}
