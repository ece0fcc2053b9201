/*
 * Maps the JSON "data" array to a list of groups. The getter returns that same list, or null when
 * "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/group/list and api/userwise/group/list. */
public class GroupsPojo {
    @SerializedName("data")
    private ArrayList<GroupsDataResponsePojo> groupsDataResponsePojoArrayList;

    public ArrayList<GroupsDataResponsePojo> getGroupsDataResponsePojoArrayList() {
        return groupsDataResponsePojoArrayList;
    }
}
