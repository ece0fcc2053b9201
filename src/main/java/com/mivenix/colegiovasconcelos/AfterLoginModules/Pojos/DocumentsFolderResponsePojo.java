/*
 * Read-only values filled by Gson, with str_for as the only writable field. Instances arrive
 * nested inside DocumentsResponsePojo and HomeScreenDataResponsePojo lists. Each one repeats its
 * parent's folder_name.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One document inside a folder. */
public class DocumentsFolderResponsePojo {
    /**
     * The ints read as 0 when absent, so 0 cannot be told apart from a missing id.
     */
    private int id;
    private int user_id;
    private String folder_name;
    private String name;
    private String description;
    private String url;
    private String created_at;
    /**
     * Gson fills str_for if the JSON has that key. Otherwise it stays null until setStr_for is
     * called.
     */
    private String str_for;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStr_for() {
        return str_for;
    }

    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
