/*
 * Maps the JSON "data" array to a list of events, used by all three event-list calls. The getter
 * returns that same list, or null when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of the event lists: api/event/monthwise, daterange and event_date. */
public class CalendarMonthwisePojo {
    @SerializedName("data")
    private ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList;

    public ArrayList<CalendarMonthwiseDataResponsePojo> getCalendarMonthwiseDataResponsePojoArrayList() {
        return calendarMonthwiseDataResponsePojoArrayList;
    }
}
