/*
 * Gson fills this from the group lists. group_id and group_name also have setters, so instances
 * can be built on the client for AddEventsRequestPojo.groups.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One group (class or other); also sent inside a new event. */
public class GroupsDataResponsePojo {
    private int group_id;
    private String group_name;
    /**
     * A primitive int flag with no setter. In an instance built on the client it stays 0, and Gson
     * writes it out as 0.
     */
    private int is_class_group;

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getIs_class_group() {
        return is_class_group;
    }
}
