/*
 * Read-only Gson target. form_id is an int here, but FormPojo.setForm_id takes a String, so
 * callers convert it.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One e-form in the list. */
public class FormListDataResponsePojo {
    private int form_id;
    private String form_name;
    private String form_desc;

    public int getForm_id() {
        return form_id;
    }

    public String getForm_name() {
        return form_name;
    }

    public String getForm_desc() {
        return form_desc;
    }
}
