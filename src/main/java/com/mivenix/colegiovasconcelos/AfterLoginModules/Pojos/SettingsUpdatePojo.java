/*
 * Wraps the profile-update answer. Gson maps "data" to a list of SettingsUpdateDataResponsePojo,
 * which is null if the key is missing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of the multipart POST api/user/update. */
public class SettingsUpdatePojo {
    @SerializedName("data")
    private ArrayList<SettingsUpdateDataResponsePojo> settingsUpdateDataResponsePojo;

    public ArrayList<SettingsUpdateDataResponsePojo> getSettingsUpdateDataResponsePojo() {
        return settingsUpdateDataResponsePojo;
    }
}
