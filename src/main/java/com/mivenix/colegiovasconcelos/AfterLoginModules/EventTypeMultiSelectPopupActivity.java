/*
 * Shows a popup list of event types loaded from the server and returns the ones the user ticks.
 * onCreate sizes the window, wires the buttons, the check-all box and row clicks, then starts one
 * GET request. The request's parseNetworkResponse parses the body with Gson on a Volley worker
 * thread and posts a Runnable to the UI thread. That Runnable refills the adapter's name list and
 * the position-to-id map, which the confirm handler later reads by the same positions. Confirm
 * collects the checked rows into parallel name and id lists and returns them as "group_names" and
 * "group_ids" with RESULT_OK; cancel closes the popup.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.EventTypePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTypeMultiSelectPopupActivity extends AppCompatActivity {

    private Singleton singleton;
    private SharedPreferences prefs;
    private String api_token, role_id="";
    private Button btn_cancel, btn_confirm;
    private ListView listView;
    private CheckBox chec_all;
    ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter; it is changed in place, so the rows refresh once
     * notifyDataSetChanged runs.
     */
    private ArrayList<String> str_group_name_array=new ArrayList<>();
    /**
     * Rebuilt on each confirm and kept index-aligned with str_group_id_array_checked, so entry k
     * of both lists describes the same checked row.
     */
    private ArrayList<String> str_group_name_array_checked=new ArrayList<>();
    private ArrayList<String> str_group_id_array_checked=new ArrayList<>();
    /**
     * Gets one false entry per loaded row on each successful load and is cleared before every
     * refill.
     */
    private ArrayList<Boolean> flag_check_list;
    /**
     * Maps a list position to the event type id of the row shown there. It is filled at the same
     * index as str_group_name_array, which holds the event type names.
     */
    private HashMap<Integer, Integer> hashMap=new HashMap<>();
    /**
     * Replaced on confirm by the list's checked-positions map.
     */
    private SparseBooleanArray sparseBooleanArray=new SparseBooleanArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_type_multi_select_popup);
        // Reads the access token and role id saved under these keys; both are null when the keys
        // are absent.
        prefs = EventTypeMultiSelectPopupActivity.this.getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);


        api_token = prefs.getString("accessToken", null);
        btn_cancel=findViewById(R.id.btn_cancel_popup);
        chec_all=findViewById(R.id.chk_all);
        btn_confirm=findViewById(R.id.btn_confirm_popup);

        singleton=Singleton.getInstance();


        role_id=prefs.getString("role_id", null);
        listView = (ListView)findViewById(R.id.list);
        // The adapter wraps str_group_name_array itself rather than a copy, which is why the load
        // Runnable only has to refill that list and notify.
        adapter=new ArrayAdapter<>(this,
                R.layout.simple_list_item_multiple_choice,str_group_name_array);
        listView.setAdapter(adapter);



        flag_check_list=new ArrayList<>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;



        // Sizes the popup to 90% of the screen width and 60% of its height, e.g. a 1080x1920
        // display gives a 972x1152 window.
        getWindow().setLayout((int) (width * .9),(int) (height * .6));


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get(i) on this map returns false for positions that were never checked, so
                // unchecked rows fall through the test below.
                sparseBooleanArray=listView.getCheckedItemPositions();

                    // Cleared first so a repeated confirm does not append to results from an
                    // earlier pass.
                    str_group_id_array_checked.clear();
                    str_group_name_array_checked.clear();

                int check_count=0;
                for (int i=0;i<listView.getCount(); i++) {

                    System.out.println("selected for position "+i+" is "+sparseBooleanArray.get(i));
                    if(sparseBooleanArray.get(i)) {
                           // check_count always equals the current list size, so these adds append
                           // in row order; with rows 1 and 3 checked, names become [name1, name3]
                           // and ids ["id1", "id3"].
                           str_group_name_array_checked .add(check_count,str_group_name_array.get(i));
                        // The integer id is turned into a string because the result is sent with
                        // putStringArrayListExtra.
                        str_group_id_array_checked.add(check_count, hashMap.get(i)+"");
                        check_count=check_count+1;

                    }

                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra("group_ids", str_group_id_array_checked);
                intent.putStringArrayListExtra("group_names", str_group_name_array_checked);
                setResult(RESULT_OK,intent);
                finish();

            }
        });

        // Checks or unchecks all the list items
        chec_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is the check-all box, whose state has already toggled, so every
                // row is set to match it.
                CheckBox chkAll=(CheckBox)view;

                for(int i=0; i<listView.getCount();i++) {
                    listView.setItemChecked(i, chkAll.isChecked());
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CheckBox checkBox=(CheckBox)findViewById(R.id.chk_all);
                // Keeps the check-all box in step with the rows: it is ticked only when every row
                // is checked; an empty list also counts as all checked, since 0 equals 0.
                int  checkedItemCount=listView.getCheckedItemCount();

                if(listView.getCount()==checkedItemCount){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
            }
        });

        // Runs after all listeners are set; until the response arrives the list stays empty.
        callEventsListApi(EventTypeMultiSelectPopupActivity.this);
    }



    /*******************************************************
     * Description: Getting event type list from API calling, response handled in parseNetworkResponse()
     * Input parameters: Context of the class
     * Return type: NA
     * *****************************************************/

    private void callEventsListApi(final Context context){
        // No parameters are added, so the request body is an empty JSON object.
        Map<String,String> jsonParams = new HashMap<>();



        Gson gson = new Gson();
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET, "https://api.schoolapp.example/api/event/types",
                new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only logs; the list itself is filled in parseNetworkResponse below.
                        if (response != null) {
                            Log.d("Response", response.toString());
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only a missing connection or a timeout produces a toast here; server
                        // error bodies are shown by parseNetworkError instead.
                        String error_message="";
                        if(error instanceof NoConnectionError){
                            error_message=EventTypeMultiSelectPopupActivity.this.getString(R.string.network_error_message);
                        }else if(error instanceof TimeoutError ){
                            error_message=EventTypeMultiSelectPopupActivity.this.getString(R.string.network_error_message);
                        }
                        if(!error_message.equalsIgnoreCase("")){
                            Toasty.error(context,error_message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }){

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {

                    System.out.println("Response code from parse Network response is " + response.statusCode+" and data is "+response.toString()+
                            " and data is "+response.data.toString());
                    try {
                        // The raw body bytes are decoded as UTF-8 before Gson reads them.
                        String jsonString = new String(response.data,"UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);

                        // Any other success code skips the refill but still reaches the super call
                        // at the end.
                        if(response.statusCode==200|| response.statusCode==304) {

                            Gson gson = new Gson();
                            // This method runs on a Volley worker thread, so the adapter's lists
                            // are only touched inside the Runnable posted to the UI thread.
                            final EventTypePojo eventTypePojo=gson.fromJson(jsonString, EventTypePojo.class);


                            ((EventTypeMultiSelectPopupActivity)context).runOnUiThread(new Runnable() {
                                public void run() {

                                    // Gson returns null for an empty body, which leaves the
                                    // current rows untouched.
                                    if (eventTypePojo != null) {

                                        // All three collections are cleared together so index i
                                        // means the same row in each.
                                        flag_check_list.clear();
                                        str_group_name_array.clear();
                                        hashMap.clear();

                                        if (eventTypePojo.getEventTypeDataResponsePojoArrayList().size() != 0) {
                                            for (int i = 0; i < eventTypePojo.getEventTypeDataResponsePojoArrayList().size(); i++) {
                                                flag_check_list.add(i, false);
                                                str_group_name_array.add(i, eventTypePojo.getEventTypeDataResponsePojoArrayList().get(i).getEvent_type_name());
                                                // The id is stored under the same index as the name,
                                                // which is what lets confirm turn a checked position
                                                // into an id.
                                                hashMap.put(i, eventTypePojo.getEventTypeDataResponsePojoArrayList().get(i).getEvent_type_id());
                                            }

                                            // Must run before the unchecking loop so
                                            // listView.getCount() reports the new row count.
                                            adapter.notifyDataSetChanged();

                                            int count = listView.getCount();
                                            for(int i = 0; i < count; i++)
                                            {
                                                // Clears checks left from an earlier load so old
                                                // positions are not applied to new rows.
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
                // The parent class parses the same bytes as a JSONObject and hands it to
                // onResponse, or returns a parse error that goes to the error listener.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // Only runs when the server sent a response; connection failures carry none and
                // are handled in onErrorResponse.
                if (volleyError.networkResponse != null) {
                    NetworkResponse networkResponse = volleyError.networkResponse;

                    String jsonString= "";
                    try {
                        jsonString = new String(networkResponse.data,"UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is "+networkResponse.statusCode+jsonString);
                    try {

                        JSONObject msgObject=new JSONObject(jsonString);


                        // Expects a body shaped like {"error": [message, ...]} and shows the first
                        // message; any other body throws JSONException and nothing is shown.
                        final  String errorString=msgObject.getJSONArray("error").getString(0);

                        ((EventTypeMultiSelectPopupActivity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toasty.error(context,errorString, Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/json; charset=utf-8");
                // The stored token is sent as the whole Authorization value, with no scheme prefix
                // added.
                params.put("Authorization", api_token);
                params.put("Client-Id", "58");
                return params;
            }
        };

        // Adding request to request queue
        singleton.addToRequestQueue(loginRequest,"Events Type List api calling");

    }
}
