/*
 * Builds the event-search request body: Gson writes each field under its own name. The setters are
 * the only way to fill the fields, and the date strings go out exactly as given, with no check of
 * their format here.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import java.util.ArrayList;

/** Body of POST api/event/daterange; a null event_type_id is left out. */
public class SearchEventRequestPojo {
    private ArrayList<String> event_type_id;
    private String from_date;
    private String to_date;

    public void setEvent_type_id(ArrayList<String> event_type_id) {
        this.event_type_id = event_type_id;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }
}
