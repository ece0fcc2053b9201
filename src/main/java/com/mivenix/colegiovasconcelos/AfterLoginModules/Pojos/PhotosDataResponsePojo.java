/*
 * Holds one photo album parsed by Gson. total_image is an int count that reads 0 when the answer
 * omits it, which looks the same as an album with no images.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One album; str_for is filled on the client. */
public class PhotosDataResponsePojo {
    private int id;
    private int user_id;
    private String album_name;
    private String album_image;
    private String created_at;
    private int total_image;
    private String str_for;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAlbum_image() {
        return album_image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getTotal_image() {
        return total_image;
    }

    public String getStr_for() {
        return str_for;
    }

    /**
     * The only mutator. str_for reads null after parsing unless the JSON carries it.
     */
    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
