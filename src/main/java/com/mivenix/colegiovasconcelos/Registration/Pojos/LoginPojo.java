/*
 * Wraps the login answer. "data" is a list of LoginDataResponsePojo, which is null when the key is
 * missing.
 */
package com.mivenix.colegiovasconcelos.Registration.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST user/login (LoginFragment). */
public class LoginPojo {
    @SerializedName("data")
    private ArrayList<LoginDataResponsePojo> loginDataResponsePojo;

    public ArrayList<LoginDataResponsePojo> getLoginDataResponsePojo() {
        return loginDataResponsePojo;
    }
}
