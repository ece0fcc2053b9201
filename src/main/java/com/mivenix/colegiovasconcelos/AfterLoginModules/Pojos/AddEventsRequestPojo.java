/*
 * Write-only request holder that Gson serializes by field name. It has setters only, and every
 * field starts as null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import java.util.ArrayList;

/** Body of POST api/event/add; the reminder fields stay out until set. */
public class AddEventsRequestPojo {
    private String title;
    private String desc;
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    /**
     * The type id is a String here, while AllEventTypesDataResponsePojo exposes it as an int, so
     * the caller converts it before calling the setter.
     */
    private String event_type_id;
    private String location;
    private String cms_user_id;
    /**
     * Groups can be sent two ways: as full group objects in groups, and as plain id strings in
     * group_add_id. Each list is set on its own.
     */
    private ArrayList<GroupsDataResponsePojo> groups;
    private ArrayList<String> group_add_id;
    /**
     * The reminder fields are boxed Integers rather than ints. A primitive int would always be
     * written as 0, while a null Integer is left out of the JSON until its setter runs. Each
     * setter takes an int, so a field cannot be cleared back to null once it is set.
     */
    private Integer day;
    private Integer hour;
    private Integer min;
    private Integer notification_event_before;
    private Integer send_notification;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEvent_type_id(String event_type_id) {
        this.event_type_id = event_type_id;
    }

    public void setCms_user_id(String cms_user_id) {
        this.cms_user_id = cms_user_id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setGroups(ArrayList<GroupsDataResponsePojo> groups) {
        this.groups = groups;
    }

    public void setGroup_add_id(ArrayList<String> group_add_id) {
        this.group_add_id = group_add_id;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setNotification_event_before(int notification_event_before) {
        this.notification_event_before = notification_event_before;
    }

    public void setSend_notification(int send_notification) {
        this.send_notification = send_notification;
    }
}
