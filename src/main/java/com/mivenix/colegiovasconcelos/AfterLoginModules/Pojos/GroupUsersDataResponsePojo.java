/*
 * Read-only Gson target. user_id reads as 0 when absent, and the names are taken as the server
 * sent them.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** A student of a group. */
public class GroupUsersDataResponsePojo {
    private int user_id;
    private String first_name;
    private String last_name;

    public int getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }
}
