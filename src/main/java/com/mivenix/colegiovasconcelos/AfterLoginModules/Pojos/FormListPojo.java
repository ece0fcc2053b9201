/*
 * Maps the JSON "data" array to a list of forms. The getter returns that same list, or null when
 * "data" is absent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of the e-form list shown by FormsListActivity. */
public class FormListPojo {
    @SerializedName("data")
    private ArrayList<FormListDataResponsePojo> formListDataResponsePojoArrayList;

    public ArrayList<FormListDataResponsePojo> getFormListDataResponsePojoArrayList() {
        return formListDataResponsePojoArrayList;
    }
}
