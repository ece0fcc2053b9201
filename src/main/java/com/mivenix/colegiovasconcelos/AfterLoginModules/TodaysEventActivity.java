/*
 * Shows the events for one day, taken from the "date" extra. onCreate reads the saved token and
 * role and binds the views through getRef, loads the stored student records and builds the
 * progress dialog. It then calls setRecyclerViewLayoutManager, which installs a layout manager and
 * starts callFilterWiseApi. That method posts the reformatted date to an endpoint picked by role.
 * On the network thread, parseNetworkResponse parses the body with Gson, then on the UI thread
 * merges rows that share an event id into one entry whose "for" text joins student first names.
 * The empty-state check also reads a static list in CalendarFragment, which onBackPressed clears.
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
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.SelectedDayEventListAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.CalendarFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwiseDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwisePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import in.myinnos.gifimages.gif.GifView;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysEventActivity extends AppCompatActivity {

    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Bundle key under which the current layout manager type is saved and restored across
     * re-creation.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    protected LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter in getRef, so it is cleared and refilled in
     * place rather than reassigned, and the adapter is told to refresh.
     */
    private ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList;
    /**
     * Used only to turn an event row's user_id into a student first name when building the "for"
     * text.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private SharedPreferences sharedPreferences;
    /**
     * api_token is sent as the Authorization header; role_id "1" or "2" switches the request to
     * the admin endpoint.
     */
    private String api_token, role_id;
    private Singleton singleton;
    private ProgressDialog pd;
    /**
     * Expected in dd/MM/yyyy form; if no "date" extra arrives it stays empty, parsing fails and
     * the request carries an empty event_date.
     */
    private String selected_date = "";
    private TextView tv_no_events, tv_date;
    SelectedDayEventListAdapter selectedDayEventListAdapter;
    private GifView gifView;
    private ImageView img_todays_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_event);

        // Must run first: it finds tv_date and mRecyclerView, which the lines below and
        // setRecyclerViewLayoutManager dereference.
        getRef();
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        // Has to precede setRecyclerViewLayoutManager, because that call reaches
        // callFilterWiseApi, which calls pd.show().
        setDialog(this);

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getStringExtra("date") != null) {
                selected_date = intent.getStringExtra("date");
                tv_date.setText(intent.getStringExtra("date"));
            }
        }

        img_todays_event = (ImageView) findViewById(R.id.img_todays_event);

        // Glide plays the remote animated image into img_todays_event; both listener callbacks
        // return false, so Glide keeps its default handling of errors and of showing the result.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_todays_event);

        Glide.with(TodaysEventActivity.this)
                .load("https://media.giphy.com/media/3og0IAcRL1z9Z6bazS/giphy.gif")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageViewTarget);

        // Linear is the default; a type saved by onSaveInstanceState replaces it when the screen
        // is re-created.
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Besides installing the layout manager, this call starts the events request, so every
        // onCreate, including re-creation, fetches again.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

    }


    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // Casting to LinearLayoutManager also covers the grid case, since GridLayoutManager
            // extends it; on the first call from onCreate no manager is set yet and the position
            // stays 0.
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

        // The fetch is tied to setting the layout, so switching layout type would also reload the
        // day's events.
        callFilterWiseApi(this);

    }


    private void getRef() {
        sharedPreferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = sharedPreferences.getString("accessToken", null);
        role_id = sharedPreferences.getString("role_id", null);

        calendarMonthwiseDataResponsePojoArrayList = new ArrayList<>();


        tv_no_events = (TextView) findViewById(R.id.tv_no_events);
        tv_date = (TextView) findViewById(R.id.tv_date);

        singleton = Singleton.getInstance();


        selectedDayEventListAdapter = new SelectedDayEventListAdapter(calendarMonthwiseDataResponsePojoArrayList, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mRecyclerView.setAdapter(selectedDayEventListAdapter);


        // This reads CalendarFragment's static list, not this screen's list, which is still empty
        // here; the response handling later sets the visibility again.
        if (CalendarFragment.calendarMonthwiseDataResponsePojoArrayList_selected_date.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            tv_no_events.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tv_no_events.setVisibility(View.GONE);
        }


    }

    /**
     * Defined layout types to look for when rebuilding the {@link RecyclerView}.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The layout manager type is read back under this key when the screen is re-created.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the shared static list makes the next opening of this screen start from an
        // empty selection.
        CalendarFragment.calendarMonthwiseDataResponsePojoArrayList_selected_date.clear();
        finish();
    }


    private void callFilterWiseApi(final Context context) {
        String url = "api/event/event_date";

        // A null role keeps the default endpoint; only roles "1" and "2" get the admin path.
        if (role_id != null)
            if (role_id.equals("1") || role_id.equals("2"))
                url = "api/event/event_date/admin";

        // The dialog is non-cancelable, so each outcome must dismiss it: onResponse,
        // onErrorResponse and both branches in parseNetworkResponse do.
        pd.show();

        Map<String, String> params = new HashMap<>();


        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        String selected_date_formatted = "";
        try {
            Date date = format.parse(selected_date);
            cal.setTime(date);

            // Calendar.MONTH is zero-based, hence the +1, and the parts are not zero-padded: input
            // 05/03/Y gives "Y-3-5".
            selected_date_formatted = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        params.put("event_date", selected_date_formatted);

        JsonObjectRequest jsonObjectRequest;
        // The body is the JSON object {"event_date": ...}, posted to the base address joined with
        // the relative path chosen above.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.school-events.example/" + url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Only logs; the list is filled in parseNetworkResponse, which runs before this
                // callback.
                if (response != null)
                    Log.d("monthwise events", response.toString());

                pd.dismiss();


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error hides the list. A toast is shown here only for no-connection or
                // timeout errors; server error bodies are toasted by parseNetworkError.
                mRecyclerView.setVisibility(View.GONE);
                pd.dismiss();

                String error_message = "";

                if (error instanceof NoConnectionError) {

                    error_message = getString(R.string.network_error_message);

                } else if (error instanceof TimeoutError) {

                    error_message = getString(R.string.network_error_message);

                }
                if (!error_message.equalsIgnoreCase("")) {
                    Toasty.error(TodaysEventActivity.this, error_message, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread, so every view change below is posted through
                // runOnUiThread; the super call at the end still delivers the parsed object to
                // onResponse.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + json);

                        Gson gson = new Gson();
                        final CalendarMonthwisePojo calendarMonthwisePojo = gson.fromJson(json, CalendarMonthwisePojo.class);

                        // Only 200 and 304 update the screen; other codes leave the list and the
                        // dialog as they are here.
                        if (response.statusCode == 200 || response.statusCode == 304) {

                            pd.dismiss();

                            // A non-empty result is merged and shown; an empty one switches to the
                            // no-events text.
                            if (calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().size() != 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Maps a distinct event's index to its position in the shown list
                                        SparseIntArray array = new SparseIntArray();
                                        tv_no_events.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        String str_for = "";
                                        int num = 0;

                                        ArrayList<Integer> event_ids = new ArrayList<>();

                                        // Cleared first so a repeated response does not append
                                        // duplicates to the adapter's list.
                                        calendarMonthwiseDataResponsePojoArrayList.clear();

                                        for (int i = 0; i < calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().size(); i++) {
                                            str_for = "";

                                            // If several students match, the last one's first name
                                            // is kept; with no match str_for stays empty.
                                            for (int j = 0; j < studentLoginResponsePojoArrayList.size(); j++) {

                                                if ((calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getUser_id() + "").equals(studentLoginResponsePojoArrayList.get(j).getUser_id()))
                                                    str_for = studentLoginResponsePojoArrayList.get(j).getFirst_name();
                                            }


                                            boolean isEvent_listed = false;
                                            int num_ = 0;
                                            // event_ids holds each distinct event id in the order
                                            // first seen, so its index j lines up with the keys
                                            // stored in array.
                                            for (int j = 0; j < event_ids.size(); j++) {


                                                if (calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getEvent_id() == event_ids.get(j)) {
                                                    isEvent_listed = true;
                                                    num_ = array.get(j);
                                                }
                                            }

                                            // The first row of an event is added with its name,
                                            // and later rows of the same event append ", name".
                                            // Rows (7, X), (9, Y), (7, Z) give two entries: 7 "X,
                                            // Z" and 9 "Y".
                                            if (!isEvent_listed) {
                                                // num equals the list size at this point, so the key
                                                // and the position are the same number.
                                                array.append(num, calendarMonthwiseDataResponsePojoArrayList.size());
                                                calendarMonthwiseDataResponsePojoArrayList.add(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i));
                                                event_ids.add(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getEvent_id());
                                                num++;
                                                // Sets the name on the object just added, which is
                                                // the same object held in the parsed response.
                                                calendarMonthwiseDataResponsePojoArrayList.get(calendarMonthwiseDataResponsePojoArrayList.size() - 1).setStr_for(str_for);
                                            } else {

                                                // num_ came from array, so it points at the entry
                                                // first added for this event id.
                                                String strfor = calendarMonthwiseDataResponsePojoArrayList.get(num_).getStr_for() + ", " + str_for;

                                                calendarMonthwiseDataResponsePojoArrayList.get(num_).setStr_for(strfor);
                                            }

                                            System.out.println(calendarMonthwisePojo.getCalendarMonthwiseDataResponsePojoArrayList().get(i).getStart_date() + " date " + i);
                                        }

                                        // Needed because the adapter holds this same list and does
                                        // not see in-place changes otherwise.
                                        selectedDayEventListAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((TodaysEventActivity) context).runOnUiThread(new Runnable() {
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
                // A connection failure may carry no response, and then nothing is shown here.
                NetworkResponse response = volleyError.networkResponse;
                if (response != null) {
                    String json = "";
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Network response is " + response.statusCode + json);

                    JSONObject object;
                    try {

                        object = new JSONObject(json);

                        // Expects a body with an "error" array and toasts its first entry; a body
                        // of another shape raises JSONException, which is only logged.
                        JSONArray errors = object.getJSONArray("error");


                        final String errorString = errors.getString(0);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(TodaysEventActivity.this, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Returning the super result lets onErrorResponse still run after this toast.
                return super.parseNetworkError(volleyError);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "CLIENT_ID_PLACEHOLDER");

                return headers;
            }
        };
        // Allows 60 seconds per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared Singleton request queue under this tag.
        singleton.addToRequestQueue(jsonObjectRequest, "Calendar filter wise api calling");
    }

    /**
     * The spinner cannot be dismissed by the user, so it stays up until a callback closes it.
     */
    private void setDialog(Context context) {
        pd = new ProgressDialog(context, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
