/*
 * Gson-filled and read-only. The date and status are kept exactly as the server sent them, without
 * parsing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** A student's attendance on one day. */
public class AttendanceParentViewDataResponsePojo {
    private String date;
    private String status;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
