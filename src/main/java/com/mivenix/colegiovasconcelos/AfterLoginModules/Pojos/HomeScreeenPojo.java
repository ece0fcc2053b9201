/*
 * Maps the JSON "data" array to the mixed home items. The getter returns that same list, or null
 * when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of api/mobile/home/screen and of the home filters (albums, documents, videos, ...). */
public class HomeScreeenPojo {
    @SerializedName("data")
    private ArrayList<HomeScreenDataResponsePojo> homeScreenDataResponsePojoArrayList;

    public ArrayList<HomeScreenDataResponsePojo> getHomeScreenDataResponsePojoArrayList() {
        return homeScreenDataResponsePojoArrayList;
    }
}
