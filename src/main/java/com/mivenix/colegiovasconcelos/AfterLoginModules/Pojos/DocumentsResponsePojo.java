/*
 * Read-only Gson target, except for str_for. Whether an entry is a folder or a plain document
 * decides which fields come filled. The nested list is only present for folders.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** A document, or a folder (folder_name set) with its documents. Also the answer of
 * api/all/document/document_folder, whose list comes under "data". */
public class DocumentsResponsePojo {
    /**
     * Each int reads as 0 when its key is absent.
     */
    private int id;
    private int user_id;
    private int document_folder_id;
    private String folder_name;
    private String url;
    private String name;
    private String description;
    private String created_at;
    /**
     * Gson reads this list from "documents", or from "data" when that key appears instead. If both
     * appear, the one processed last wins. When written back out, the list is always named
     * "documents".
     */
    @SerializedName(value = "documents", alternate = {"data"})
    private ArrayList<DocumentsFolderResponsePojo> documentsFolderResponsePojoArrayList;
    /**
     * Stays null unless the JSON has this key or setStr_for is called.
     */
    private String str_for;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getDocument_folder_id() {
        return document_folder_id;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public ArrayList<DocumentsFolderResponsePojo> getDocumentsFolderResponsePojoArrayList() {
        return documentsFolderResponsePojoArrayList;
    }

    public String getStr_for() {
        return str_for;
    }

    public void setStr_for(String str_for) {
        this.str_for = str_for;
    }
}
