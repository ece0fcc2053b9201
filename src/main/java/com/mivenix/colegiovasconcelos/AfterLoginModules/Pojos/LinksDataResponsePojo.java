/*
 * Holds one link entry parsed by Gson from keys named like its fields. id and user_id read 0 when
 * missing, and the strings read null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One link; str_for is filled on the client. */
public class LinksDataResponsePojo {
    private int id;
    private int user_id;
    private String link_name;
    private String link_url;
    private String link_desc;
    private String created_at;
    private String str_for;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getLink_name() {
        return link_name;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getLink_desc() {
        return link_desc;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStr_for() {
        return str_for;
    }

    /**
     * The only mutator. Parsing leaves str_for null unless the JSON carries that key, so it reads
     * null until this is called.
     */
    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
