/*
 * Read-only Gson target. user_id is an int here, while the attendance request bodies carry ids as
 * strings, so callers convert it when marking attendance.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** A student's attendance on the chosen date and group. */
public class AttendanceRecordsDataResponsePojo {
    private int user_id;
    private String first_name;
    private String last_name;
    private String status;

    public int getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getStatus() {
        return status;
    }
}
