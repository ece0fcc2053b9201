/*
 * Holds one video entry parsed by Gson. id and user_id read 0 when absent, and the strings read
 * null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One video; video_id is the YouTube id, str_for is filled on the client. */
public class VideosResponsePojo {
    private int id;
    private int user_id;
    private String video_id;
    private String video_name;
    private String created_at;
    private String str_for;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStr_for() {
        return str_for;
    }

    /**
     * The only mutator. Until it is called, str_for holds whatever parsing left there, which is
     * null when the JSON has no such key.
     */
    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
