/*
 * The same class serves both directions. Gson reads the fields under "data" and writes them back
 * under "data" in the submit body. form_id and selected_user_id have no getters: they are only set
 * before sending and stay null in a parsed answer.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/eform/form_data, and (with values filled) the body of api/eform/submit_form. */
public class FormPojo {
    private String form_id;
    private String selected_user_id;
    @SerializedName("data")
    private ArrayList<FormDataPojo> formDataPojoArrayList;

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public void setSelected_user_id(String selected_user_id) {
        this.selected_user_id = selected_user_id;
    }

    public ArrayList<FormDataPojo> getFormDataPojoArrayList() {
        return formDataPojoArrayList;
    }

    /**
     * This replaces the list reference. The FormDataPojo objects are usually the parsed ones with
     * their values filled in.
     */
    public void setFormDataPojoArrayList(ArrayList<FormDataPojo> formDataPojoArrayList) {
        this.formDataPojoArrayList = formDataPojoArrayList;
    }
}
