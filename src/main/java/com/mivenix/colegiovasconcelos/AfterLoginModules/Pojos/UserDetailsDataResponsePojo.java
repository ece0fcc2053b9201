/*
 * Holds one profile of the selected user, filled by Gson from keys that match the field names.
 * email and user_email_id are separate keys, and either can be null without the other. The phone
 * arrives as phone_number. Any string missing from the answer stays null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** Profile details of the selected user. */
public class UserDetailsDataResponsePojo {
    private String email;
    private String phone_number;
    private String first_name;
    private String last_name;
    private String dob;
    private String middle_name;
    private String user_email_id;
    private String gender;
    private String profile_image;

    public String getEmail() {
        return email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDob() {
        return dob;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getUser_email_id() {
        return user_email_id;
    }

    public String getGender() {
        return gender;
    }

    public String getProfile_image() {
        return profile_image;
    }
}
