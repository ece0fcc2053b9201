/*
 * Shows a popup list of groups fetched from the server and lets the user pick exactly one, then
 * returns that group's name and id to the calling activity. onCreate reads the access token and
 * role id from shared preferences, sizes the window, wires the buttons and then starts a Volley
 * POST to the group list endpoint. parseNetworkResponse decodes the response off the main thread.
 * The Gson result is then applied to the name and id lists on the UI thread, and the adapter
 * backed by the name list is refreshed. Confirm maps the checked row back to the same index in
 * both lists and returns the pair with RESULT_OK. Error bodies that carry an "error" array show
 * their first message as a toast, and connection or timeout failures show a generic network
 * message.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AllEventTypesDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsPojo;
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

public class GroupSinglePopupActivity extends AppCompatActivity{
    /**
     * Backed by str_group_name_array, so the rows on screen change only when that list is cleared
     * or filled and notifyDataSetChanged is called.
     */
    ArrayAdapter<String> adapter;
    /**
     * Read from preferences in onCreate and sent as-is as the Authorization header; it is null
     * when no token is stored.
     */
    private String api_token;

    private ListView listView;
    private Button btn_confirm, btn_cancel;

    private SharedPreferences
            prefs;
    private Singleton singleton;

    private String group_name, group_id;

    /**
     * Row labels, index-aligned with str_group_id: row i shows entry i here and confirms with
     * entry i there. Only the response handler fills either list.
     */
    private ArrayList<String> str_group_name_array;
    private ArrayList<String> str_group_id = new ArrayList<>();
    /**
     * Overwritten in onCreate from preferences and sent as the role_id field of the request body.
     */
    private String role_id = "";

    private HashMap<Integer, Integer> hashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_single_popup);

        // Must run before callGroupListsApi at the end of onCreate, because the request body and
        // headers read the token and role id from these fields.
        prefs = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = prefs.getString("accessToken", null);

        btn_cancel = findViewById(R.id.btn_cancel_popup);
        btn_confirm = findViewById(R.id.btn_confirm_popup);

        singleton = Singleton.getInstance();

        role_id = prefs.getString("role_id", null);

        listView = findViewById(R.id.list);
        str_group_name_array = new ArrayList<>();


        // The single-choice row layout is paired with CHOICE_MODE_SINGLE below, so the ListView
        // keeps at most one checked position for confirm to read.
        adapter = new ArrayAdapter<>(this, R.layout.simple_list_item_single_choice, str_group_name_array);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // For example, on a 1080 by 1920 px display the popup becomes 972 by 1152 px; the int
        // casts drop any fraction.
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Popup takes 90% of the screen width and 60% of its height
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Cancel returns no group; the result intent carries no extras.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Item selected position "+listView.getCheckedItemPosition());
                Intent returnIntent = new Intent();

                // With no row checked this is ListView.INVALID_POSITION (-1), and the popup stays
                // open: there is no group to return.
                int selected_postion = listView.getCheckedItemPosition();
                if(selected_postion == ListView.INVALID_POSITION)
                {
                    return;
                }
                // Scans the rows for the one equal to the checked position. For example, with
                // names [A, B], ids ["7", "9"] and row 1 checked, group_name becomes "B" and
                // group_id "9". The adapter and both lists share one index, so the two lookups
                // always hit the same group.
                for(int i=0;i<listView.getCount();i++)
                {
                    if(i == selected_postion)
                    {
                        group_name = str_group_name_array.get(i);
                        group_id = str_group_id.get(i);
                    }
                }

                // Both values go back as strings; group_id is the text form of the numeric id
                // built in the response handler.
                returnIntent.putExtra("group_name",group_name);
                returnIntent.putExtra("group_id",group_id);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Fires once per onCreate. Until the response arrives the list is empty, so confirm
        // returns early because no row can be checked.
        callGroupListsApi(GroupSinglePopupActivity.this);

    }

    /**
     * Builds and queues a POST for the group list. The success listener only logs; the list is
     * actually filled inside parseNetworkResponse. Server error bodies are toasted in
     * parseNetworkError before the error listener runs.
     */
    private void callGroupListsApi(final Context context) {

        Map<String, String> params = new HashMap<>();
        params.put("role_id", role_id);
        // Unlike the request in GroupsPopupActivity, this body also sends is_class_group, as the
        // string "1".
        params.put("is_class_group", "1");

        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest objectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://api.schoolapp.example/api/group/list", jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            Log.d("Response", response.toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only no-connection and timeout failures get a message here. Other errors leave
                // the message empty and show nothing from this listener, since their server
                // messages are toasted in parseNetworkError.
                String errorMessage = "";

                if (error instanceof NoConnectionError) {
                    errorMessage = getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    errorMessage = getString(R.string.network_error_message);
                }
                if (!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {

                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " +response.toString()+" and data is "+response.data.toString());

                    try {
                        // Decodes the raw body as UTF-8 so that Gson can map it onto GroupsPojo,
                        // separately from the JSONObject that the base parse builds for the
                        // listener.
                        String dataString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + dataString);


                        // Only 200 and 304 refresh the list; any other status that reaches here
                        // leaves the current rows as they are.
                        if (response.statusCode == 200 || response.statusCode == 304) {

                            // Volley calls this parse off the main thread, so the list and adapter
                            // changes are posted to the UI thread. The cast requires the context
                            // passed in to be this activity.
                            final GroupsPojo groupsPojo =
                                    new Gson().fromJson(dataString, GroupsPojo.class);
                            ((GroupSinglePopupActivity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (groupsPojo != null) {

                                        AllEventTypesDataResponsePojo allEventTypesDataResponsePojo = new AllEventTypesDataResponsePojo();
                                        // The per-row lists are cleared before the size check, so
                                        // an empty result still drops earlier rows from the
                                        // backing lists.
                                        hashMap.clear();
                                        str_group_name_array.clear();
                                        str_group_id.clear();

                                        if(groupsPojo.getGroupsDataResponsePojoArrayList().size()!=0)
                                        {
                                            for(int i=0;i<groupsPojo.getGroupsDataResponsePojoArrayList().size();i++) {

                                                // The name and the id are added at the same index i,
                                                // so row i maps to one group; the numeric id becomes
                                                // a string through +"".
                                                str_group_name_array.add(i, groupsPojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_name());
                                                str_group_id.add(i,groupsPojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_id()+"");
                                                hashMap.put(i, groupsPojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_id());

                                            }

                                            // A single refresh after the loop shows all the new
                                            // rows at once.
                                            adapter.notifyDataSetChanged();

                                            // Unchecks every row after a reload, so a position
                                            // checked against the old rows cannot point at a
                                            // different group in the new ones.
                                            int cnt = listView.getCount();
                                            for(int i=0;i<cnt;i++)
                                            {
                                                listView.setItemChecked(i, false);
                                            }

                                        }
                                    }
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Returning the base parse keeps Volley's normal delivery, so the success listener
                // still receives the body as a JSONObject.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                String string = "";
                // Only errors that carry an HTTP response have a body to read; connection failures
                // skip this and go straight to the error listener.
                if (volleyError.networkResponse != null) {

                    NetworkResponse response = volleyError.networkResponse;
                    try {
                        string = new String(volleyError.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + string);
                    try {
                        // Expects a body such as {"error": ["message"]} and toasts its first
                        // entry. A body that is not JSON, has no "error" key or has an empty array
                        // throws JSONException, which is printed, and no toast is shown.
                        JSONObject jsonObject = new JSONObject(string);

                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        String message = jsonArray.getString(0);
                        final String finalMessage = message;

                        ((GroupSinglePopupActivity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toasty.error(context, finalMessage, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // The error is passed on unchanged, so onErrorResponse still runs after this.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These headers go with the request: a JSON content type, the stored token as-is
                // for Authorization, and a fixed Client-Id value.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", api_token);
                params.put("Client-Id", "YOUR_CLIENT_ID");
                return params;
            }
        };

        // Hands the request, with a descriptive tag, to the queue held by the shared Singleton
        // instance.
        singleton.addToRequestQueue(objectRequest, "Single group List api calling");
    }

}
