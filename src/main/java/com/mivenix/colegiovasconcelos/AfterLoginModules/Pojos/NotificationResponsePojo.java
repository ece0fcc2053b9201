/*
 * Holds one notification parsed by Gson from keys named like the fields. notification_id and
 * user_id read 0 when absent, and the strings read null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One message; str_for is filled on the client. */
public class NotificationResponsePojo {
    private int notification_id;
    private int user_id;
    private String title;
    private String description;
    private String created_at;
    private String str_for;

    public int getNotification_id() {
        return notification_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStr_for() {
        return str_for;
    }

    /**
     * The only mutator. After parsing, str_for is null unless the JSON has that key.
     */
    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
