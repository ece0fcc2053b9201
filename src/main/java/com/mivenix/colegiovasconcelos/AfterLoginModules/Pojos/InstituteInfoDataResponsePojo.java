/*
 * Holds one institute-details record. Gson fills it by matching JSON keys to these snake_case
 * field names, and it is only read through the getters after parsing. A key missing from the
 * answer leaves its String field null, so code that shows the address, phones, emails or social
 * links must expect null.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

/** The school's contact details and social links. */
public class InstituteInfoDataResponsePojo {
    private String website_link;
    private String name;
    private String address;
    private String email_1;
    private String email_2;
    private String phone_no_1;
    private String phone_no_2;
    private String fb_link;
    private String instagram_link;
    private String twitter_link;
    private String youtube_link;

    public String getWebsite_link() {
        return website_link;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail_1() {
        return email_1;
    }

    public String getEmail_2() {
        return email_2;
    }

    public String getPhone_no_1() {
        return phone_no_1;
    }

    public String getPhone_no_2() {
        return phone_no_2;
    }

    public String getFb_link() {
        return fb_link;
    }

    public String getInstagram_link() {
        return instagram_link;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public String getYoutube_link() {
        return youtube_link;
    }
}
