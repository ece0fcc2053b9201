/*
 * Wraps the version answer, whose "data" is one object, not a list.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.VersionControl;

import com.google.gson.annotations.SerializedName;

/** Answer of GET api/version. */
public class VersionResponsePojo {
    @SerializedName("data")
    private VersionDataResponsePojo versionDataResponsePojo;

    public VersionDataResponsePojo getVersionDataResponsePojo() {
        return versionDataResponsePojo;
    }
}
