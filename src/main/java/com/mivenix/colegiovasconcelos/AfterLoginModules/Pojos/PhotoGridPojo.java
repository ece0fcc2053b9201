/*
 * Wraps the album-images answer. Gson maps "data" to a list of PhotoGridDataResponsePojo, and the
 * list stays null if the key is missing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/album_images. */
public class PhotoGridPojo {
    @SerializedName("data")
    private ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList;

    public ArrayList<PhotoGridDataResponsePojo> getPhotoGridDataResponsePojoArrayList() {
        return photoGridDataResponsePojoArrayList;
    }
}
