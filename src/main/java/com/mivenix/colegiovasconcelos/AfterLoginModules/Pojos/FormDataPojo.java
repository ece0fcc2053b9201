/*
 * Field metadata is read-only. value has a setter but no getter, so it is only read when Gson
 * serializes the form into the submit body.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** One field of an e-form; value is filled on the client before submitting. */
public class FormDataPojo {
    private String field_type;
    private String field_name;
    private String validation_type;
    private String option_value;
    /**
     * This is an int flag, not a boolean, and it reads as 0 when absent.
     */
    private int is_required;
    /**
     * Stays null until setValue is called, so Gson leaves it out of the submitted JSON.
     */
    private String value;

    public String getField_type() {
        return field_type;
    }

    public String getField_name() {
        return field_name;
    }

    public String getValidation_type() {
        return validation_type;
    }

    public String getOption_value() {
        return option_value;
    }

    public int getIs_required() {
        return is_required;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
