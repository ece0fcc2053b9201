/*
 * Collects a title, a description and at least one group, then passes them as JSON to
 * AddFormActivity.post. post sends them, shows the server's message and closes the screen on 200
 * or 304. The groups field opens the picker set up in setUp, and its choice reaches the body
 * through groupIds.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivenix.colegiovasconcelos.R;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for sending a message to groups. It posts {title, description, group_ids} and closes on
 * success, showing the server's message.
 */
public class AddNotificationActivity extends AddFormActivity
{
    private EditText et_title,et_description;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must precede the lookups below, since it sets the layout they come from and prepares
        // what post needs.
        setUp(R.layout.activity_add_notification, R.id.et_groups_add_notification);
        et_title = findViewById(R.id.et_title_add_notification);
        et_description = findViewById(R.id.et_description_add_notification);

        findViewById(R.id.btn_add_notification).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String title = et_title.getText().toString().trim();
                // Trimming makes text of only spaces fail the emptiness check.
                String description = et_description.getText().toString().trim();
                // Every field, groups included, is required; nothing is sent otherwise.
                if (title.equals("") || description.equals("") || !groupsPicked())
                {
                    Toasty.error(AddNotificationActivity.this, getString(R.string.screens_enter_all_details), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject postData = new JSONObject();
                try
                {
                    postData.put("title", title);
                    postData.put("description", description);
                    // Runs only after groupsPicked() is true; picked ids go out as numbers, so "7"
                    // is sent as 7.
                    postData.put("group_ids", groupIds());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A failure keeps the form filled. Lost connections and timeouts get a toast from
                // AddFormActivity.
                post("https://api.example/api/notification/add", postData, "Add Notification api calling");
            }
        });
    }
}
