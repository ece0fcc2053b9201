/*
 * Shows a month calendar with event indicators and a list of the month's events, and fetches those
 * events from a web API each time the visible month changes. onCreateView wires the host
 * activity's toolbar, sets the title to the current month name, and sends the first request. The
 * response is parsed on the request thread in parseNetworkResponse. A UI-thread runnable then
 * merges rows that share an event id into one list entry, joining the matching student first
 * names, and marks every day each event covers. Tapping a date copies that day's events into a
 * public static list and opens another activity that reads it. mActivity is set in onAttach and
 * must be set before onCreateView runs, because the dialog, preferences and toolbar all come from
 * it.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.jmavarez.materialcalendar.CalendarView;
import com.jmavarez.materialcalendar.Interface.OnDateChangedListener;
import com.jmavarez.materialcalendar.Interface.OnMonthChangedListener;
import com.jmavarez.materialcalendar.Util.CalendarDay;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.CalendarListAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddEventsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventSearchActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwiseDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwisePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.TodaysEventActivity;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private ImageView iv_switch, iv_search;
    private TextView tv_title;
    private RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    CalendarView calendarView;
    private SharedPreferences preferences, sharedPreferences;
    private ImageView iv_add;
    /**
     * Backing list of the adapter created in getRef. It is the same instance the adapter holds, so
     * the response handler clears and refills it in place and then calls notifyDataSetChanged
     * instead of replacing it.
     */
    private ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList;
    /**
     * Public and static so another activity can read the events of the tapped day without them
     * passing through intent extras.
     */
    public static ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList_selected_date = new ArrayList<>();
    CalendarListAdapter calendarListAdapter;
    /**
     * Days that get an indicator dot. The set is emptied and rebuilt on each response that holds
     * events, then handed to calendarView.addEvents.
     */
    private HashSet<CalendarDay> calendarDays;
    private ProgressDialog pd;
    private Activity mActivity;
    private Singleton singleton;
    private String api_token;
    /**
     * Locally stored login rows, read with listAll in onCreateView. The response handler scans
     * them to turn an event's user_id into a first name.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private String role_id = "";
    private TextView tv_no_events;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must come before callMonthwiseEventsApi below, which calls pd.show().
        setDialog(mActivity);
        View view = inflater.inflate(R.layout.fragment_calendar, null);
        getRef(view);
        // This is loaded before the first request because the response runnable iterates it for
        // every event.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        // These views belong to the host activity's toolbar, not to this fragment's layout, so
        // their visibility set here stays in effect after the fragment is replaced.
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_toolbar_title);
        iv_search = toolbar.findViewById(R.id.iv_search);
        iv_switch = toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);
        iv_search.setVisibility(View.VISIBLE);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, EventSearchActivity.class);
                startActivity(i);
            }
        });

        // This static list is cleared here and on each date tap, which then adds the matching
        // events to it, so it is shared with TodaysEventActivity by reference, not by extras.
        calendarMonthwiseDataResponsePojoArrayList_selected_date.clear();
        calendarView.setIndicatorsVisibility(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        calendarDays = new HashSet<>();
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        mRecyclerView.setLayoutManager(mLayoutManager);
        sharedPreferences = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        // The token is sent unchanged as the Authorization header. It is null if nothing was
        // stored.
        api_token = sharedPreferences.getString("accessToken", null);
        role_id = sharedPreferences.getString("role_id", null);

        // Role "4" hides the add button and every other role shows it. When no role is stored,
        // iv_add keeps the visibility the layout gives it.
        iv_add = toolbar.findViewById(R.id.iv_add);
        if (role_id != null) {
            if (!role_id.trim().equals("4")) {
                iv_add.setVisibility(View.VISIBLE);
            } else {
                iv_add.setVisibility(View.GONE);
            }
        }
        // The month name comes from SimpleDateFormat with the default locale. convertToSpanish
        // only knows lowercase English names, so "march" becomes "Marzo", while a name it does not
        // know is shown with only its first letter uppercased.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MMMM");
        String monthName = format.format(c.getTime());
        if (monthName != null) {
            monthName = monthName.toLowerCase();
        }
        if (monthName != null) {
            if ((convertToSpanish(monthName) != null)) {
                monthName = convertToSpanish(monthName);
            } else {
                monthName = monthName.substring(0, 1).toUpperCase() + monthName.substring(1);
            }
        } else {
            monthName = "";
        }
        tv_title.setText(monthName + " " + c.get(Calendar.YEAR));

        // Calendar.MONTH is zero-based, so March is sent as "2". The date-tap handler, by
        // contrast, builds a one-based month.
        callMonthwiseEventsApi(mActivity, "" + c.get(Calendar.MONTH), "" + c.get(Calendar.YEAR));

        calendarView.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                // Builds two forms of the tapped date. The display form has an unpadded day and
                // the API form pads both month and day. For day 5 of March, mon is "03" and dd is
                // "05", giving day "5/03/<year>" and day_for_api "<year>-03-05".
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int month = cal.get(Calendar.MONTH) + 1;
                String mon = "";
                String day = "";
                String day_for_api = "";
                if (month < 10) {
                    mon = "0" + String.valueOf(month);
                } else {
                    mon = String.valueOf(month);
                }
                int dayOfMonth = cal.get(Calendar.DATE);
                String dd = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                day = cal.get(Calendar.DATE) + "/" + mon + "/" + cal.get(Calendar.YEAR);
                day_for_api = cal.get(Calendar.YEAR) + "-" + mon + "-" + dd;
                // Cleared first so events from an earlier tap do not carry over into this one.
                calendarMonthwiseDataResponsePojoArrayList_selected_date.clear();
                if (calendarMonthwiseDataResponsePojoArrayList != null) {
                    for (CalendarMonthwiseDataResponsePojo pojo : calendarMonthwiseDataResponsePojoArrayList) {
                        // contains() lets a start_date with extra text after the date, such as a
                        // time, still match. Only the start date is compared, so a multi-day event
                        // is listed only on its first day, even though its later days get
                        // indicators.
                        if (pojo.getStart_date() != null && pojo.getStart_date().contains(day_for_api)) {
                            calendarMonthwiseDataResponsePojoArrayList_selected_date.add(pojo);
                        }
                    }
                }
                // The activity opens even when no event matched, and the static list is then
                // empty.
                Intent i = new Intent(mActivity, TodaysEventActivity.class);
                i.putExtra("date", day);
                startActivity(i);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, AddEventsActivity.class);
                startActivity(i);
            }
        });

        // Repeats the title logic of onCreateView, without the null guards, and requests the newly
        // shown month, again with a zero-based month number.
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(Date date) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                SimpleDateFormat format = new SimpleDateFormat("MMMM");
                String monthName = format.format(cal.getTime());
                monthName = monthName.toLowerCase();
                if ((convertToSpanish(monthName) != null)) {
                    // convertToSpanish is called twice: once to test for a match and once to get
                    // the text.
                    tv_title.setText(convertToSpanish(monthName) + " " + cal.get(Calendar.YEAR));
                } else {
                    monthName = monthName.substring(0, 1).toUpperCase() + monthName.substring(1);
                    tv_title.setText(monthName + " " + cal.get(Calendar.YEAR));
                }
                callMonthwiseEventsApi(mActivity, "" + cal.get(Calendar.MONTH), "" + cal.get(Calendar.YEAR));
            }
        });
        return view;
    }

    /**
     * Creates the event list and the adapter that shares it. It has to run before any request,
     * because the response handler writes into that list and notifies that adapter.
     */
    private void getRef(View view) {
        calendarMonthwiseDataResponsePojoArrayList = new ArrayList<>();
        calendarView = view.findViewById(R.id.calendarView);
        tv_no_events = view.findViewById(R.id.tv_no_events);
        singleton = Singleton.getInstance();
        calendarListAdapter = new CalendarListAdapter(calendarMonthwiseDataResponsePojoArrayList, mActivity);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(calendarListAdapter);
        preferences = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        String primary_color = preferences.getString("primary_color", null);
        String pcolor = "";
        // The loop copies every character from index 1 onward into pcolor, so a stored "#3F51B5"
        // yields "3F51B5". A one-character value yields "".
        if (primary_color != null) {
            char[] chars = primary_color.toCharArray();
            // Drop the leading character of the stored colour
            for (int i = 0; i < primary_color.length(); i++) {
                if (i == 0) {
                    pcolor = "";
                } else {
                    pcolor = pcolor + chars[i];
                }
            }
        }
    }

    /**
     * Either attach overload ends with mActivity pointing at the host. The SDK check in the
     * deprecated overload stops it from doing that work on M and above, where this overload
     * already does it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * This throws ClassCastException if the fragment is attached to a context that is not an
     * Activity.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (Activity) context;
    }

    /**
     * Roles "1" and "2" use the admin endpoint. A null or any other role uses the plain one. The
     * body is a JSON object whose year and month values are both strings. pd is shown here and
     * dismissed from onResponse, onErrorResponse, or the parse step.
     */
    private void callMonthwiseEventsApi(final Context context, String month, String year) {
        String url = "";
        if (role_id != null) {
            if (role_id.equals("1") || role_id.equals("2")) {
                url = "api/event/monthwise/admin";
            } else {
                url = "api/event/monthwise";
            }
        } else {
            url = "api/event/monthwise";
        }
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("year", year);
        params.put("month", month);
        // This is a POST. Its JSON body is built from the params map and the endpoint path is
        // appended to the fixed base URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.school-events.example/" + url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // onResponse only logs and dismisses the dialog. The list and indicators are
                // filled earlier, in parseNetworkResponse.
                if (response != null) {
                    Log.d("monthwise events", response.toString());
                }
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Failures hide the list. A toast appears here only for no-connection and timeout
                // errors. Server errors that carry a body are toasted from parseNetworkError
                // instead.
                mRecyclerView.setVisibility(View.GONE);
                pd.dismiss();
                String error_message = "";
                //This indicates that the request has either timed out or there is no connection
                if (error instanceof NoConnectionError) {
                    error_message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    error_message = "Connection TimeOut! Please check your internet connection.";
                }
                if (!error_message.equalsIgnoreCase(""))
                    Toasty.error(mActivity, error_message, Toast.LENGTH_SHORT).show();
            }
        }

        ) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String utf8String = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + utf8String);

                        CalendarMonthwisePojo calendarMonthwisePojo = new Gson().fromJson(utf8String, CalendarMonthwisePojo.class);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            pd.dismiss();
                            // With events, the list is rebuilt. Without events, the no-events text
                            // replaces the list, and that branch casts the context to
                            // HomeScreenActivity, so the fragment must be hosted there.
                            if (calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().size() != 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Merges rows by event id. event_id_matching records each
                                        // id in the order it was first seen, and array maps that
                                        // position to the entry's index in the list. For rows
                                        // (event 7, X), (event 9, Y), (event 7, Z), the result is
                                        // two entries, and the first has str_for "X, Z".
                                        String str_for = "";
                                        int count = 0;
                                        ArrayList<Integer> event_id_matching = new ArrayList<>();
                                        SparseIntArray array = new SparseIntArray();
                                        tv_no_events.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        calendarMonthwiseDataResponsePojoArrayList.clear();
                                        calendarDays.clear();
                                        for (int k = 0; k < calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().size(); k++) {
                                            str_for = "";
                                            // If several stored users match, the last one wins. If
                                            // none match, str_for stays "", so a merged entry can
                                            // end with ", ".
                                            for (int m = 0; m < studentLoginResponsePojoArrayList.size(); m++) {
                                                if (("" + calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getUser_id()).equals(studentLoginResponsePojoArrayList.get(m).getUser_id())) {
                                                    str_for = studentLoginResponsePojoArrayList.get(m).getFirst_name();
                                                }
                                            }
                                            boolean isEventMatched = false;
                                            int it = 0;
                                            for (int l = 0; l < event_id_matching.size(); l++) {
                                                if (calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getEvent_id() == event_id_matching.get(l)) {
                                                    isEventMatched = true;
                                                    it = array.get(l);
                                                }
                                            }
                                            // For a new event id, the mapping is recorded before
                                            // the add, so it points at the index the row is about
                                            // to take. That index equals count, because both grow
                                            // by one together.
                                            if (!isEventMatched) {
                                                array.append(count, calendarMonthwiseDataResponsePojoArrayList.size());
                                                calendarMonthwiseDataResponsePojoArrayList.add(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k));
                                                event_id_matching.add(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getEvent_id());
                                                count++;
                                                calendarMonthwiseDataResponsePojoArrayList.get(calendarMonthwiseDataResponsePojoArrayList.size() - 1).setStr_for(str_for);
                                            } else {
                                                String str = calendarMonthwiseDataResponsePojoArrayList.get(it).getStr_for() + ", " + str_for;
                                                calendarMonthwiseDataResponsePojoArrayList.get(it).setStr_for(str);
                                            }
                                            CalendarDay day = CalendarDay.from(new Date());
                                            Date date = null;
                                            // The start date is parsed with "yyyy-MM-dd".
                                            // SimpleDateFormat.parse stops once the pattern is
                                            // matched, so trailing text after the date is
                                            // accepted.
                                            try {
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                                date = format.parse(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getStart_date());
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // When the start and end strings differ, getDates adds
                                            // every day from start to end inclusive. A single-day
                                            // event gets only its start day, added below. Each
                                            // CalendarDay is built with a one-based month.
                                            if (!(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getStart_date()).equals(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getEnd_date())) {
                                                ArrayList<Date> datearray1 = getDates(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getStart_date(), calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(k).getEnd_date());
                                                for (int l = 0; l < datearray1.size(); l++) {
                                                    Calendar cal = Calendar.getInstance();
                                                    cal.setTime(datearray1.get(l));
                                                    CalendarDay day1 = CalendarDay.from(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
                                                    calendarDays.add(day1);
                                                }
                                            }
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(date);
                                            CalendarDay day1 = CalendarDay.from(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
                                            calendarDays.add(day1);
                                        }
                                        // The list refresh and indicators are applied once, after
                                        // all rows are processed.
                                        calendarListAdapter.notifyDataSetChanged();
                                        calendarView.addEvents(calendarDays);
                                    }
                                });

                            } else {
                                ((HomeScreenActivity)context).runOnUiThread(new Runnable() {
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
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // This runs only when the error carries a body. It expects JSON shaped as
                // {"error":[...]} and toasts the first element. Any other shape is printed and no
                // toast is shown.
                NetworkResponse response = null;
                if (volleyError.networkResponse != null) {
                    response = volleyError.networkResponse;
                    String errorString = null;
                    try {
                        errorString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        errorString = "";
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(errorString);
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String finalErrorString = jsonArray.getString(0);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(mActivity, finalErrorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The token goes in exactly as stored, with no scheme prefix added.
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };

        // The timeout is 60 seconds with one retry. A backoff multiplier of 1.0 keeps the retry's
        // timeout at 60 seconds too.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The request is queued through the shared singleton under a fixed tag string.
        singleton.addToRequestQueue(jsonObjectRequest, "Calendar month wise api calling");
    }

    /**
     * Returns every day from the first date to the second, inclusive, by stepping a Calendar one
     * day at a time, and Calendar.add handles month rollover. A start on March 30 and an end on
     * April 2 give four dates: 30, 31, 1, 2. If the end is before the start, the list is empty.
     */
    private static ArrayList<Date> getDates(String dateString1, String dateString2) {
        ArrayList<Date> dates = new ArrayList<Date>();
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

        Date date1 = null;
        Date date2 = null;

        try {
            date1 = df1.parse(dateString1);
            date2 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        while (!cal1.after(cal2)) {
            dates.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * The spinner cannot be dismissed by the user, so it stays up until one of the response paths
     * dismisses it.
     */
    private void setDialog(Context context) {
        pd = new ProgressDialog(context, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Maps a lowercase English month name to its Spanish name. It returns null for any other
     * input, and callers then fall back to the capitalized original.
     */
    private String convertToSpanish(String monthName) {
        String str = null;
        switch (monthName) {
            case "january": {
                str = "Enero";
                break;
            }
            case "february": {
                str = "Febrero";
                break;
            }
            case "march": {
                str = "Marzo";
                break;
            }
            case "april": {
                str = "Abril";
                break;
            }
            case "may": {
                str = "Mayo";
                break;
            }
            case "june": {
                str = "Junio";
                break;
            }
            case "july": {
                str = "Julio";
                break;
            }
            case "august": {
                str = "Agosto";
                break;
            }
            case "september": {
                str = "Septiembre";
                break;
            }
            case "october": {
                str = "Octubre";
                break;
            }
            case "november": {
                str = "Noviembre";
                break;
            }
            case "december": {
                str = "Diciembre";
                break;
            }
            default:
                break;
        }
        return str;
    }

    /**
     * onCreateView sets LINEAR_LAYOUT_MANAGER, which matches the LinearLayoutManager it installs
     * on the list.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
