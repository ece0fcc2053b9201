/*
 * Collects a link name, an address, a description and at least one group, then passes them as JSON
 * to AddFormActivity.post. post sends them with the saved token, shows the server's message and
 * closes the screen on 200 or 304. The group choice comes from the picker that setUp attaches to
 * the groups field.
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
 * Form for sharing a link with groups. It posts {link_name, link_url, link_desc, group_ids} and
 * closes on success, showing the server's message.
 */
public class AddLinksActivity extends AddFormActivity
{
    private EditText et_link_name,et_link_url,et_link_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below. It sets the layout they are found in and prepares
        // the dialog and token that post uses.
        setUp(R.layout.activity_add_links, R.id.et_groups_add_links);
        et_link_name = findViewById(R.id.et_link_name_add_links);
        et_link_url = findViewById(R.id.et_link_url_add_links);
        et_link_desc = findViewById(R.id.et_link_desc_add_links);

        findViewById(R.id.btn_add_links).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String link_name = et_link_name.getText().toString().trim();
                // Only emptiness is checked; the address is sent as typed, with no format check.
                String link_url = et_link_url.getText().toString().trim();
                String link_desc = et_link_desc.getText().toString().trim();
                // Every field, groups included, is required; nothing is sent otherwise.
                if (link_name.equals("") || link_url.equals("") || link_desc.equals("") || !groupsPicked())
                {
                    Toasty.error(AddLinksActivity.this, getString(R.string.screens_enter_all_details), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject postData = new JSONObject();
                try
                {
                    postData.put("link_name", link_name);
                    postData.put("link_url", link_url);
                    postData.put("link_desc", link_desc);
                    // Reached only after groupsPicked() is true, so the id list is non-null and
                    // non-empty. Each id goes out as a number.
                    postData.put("group_ids", groupIds());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The screen stays open until the server answers, and an error leaves the entered
                // text in place.
                post("https://api.example/api/links/add", postData, "Add Links api calling");
            }
        });
    }
}
