/*
 * Shows a list of events matching a filter the user picks in a popup screen, which opens as soon
 * as this screen is created. onCreate prepares the list and its layout, then starts the popup;
 * onActivityResult reads the chosen dates and event type ids and calls callFilterwiseEventsApi, or
 * closes the screen if the popup was not confirmed. The request's parseNetworkResponse decodes the
 * reply on Volley's worker thread and posts a UI-thread task that refills the adapter's list in
 * place, merging rows with the same event id. The modal progress dialog made in setDialog is shown
 * before the request and dismissed from the success, error and empty-result paths.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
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
import com.jmavarez.materialcalendar.Util.CalendarDay;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.CalendarListAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwiseDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwisePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.SearchEventRequestPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen hosting the filtered event list; its fields are shared between the lifecycle methods and
 * the anonymous request callbacks below.
 */
public class EventSearchActivity extends AppCompatActivity {
    /**
     * Adapter bound to calendarMonthwiseDataResponsePojoArrayList; it only sees changes made to
     * that same list instance.
     */
    CalendarListAdapter calendarListAdapter;
    private String from_date, to_date;
    private ProgressDialog pd;
    protected RecyclerView.LayoutManager mLayoutManager;
    private Toolbar toolbar;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private RecyclerView mRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Backing list of the adapter, cleared and refilled on every successful non-empty reply, one
     * entry per distinct event id.
     */
    private ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList;
    private String api_token;
    private Singleton singleton;
    private SharedPreferences sharedPreferences;
    private String role_id;
    private TextView tv_no_events;
    /**
     * Event type ids from the popup, replaced on each result; may become null if the popup returns
     * no such extra.
     */
    private ArrayList<String> event_id_array = new ArrayList<>();
    /**
     * Locally stored login records, loaded once in onCreate and used to turn a reply's user id
     * into a first name.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_search);
        singleton = Singleton.getInstance();
        sharedPreferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        // Loaded before any request is made so the name lookup in the response task has data to
        // search.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        // The dialog must exist before callFilterwiseEventsApi runs, because that method shows it
        // without a null check.
        setDialog(this);
        calendarMonthwiseDataResponsePojoArrayList = new ArrayList<CalendarMonthwiseDataResponsePojo>();
        // The adapter keeps this list object; later code clears and adds to it rather than
        // assigning a new list, so the two stay connected.
        calendarListAdapter = new CalendarListAdapter(calendarMonthwiseDataResponsePojoArrayList, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(calendarListAdapter);

        tv_no_events = (TextView) findViewById(R.id.tv_no_events);
        api_token = sharedPreferences.getString("accessToken", null);
        role_id = sharedPreferences.getString("role_id", null);


        // Linear is the default; a saved state replaces it with the type stored under
        // KEY_LAYOUT_MANAGER by onSaveInstanceState.
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

//open by default the filter popup activity
        Intent intent = new Intent(EventSearchActivity.this, EventFilterPopupActivity.class);
        // Request code 10 must match the check in onActivityResult; since this runs in every
        // onCreate, the popup opens again whenever the screen is re-created.
        startActivityForResult(intent, 10);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for this request, such as the user backing out of the
        // popup, closes this screen too.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                from_date = bundle.getString("from_date");
                to_date = bundle.getString("to_date");
                event_id_array = bundle.getStringArrayList("event_id_array");
                // A request is sent if at least one date is set, or, with no dates, if one or more
                // type ids were chosen; for example no dates and an empty id list sends nothing
                // and leaves the screen as it was.
                if (from_date != null || to_date != null) {
                    callFilterwiseEventsApi(this);
                } else if (event_id_array != null && event_id_array.size() != 0) {
                    callFilterwiseEventsApi(this);
                }
            } else {
                finish();
            }
        }
    }

    private void callFilterwiseEventsApi(final Context context) {
        final String api;
        // Role ids "1" and "2" use the admin endpoint; any other role, or no stored role, uses the
        // general one.
        if ((role_id != null) && (role_id.equals("1") || role_id.equals("2"))) {
            api = "api/event/daterange/admin";
        } else {
            api = "api/event/daterange";
        }
        pd.show();
        System.out.println("From date sent is " + from_date + " to date sent is " + to_date);
        JSONObject json;
        Gson gson = new Gson();
        // The body is built by serializing the request object with Gson and re-parsing the text
        // into a JSONObject, the type JsonObjectRequest takes; if parsing fails json stays null
        // and is passed on as is.
        SearchEventRequestPojo requestPojo = new SearchEventRequestPojo();
        requestPojo.setEvent_type_id(event_id_array);
        requestPojo.setFrom_date(from_date);
        requestPojo.setTo_date(to_date);
        json = null;
        try {
            json = new JSONObject(gson.toJson(requestPojo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            String jsonStringArray = json.toString();
            System.out.println("Request sent is " + jsonStringArray);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.school-events.example/" + api, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only logs and closes the dialog; the list is updated from
                        // parseNetworkResponse, which Volley calls before this listener.
                        if (response != null) {
                            Log.d("monthwise events", response.toString());
                        }
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the list for every error, but toasts here only for no connection or
                // timeout; server error messages are toasted from parseNetworkError.
                mRecyclerView.setVisibility(View.GONE);
                pd.dismiss();
                String error_message = "";
                if (error instanceof NoConnectionError) {
                    error_message = getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    error_message = getString(R.string.network_error_message);
                }
                if (!error_message.equalsIgnoreCase("")) {
                    Toasty.error(EventSearchActivity.this, error_message, Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    String jsonString = null;
                    try {
                        // The raw body is decoded as UTF-8 and mapped by Gson; only a 200 status
                        // goes on to update the screen.
                        jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        final CalendarMonthwisePojo calendarMonthwisePojo = new Gson().fromJson(jsonString, CalendarMonthwisePojo.class);
                        if (response.statusCode == 200) {

                            // A non-empty event list rebuilds the adapter's rows; an empty one
                            // shows the no-events text instead.
                            if (calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().size() != 0) {
                                // The view work is posted to the UI thread because this method
                                // runs on Volley's worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // sparseIntArray maps a position in eventid_array to the
                                        // adapter row for that event; both grow by one together,
                                        // so key and value stay equal.
                                        SparseIntArray sparseIntArray = new SparseIntArray();
                                        pd.dismiss();
                                        tv_no_events.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        ArrayList<Integer> eventid_array = new ArrayList<Integer>();
                                        calendarMonthwiseDataResponsePojoArrayList.clear();
                                        String str_for = "";
                                        int index_count = 0;
                                        for (int i = 0; i < calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().size(); i++) {
                                            str_for = "";
//find the username using userid
                                            for (int user_index = 0; user_index < studentLoginResponsePojoArrayList.size(); user_index++) {
                                                if ((calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getUser_id() + "").equals(studentLoginResponsePojoArrayList.get(user_index).getUser_id())) {
                                                    str_for = studentLoginResponsePojoArrayList.get(user_index).getFirst_name();
                                                }
                                            }
//merge the names of all users that share the same event id into one entry
                                            boolean isevent_id_in_arraylist = false;
                                            int arraylist_index = 0;
                                            // Example: ids 7, 9, 7 for users Ana, Luis, Eva give
                                            // row 0 for id 7 named "Ana", row 1 for id 9 named
                                            // "Luis", then the second 7 matches position 0 and row
                                            // 0 becomes "Ana, Eva".
                                            for (int j = 0; j < eventid_array.size(); j++) {
                                                if ((calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getEvent_id() == eventid_array.get(j))) {
                                                    arraylist_index = sparseIntArray.get(j);
                                                    isevent_id_in_arraylist = true;
                                                }
                                            }
                                            if (!isevent_id_in_arraylist) {
                                                // Recorded before the add, so the value is the index
                                                // the new row is about to take.
                                                sparseIntArray.append(index_count, calendarMonthwiseDataResponsePojoArrayList.size());
                                                calendarMonthwiseDataResponsePojoArrayList.add(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i));
                                                eventid_array.add(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getEvent_id());
                                                index_count++;
                                                // The name goes on the row just added, which is the
                                                // same object taken from the decoded reply.
                                                calendarMonthwiseDataResponsePojoArrayList.get(calendarMonthwiseDataResponsePojoArrayList.size() - 1).setStr_for(str_for);
                                            } else {
                                                String new_str = calendarMonthwiseDataResponsePojoArrayList.get(arraylist_index).getStr_for() + ", " + str_for;
                                                calendarMonthwiseDataResponsePojoArrayList.get(arraylist_index).setStr_for(new_str);
                                            }
                                            CalendarDay selectedDate = CalendarDay.from(new Date());
                                            System.out.println(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getStart_date() + " date " + i);
                                            Date mDate = null;
                                            if (calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getStart_date() != null) {
                                                try {
                                                    mDate = new SimpleDateFormat("yyyy-MM-dd").parse(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getStart_date());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // One notification after the loop redraws all rebuilt rows
                                        // at once.
                                        calendarListAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((EventSearchActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        mRecyclerView.setVisibility(View.GONE);
                                        tv_no_events.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The parent parser still produces the response Volley hands to onResponse; the UI
                // task above is already queued by then.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the server sent a body, its first "error" array element is toasted on the
                // UI thread; bodies that are not JSON or lack that array are only logged.
                NetworkResponse response = volleyError.networkResponse;
                String errorString = "";
                if (response != null) {
                    try {
                        errorString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + errorString);
                    try {
                        JSONObject jsonObject = new JSONObject(errorString);
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        errorString = jsonArray.getString(0);
                        final String finalErrorString = errorString;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(EventSearchActivity.this, finalErrorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The error is returned unchanged, so onErrorResponse still runs after this
                // method.
                return super.parseNetworkError(volleyError);
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored access token is sent as the Authorization value as is, and is null
                // when no token was saved.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");

                return headers;
            }
        };
        // Each attempt gets 60 seconds, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the shared Singleton queue under this tag.
        singleton.addToRequestQueue(jsonObjectRequest, "filter events wise api calling");

    }

    /**
     * Layout choices for the list; the type in use is saved across re-creation.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Installs a fresh layout manager of the given type and scrolls to the item that was first
     * fully visible under the old one, or to 0 when none was set, as on the first call from
     * onCreate.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast also holds for GridLayoutManager, since it extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(this, 2);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(this);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(this);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The layout manager type is read back under this key when the screen is re-created.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The spinner is not cancelable, so it stays up until one of the request callbacks dismisses
     * it.
     */
    private void setDialog(Context context) {
        pd = new ProgressDialog(context, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
