/*
 * Write-only request holder. It sends both the absent and the present user lists, so one call can
 * move students either way.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import java.util.ArrayList;

/** Body of POST api/userwise/attendance: absent and present users of a group on a date. */
public class EditAttendanceRequestPojo {
    private String attendance_date;
    /**
     * Boxed, so it stays null until set. The setter takes an int, so it cannot be cleared once
     * set.
     */
    private Integer group_id;
    /**
     * Each id is a string. The records API returns user ids as ints, so they are converted before
     * being added here.
     */
    private ArrayList<String> absent;
    private ArrayList<String> present;

    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setAbsent(ArrayList<String> absent) {
        this.absent = absent;
    }

    public void setPresent(ArrayList<String> present) {
        this.present = present;
    }
}
