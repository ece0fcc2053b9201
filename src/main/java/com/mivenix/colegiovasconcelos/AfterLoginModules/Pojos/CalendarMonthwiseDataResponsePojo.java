/*
 * Gson fills every field by name. Dates, times, location, groups and str_for have setters, so the
 * client can rewrite them after parsing. The ids, title, description and type fields stay
 * read-only.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** One event; str_for is filled on the client with the students it is for. */
public class CalendarMonthwiseDataResponsePojo {
    /**
     * Both ints read as 0 when their JSON key is absent.
     */
    private int event_id;
    private int user_id;
    private String title;
    private String desc;
    private String event_type_name;
    /**
     * This is the same code field that AllEventTypesDataResponsePojo uses, so holiday events can
     * be recognised here by "PH" as well.
     */
    private String event_code;
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private String location;
    /**
     * The annotation reads the JSON "groups" key into this longer field name. The field can be
     * renamed as long as the annotation stays.
     */
    @SerializedName("groups")
    private ArrayList<GroupsDataResponsePojo> groupsDataResponsePojoArrayList;
    private String str_for;

    public int getEvent_id() {
        return event_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getEvent_type_name() {
        return event_type_name;
    }

    public String getEvent_code() {
        return event_code;
    }

    public String getStart_date() {
        return start_date;
    }

    /**
     * These setters overwrite the parsed values in place. Any list that holds this object shows
     * the changed value from then on.
     */
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ArrayList<GroupsDataResponsePojo> getGroupsDataResponsePojoArrayList() {
        return groupsDataResponsePojoArrayList;
    }

    /**
     * This replaces the list reference; it does not copy the elements into the existing list.
     */
    public void setGroupsDataResponsePojoArrayList(ArrayList<GroupsDataResponsePojo> groupsDataResponsePojoArrayList) {
        this.groupsDataResponsePojoArrayList = groupsDataResponsePojoArrayList;
    }

    public String getStr_for() {
        return str_for;
    }

    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
