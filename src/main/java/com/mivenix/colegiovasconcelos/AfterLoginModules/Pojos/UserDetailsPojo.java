/*
 * Wraps the selected-user answer. "data" becomes a list of UserDetailsDataResponsePojo, which is
 * null if the key is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/user/details/selected. */
public class UserDetailsPojo {
    @SerializedName("data")
    private ArrayList<UserDetailsDataResponsePojo> userDetailsDataResponsePojoArrayList;

    public ArrayList<UserDetailsDataResponsePojo> getUserDetailsDataResponsePojoArrayList() {
        return userDetailsDataResponsePojoArrayList;
    }
}
