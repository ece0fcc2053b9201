/*
 * Collects an album name, a description and at least one group, then hands a JSON body to
 * AddFormActivity.post. post sends it with the saved token and closes the screen when the server
 * answers 200 or 304. The groups field opens the picker that setUp attaches, and the chosen ids
 * reach the body through groupIds.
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
 * Form for creating an album for groups. It posts {album_name, album_desc, group_ids} and closes
 * on success, showing the server's message. Images are added later from PhotoGridActivity.
 */
public class AddAlbumActivity extends AddFormActivity
{
    private EditText et_album_name,et_album_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate and come before the lookups below. It sets the layout they
        // are found in, and it creates the progress dialog and reads the token that post needs.
        setUp(R.layout.activity_add_album, R.id.et_groups_add_album);
        et_album_name = findViewById(R.id.et_album_name_add_album);
        et_album_desc = findViewById(R.id.et_album_desc_add_album);

        findViewById(R.id.btn_add_album).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimming makes an entry of only spaces count as empty in the check below.
                String album_name = et_album_name.getText().toString().trim();
                String album_desc = et_album_desc.getText().toString().trim();
                // Every field, groups included, is required; nothing is sent otherwise.
                if (album_name.equals("") || album_desc.equals("") || !groupsPicked())
                {
                    Toasty.error(AddAlbumActivity.this, getString(R.string.screens_enter_all_details), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject postData = new JSONObject();
                try
                {
                    postData.put("album_name", album_name);
                    postData.put("album_desc", album_desc);
                    // Reached only after groupsPicked() returned true, so group_id_array is
                    // non-null and non-empty. Picked "4" and "9" go out as the numbers [4,9].
                    postData.put("group_ids", groupIds());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // On an error the form keeps its text so the user can send again.
                post("https://api.example/api/album/add", postData, "Add Album api calling");
            }
        });
    }
}
