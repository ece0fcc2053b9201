/*
 * Maps the JSON "data" array to a list of folders and documents. The getter returns that same
 * list, or null when "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of the documents list (api/document/folder/list, api/all/document/document_folder/user). */
public class DocumentsPojo {
    @SerializedName("data")
    private ArrayList<DocumentsResponsePojo> documentsResponsePojoArrayList;

    public ArrayList<DocumentsResponsePojo> getDocumentsResponsePojoArrayList() {
        return documentsResponsePojoArrayList;
    }
}
