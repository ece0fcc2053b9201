/*
 * Holds the user-check data object. Gson maps its "students" key into StudentLoginResponsePojo
 * items, and the list is null when the key is missing.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** The still-valid user with the current list of students. */
public class UserCheckStatusDataResponsePojo {
    @SerializedName("students")
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    public ArrayList<StudentLoginResponsePojo> getStudentLoginResponsePojoArrayList() {
        return studentLoginResponsePojoArrayList;
    }
}
