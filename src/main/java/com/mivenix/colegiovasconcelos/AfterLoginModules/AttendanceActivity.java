/*
 * Lets a user take or correct one group's attendance for one day, choosing the mode, the group and
 * the date through two popup activities and a date picker. The mode popup opens as soon as the
 * screen is created, and its answer sets flag_add and picks which list adapter fills the
 * RecyclerView. Once both a group and a date are set, one POST either loads the group's members
 * (add mode, everyone marked present) or loads that day's stored records (edit mode). The static
 * SparseBooleanArray, keyed by user id, holds each student's present or absent mark for the
 * on-screen list. The button sends that map to the add or edit endpoint, and the screen closes on
 * success.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.AttendanceAdapterForEdit;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.StudentListAdapterForAdd;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AddAttendanceRequestPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AttendanceRecordsDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AttendanceRecordsPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.EditAttendanceRequestPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupUsersDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupUsersListPojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state is set in two steps: onCreate wires the views and opens the mode popup, and
 * onActivityResult then fills in the mode and the group. Every network callback below assumes that
 * both steps have already run.
 */
public class AttendanceActivity extends AppCompatActivity {

    /**
     * Built and styled in setDialog, but no code in this class shows or dismisses it.
     */
    private ProgressDialog pd;

    private Singleton singleton;
    /**
     * Opened under a fixed name in private mode; its only use here is to read the access token
     * once in onCreate.
     */
    private SharedPreferences sharedPreferences;

    //sharedPreferences variables
    private String api_token;

    private EditText et_date,et_group;

    /**
     * Both come from the group popup's result extras. group_id is kept as a string, sent as-is to
     * the two fetch endpoints, and parsed to an int for the add and edit bodies.
     */
    private String group_id,group_name;

    /**
     * The date the picker opens on. Each tap on the date field resets these to today; the picker's
     * callback parameters shadow them, so a picked date never writes back here.
     */
    private int day, month, year;

    private RecyclerView mRecyclerView;

    /**
     * User ids stored as decimal strings, because the request pojos take string lists. Both lists
     * are cleared and rebuilt on each submit.
     */
    private ArrayList<String> present_array_list;

    private ArrayList<String> absent_array_list;

    /**
     * true means add mode and false means edit mode. It keeps its default of false until the mode
     * popup returns RESULT_OK with an "add" extra.
     */
    private boolean flag_add;

    private Button btn_add_edit;


    /**
     * Last date formatted by the picker. The requests read et_date's text instead, and the two
     * always hold the same value after a pick.
     */
    private String date_string;

    private DatePickerDialog datePickerDialog;

    /**
     * Backs the add-mode adapter. It is refilled in place and never replaced, so the adapter built
     * in setAdapter keeps seeing the current members.
     */
    private ArrayList<GroupUsersDataResponsePojo> groupUsersDataResponsePojoArrayList;

    /**
     * Backs the edit-mode adapter. It is created here rather than in onCreate, and like the add
     * list it is only cleared and refilled in place.
     */
    private ArrayList<AttendanceRecordsDataResponsePojo> attendanceRecordsDataResponsePojoArrayList = new ArrayList<>();

    private AttendanceAdapterForEdit attendanceAdapterForEdit;

    private StudentListAdapterForAdd studentListAdapterForAdd;


    private ArrayList<String> student_array_list;

    /**
     * Maps each student's user id to a mark: true is present, false is absent. It is public and
     * static, so code outside an instance of this activity can reach it. onCreate swaps in a fresh
     * array, and both fetch paths clear it before refilling, so marks never carry over between
     * groups or dates.
     */
    public static SparseBooleanArray present_absent_mapping_user_id=new SparseBooleanArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setDialog(AttendanceActivity.this);

        absent_array_list=new ArrayList<>();

        present_array_list=new ArrayList<>();

        // Replaces whatever the static field held from an earlier instance of this screen, so no
        // marks survive into a new session.
        present_absent_mapping_user_id = new SparseBooleanArray();

        groupUsersDataResponsePojoArrayList=new ArrayList<>();

        singleton=Singleton.getInstance();
        sharedPreferences=getSharedPreferences("colegiovasconcelos",MODE_PRIVATE);
        // If no token was saved this is null, and null then goes into the Authorization header of
        // every request.
        api_token=sharedPreferences.getString("accessToken",null);

        student_array_list=new ArrayList<>();



        et_date=(EditText)findViewById(R.id.et_date_add_attendance);
        et_group=(EditText)findViewById(R.id.et_groups_add_attendance);
        btn_add_edit=(Button)findViewById(R.id.btn_add_attendance);


        mRecyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        // A vertical linear list; which adapter it shows is decided later, in setAdapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Process to get Current Date
                final Calendar myCalendar=Calendar.getInstance();


                    // The picker always opens on today's date, not on an earlier pick.
                    final Calendar currentCalendar = Calendar.getInstance();
                    year = currentCalendar.get(Calendar.YEAR);
                    month = currentCalendar.get(Calendar.MONTH);
                    day = currentCalendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, day);

                        // Locale.US keeps the digits ASCII whatever the device locale, so the
                        // server always gets yyyy-MM-dd.
                        String myFormat="yyyy-MM-dd";
                        SimpleDateFormat sdf=new SimpleDateFormat(myFormat, Locale.US);
                        date_string=sdf.format(myCalendar.getTime());
                        et_date.setText(date_string);  //to set date in the edittext

                        // A fetch runs only once a group is also set. Choosing a group first and
                        // then a date also ends up here, and the group-result branch of
                        // onActivityResult covers the other order.
                        if(et_group.getText()!=null && !et_group.getText().toString().trim().equals("")) {
                            if (flag_add) {
                                callStudentsListApi(AttendanceActivity.this);
                            } else {
                                callStudentsRecordsApi(AttendanceActivity.this);
                            }
                        }
                    }

                };


                Calendar maxDateCalendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(AttendanceActivity.this, dateSetListener, year, month, day);
                // Capping at the current moment blocks future dates, so attendance can't be loaded
                // or saved ahead of time.
                datePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        et_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AttendanceActivity.this,GroupSinglePopupActivity.class);
                // Request code 10 is matched in onActivityResult to read group_name and group_id
                // from the result extras.
                startActivityForResult(intent,10);
            }
        });


        btn_add_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (flag_add){
                    //add attendance
                    callAddAttendanceStudentsApi(AttendanceActivity.this);

                }else{
                    //edit attendance
                    callEditAttendanceStudentsApi(AttendanceActivity.this);
                }
            }
        });

        Intent intent=new Intent(AttendanceActivity.this,AttendanceChoicePopupActivity.class);
        // Opened at the end of onCreate, so the add-or-edit choice is asked first. Request code 9
        // routes its answer in onActivityResult.
        startActivityForResult(intent,9);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10){
            // Any other result, such as a cancelled chooser, closes this screen.
            if(resultCode==RESULT_OK){
                Bundle bundle = data.getExtras();
                group_name = bundle.getString("group_name");
                // Only this id reaches the API; group_name is just shown in the field.
                group_id = bundle.getString("group_id");
                System.out.println("Group id is "+group_id);

                if (group_name != null) {
                    et_group.setText(group_name);
                }

                // Same guard as in the date callback: a fetch needs both a group and a date.
                // Whichever of the two is set last starts it.
                if(!et_date.getText().toString().trim().equals("")) {
                    if (flag_add) {
                        callStudentsListApi(AttendanceActivity.this);
                    } else {
                        callStudentsRecordsApi(AttendanceActivity.this);
                    }
                }


            }else{
                finish();
            }
        }

        else if(requestCode==9){
            // Cancelling the mode popup leaves the screen with no mode, so it closes.
            if(resultCode==RESULT_OK){
                Bundle bundle = data.getExtras();
                // Bundle.getBoolean gives false when the key is missing, so a result without "add"
                // falls into edit mode.
                flag_add =bundle.getBoolean("add");
                if(flag_add){
                    btn_add_edit.setText(getString(R.string.add_attendance));
                    // Both branches rebuild the adapter, because flag_add decides which adapter
                    // class and which backing list the RecyclerView uses.
                    setAdapter();
                }else{
                    btn_add_edit.setText(getString(R.string.edit_attendance));
                    setAdapter();
                }


            }else{
                finish();
            }
        }


    }


    /**
     * Edit-mode fetch: posts the date and group id and loads that day's stored records. The UI
     * work happens in parseNetworkResponse, not in the listener.
     */
    private void callStudentsRecordsApi(Context context){
        Map<String, String> params = new HashMap<String, String>();

        params.put("attendance_date", et_date.getText().toString());
        // A null group_id is still put in the map. This path only runs after the group field has
        // text.
        params.put("group_id", group_id);


        String url = "https://api.school-portal.example/api/get/attendance/records";
                JSONObject jsonobj = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The listener only logs. The list and the marks were already updated in
                        // parseNetworkResponse.
                        if (jsonObject != null) {
                            Log.d("attendance students ", jsonObject.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only no-connection and timeout errors get a toast here. Volley runs
                        // parseNetworkError first, and that covers server replies with an error
                        // body. A connection failure has no networkResponse, so the two toasts
                        // don't overlap.
                        String errorMessage = "";
                        if (error instanceof NoConnectionError) {
                            errorMessage = getString(R.string.network_error_message);
                        } else if (error instanceof TimeoutError) {
                            errorMessage = getString(R.string.network_error_message);
                        }
                        if (!errorMessage.equalsIgnoreCase("") ) {
                            Toasty.error(AttendanceActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                        }
                    }


                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Volley calls this on a background thread. The body is parsed here with Gson, and
                // every change to views or adapter-backed lists is posted to the UI thread.
                if (response != null) {

                    System.out.println("Response code from parse Network response is "+response.statusCode+" and data is "+response.toString()+" and data is "+response.data.toString());
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        Gson gson=new Gson();
                        // Parsed before the status check. Only 200 and 304 replies are acted on.
                        final AttendanceRecordsPojo attendanceRecordsPojo=gson.fromJson(jsonString,AttendanceRecordsPojo.class);
                        if(response.statusCode==200 || response.statusCode==304) {
                            if (attendanceRecordsPojo != null && attendanceRecordsPojo.getAttendanceRecordsDataResponsePojoArrayList() != null) {
                                if(attendanceRecordsPojo.getAttendanceRecordsDataResponsePojoArrayList().size() != 0) {
                                    // The backing list and the static marks are touched only on
                                    // the UI thread, so the adapter never sees them change
                                    // mid-layout.
                                    AttendanceActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing first means ids from an earlier group or
                                            // date can't linger in the map.
                                            present_absent_mapping_user_id.clear();
                                            attendanceRecordsDataResponsePojoArrayList.clear();
                                            for (int i = 0; i < attendanceRecordsPojo.getAttendanceRecordsDataResponsePojoArrayList().size(); i++) {
                                                attendanceRecordsDataResponsePojoArrayList.add(i, attendanceRecordsPojo.getAttendanceRecordsDataResponsePojoArrayList().get(i));
                                            }
                                            System.out.println("groups list size is "+attendanceRecordsDataResponsePojoArrayList.size());
                                            for(int i=0;i<attendanceRecordsDataResponsePojoArrayList.size();i++){
                                                // Only the exact trimmed string "absent" becomes
                                                // false, and any other status counts as present. If
                                                // two records share a user id, append falls back to
                                                // put, so the later record's mark wins.
                                                if(attendanceRecordsDataResponsePojoArrayList.get(i).getStatus().trim().equals("absent"))
                                                    present_absent_mapping_user_id.append(attendanceRecordsDataResponsePojoArrayList.get(i).getUser_id(), false);
                                                else
                                                    present_absent_mapping_user_id.append(attendanceRecordsDataResponsePojoArrayList.get(i).getUser_id(), true);
                                            }
                                            attendanceAdapterForEdit.notifyDataSetChanged();
                                        }
                                    });
                                }else {
                                    // An empty record list clears what was shown, so the previous
                                    // group's records don't stay on screen, and tells the user
                                    // nothing is stored.
                                    AttendanceActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            attendanceRecordsDataResponsePojoArrayList.clear();
                                            attendanceAdapterForEdit.notifyDataSetChanged();
                                            Toasty.info(AttendanceActivity.this, "No attendance record found for selected lecture on this date").show();

                                        }
                                    });
                                }
                            }


                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                }
                // The inherited JsonObjectRequest parser still builds the JSONObject handed to
                // onResponse. A body it can't parse becomes an error there, even after the UI work
                // above is done.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // Reads the server's error body and shows its "error" string. With no
                // networkResponse, for example on a timeout, nothing happens here.
                NetworkResponse response = volleyError.networkResponse;
                String json = null;
                if (response != null) {
                    json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // An empty string makes the JSONObject constructor below throw, so a body
                        // that can't be decoded ends in the catch and shows no toast.
                        json = "";
                    }

                    System.out.println("Network response is "+response.statusCode+json);
                    try {
                        // A body that isn't JSON, or has no "error" string, throws JSONException
                        // and is only logged.
                        JSONObject jsonObject = new JSONObject(json);
                        final String errorString = jsonObject.getString("error");
                        AttendanceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(AttendanceActivity.this, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The error is returned unchanged, so the ErrorListener still receives it.
                return super.parseNetworkError(volleyError);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The token is sent raw in Authorization, with no scheme prefix added. The same
                // three headers go on every request in this class.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // 60000 ms timeout with one retry. DefaultRetryPolicy raises the timeout by the 1.0
        // multiplier, so the retry waits up to 120000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2 * 30000, 1, 1.0f));
        // The shared queue from Singleton sends the request. The tag string labels it in that
        // queue.
        singleton.addToRequestQueue(jsonObjReq, "attendance students list api calling");

    }


    /**
     * Add-mode fetch: loads the group's members so each one can be marked. Every member starts
     * present, and the user can only flip them to absent.
     */
    private void callStudentsListApi(Context context){
        Map<String, String> params = new HashMap<String, String>();

        // Asks for one page, limit 10 from offset 0. No code here requests a later page, so the
        // list holds only what the server returns for this page.
        params.put("limit", "10");
        params.put("offset", "0");
        params.put("group_id", group_id);


        String url = "https://api.school-portal.example/api/group/users/list";
        JSONObject jsonobj = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Log.d("attendance students ", jsonObject.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "";
                        if (error instanceof NoConnectionError) {
                            errorMessage = getString(R.string.network_error_message);
                        } else if (error instanceof TimeoutError) {
                            errorMessage = getString(R.string.network_error_message);
                        }
                        if (!errorMessage.equalsIgnoreCase("") ) {
                            Toasty.error(AttendanceActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                        }
                    }


                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {

                    System.out.println("Response code from parse Network response is "+response.statusCode+" and data is "+response.toString()+" and data is "+response.data.toString());
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        Gson gson=new Gson();
                        // Unlike the edit path, an empty member list does nothing, so the
                        // previously shown list and marks stay as they were.
                        final GroupUsersListPojo groupUsersListPojo=gson.fromJson(jsonString,GroupUsersListPojo.class);
                        if(response.statusCode==200 || response.statusCode==304) {
                            if (groupUsersListPojo != null && groupUsersListPojo.getGroupUsersDataResponsePojoArrayList() != null) {
                                if(groupUsersListPojo.getGroupUsersDataResponsePojoArrayList().size()!=0) {
                                    AttendanceActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            present_absent_mapping_user_id.clear();
                                            groupUsersDataResponsePojoArrayList.clear();
                                            for (int i = 0; i < groupUsersListPojo.getGroupUsersDataResponsePojoArrayList().size(); i++) {
                                                groupUsersDataResponsePojoArrayList.add(i, groupUsersListPojo.getGroupUsersDataResponsePojoArrayList().get(i));
                                            }
                                            System.out.println("groups list size is "+groupUsersDataResponsePojoArrayList.size());
                                            for(int i=0;i<groupUsersDataResponsePojoArrayList.size();i++){
                                                // Every member defaults to present. The add request
                                                // later sends only the ids flipped to false.
                                                present_absent_mapping_user_id.append(groupUsersDataResponsePojoArrayList.get(i).getUser_id(), true);
                                            }

                                            // The adapter created in setAdapter for add mode must
                                            // already exist; it was built in onActivityResult
                                            // before any fetch could start.
                                            studentListAdapterForAdd.notifyDataSetChanged();
                                        }
                                    });
                                }


                            }


                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                }
                // Hands off to JsonObjectRequest's own parsing, which produces the object for
                // onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                NetworkResponse response = volleyError.networkResponse;
                String json = null;
                if (response != null) {
                    json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json = "";
                    }

                    System.out.println("Network response is "+response.statusCode+json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        final String errorString = jsonObject.getString("error");
                        AttendanceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(AttendanceActivity.this, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2 * 30000, 1, 1.0f));
        singleton.addToRequestQueue(jsonObjReq, "attendance students records api calling");

    }


    /**
     * Add submit: sends only the absent students, with status "absent". A student who isn't listed
     * is taken to be present.
     */
    private void callAddAttendanceStudentsApi(Context context){
        // Rebuilt from scratch on each tap, so a second submit doesn't double the list.
        absent_array_list.clear();
        int absent_count = 0;
        for(int i=0;i<groupUsersDataResponsePojoArrayList.size();i++){
            // SparseBooleanArray.get gives false for a missing key, so a member with no entry in
            // the map is also sent as absent.
            if(present_absent_mapping_user_id.get(groupUsersDataResponsePojoArrayList.get(i).getUser_id()) == false){
                // Example: members 4, 7 and 9 with only 7 marked false give ["7"] and absent_count
                // 1. Adding at absent_count keeps the order of the member list.
                absent_array_list.add(absent_count,""+groupUsersDataResponsePojoArrayList.get(i).getUser_id());
                absent_count = absent_count+1;
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        Gson gson=new Gson();

        AddAttendanceRequestPojo addAttendanceRequestPojo=new AddAttendanceRequestPojo();
        addAttendanceRequestPojo.setAttendance_date(et_date.getText().toString());

        // A blank or null group_id leaves the pojo's group_id unset. A value that isn't numeric
        // makes parseInt throw.
        if(group_id != null && !group_id.trim().equals("")){
            addAttendanceRequestPojo.setGroup_id(Integer.parseInt(group_id));
        }
        addAttendanceRequestPojo.setStatus("absent");
        addAttendanceRequestPojo.setUser_add_id(absent_array_list);

        // The pojo goes through Gson to a string and then to a JSONObject, because
        // JsonObjectRequest takes its body as a JSONObject.
        String g = gson.toJson(addAttendanceRequestPojo);
        System.out.println("request sent is "+g);

        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(g);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The add and edit requests post to different endpoints with different body shapes: add
        // sends status plus user_add_id, and edit sends absent plus present.
        String url = "https://api.school-portal.example/api/group/user/attendance";
        // no request is built when the body could not be parsed
        JsonObjectRequest jsonObjReq = jsonobj == null ? null : new JsonObjectRequest(Request.Method.POST,
                url, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Log.d("add attendance ", jsonObject.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "";
                        if (error instanceof NoConnectionError) {
                            errorMessage = getString(R.string.network_error_message);
                        } else if (error instanceof TimeoutError) {
                            errorMessage = getString(R.string.network_error_message);
                        }
                        if (!errorMessage.equalsIgnoreCase("") ) {
                            Toasty.error(AttendanceActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                        }
                    }


                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {

                    System.out.println("Response code from parse Network response is "+response.statusCode+" and data is "+response.toString()+" and data is "+response.data.toString());
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        Gson gson=new Gson();
                        // On 200 or 304 the screen resets its fields and list, confirms, and
                        // closes. Any other status does nothing here and is left to the error
                        // path.
                        if(response.statusCode==200 || response.statusCode==304) {

                            AttendanceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    et_date.setText("");
                                    et_group.setText("");
                                    groupUsersDataResponsePojoArrayList.clear();

                                    studentListAdapterForAdd.notifyDataSetChanged();
                                    Toasty.success(AttendanceActivity.this,getString(R.string.attendance_message_success)).show();
                                    // Closing ends the flow. Cleared fields would otherwise block
                                    // the next fetch until a group and a date are chosen again.
                                    finish();
                                }
                            });


                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                NetworkResponse response = volleyError.networkResponse;
                String json = null;
                if (response != null) {
                    json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json = "";
                    }

                    System.out.println("Network response is "+response.statusCode+json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        final String errorString = jsonObject.getString("error");
                        AttendanceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(AttendanceActivity.this, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // The retry policy is set only when a request was actually built.
        if(jsonObjReq!=null) {
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2 * 30000, 1, 1.0f));
        }
        singleton.addToRequestQueue(jsonObjReq, "add attendance students api calling");

    }


    /**
     * Binds the RecyclerView to the adapter for the current mode, over the shared list that the
     * matching fetch refills. Fetch callbacks call notifyDataSetChanged on that adapter, so this
     * must run for the mode before its fetch returns.
     */
    private void setAdapter() {
        if (flag_add){
            //add attendance
            studentListAdapterForAdd = new StudentListAdapterForAdd(AttendanceActivity.this,groupUsersDataResponsePojoArrayList);
            mRecyclerView.setAdapter(studentListAdapterForAdd);

        }else{
            //edit attendance
            attendanceAdapterForEdit = new AttendanceAdapterForEdit(AttendanceActivity.this,attendanceRecordsDataResponsePojoArrayList);
            mRecyclerView.setAdapter(attendanceAdapterForEdit);

        }
    }




    /**
     * Edit submit: sends every loaded record's user id, split into absent and present, so the
     * server receives the full state of the day.
     */
    private void callEditAttendanceStudentsApi(Context context) {
        absent_array_list.clear();
        present_array_list.clear();
        int absent_count = 0;
        int present_count = 0;
        for(int i=0;i<attendanceRecordsDataResponsePojoArrayList.size();i++){
            // A user id missing from the map reads as false and is sent as absent. Every loaded
            // record lands in exactly one of the two lists.
            if(present_absent_mapping_user_id.get(attendanceRecordsDataResponsePojoArrayList.get(i).getUser_id()) == false){
                absent_array_list.add(absent_count,""+attendanceRecordsDataResponsePojoArrayList.get(i).getUser_id());
                absent_count = absent_count+1;
            }
            else{
                // Example: records for users 3 and 5 with 5 marked false give absent ["5"] and
                // present ["3"].
                present_array_list.add(present_count,""+attendanceRecordsDataResponsePojoArrayList.get(i).getUser_id());
                present_count = present_count+1;
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        Gson gson=new Gson();

        EditAttendanceRequestPojo editAttendanceRequestPojo=new EditAttendanceRequestPojo();
        editAttendanceRequestPojo.setAttendance_date(et_date.getText().toString());

        // Same group_id rule as the add path: blank is skipped, and a non-numeric value throws.
        if(group_id != null && !group_id.trim().equals("")){
            editAttendanceRequestPojo.setGroup_id(Integer.parseInt(group_id));
        }
        // Both lists go out even when one is empty. Gson writes an empty list as [].
        editAttendanceRequestPojo.setAbsent(absent_array_list);
        editAttendanceRequestPojo.setPresent(present_array_list);

        String g = gson.toJson(editAttendanceRequestPojo);
        System.out.println("request sent is "+g);

        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(g);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.school-portal.example/api/userwise/attendance";
        // no request is built when the body could not be parsed
        JsonObjectRequest jsonObjReq = jsonobj == null ? null : new JsonObjectRequest(Request.Method.POST,
                url, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Log.d("edit attendance ", jsonObject.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "";
                        if (error instanceof NoConnectionError) {
                            errorMessage = getString(R.string.network_error_message);
                        } else if (error instanceof TimeoutError) {
                            errorMessage = getString(R.string.network_error_message);
                        }
                        if (!errorMessage.equalsIgnoreCase("") ) {
                            Toasty.error(AttendanceActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                        }
                    }


                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {

                    System.out.println("Response code from parse Network response is "+response.statusCode+" and data is "+response.toString()+" and data is "+response.data.toString());
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        Gson gson=new Gson();
                        if(response.statusCode==200 || response.statusCode==304) {

                            AttendanceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    et_date.setText("");
                                    et_group.setText("");
                                    attendanceRecordsDataResponsePojoArrayList.clear();

                                    // Only valid if the edit adapter was built in setAdapter. A
                                    // response in edit mode implies that it was.
                                    attendanceAdapterForEdit.notifyDataSetChanged();
                                    Toasty.success(AttendanceActivity.this,getString(R.string.attendance_edit_success)).show();
                                    finish();
                                }
                            });


                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                NetworkResponse response = volleyError.networkResponse;
                String json = null;
                if (response != null) {
                    json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json = "";
                    }

                    System.out.println("Network response is "+response.statusCode+json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // This endpoint's error body differs: "error" is read as an array and its
                        // first entry is shown. A plain string there throws JSONException, and no
                        // toast appears.
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String errorString = jsonArray.getString(0);
                        AttendanceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(AttendanceActivity.this, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The error is passed through unchanged, so the ErrorListener's connection and
                // timeout toasts still apply.
                return super.parseNetworkError(volleyError);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // Same guard as the add path. The retry settings match every other request in this class.
        if(jsonObjReq!=null) {
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2 * 30000, 1, 1.0f));
        }
        // Tagged separately from the add request, so the two can be told apart in the shared
        // queue.
        singleton.addToRequestQueue(jsonObjReq, "edit attendance students api calling");

    }





    /**
     * Makes a spinner-style, non-cancelable progress dialog in the app's theme and stores it in
     * pd. It does not show it.
     */
    private void setDialog(Context ctx) {
        pd = new ProgressDialog(ctx, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
