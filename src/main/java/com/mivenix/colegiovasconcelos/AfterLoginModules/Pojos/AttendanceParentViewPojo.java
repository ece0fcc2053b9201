/*
 * Maps the JSON "data" array to one entry per day. The getter returns that same list instance, or
 * null when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/student/attendance. */
public class AttendanceParentViewPojo {
    @SerializedName("data")
    private ArrayList<AttendanceParentViewDataResponsePojo> attendanceParentViewDataResponsePojoArrayList;

    public ArrayList<AttendanceParentViewDataResponsePojo> getAttendanceParentViewDataResponsePojoArrayList() {
        return attendanceParentViewDataResponsePojoArrayList;
    }
}
