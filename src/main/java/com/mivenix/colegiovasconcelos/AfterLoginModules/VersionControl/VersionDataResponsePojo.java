/*
 * Holds the version data parsed by Gson. Both values are ints, so a missing key reads 0, the same
 * as "not forced".
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.VersionControl;

/** Latest app version on the server and whether updating is forced (1) or not (0). */
public class VersionDataResponsePojo {
    private int android_version;
    private int android_force_update;

    public int getAndroid_version() {
        return android_version;
    }

    public int getAndroid_force_update() {
        return android_force_update;
    }
}
