/*
 * Holds the user part of the login answer as Gson parses it. Each field takes the JSON key of the
 * same name, except the student list, which is read from "students". Missing int fields (role_id,
 * user_id, group_id) read 0 and missing strings read null, so a real 0 cannot be told apart from
 * an absent value. cms_user_id is a String while user_id is an int.
 */
package com.mivenix.colegiovasconcelos.Registration.Pojos;

import com.google.gson.annotations.SerializedName;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import java.util.ArrayList;

/** The signed-in user in the login answer; its students go to the Sugar table. */
public class LoginDataResponsePojo {
    private String api_token;
    private String first_name;
    private String last_name;
    private String middle_name;
    private String dob;
    private String mobile;
    private String email;
    private int role_id;
    private String gender;
    private int user_id;
    private String profile_image;
    private int group_id;
    private String cms_user_id;
    /**
     * The students are StudentLoginResponsePojo objects, the same class Sugar stores, so each
     * parsed student can be saved as it is. The list is null when the answer has no "students"
     * key.
     */
    @SerializedName("students")
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    public String getApi_token() {
        return api_token;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getDob() {
        return dob;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public int getRole_id() {
        return role_id;
    }

    public String getGender() {
        return gender;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getCms_user_id() {
        return cms_user_id;
    }

    public ArrayList<StudentLoginResponsePojo> getStudentLoginResponsePojoArrayList() {
        return studentLoginResponsePojoArrayList;
    }
}
