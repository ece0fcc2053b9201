/*
 * Read-only values that Gson fills from JSON keys with the same names as the fields. event_type_id
 * is an int, so it reads as 0 when the key is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One event type; event_code "PH" marks holidays. */
public class AllEventTypesDataResponsePojo {
    private String event_type_name;
    private String event_code;
    private int event_type_id;

    public String getEvent_type_name() {
        return event_type_name;
    }

    public String getEvent_code() {
        return event_code;
    }

    public int getEvent_type_id() {
        return event_type_id;
    }
}
