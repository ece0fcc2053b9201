/*
 * Maps the JSON "data" array to the students of the group. The getter returns that same list, or
 * null when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/group/users/list. */
public class GroupUsersListPojo {
    @SerializedName("data")
    private ArrayList<GroupUsersDataResponsePojo> groupUsersDataResponsePojoArrayList;

    public ArrayList<GroupUsersDataResponsePojo> getGroupUsersDataResponsePojoArrayList() {
        return groupUsersDataResponsePojoArrayList;
    }
}
