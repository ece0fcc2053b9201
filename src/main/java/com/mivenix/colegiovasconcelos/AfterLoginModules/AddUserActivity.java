package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding a user. It posts {first_name, middle_name, last_name, email_id, mobile,
 * password} and closes on success, showing the server's message. The middle name is optional.
 */
public class AddUserActivity extends AppCompatActivity
{
    private Singleton singleton;
    private ProgressDialog pd;

    private EditText et_first_name,et_middle_name,et_last_name,et_email,et_mobile,et_password;
    private Button btn_add_user;

    private String api_token,first_name,middle_name,last_name,email_id,mobile,password;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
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
                AddUserActivity.this.finish();
            }
        });

        getRef();

        btn_add_user.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                first_name = et_first_name.getText().toString().trim();
                middle_name = et_middle_name.getText().toString().trim();
                last_name = et_last_name.getText().toString().trim();
                email_id = et_email.getText().toString().trim();
                mobile = et_mobile.getText().toString().trim();
                password = et_password.getText().toString();
                if (validate())
                    callAddUserApi(AddUserActivity.this);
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
        if (first_name.equals("")) {
            field = et_first_name; message = R.string.please_enter_first_name;
        } else if (last_name.equals("")) {
            field = et_last_name; message = R.string.screens_enter_last_name;
        } else if (email_id.equals("")) {
            field = et_email; message = R.string.no_email_validation_message;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email_id).matches()) {
            field = et_email; message = R.string.email_validation_message;
        } else if (mobile.equals("")) {
            field = et_mobile; message = R.string.no_mobile_validation_message;
        } else if (password.trim().equals("")) {
            field = et_password; message = R.string.please_enter_password;
        }
        if (field == null)
            return true;
        Toasty.error(this, getString(message), Toast.LENGTH_SHORT).show();
        field.requestFocus();
        return false;
    }

    private void getRef()
    {
        preferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = preferences.getString("accessToken",null);

        et_first_name = findViewById(R.id.et_first_name_add_user);
        et_middle_name = findViewById(R.id.et_middle_name_add_user);
        et_last_name = findViewById(R.id.et_last_name_add_user);
        et_email = findViewById(R.id.et_email_add_user);
        et_mobile = findViewById(R.id.et_mobile_add_user);
        et_password = findViewById(R.id.et_password_add_user);
        btn_add_user = findViewById(R.id.btn_add_user);

        singleton = Singleton.getInstance();

        pd = new ProgressDialog(this,R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
    }

    private void callAddUserApi(final Context context)
    {
        JSONObject postData = new JSONObject();
        try
        {
            postData.put("first_name", first_name);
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
        pd.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/user/add", postData,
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
                    ((AddUserActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(AddUserActivity.this, success_message, Toast.LENGTH_SHORT).show();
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
                        ((AddUserActivity)context).runOnUiThread(new Runnable() {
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

        singleton.addToRequestQueue(jsonObjReq, "Add User api calling");
    }
}
