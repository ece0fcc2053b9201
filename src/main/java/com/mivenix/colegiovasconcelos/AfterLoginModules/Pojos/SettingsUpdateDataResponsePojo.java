/*
 * Holds the profile returned after an update, parsed by Gson from matching keys. The phone arrives
 * here as mobile, not as phone_number as in UserDetailsDataResponsePojo, so the two classes cannot
 * use the same field names.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** The profile as saved by api/user/update. */
public class SettingsUpdateDataResponsePojo {
    private String profile_image;
    private String dob;
    private String gender;
    private String first_name;
    private String last_name;
    private String middle_name;
    private String email;
    private String mobile;

    public String getProfile_image() {
        return profile_image;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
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

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
