/*
 * Lists a student's daily attendance for a date range and shows the number of days, present days,
 * absent days and holidays. On start it sets a default ten-day range ending today. It then decides
 * whose records to load: an id passed in the intent, the only stored student, or a child chosen in
 * ChildChoicePopupActivity. That id goes into the shared Constants.attendance_user_id, and the
 * range and id are posted to the attendance API. The search button opens
 * AttendanceDateFilterPopUpActivity, whose result replaces the range and reloads the list.
 * Responses are parsed in parseNetworkResponse on Volley's request thread, and UI changes are
 * posted back to the UI thread.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.AttendanceParentViewAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AttendanceParentViewDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AttendanceParentViewPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aim: For viewing the attendance status of all the dates of the student
 */
public class AttendanceParentViewActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    /**
     * Backing list owned by the adapter. It is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<AttendanceParentViewDataResponsePojo> attendanceParentViewDataResponsePojoArrayList;
    private AttendanceParentViewAdapter attendanceParentViewAdapter;
    private Singleton singleton;
    private SharedPreferences sharedPreferences;
    /**
     * Read from shared preferences in getRef and sent as the Authorization header. It is null if
     * no token is stored.
     */
    private String api_token;
    private TextView tv_no_logs, tv_total_days, tv_present_days, tv_absent_days, tv_holidays;
    private ProgressDialog pd;
    /**
     * Status passed in the intent. If it is "absent", the first loaded list prompts the user to
     * apply for leave, and then it is set to null.
     */
    private String status;
    private ImageButton ib_search;
    /**
     * Default range: today and nine days before it, which is ten days counting both ends.
     */
    private Date dt_from, dt_to;
    private String from_date, to_date;
    private String user_id = "";
    /**
     * Students stored on the device. Its size decides between the chooser and loading directly.
     */
    ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    /**
     * Set when the screen was opened with the push extra. Back then also starts the home screen.
     */
    private boolean push = false;


    /**
     * The order matters here. getRef sets the default range and the views, and setDialog creates
     * pd, before any path below calls callAttendanceLogApi, which shows pd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_parent_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceParentViewActivity.this.finish();
            }
        });
        //find refs
        getRef();
        //set dialog
        setDialog(this);

        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dateFilterIntent = new Intent(AttendanceParentViewActivity.this, AttendanceDateFilterPopUpActivity.class);
                // Request code 10 is handled in onActivityResult as a date-filter result.
                startActivityForResult(dateFilterIntent, 10);
            }
        });
        Intent i = getIntent();
        if (i != null) {
            Bundle extras = i.getExtras();
            if (extras != null) {
                if (extras.getBoolean("push", false)) {
                    push = true;
                }
                if (i.getStringExtra("status") != null) {
                    status = i.getStringExtra("status").trim();
                }
                if (i.getStringExtra("user_id") != null) {
                    user_id = i.getStringExtra("user_id");
                }
            }
        }
        // An id other than "0" or empty loads that student directly. Otherwise the stored students
        // decide: more than one opens the chooser, exactly one is used, and with none no request
        // is made.
        if (user_id != null) {
            if (!user_id.equals("0") && (!user_id.equals(""))) {

                // callAttendanceLogApi reads the id from this static field, not from user_id.
                Constants.attendance_user_id = user_id;
                callAttendanceLogApi(this);
            } else {
                studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
                if (studentLoginResponsePojoArrayList.size() > 1) {
                    // Request code 11 is handled in onActivityResult as a child choice.
                    startActivityForResult(new Intent(this, ChildChoicePopupActivity.class), 11);
                } else if (studentLoginResponsePojoArrayList.size() == 1) {
                    Constants.attendance_user_id = studentLoginResponsePojoArrayList.get(0).getUser_id();
                    callAttendanceLogApi(this);
                }
            }
        } else {
            studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
            if (studentLoginResponsePojoArrayList.size() > 1) {
                startActivityForResult(new Intent(this, ChildChoicePopupActivity.class), 11);
            } else if (studentLoginResponsePojoArrayList.size() == 1) {
                Constants.attendance_user_id = studentLoginResponsePojoArrayList.get(0).getUser_id();
                callAttendanceLogApi(this);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed filter reloads. Unpicked fields come back as empty strings, which are
        // non-null, so confirming with no dates still sends a request with empty dates.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                from_date = extras.getString("from_date");
                to_date = extras.getString("to_date");

                // Reloads if either extra is non-null.
                if ((from_date != null) || (to_date != null)) {

                    callAttendanceLogApi(this);
                }

            }
        }
        // Any result other than OK closes the screen, since no student was chosen to show.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                user_id = extras.getString("user_id");
                Constants.attendance_user_id = user_id;
                callAttendanceLogApi(this);

            } else {
                finish();
            }
        }
    }


    /**
     * Finds the views, binds the adapter, reads the token and sets the default date strings before
     * the first request.
     */
    private void getRef() {
        attendanceParentViewDataResponsePojoArrayList = new ArrayList<>();
        attendanceParentViewAdapter = new AttendanceParentViewAdapter(this, attendanceParentViewDataResponsePojoArrayList);
        // The search button sits inside the toolbar layout, so it is looked up through the
        // toolbar.
        ib_search = findViewById(R.id.toolbar).findViewById(R.id.ib_search);
        singleton = Singleton.getInstance();
        sharedPreferences = this.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("accessToken", null);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(attendanceParentViewAdapter);
        tv_no_logs = findViewById(R.id.tv_no_logs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Today is the end of the default range.
        dt_to = Calendar.getInstance().getTime();
        Calendar c = Calendar.getInstance();
        // Nine days back gives the start of the default range.
        c.add(Calendar.DATE, -9);
        dt_from = c.getTime();
        // Locale.US keeps the digits ASCII for the server, as the pop-up's dates are.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String convertedDate = dateFormat.format(dt_to);
        System.out.println(convertedDate);
        from_date = dateFormat.format(dt_from);
        to_date = dateFormat.format(dt_to);
        tv_absent_days = findViewById(R.id.tv_absent_days);
        tv_holidays = findViewById(R.id.tv_holidays_value);
        tv_present_days = findViewById(R.id.tv_present_days);
        tv_total_days = findViewById(R.id.tv_total_days);
        // Summary counts stay blank until a response with entries fills them.
        tv_holidays.setText("");
        tv_present_days.setText("");
        tv_absent_days.setText("");
        tv_total_days.setText("");


    }


    /**
     * Posts from_date, to_date and the selected student id as a JSON body. A success is handled
     * mostly in parseNetworkResponse, because that is where the body is turned into the pojo.
     * onResponse only logs and dismisses the dialog.
     */
    private void callAttendanceLogApi(final Context context) {
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("from_date", from_date);
        params.put("to_date", to_date);
        params.put("selected_user_id", Constants.attendance_user_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.attendance-service.example/api/student/attendance", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.d("monthwise events", response.toString());
                }
                pd.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure hides the list. Only no-connection and timeout errors get the
                // network message here. Server-sent messages are shown from parseNetworkError.
                mRecyclerView.setVisibility(View.GONE);
                pd.dismiss();
                String err_msg = "";
                if (error instanceof NoConnectionError) {

                    err_msg = getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {

                    err_msg = getString(R.string.network_error_message);

                }
                // Other error types leave err_msg empty and show no toast from this listener.
                if (!err_msg.equalsIgnoreCase("")) {
                    Toasty.error(AttendanceParentViewActivity.this, err_msg, Toast.LENGTH_SHORT).show();


                }

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String jsonStr = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonStr);
                        // Gson maps the raw body onto AttendanceParentViewPojo before the status
                        // code is checked.
                        final AttendanceParentViewPojo attendanceParentViewPojo = new Gson().fromJson(jsonStr, AttendanceParentViewPojo.class);
                        // Only 200 and 304 update the screen. Other codes on this path change
                        // nothing.
                        if ((response.statusCode == 200) || (response.statusCode == 304)) {
                            if (attendanceParentViewPojo.getAttendanceParentViewDataResponsePojoArrayList().size() != 0) {
                                (AttendanceParentViewActivity.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Total days is the number of entries returned, whatever
                                        // their status.
                                        tv_total_days.setText(attendanceParentViewPojo.getAttendanceParentViewDataResponsePojoArrayList().size() + "");
                                        int present, absent, holiday;
                                        present = 0;
                                        absent = 0;
                                        holiday = 0;
                                        for (int i = 0; (i < attendanceParentViewPojo.getAttendanceParentViewDataResponsePojoArrayList().size()); i++) {
                                            String status = attendanceParentViewPojo.getAttendanceParentViewDataResponsePojoArrayList().get(i).getStatus();
                                            // Matching trims the status and ignores case, so "
                                            // Present" counts as present. A null status counts as
                                            // none of the three, as the list shows it n/a.
                                            if (status != null && status.trim().equalsIgnoreCase("present")) {
                                                ++present;
                                            }
                                            if (status != null && status.trim().equalsIgnoreCase("absent")) {
                                                ++absent;
                                            }
                                            if (status != null && status.trim().equalsIgnoreCase("holiday")) {
                                                ++holiday;
                                            }
                                            // Set on every pass, so the values left after the loop
                                            // are the totals. For example, statuses present,
                                            // absent and present give 2 present, 1 absent and 0
                                            // holidays, with 3 total days.
                                            tv_absent_days.setText(absent + "");
                                            tv_holidays.setText(holiday + "");
                                            tv_present_days.setText(present + "");

                                        }
                                        attendanceParentViewDataResponsePojoArrayList.clear();
                                        // The screen list is replaced with the response entries,
                                        // not added to them.
                                        attendanceParentViewDataResponsePojoArrayList.addAll(attendanceParentViewPojo.getAttendanceParentViewDataResponsePojoArrayList());
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        tv_no_logs.setVisibility(View.GONE);
                                        // Shown in the reverse of the server's order.
                                        Collections.reverse(attendanceParentViewDataResponsePojoArrayList);
                                        attendanceParentViewAdapter.notifyDataSetChanged();
                                        pd.dismiss();
                                        // This is the status field from the intent, because the
                                        // loop's local status is out of scope here.
                                        if ((status != null) && (status.equalsIgnoreCase("absent"))) {
                                            AlertDialog.Builder builder;
                                            // From Lollipop on, the dialog uses the platform's
                                            // material alert theme.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                                            } else {
                                                builder = new AlertDialog.Builder(context);
                                            }
                                            builder.setTitle(getString(R.string.reason_for_leave))
                                                    .setMessage(getString(R.string.do_you_wish_for_leave))
                                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(AttendanceParentViewActivity.this, LeaveApplicationActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // do nothing
                                                        }
                                                    })
                                                    .setIcon(R.mipmap.ic_launcher)
                                                    .show();
                                        }
                                        // Cleared so that later reloads, such as after a date
                                        // filter, do not prompt again.
                                        status = null;
                                    }
                                });

                            } else {
                                ((AttendanceParentViewActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        mRecyclerView.setVisibility(View.GONE);
                                        // With no entries, the no-logs message replaces the list,
                                        // and the summary counts keep their earlier values.
                                        tv_no_logs.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                // The superclass turns the body into the JSONObject that onResponse receives.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                String jsonError = "";

                NetworkResponse response = volleyError.networkResponse;
                if (response != null) {

                    try {
                        jsonError = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + jsonError);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonError);

                        final JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String error = jsonArray.getString(0);
                        (AttendanceParentViewActivity.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(AttendanceParentViewActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e1) {
                        // Couldn't properly decode error response
                        e1.printStackTrace();

                    }

                }
                // The error is returned as is, so onErrorResponse still runs after the toast.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", api_token);
                params.put("Client-Id", "YOUR_CLIENT_ID");
                return params;
            }
        };
        // Waits up to 60 seconds per attempt and uses Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        singleton.addToRequestQueue(jsonObjectRequest, "Attendance logs api calling");
    }


    /**
     * Creates the spinner dialog that each request shows. It cannot be cancelled by the user and
     * closes only through dismiss.
     */
    private void setDialog(Context context) {
        pd = new ProgressDialog(context, R.style.MyTheme);

        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When opened from a push, back starts the home screen, since it may not already be on the
        // back stack.
        if (push) {
            startActivity(new Intent(this, HomeScreenActivity.class));
        }
        finish();

    }
}
