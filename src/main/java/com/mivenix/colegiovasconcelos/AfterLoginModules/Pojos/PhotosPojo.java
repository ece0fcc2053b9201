/*
 * Wraps the albums answer, turning its "data" array into PhotosDataResponsePojo objects. The list
 * is null when the key is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/albums. */
public class PhotosPojo {
    @SerializedName("data")
    private ArrayList<PhotosDataResponsePojo> photosDataResponsePojoArrayList;

    public ArrayList<PhotosDataResponsePojo> getPhotosDataResponsePojoArrayList() {
        return photosDataResponsePojoArrayList;
    }
}
