/*
 * Maps the JSON "data" array to the same element type that AllEventTypesPojo uses. Only the getter
 * name differs. The getter returns that same list, or null when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of GET api/event/types for the multi-select filter. */
public class EventTypePojo {
    @SerializedName("data")
    private ArrayList<AllEventTypesDataResponsePojo> eventTypeDataResponsePojoArrayList;

    public ArrayList<AllEventTypesDataResponsePojo> getEventTypeDataResponsePojoArrayList() {
        return eventTypeDataResponsePojoArrayList;
    }
}
