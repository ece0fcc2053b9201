/*
 * Maps the JSON "data" array to per-student records. The getter returns that same list, or null
 * when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/get/attendance/records. */
public class AttendanceRecordsPojo {
    @SerializedName("data")
    private ArrayList<AttendanceRecordsDataResponsePojo> attendanceRecordsDataResponsePojoArrayList;

    public ArrayList<AttendanceRecordsDataResponsePojo> getAttendanceRecordsDataResponsePojoArrayList() {
        return attendanceRecordsDataResponsePojoArrayList;
    }
}
