/*
 * Wraps the videos answer, mapping "data" to a list of VideosResponsePojo. The list is null when
 * the key is missing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/videos. */
public class VideosPojo {
    @SerializedName("data")
    private ArrayList<VideosResponsePojo> videosResponsePojoArrayList;

    public ArrayList<VideosResponsePojo> getVideosResponsePojoArrayList() {
        return videosResponsePojoArrayList;
    }
}
