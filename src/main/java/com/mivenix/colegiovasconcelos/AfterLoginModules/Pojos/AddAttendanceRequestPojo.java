/*
 * Write-only holder that Gson turns into JSON. It has no getters, and any field that is never set
 * stays null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import java.util.ArrayList;

/** Body of POST api/group/user/attendance: the absent users of a group on a date. */
public class AddAttendanceRequestPojo {
    private String attendance_date;
    /**
     * group_id is a boxed Integer, so it stays null until setGroup_id is called. The setter takes
     * an int, so once set the field cannot go back to null.
     */
    private Integer group_id;
    private String status;
    /**
     * User ids are sent as strings, not ints.
     */
    private ArrayList<String> user_add_id;

    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUser_add_id(ArrayList<String> user_add_id) {
        this.user_add_id = user_add_id;
    }
}
