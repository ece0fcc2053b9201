/*
 * Shows a popup list of groups fetched from the server and lets the user check any number of them,
 * then returns the checked names and ids to the caller. onCreate reads the token and role id from
 * preferences, sets up a multiple-choice list with a select-all checkbox, and starts a Volley POST
 * whose body carries only role_id. The response is parsed off the main thread and applied on the
 * UI thread. It fills str_group_name_array, which the adapter shows, and hashMap, with one entry
 * per row at the same position. Confirm turns the ListView's checked positions into two parallel
 * string lists returned with RESULT_OK, while the select-all box and row clicks keep each other in
 * step.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsDataResponsePojo;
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

public class GroupsPopupActivity extends AppCompatActivity {
    /**
     * Backed by str_group_name_array, so the rows change only when that list is refilled and the
     * adapter is notified.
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

    private CheckBox chec_all;

    private ArrayList<Boolean> flag_check_list;
    private ArrayList<String> str_group_name_array = new ArrayList<>();
    /**
     * Output lists, rebuilt on every confirm; entry k of each describes the same checked group.
     */
    private ArrayList<String> str_group_name_array_checked = new ArrayList<>();
    private ArrayList<String> str_group_id_array_checked = new ArrayList<>();
    private String role_id = "";

    /**
     * Maps row position to numeric group id. Confirm reads ids from here, so it must stay in step
     * with str_group_name_array.
     */
    private HashMap<Integer, Integer> hashMap = new HashMap<>();
    /**
     * Replaced on each confirm by the checked-positions array that the ListView returns.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groups_popup);

        prefs = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = prefs.getString("accessToken", null);

        btn_cancel = findViewById(R.id.btn_cancel_popup);
        chec_all = findViewById(R.id.chk_all);
        btn_confirm = findViewById(R.id.btn_confirm_popup);

        singleton = Singleton.getInstance();

        role_id = prefs.getString("role_id", null);

        listView = findViewById(R.id.list);


        adapter = new ArrayAdapter<>(this, R.layout.simple_list_item_multiple_choice, str_group_name_array);

        listView.setAdapter(adapter);
        flag_check_list = new ArrayList<>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Popup takes 90% of the screen width and 60% of its height
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Cancel returns nothing chosen; the result intent carries no extras.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned array can hold false entries for rows that were checked and then
                // unchecked, so only true entries are copied below.
                sparseBooleanArray = listView.getCheckedItemPositions();
                str_group_id_array_checked.clear();
                str_group_name_array_checked.clear();
                // j is the next free index in both output lists, so they stay aligned when false
                // entries are skipped. For example, with rows A (id 4), B (id 8), C (id 15) and
                // entries {0:true, 1:false, 2:true}, the names become [A, C] and the ids ["4",
                // "15"].
                int j = 0;
                for(int i = 0;i<sparseBooleanArray.size();i++)
                {
                    // keys of the checked-positions array are list positions
                    int position = sparseBooleanArray.keyAt(i);
                    System.out.println("selected for position "+position + " is "+sparseBooleanArray.valueAt(i));
                    if(sparseBooleanArray.valueAt(i)){
                        str_group_name_array_checked.add(j,str_group_name_array.get(position));
                        // The id is looked up in hashMap by list position and returned as text,
                        // which relies on hashMap matching the rows.
                        str_group_id_array_checked.add(j,hashMap.get(position)+"");
                        j++;
                    }
                }

                Intent returnIntent = new Intent();
                // Both extras are string lists of equal length; the caller pairs them by index.
                returnIntent.putStringArrayListExtra("group_ids",str_group_id_array_checked);
                returnIntent.putStringArrayListExtra("group_names",str_group_name_array_checked);

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Applies the box's new state to every row: checking it selects all groups, and unchecking
        // it clears them all.
        chec_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;

                int cnt = listView.getCount();
                for(int i=0;i<cnt;i++)
                {
                    listView.setItemChecked(i, cb.isChecked());
                }
            }
        });

        // Keeps the select-all box in step with manual clicks: the box is checked only when every
        // row is checked. For example, 3 of 3 checked ticks it and 2 of 3 clears it.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the same checkbox that chec_all holds.
                CheckBox cb = findViewById(R.id.chk_all);
                int l = listView.getCheckedItemCount();
                if(listView.getCount() == l)
                    cb.setChecked(true);
                else
                    cb.setChecked(false);
            }
        };

        listView.setOnItemClickListener(itemClickListener);

        // The list stays empty until the response handler fills it.
        callGroupsListsApi(GroupsPopupActivity.this);

    }

    /**
     * Builds and queues a POST for the group list. The success listener only logs;
     * parseNetworkResponse fills the list, and parseNetworkError toasts server error messages
     * before the error listener runs.
     */
    private void callGroupsListsApi(final Context context) {

        Map<String, String> params = new HashMap<>();
        // Only role_id is sent here; the single-choice popup also sends is_class_group.
        params.put("role_id", role_id);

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
                // Only no-connection and timeout failures produce a message; any other error shows
                // nothing from this listener.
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
                        // separately from the JSONObject that the base parse delivers.
                        String dataString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + dataString);


                        // Only 200 and 304 refresh the list; any other status leaves the rows as
                        // they are.
                        if (response.statusCode == 200 || response.statusCode == 304) {

                            // Volley calls this parse off the main thread, so list changes are
                            // posted to the UI thread. The cast requires the context to be this
                            // activity.
                            final GroupsPojo groupsPojo =
                                    new Gson().fromJson(dataString, GroupsPojo.class);
                            ((GroupsPopupActivity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (groupsPojo != null) {

                                        GroupsDataResponsePojo allGroups = new GroupsDataResponsePojo();
                                        allGroups.setGroup_id(0);
                                        allGroups.setGroup_name(getString(R.string.all_groups));
                                        // The lists are cleared before the size check, so an empty
                                        // result still drops earlier entries from the backing
                                        // lists.
                                        flag_check_list.clear();
                                        str_group_name_array.clear();
                                        hashMap.clear();

                                        if(groupsPojo.getGroupsDataResponsePojoArrayList().size()!=0)
                                        {
                                            for(int i=0;i<groupsPojo.getGroupsDataResponsePojoArrayList().size();i++) {

                                                // flag_check_list, str_group_name_array and hashMap
                                                // each get one entry per group at index i, so
                                                // position i refers to the same group in all three.
                                                flag_check_list.add(i,false);
                                                str_group_name_array.add(i, groupsPojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_name());

                                                // Tells the adapter to redraw after each added name,
                                                // so the rows on screen follow str_group_name_array.
                                                adapter.notifyDataSetChanged();
                                                hashMap.put(i, groupsPojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_id());
                                            }

                                            // Unchecks every row after a reload, so checks from an
                                            // earlier list cannot carry over to different groups
                                            // at the same positions.
                                            int l = listView.getCount();
                                            for(int i=0;i<l;i++)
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
                // Returning the base parse keeps Volley's normal delivery to the success listener.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                String string = "";
                // Only errors with an HTTP response have a body; connection failures go straight
                // to the error listener.
                if (volleyError.networkResponse != null) {

                    NetworkResponse response = volleyError.networkResponse;
                    try {
                        string = new String(volleyError.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + string);
                    try {
                        // Expects {"error": ["message"]} and toasts the first entry. A non-JSON
                        // body, a missing key or an empty array throws JSONException, which is
                        // printed, and no toast is shown.
                        JSONObject jsonObject = new JSONObject(string);

                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        String message = jsonArray.getString(0);
                        final String finalMessage = message;

                        ((GroupsPopupActivity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toasty.error(context, finalMessage, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // The error is passed on unchanged, so onErrorResponse still runs.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // JSON content type, the stored token for Authorization and a fixed Client-Id go
                // with the request.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", api_token);
                params.put("Client-Id", "YOUR_CLIENT_ID");
                return params;
            }
        };

        // Queued on the shared Singleton instance with a descriptive tag.
        singleton.addToRequestQueue(objectRequest, "Groups List api calling");
    }

    @Override
    public void onBackPressed() {
        // Leaving by back sets no result, so the caller receives RESULT_CANCELED with no data.
        super.onBackPressed();
        finish();
    }
}
