// Stand-in for com.jmavarez.materialcalendar.Interface.OnMonthChangedListener: another month is
// shown; the date is its first day.
package com.jmavarez.materialcalendar.Interface;

import java.util.Date;

/**
 * Called by an arrow tap after the grid already shows the new month.
 */
public interface OnMonthChangedListener {
    void onMonthChanged(Date date);
}
