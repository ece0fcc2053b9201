/*
 * Wraps the user-check answer, whose "data" is a single object rather than a list. The getter
 * returns null when that key is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

/** Answer of POST api/user/check/valid. */
public class UserCheckStatusPojo {
    @SerializedName("data")
    private UserCheckStatusDataResponsePojo userCheckStatusDataResponsePojo;

    public UserCheckStatusDataResponsePojo getUserCheckStatusDataResponsePojo() {
        return userCheckStatusDataResponsePojo;
    }
}
