/*
 * Wraps the links answer. Gson maps its "data" array to a list of LinksDataResponsePojo, which is
 * null when the array is missing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/links. */
public class LinksPojo {
    @SerializedName("data")
    private ArrayList<LinksDataResponsePojo> linksDataResponsePojo;

    public ArrayList<LinksDataResponsePojo> getLinksDataResponsePojo() {
        return linksDataResponsePojo;
    }
}
