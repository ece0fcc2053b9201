/*
 * Lets a user ask for a password reset by email. The keyboard action listener and the submit
 * button run the same checks on the trimmed field text. The first check is for an empty field and
 * the second is the platform email pattern. Each failure shows an error toast and refocuses the
 * field, and only an address that passes reaches callForgotPasswordApi. That method shows a
 * progress dialog and posts the address as JSON through the Singleton queue. Its parse overrides
 * run on Volley's worker thread and show results through runOnUiThread: a 200 or 304 shows the
 * success toast, a 400 shows the server's own error text, and the error listener handles the rest.
 */
package com.mivenix.colegiovasconcelos.Registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    private EditText et_email_id;
    private Button btn_submit;
    /**
     * Set once in onCreate and used only to queue the reset request.
     */
    private Singleton singleton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        et_email_id=(EditText)findViewById(R.id.et_email_id_forgot_password);
        singleton=Singleton.getInstance();
        btn_submit=(Button)findViewById(R.id.btn_forgot_password_submit);
        // The action id and event are never read, so any keyboard action, not only Done, runs the
        // validation and can send a request.
        et_email_id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {

                if(et_email_id.getText().toString().trim().equals(""))
                {
                    Toasty.error(ForgotPasswordActivity.this, getString(R.string.no_email_validation_message), Toast.LENGTH_SHORT).show();
                    et_email_id.requestFocus();
                }
                else {
                    // The format check gets the trimmed text, as the request body sends it.
                    if(!isValidEmail(et_email_id.getText().toString().trim()))
                    {
                        Toasty.error(ForgotPasswordActivity.this,getString(R.string.email_validation_message),Toast.LENGTH_SHORT).show();
                        et_email_id.requestFocus();
                    }
                    else {
                        callForgotPasswordApi();
                    }
                }


                // Returning false leaves the keyboard free to apply its default handling after the
                // checks have run.
                return false;
            }
        });
        // Uses the same rules and messages as the keyboard listener, so a change to one branch
        // should be made in the other as well.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_email_id.getText().toString().trim().equals(""))
                {
                    Toasty.error(ForgotPasswordActivity.this, getString(R.string.no_email_validation_message), Toast.LENGTH_SHORT).show();
                    et_email_id.requestFocus();
                }
                else {
                    if(!isValidEmail(et_email_id.getText().toString().trim()))
                    {
                        Toasty.error(ForgotPasswordActivity.this,getString(R.string.email_validation_message),Toast.LENGTH_SHORT).show();
                        et_email_id.requestFocus();
                    }
                    else {
                        callForgotPasswordApi();
                    }
                }
            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void callForgotPasswordApi() {
        System.out.println("Api called");
        final ProgressDialog pDialog;
        // Declared final so that both the success listener and the error listener can dismiss this
        // dialog. The parse overrides never touch it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        Map<String, String> postParam= new HashMap<String, String>();
        postParam.put("email_id",et_email_id.getText().toString().trim());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/user/forgot/password", new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response on forgot pass",response.toString());
                        // The success path only logs the response and closes the dialog, because
                        // the success toast was already posted from parseNetworkResponse.
                        pDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                System.out.println("Error is forgot pass " + error.getMessage());
                // A NetworkError or a timeout gets the network message, and any other server
                // answer but a 400 the server message; parseNetworkError shows a 400's own text.
                String error_message="";
                if (error instanceof NetworkError || error instanceof TimeoutError)
                {
                    error_message=getString(R.string.network_error_message);
                }
                else if (error.networkResponse != null && error.networkResponse.statusCode != 400)
                {
                    error_message=getString(R.string.server_error_message);
                }
                // Every error path reaches this line, so the dialog closes even when no toast
                // follows, as with a 400.
                pDialog.dismiss();
                if(!error_message.trim().equals(""))
                    Toasty.error(ForgotPasswordActivity.this,error_message,Toast.LENGTH_SHORT).show();


            }
        }
        ){
            // Builds a new map for each attempt, with a JSON content type and the Client-Id
            // header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id","YOUR_CLIENT_ID");
                return headers;
            }

            // Volley calls this on its worker thread before the error listener, which is why the
            // toasts are posted to the UI thread. A 400 body such as {"error":"Email not found"}
            // shows that text. A 400 body that is not JSON, or that has no "error" key, shows the
            // server message. The error is passed on unchanged, so onErrorResponse still runs and
            // closes the dialog.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {


                if (volleyError != null && volleyError.networkResponse != null) {

                    // Any other status is left to the error listener to report.
                    if (volleyError.networkResponse.statusCode==400) {
                        try {
                            String str = new String(volleyError.networkResponse.data, "UTF-8");
                            System.out.println(str);
                            JSONObject object=new JSONObject(str);
                            // getString throws if "error" is absent. The catch below then shows
                            // the server message.
                            final String error=object.getString("error");

                            ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (error != null)
                                        Toast.makeText(ForgotPasswordActivity.this, error, Toast.LENGTH_SHORT).show();

                                }
                            });


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.server_error_message), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            // Called on the worker thread for a response the network layer accepted. The body is
            // decoded here only for logging and for the status check. The super call then parses
            // the body into the JSONObject that onResponse receives.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {
                    try {
                        String str = new String(response.data, "UTF-8");

                        System.out.println("status code is " + response.statusCode + " and response is " + str);

                        Gson gson = new Gson();


                        // Any other status posts nothing from here.
                        if (response.statusCode == 200||response.statusCode==304) {

                            ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.info(ForgotPasswordActivity.this,getString(R.string.forgot_password_success_message),Toast.LENGTH_LONG).show();
                                }
                            });

                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };
        // 100 * 600 gives an initial timeout of 60000 ms. The retry count and the backoff
        // multiplier keep Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                100 * 600,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every reset request goes to the server and no stored answer is
        // replayed.
        jsonObjectRequest.setShouldCache(false);
        // Nothing runs after this line; every result arrives through the listeners and parse
        // overrides above.
        singleton.addToRequestQueue(jsonObjectRequest,"api of forgot password");

    }
}
