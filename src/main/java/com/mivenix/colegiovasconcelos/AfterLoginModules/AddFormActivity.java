/*
 * Base class for the add screens. A subclass calls setUp from onCreate to get its layout, back
 * arrow, token, progress dialog and optional group picker, and its button handler then builds a
 * JSON body and calls post. post queues a Volley POST through Singleton. parseNetworkResponse runs
 * off the main thread and closes the screen on 200 or 304; parseNetworkError shows the server's
 * first error string; onErrorResponse dismisses the dialog and reports lost connections and
 * timeouts. Group ids chosen in GroupsPopupActivity arrive in onActivityResult and are kept in
 * group_id_array for groupsPicked and groupIds.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
 * What the add screens (message, link, album, user) share: the toolbar, the token, the progress
 * dialog, the optional group picker and the POST that closes the screen on success, showing the
 * server's message.
 */
public abstract class AddFormActivity extends AppCompatActivity
{
    private Singleton singleton;
    /**
     * Created in setUp, so post must not run before setUp. post shows it, and it is dismissed on
     * success or on any error.
     */
    private ProgressDialog pd;

    /**
     * Stays null on screens without a groups field; onActivityResult checks it before using a
     * picker result.
     */
    private EditText et_groups;
    /**
     * Comes from the "accessToken" preference, or null when it is absent; getHeaders puts it in
     * the header map unchanged.
     */
    private String api_token;

    /**
     * Null until the picker returns. Ids are kept as strings and groupIds turns them into numbers.
     */
    protected ArrayList<String> group_id_array;

    /**
     * Sets the layout and the toolbar's back arrow. With a groups field (0 for none) a tap on it
     * opens GroupsPopupActivity, whose choice lands in group_id_array.
     */
    protected void setUp(int layout, int groups_field)
    {
        // Runs first because the toolbar and the groups field below are looked up in this layout.
        setContentView(layout);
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
                AddFormActivity.this.finish();
            }
        });

        SharedPreferences preferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = preferences.getString("accessToken",null);

        singleton = Singleton.getInstance();

        pd = new ProgressDialog(this,R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Screens without a groups field stop here, leaving et_groups null.
        if (groups_field == 0)
            return;
        et_groups = findViewById(groups_field);
        et_groups.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddFormActivity.this,GroupsPopupActivity.class);
                // Request code 1 is the code onActivityResult accepts.
                startActivityForResult(intent,1);
            }
        });
    }

    protected boolean groupsPicked()
    {
        // A missing choice (null) and an empty choice both count as nothing picked.
        return group_id_array != null && group_id_array.size() > 0;
    }

    protected JSONArray groupIds()
    {
        // Call only after groupsPicked() is true. Each id must be a decimal integer string,
        // because Integer.parseInt throws NumberFormatException otherwise. For example ["3","12"]
        // becomes [3,12].
        JSONArray group_ids = new JSONArray();
        for (int i = 0; i < group_id_array.size(); i++)
            group_ids.put(Integer.parseInt(group_id_array.get(i)));
        return group_ids;
    }

    protected void post(String url, JSONObject postData, String tag)
    {
        // Not cancelable (set in setUp), so the user waits until a success or an error dismisses
        // it.
        pd.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, postData,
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
                // Other error kinds add no toast here; a server body, if it has one, is shown by
                // parseNetworkError.
                if (error instanceof NoConnectionError || error instanceof TimeoutError)
                    Toasty.error(AddFormActivity.this, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                // Only these two codes show the message and close the screen; any other success
                // code is passed on without closing.
                if (response != null && (response.statusCode == 200 || response.statusCode == 304))
                {
                    String message = "";
                    try
                    {
                        // optString gives "" when "message" is missing, and a body that fails to
                        // parse also leaves message "". The screen still closes, with an empty
                        // toast.
                        message = new JSONObject(new String(response.data, "UTF-8")).optString("message");
                    }
                    catch (UnsupportedEncodingException | JSONException e)
                    {
                        e.printStackTrace();
                    }
                    final String success_message = message;
                    // parseNetworkResponse runs on a Volley worker thread, so the dialog, toast
                    // and finish are moved to the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pd.dismiss();
                            Toast.makeText(AddFormActivity.this, success_message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                // super still parses the body for the listener, keeping Volley's normal delivery
                // to onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError)
            {
                // Expects an error body like {"error":["text", ...]} and toasts the first element.
                if (volleyError.networkResponse != null)
                {
                    // networkResponse is null when nothing came back, such as on a lost connection
                    // or a timeout, so there is no body to read.
                    try
                    {
                        JSONObject data = new JSONObject(new String(volleyError.networkResponse.data, "UTF-8"));
                        // A missing "error" key or an empty array throws JSONException, which is
                        // caught below, and then no server text is shown.
                        final String error = data.getJSONArray("error").getString(0);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toasty.error(AddFormActivity.this,error,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (UnsupportedEncodingException | JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                // Returning super's result lets onErrorResponse still run and dismiss the dialog.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                // The token is sent as stored, with no scheme prefix added.
                headers.put("Authorization", api_token);
                headers.put("Client-Id","YOUR_CLIENT_ID");
                return headers;
            }
        };

        singleton.addToRequestQueue(jsonObjReq, tag);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The et_groups check makes screens without a picker ignore this code. A cancelled picker
        // keeps the earlier choice.
        if (et_groups != null && requestCode == 1 && resultCode == RESULT_OK && data != null)
        {
            // Replaces the previous choice rather than merging with it. A result without the extra
            // sets this to null and empties the field.
            group_id_array = data.getStringArrayListExtra("group_ids");

            String groups_selected = "";
            if (group_id_array != null)
                groups_selected = getString(R.string.screens_groups_selected, group_id_array.size());
            et_groups.setText(groups_selected);
        }
    }
}
