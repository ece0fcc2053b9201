package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for creating an album for groups. It posts {album_name, album_desc, group_ids} and closes
 * on success, showing the server's message. Images are added later from PhotoGridActivity.
 */
public class AddAlbumActivity extends AppCompatActivity
{
    private Singleton singleton;
    private ProgressDialog pd;

    private EditText et_album_name,et_album_desc,et_groups;
    private Button btn_add_album;

    private String api_token,album_name,album_desc;
    private SharedPreferences preferences;

    private ArrayList<String> group_id_array;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddAlbumActivity.this.finish();
            }
        });

        getRef();

        et_groups.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddAlbumActivity.this,GroupsPopupActivity.class);
                startActivityForResult(intent,1);
            }
        });

        btn_add_album.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                album_name = et_album_name.getText().toString().trim();
                album_desc = et_album_desc.getText().toString().trim();
                // Every field, groups included, is required; nothing is sent otherwise.
                if (album_name.equals("") || album_desc.equals("") || group_id_array == null || group_id_array.size() == 0)
                {
                    Toasty.error(AddAlbumActivity.this, getString(R.string.screens_enter_all_details), Toast.LENGTH_SHORT).show();
                    return;
                }
                callAddAlbumApi(AddAlbumActivity.this);
            }
        });
    }

    private void getRef()
    {
        preferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = preferences.getString("accessToken",null);

        et_album_name = findViewById(R.id.et_album_name_add_album);
        et_album_desc = findViewById(R.id.et_album_desc_add_album);
        et_groups = findViewById(R.id.et_groups_add_album);
        btn_add_album = findViewById(R.id.btn_add_album);

        singleton = Singleton.getInstance();

        pd = new ProgressDialog(this,R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
    }

    private void callAddAlbumApi(final Context context)
    {
        JSONObject postData = new JSONObject();
        try
        {
            JSONArray group_ids = new JSONArray();
            for (int i = 0; i < group_id_array.size(); i++)
                group_ids.put(Integer.parseInt(group_id_array.get(i)));
            postData.put("album_name", album_name);
            postData.put("album_desc", album_desc);
            postData.put("group_ids", group_ids);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        pd.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/album/add", postData,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Only logs. The success toast and finish() happen in parseNetworkResponse.
                        if (response != null)
                            Log.d("Response", response.toString());
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Server error bodies are shown from parseNetworkError.
                pd.dismiss();
                if (error instanceof NoConnectionError || error instanceof TimeoutError)
                    Toasty.error(context, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                if (response != null && (response.statusCode == 200 || response.statusCode == 304))
                {
                    String message = "";
                    try
                    {
                        message = new JSONObject(new String(response.data, "UTF-8")).optString("message");
                    }
                    catch (UnsupportedEncodingException | JSONException e)
                    {
                        e.printStackTrace();
                    }
                    final String success_message = message;
                    ((AddAlbumActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(AddAlbumActivity.this, success_message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError)
            {
                // Expects an error body like {"error":["text", ...]} and toasts the first element.
                if (volleyError.networkResponse != null)
                {
                    try
                    {
                        JSONObject data = new JSONObject(new String(volleyError.networkResponse.data, "UTF-8"));
                        final String error = data.getJSONArray("error").getString(0);
                        ((AddAlbumActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context,error,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (UnsupportedEncodingException | JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id","YOUR_CLIENT_ID");
                return headers;
            }
        };

        singleton.addToRequestQueue(jsonObjReq, "Add Album api calling");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null)
        {
            group_id_array = data.getStringArrayListExtra("group_ids");

            String groups_selected = "";
            if (group_id_array != null)
                groups_selected = getString(R.string.screens_groups_selected, group_id_array.size());
            et_groups.setText(groups_selected);
        }
    }
}
