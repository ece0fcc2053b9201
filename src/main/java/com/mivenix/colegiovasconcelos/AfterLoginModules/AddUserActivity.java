/*
 * Collects a new user's details, checks them in a fixed order, and passes them as JSON to
 * AddFormActivity.post. post sends them with the saved token, shows the server's message and
 * closes the screen on 200 or 304. Each tap copies the text into fields, so validate and
 * callAddUserApi read the same values. No group picker is used and no group ids are sent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivenix.colegiovasconcelos.R;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding a user. It posts {first_name, middle_name, last_name, email_id, mobile,
 * password} and closes on success, showing the server's message. The middle name is optional.
 */
public class AddUserActivity extends AddFormActivity
{
    private EditText et_first_name,et_middle_name,et_last_name,et_email,et_mobile,et_password;

    /**
     * Filled on each tap and read by validate and callAddUserApi, so both always see the same
     * snapshot.
     */
    private String first_name,middle_name,last_name,email_id,mobile,password;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 0 means there is no groups field, so no picker is wired and group_id_array stays unused.
        setUp(R.layout.activity_add_user, 0);
        et_first_name = findViewById(R.id.et_first_name_add_user);
        et_middle_name = findViewById(R.id.et_middle_name_add_user);
        et_last_name = findViewById(R.id.et_last_name_add_user);
        et_email = findViewById(R.id.et_email_add_user);
        et_mobile = findViewById(R.id.et_mobile_add_user);
        et_password = findViewById(R.id.et_password_add_user);

        findViewById(R.id.btn_add_user).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                first_name = et_first_name.getText().toString().trim();
                middle_name = et_middle_name.getText().toString().trim();
                last_name = et_last_name.getText().toString().trim();
                email_id = et_email.getText().toString().trim();
                mobile = et_mobile.getText().toString().trim();
                // The password is not trimmed. Only the emptiness check trims it, so "  " fails
                // while " ab " is sent with its spaces.
                password = et_password.getText().toString();
                // A failed check sends nothing and leaves the form as typed.
                if (validate())
                    callAddUserApi();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses that
     * field. Nothing is sent unless every check passes.
     */
    private boolean validate()
    {
        EditText field = null;
        int message = 0;
        // Only the first failing check is reported. With an empty first name and a bad email, the
        // user sees only the first name message and focus moves to that field.
        if (first_name.equals(""))
        {
            field = et_first_name;
            message = R.string.please_enter_first_name;
        }
        else if (last_name.equals(""))
        {
            field = et_last_name;
            message = R.string.screens_enter_last_name;
        }
        else if (email_id.equals(""))
        {
            field = et_email;
            message = R.string.no_email_validation_message;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email_id).matches())
        {
            field = et_email;
            message = R.string.email_validation_message;
        }
        else if (mobile.equals(""))
        {
            field = et_mobile;
            message = R.string.no_mobile_validation_message;
        }
        else if (password.trim().equals(""))
        {
            field = et_password;
            message = R.string.please_enter_password;
        }
        // field is still null only when every check passed.
        if (field == null)
            return true;
        Toasty.error(this, getString(message), Toast.LENGTH_SHORT).show();
        field.requestFocus();
        return false;
    }

    private void callAddUserApi()
    {
        JSONObject postData = new JSONObject();
        try
        {
            postData.put("first_name", first_name);
            // The middle name is not checked and may be sent as "".
            postData.put("middle_name", middle_name);
            postData.put("last_name", last_name);
            postData.put("email_id", email_id);
            postData.put("mobile", mobile);
            postData.put("password", password);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        post("https://api.example/api/user/add", postData, "Add User api calling");
    }
}
