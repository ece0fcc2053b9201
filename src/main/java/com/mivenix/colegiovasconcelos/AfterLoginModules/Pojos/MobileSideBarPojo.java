/*
 * Wraps the sidebar answer: Gson turns "data" into a list of MobileSideBarDataResponsePojo in the
 * server's order, or null when the key is missing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of GET api/mobile/sidebar. */
public class MobileSideBarPojo {
    @SerializedName("data")
    private ArrayList<MobileSideBarDataResponsePojo> mobileSideBarDataResponsePojoArrayList;

    public ArrayList<MobileSideBarDataResponsePojo> getMobileSideBarDataResponsePojoArrayList() {
        return mobileSideBarDataResponsePojoArrayList;
    }
}
