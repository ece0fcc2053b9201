/*
 * Maps the JSON "data" array onto a list of event types. The getter returns that same list, or
 * null if "data" was absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of GET api/event/types for the single choice. */
public class AllEventTypesPojo {
    @SerializedName("data")
    private ArrayList<AllEventTypesDataResponsePojo> allEventTypesDataResponsePojoArrayList;

    public ArrayList<AllEventTypesDataResponsePojo> getAllEventTypesDataResponsePojoArrayList() {
        return allEventTypesDataResponsePojoArrayList;
    }
}
