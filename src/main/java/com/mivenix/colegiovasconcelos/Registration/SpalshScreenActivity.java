/*
 * Shows a splash layout and, on each resume, requests the theme colours with a GET. After a 2500
 * ms delay it opens MainActivity when no accessToken is stored, or HomeScreenActivity otherwise,
 * and finishes itself. A 200 or 304 response is parsed on Volley's worker thread: the first entry
 * of the data array supplies two colours and two version numbers, which are written to the
 * colegiovasconcelos preferences. Constants.flag_side_bar_updated records whether the side bar
 * version differs from the stored one. One Handler carries the pending navigation; every
 * scheduling call clears it first, and onPause clears it as well.
 */
package com.mivenix.colegiovasconcelos.Registration;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches theme colours and then routes to login or home. A failed colour request shows its
 * message and routes on with the colours stored before.
 */
public class SpalshScreenActivity extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT=2500;
    private Intent loginIntent;
    private Singleton singleton;
    private SharedPreferences prefs;
    /**
     * Only whether this is null is used, to choose the next screen.
     */
    private String api_token;
    /**
     * Both version fields are read from preferences in parseNetworkResponse and hold "-1" when
     * nothing has been saved yet.
     */
    private String current_color_version;
    private String current_side_bar_version;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh_screen);

        singleton=Singleton.getInstance();
        // get Shared Preferences instance
        prefs=getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        // This runs in onCreate, before onResume sends the request, so the token is already set
        // when any response handler checks it.
        api_token = prefs.getString("accessToken", null);
        checkIfLoggedIn();
    }
    private void callApi() {
        System.out.println("Api called");

        Map<String, String> postParam= new HashMap<String, String>();

        // The request object is built from an empty map, so {} is passed as its body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.example/user/color", new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    // All success handling happens earlier in parseNetworkResponse, so this
                    // listener has nothing left to do.
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // Every error type ends with the same network message. Navigation is scheduled as
                // after a success, with the colours stored before.
                String error_message=getString(R.string.network_error_message);
                System.out.println("Error is color " + error.getMessage());
                if (error instanceof NetworkError)
                {
                    error_message=getString(R.string.network_error_message);
                }
                else if (error instanceof ServerError)
                {
                    error_message=getString(R.string.network_error_message);
                }


                Toast.makeText(SpalshScreenActivity.this,error_message, Toast.LENGTH_SHORT).show();
                handler.removeCallbacksAndMessages(null);
                // The same 2500 ms wait applies here, counted from the moment the error arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SpalshScreenActivity.this, api_token == null ? MainActivity.class : HomeScreenActivity.class));
                        finish();
                    }
                }, SPLASH_TIME_OUT);

            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id","YOUR_CLIENT_ID");
                return headers;
            }

            // Passes the error through unchanged, so all error handling happens in
            // onErrorResponse.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {
                    try {
                        // This copy of the body is only logged; the body is decoded again below
                        // for parsing.
                        String str = new String(response.data, "UTF-8");

                        System.out.println("status code is " + response.statusCode + " and response is " + str);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    // Any other status stores nothing and schedules no navigation from this
                    // method.
                    if (response.statusCode == 200||response.statusCode==304) {
                        prefs = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = prefs.edit();
                        // A default of "-1" means that no version has been saved yet.
                        current_color_version = prefs.getString("color_version", "-1");
                        current_side_bar_version = prefs.getString("side_bar_version", "-1");

                        try {


                            String object_string = new String(response.data, "UTF-8");
                            JSONObject object=new JSONObject(object_string);
                            JSONArray array=object.getJSONArray("data");
                            // An empty data array leaves the stored colours, the versions and the
                            // side bar flag as they were, yet navigation is still scheduled below.
                            if(array.length()!=0) {
                                JSONObject data_object = array.getJSONObject(0);

                                // getString and getInt throw JSONException when a key is missing
                                // or a version is not numeric. That skips every put below, so the
                                // editor is never committed.
                                String primary_color=data_object.getString("android_primary_color");
                                String secondary_color=data_object.getString("android_secondary_color");
                                // Versions are stored as strings, so an int 4 becomes "4".
                                String color_tab_version = data_object.getInt("sidebar_version") + "";
                                String color_version = data_object.getInt("version") + "";
                                // For example, a stored "3" and a response sidebar_version of 4
                                // compare "4" with "3", so the flag becomes true. On the first run
                                // the stored "-1" also makes it true, unless the server sends -1.
                                if(!color_tab_version.trim().equalsIgnoreCase(current_side_bar_version.trim()))
                                {
                                    Constants.flag_side_bar_updated=true;
                                }
                                else {
                                    Constants.flag_side_bar_updated=false;
                                }
                                editor.putString("primary_color", primary_color);
                                editor.putString("secondary_color", secondary_color);
                                editor.putString("color_version", color_version);
                                editor.putString("side_bar_version", color_tab_version);
                                // commit writes synchronously on this worker thread, so the new
                                // values are saved before the navigation is posted.
                                editor.commit();
                            }








                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                        // The Handler was created on the main thread, so it posts to the main
                        // Looper. A navigation still pending from an earlier response is replaced.
                        SpalshScreenActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // This method will be executed once the timer is over
                                        // Start your app main activity
                                        if(api_token==null)
                                        {
                                            loginIntent = new Intent(SpalshScreenActivity.this,MainActivity.class);
                                            startActivity(loginIntent);
                                        }
                                        else{
                                            loginIntent = new Intent(SpalshScreenActivity.this,HomeScreenActivity.class);
                                            startActivity(loginIntent);
                                        }

                                        // close this activity
                                        finish();
                                    }
                                }, SPLASH_TIME_OUT);
                            }
                        });


                    }
                }
                // The result of the super call is what reaches the empty onResponse.
                return super.parseNetworkResponse(response);
            }
        };
        // 100 * 600 gives an initial timeout of 60000 ms. The retry count and the backoff
        // multiplier keep Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                100 * 600,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every launch fetches the current colours and no stored answer is
        // replayed.
        jsonObjectRequest.setShouldCache(false);
        singleton.addToRequestQueue(jsonObjectRequest,"new color theme api calling");

    }

    private void checkIfLoggedIn() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends a new request, whose answer schedules the navigation and finish()
        // again; onPause drops the pending one.
        callApi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen within the 2500 ms window therefore cancels the screen change and the
        // finish() call.
        handler.removeCallbacksAndMessages(null);
    }
}
