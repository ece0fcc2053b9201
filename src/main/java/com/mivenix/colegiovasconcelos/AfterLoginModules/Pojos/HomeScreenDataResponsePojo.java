/*
 * One flat class covers every kind of home item. Gson fills only the keys the server sends for
 * that item, so each kind's unused fields stay null or 0. type_id is the only field with a setter.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** One home item; type_id (1 event .. 6 document) is set on the client from type. */
public class HomeScreenDataResponsePojo {
    private String type;
    /**
     * Stays 0 until setType_id is called, unless the JSON also carries a type_id key.
     */
    private int type_id;
    private String created_at;
    private String title;
    /**
     * description and desc are mapped separately, and neither getter falls back on the other. A
     * caller must read the field that the item's kind actually fills.
     */
    private String description;
    private String desc;
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private String location;
    /**
     * The annotation reads the JSON "groups" key into this field. It uses the same element type as
     * the calendar events.
     */
    @SerializedName("groups")
    private ArrayList<GroupsDataResponsePojo> groupsDataResponsePojoArrayList;
    /**
     * album_id, document_id and document_folder_id read as 0 when absent, so 0 also means the item
     * carries none.
     */
    private int album_id;
    private String album_name;
    private String album_image;
    /**
     * video_id is a String, not an int, and is kept exactly as sent.
     */
    private String video_id;
    private String video_name;
    private String link_name;
    private String link_url;
    private String folder_name;
    private String folder_created_at;
    private String name;
    private String document_url;
    private int document_id;
    private int document_folder_id;
    /**
     * The annotation reads the JSON "documents" key. It uses the same element type as
     * DocumentsResponsePojo's folder list, so the same display code can read both.
     */
    @SerializedName("documents")
    private ArrayList<DocumentsFolderResponsePojo> folderResponsePojoArrayList;

    public String getType() {
        return type;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDesc() {
        return desc;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getLocation() {
        return location;
    }

    public ArrayList<GroupsDataResponsePojo> getGroupsDataResponsePojoArrayList() {
        return groupsDataResponsePojoArrayList;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAlbum_image() {
        return album_image;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getLink_name() {
        return link_name;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getFolder_created_at() {
        return folder_created_at;
    }

    public String getName() {
        return name;
    }

    public String getDocument_url() {
        return document_url;
    }

    public int getDocument_id() {
        return document_id;
    }

    public int getDocument_folder_id() {
        return document_folder_id;
    }

    public ArrayList<DocumentsFolderResponsePojo> getFolderResponsePojoArrayList() {
        return folderResponsePojoArrayList;
    }
}
