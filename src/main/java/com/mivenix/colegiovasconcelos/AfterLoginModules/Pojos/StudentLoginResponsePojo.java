/*
 * Holds one student, parsed by Gson and saved as a Sugar ORM row. Here user_id is a String, unlike
 * the int user_id of LoginDataResponsePojo.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.orm.SugarRecord;

/** A student of the signed-in parent: Gson element and Sugar ORM table row. */
public class StudentLoginResponsePojo extends SugarRecord {
    private String first_name;
    private String user_id;

    public StudentLoginResponsePojo() {
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getUser_id() {
        return user_id;
    }
}
