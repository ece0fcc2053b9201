/*
 * Wraps the institute-details answer: Gson turns the JSON "data" array into a list of
 * InstituteInfoDataResponsePojo, and the getter returns that list, which is null when the key is
 * absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of GET api/client/details. */
public class InstituteInfoResponsePojo {
    @SerializedName("data")
    private ArrayList<InstituteInfoDataResponsePojo> instituteInfoDataResponsePojoArrayList;

    public ArrayList<InstituteInfoDataResponsePojo> getInstituteInfoDataResponsePojoArrayList() {
        return instituteInfoDataResponsePojoArrayList;
    }
}
