/*
 * Shows a popup list of event types loaded from the server and returns the single one the user
 * picks, as its name, code and id. onCreate sizes the window, sets single-choice mode, wires the
 * buttons and starts one GET request. The request's parseNetworkResponse parses the body with Gson
 * on a Volley worker thread and posts a Runnable to the UI thread. That Runnable refills three
 * parallel lists of names, codes and ids; for role "3" it drops entries whose code is "PH".
 * Confirm reads the checked position, takes the entries at that index from all three lists and
 * returns them with RESULT_OK.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AllEventTypesDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AllEventTypesPojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTypePopupActivity extends AppCompatActivity {

    private Singleton singleton;
    private SharedPreferences prefs;
    private String api_token, role_id="";
    private Button btn_cancel, btn_confirm;
    private ListView listView;
    ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter; changed in place so the rows refresh once notifyDataSetChanged
     * runs.
     */
    private ArrayList<String> str_event_type_array;
    /**
     * Together with str_event_type_array and str_event_type_code, one entry per visible row at the
     * same index; confirm depends on all three staying aligned.
     */
    private ArrayList<String> str_event_type_id=new ArrayList<>();
    private ArrayList<String> str_event_type_code=new ArrayList<>();
    /**
     * Holds the same position-to-id pairs as str_event_type_id, but as integers.
     */
    private HashMap<Integer, Integer> hashMap=new HashMap<>();

    /**
     * Values of the chosen row, filled by confirm; they stay null when no row is checked.
     */
    private String type_name,type_code,type_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_type_popup);
        // Reads the access token and role id saved under these keys; both are null when the keys
        // are absent.
        prefs = EventTypePopupActivity.this.getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);


        api_token = prefs.getString("accessToken", null);
        btn_cancel=findViewById(R.id.btn_cancel_popup);
        btn_confirm=findViewById(R.id.btn_confirm_popup);

        singleton=Singleton.getInstance();


        role_id=prefs.getString("role_id", null);
        listView = (ListView)findViewById(R.id.list);

        str_event_type_array=new ArrayList<>();
        // The adapter wraps str_event_type_array itself, so the load Runnable only has to refill
        // that list and notify.
        adapter=new ArrayAdapter<>(this,
                R.layout.simple_list_item_single_choice,str_event_type_array);
        listView.setAdapter(adapter);
        // Single-choice mode is what makes getCheckedItemPosition return the picked row in the
        // confirm handler.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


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

                System.out.println("Item selected position "+listView.getCheckedItemPosition());
                Intent intent = new Intent();


                // ListView.INVALID_POSITION (-1) when nothing is checked, in which case the loop
                // below matches no row.
                int  checkedItemPosition = listView.getCheckedItemPosition();

                // Copies the entries at the checked index from the three parallel lists; for
                // position 2 the results are name[2], code[2] and id[2].
                for (int i = 0; i < listView.getCount(); i++) {

                    if(i==checkedItemPosition){

                        type_name=str_event_type_array.get(i);
                        type_code=str_event_type_code.get(i);
                        type_id=str_event_type_id.get(i);

                    }
                }


                // The caller reads the choice back under these three keys; with no selection, all
                // three are sent as null.
                intent.putExtra("type_name",type_name);
                intent.putExtra("type_code",type_code);
                intent.putExtra("type_id",type_id);
                setResult(RESULT_OK,intent);

                finish();
            }
        });

        // Runs after the listeners are set; until the response arrives the list stays empty.
        callEventTypeListsApi(EventTypePopupActivity.this);

    }


    /*******************************************************
     * Description: Getting Event type list from API calling, response handled in parseNetworkResponse()
     * Input parameters: Context of the class
     * Return type: NA
     * *****************************************************/

    private void callEventTypeListsApi(final Context context){
        Map<String,String> jsonParams = new HashMap<>();
        // The user's role id goes into the request body.
        jsonParams.put("role_id",role_id);



        Gson gson = new Gson();
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET, "https://api.schoolapp.example/api/event/types",
                new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // Only logs; the list itself is filled in parseNetworkResponse below.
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
                            error_message=EventTypePopupActivity.this.getString(R.string.network_error_message);
                        }else if(error instanceof TimeoutError ){
                            error_message=EventTypePopupActivity.this.getString(R.string.network_error_message);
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
                            // This method runs on a Volley worker thread, so the lists are only
                            // touched inside the Runnable posted to the UI thread.
                            final AllEventTypesPojo allEventTypesPojo=gson.fromJson(jsonString, AllEventTypesPojo.class);


                            ((EventTypePopupActivity)context).runOnUiThread(new Runnable() {
                                public void run() {

                                    // Gson returns null for an empty body, which leaves the
                                    // current rows untouched.
                                    if (allEventTypesPojo != null) {

                                        AllEventTypesDataResponsePojo allEventTypesDataResponsePojo=new AllEventTypesDataResponsePojo();


                                        // All four collections are cleared together so every index
                                        // keeps describing the same row.
                                        hashMap.clear();
                                        str_event_type_array.clear();
                                        str_event_type_code.clear();
                                        str_event_type_id.clear();
                                        if (allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().size() != 0) {


                                            // Any role other than "3" receives every entry in
                                            // server order, each stored under its own index i.
                                            if(!role_id.equals("3")) {
                                                for (int i = 0; i < allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().size(); i++) {

                                                    str_event_type_array.add(i, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_name());
                                                    str_event_type_code.add(i, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_code());
                                                    str_event_type_id.add(i, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_id() + "");

                                                    hashMap.put(i, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_id());
                                                }
                                            }else{

                                                // Role 3 does not get the "PH" event type
                                                int check_count=0;

                                                for (int i = 0; i < allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().size(); i++) {

                                                    // Entries without a code cannot match "PH" and are
                                                    // always kept; the null test also avoids calling
                                                    // equalsIgnoreCase on null.
                                                    if(allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_code()!=null) {
                                                        // The match ignores case, so "ph" and "Ph" are
                                                        // dropped as well; the empty branch is what skips
                                                        // the entry.
                                                        if (allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_code().equalsIgnoreCase("PH")) {

                                                        } else {
                                                            str_event_type_array.add(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_name());
                                                            str_event_type_code.add(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_code());
                                                            str_event_type_id.add(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_id() + "");

                                                            hashMap.put(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_id());

                                                            check_count = check_count + 1;
                                                        }
                                                    }else{
                                                        str_event_type_array.add(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_name());
                                                        str_event_type_code.add(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_code());
                                                        str_event_type_id.add(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_id() + "");

                                                        hashMap.put(check_count, allEventTypesPojo.getAllEventTypesDataResponsePojoArrayList().get(i).getEvent_type_id());

                                                        check_count = check_count + 1;
                                                    }
                                                }
                                            }


                                            // Must run before the unchecking loop so
                                            // listView.getCount() reports the new row count.
                                            adapter.notifyDataSetChanged();



                                            int count = listView.getCount();
                                            for(int i = 0; i < count; i++)
                                            {
                                                // Clears any choice left from an earlier load so an
                                                // old position is not applied to the new rows.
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

                        ((EventTypePopupActivity)context).runOnUiThread(new Runnable() {
                            // Toasts must be shown on the UI thread, while this method runs on a
                            // Volley worker thread.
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
        singleton.addToRequestQueue(loginRequest,"Event Type List api calling");

    }

}
