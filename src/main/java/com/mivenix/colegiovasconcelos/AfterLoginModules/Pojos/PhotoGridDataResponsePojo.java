/*
 * Holds one album image as parsed by Gson: separate large and thumbnail image strings, plus its
 * name and user_id, which reads 0 when absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One image of an album. */
public class PhotoGridDataResponsePojo {
    private int user_id;
    private String large_image;
    private String thumbnail_image;
    private String image_name;

    public int getUser_id() {
        return user_id;
    }

    public String getLarge_image() {
        return large_image;
    }

    public String getThumbnail_image() {
        return thumbnail_image;
    }

    public String getImage_name() {
        return image_name;
    }
}
