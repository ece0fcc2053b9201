package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One event type in the multi-select filter. */
public class EventTypeDataResponsePojo {
    private String event_type_name;
    private int event_type_id;

    public String getEvent_type_name() {
        return event_type_name;
    }

    public int getEvent_type_id() {
        return event_type_id;
    }
}
