/*
 * Shows the user's notifications in a paged, pull-to-refresh list fetched by a POST request
 * through the shared Volley queue. onCreateView wires the views, reads the token and role from
 * preferences and asks for the first page. A swipe resets offset to 0, and a scroll to the last
 * item asks for the next page; the loading flag blocks further scroll requests until a full page
 * or an error comes back. Each response is parsed by Gson inside parseNetworkResponse, and the
 * list changes are posted to the UI thread, where entries sharing a notification id within one
 * page are merged and tagged with the first names of matching stored logins. offset, limit,
 * loading and the notification list are shared by these callbacks, and mActivity must be set by
 * onAttach before onCreateView runs.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.NotificationAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddNotificationActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.NotificationPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.NotificationResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification fragment implementation
 * It also holds the logic to make an api calling
 * to get the notifications
 */

public class NotificationFragment extends Fragment {
    /**
     * Holder of the shared request queue, fetched in onCreateView before the first request is
     * sent.
     */
    private Singleton singleton;
    private Activity mActivity;
    /**
     * Start index of the next page to ask for; a swipe refresh resets it to 0, and only a
     * non-empty page moves it forward.
     */
    private int offset = 0;
    /**
     * Page size, recomputed on every request as 20 per stored login, or 20 when none are stored.
     */
    private int limit;
    private NotificationAdapter notificationAdapter;
    /**
     * Notifications shown, in arrival order across pages; handed to the adapter in onCreateView
     * and cleared only when a first-page response arrives.
     */
    private List<NotificationResponsePojo> notificationPojoList;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Logins stored on the device, loaded once in onCreateView; their count scales the page size
     * and their user ids are matched to name each notification.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private TextView tv_no_events;

    private ImageView iv_add, iv_switch, iv_search;
    private String api_token;
    private SharedPreferences prefs;
    /**
     * Role read from preferences; it picks the endpoint and decides whether the add icon shows.
     */
    private String role_id = "";

    LinearLayoutManager mLayoutManager;
    /**
     * Scratch values for the scroll listener's last-item check.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True while a scroll to the end may ask for another page; cleared as such a request starts,
     * and set again on error or when a page comes back full.
     */
    private boolean loading = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        // The toolbar belongs to the host activity, so each of its icons is set explicitly here;
        // this needs mActivity from onAttach.
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        // Reads every stored login record up front; callNotificationApi uses its size, so it must
        // be loaded before the first request.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);

        //Adding or sending notification icon setting
        iv_add = toolbar.findViewById(R.id.iv_add);
        iv_add.setVisibility(View.VISIBLE);

        //switching student icon
        iv_switch = toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);

        //search icon
        iv_search = toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        //Recycler View initializing start
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        notificationPojoList = new ArrayList<>();
        tv_no_events = view.findViewById(R.id.tv_comingsoon);
        notificationAdapter = new NotificationAdapter(mActivity, notificationPojoList);
        mRecyclerView.setAdapter(notificationAdapter);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh_links);
        singleton = Singleton.getInstance();
        //Ending for initializing of recycler view


        //Scroll listener for pagination
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up or events with dy of 0 never
                // trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True when the last adapter item is on screen, e.g. 20 items, first
                        // visible at 14 and 6 visible gives 20 >= 20. Clearing loading before the
                        // call keeps later scroll events from sending the same page again while
                        // this one is out.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            Log.v("...", "Last Item Wow !");
                            callNotificationApi(mActivity);
                        }
                    }
                }
            }
        });


        //Getting access token from prefs
        prefs = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        api_token = prefs.getString("accessToken", null);
        // Both values are null when nothing was saved under these keys; a null role keeps the add
        // icon visible as set above.
        role_id = prefs.getString("role_id", null);

        if (role_id != null) {
            // Only role "4" hides the add icon; any other stored role keeps it.
            if (!role_id.trim().equals("4")) {
                iv_add.setVisibility(View.VISIBLE);
            } else {
                iv_add.setVisibility(View.GONE);
            }
        }
        //For calling notification api calling
        callNotificationApi(mActivity);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page: a response sent with offset 0 clears the list before
                // adding, and loading is reopened so scrolling can page again.
                offset = 0;
                loading = true;
                callNotificationApi(mActivity);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mActivity, AddNotificationActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }

    /**
     * METHOD for calling notification api
     * CALLED from
     * onCreateView, on refresh and when scrolling to the last item
     */
    private void callNotificationApi(Context context) {
        // The spinner shows for every request, including the first load and scroll paging; the
        // response and error paths hide it again.
        swipeRefreshLayout.setRefreshing(true);
        String api = "";

        if (role_id != null) {
            // Roles "1" and "2" read the admin endpoint; any other role, or none stored, reads the
            // plain one.
            if ((role_id.equals("1") || role_id.equals("2"))) {
                api = "api/notification/admin";
            } else {
                api = "api/notification";
            }
        } else {
            api = "api/notification";
        }

        Map<String, String> params = new HashMap<>();
        limit = 20;
        // Example: with 3 stored logins the page size is 60; with none it stays 20.
        if (studentLoginResponsePojoArrayList.size() != 0) {
            limit = limit * studentLoginResponsePojoArrayList.size();
        } else {
            limit = 20;
        }
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        // The response goes by the offset this request was sent with, which a refresh or another
        // page may have moved by the time it arrives.
        final int requestOffset = offset;
        // limit and offset travel as the JSON body; the list itself is built in
        // parseNetworkResponse, so this listener only logs and stops the spinner.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.notifications.example/" + api, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.d("Response", response.toString());
                }
                swipeRefreshLayout.setRefreshing(false);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure shows the "no messages" text only when no messages were loaded
                // before, and lets a later scroll ask for the page again.
                if (notificationPojoList.isEmpty()) {
                    mRecyclerView.setVisibility(View.GONE);
                    tv_no_events.setVisibility(View.VISIBLE);
                    tv_no_events.setText(mActivity.getString(R.string.no_messages));
                }
                loading = true;

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                swipeRefreshLayout.setRefreshing(false);
                String errorMsg = "";
                // Only connection loss and timeouts get a toast here; a server error body may
                // already have been toasted from parseNetworkError.
                if (error instanceof NoConnectionError) {
                    errorMsg = mActivity.getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    errorMsg = mActivity.getString(R.string.network_error_message);
                }
                if (!errorMsg.equalsIgnoreCase("")) {
                    Toasty.error(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Volley runs this parse on its worker thread, which is why every view and list
                // change below is posted with runOnUiThread.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String jsonString = new String(response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        NotificationPojo pojo = new Gson().fromJson(jsonString, NotificationPojo.class);
                        // Only status 200 or 304 goes on to touch the list or the views; any other
                        // code leaves them as they are.
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            if (pojo.getNotificationResponsePojoArrayList().size() != 0) {

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Maps the index in uniqueIds to the position in notificationPojoList
                                        SparseIntArray duplicateArray = new SparseIntArray();
                                        // A first-page response replaces the list, whether it came
                                        // from the first load or a swipe.
                                        if (requestOffset == 0) {
                                            notificationPojoList.clear();
                                        }
                                        // The next page starts right after this one, e.g. a
                                        // request sent at 60 with limit 60 moves offset to 120.
                                        offset = requestOffset + limit;
                                        int position_index = 0;
                                        String name = "";
                                        ArrayList<Integer> uniqueIds = new ArrayList<>();
                                        tv_no_events.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < pojo.getNotificationResponsePojoArrayList().size(); i++) {
                                            name = "";
                                            for (int ji = 0; ji < studentLoginResponsePojoArrayList.size(); ji++) {
                                                // The user id is turned into a String to compare it
                                                // with the stored login's id. If no login matches,
                                                // name stays empty.
                                                if (("" + pojo.getNotificationResponsePojoArrayList().get(i).getUser_id()).equals(studentLoginResponsePojoArrayList.get(ji).getUser_id())) {
                                                    // No break follows, so when several stored logins
                                                    // share the user id the last one's first name is
                                                    // kept.
                                                    name = studentLoginResponsePojoArrayList.get(ji).getFirst_name();
                                                }
                                            }

                                            // Duplicates are looked for only inside this response,
                                            // since uniqueIds and duplicateArray start empty for
                                            // each page; rows from earlier pages are not compared.
                                            boolean isDuplicate = false;
                                            int duplicate_position = 0;
                                            for (int j = 0; j < uniqueIds.size(); j++) {
                                                if (pojo.getNotificationResponsePojoArrayList().get(i).getNotification_id() == uniqueIds.get(j)) {
                                                    duplicate_position = duplicateArray.get(j);
                                                    isDuplicate = true;
                                                }
                                            }
                                            // Example: ids 7, 9, 7 named A, B, C on a first page
                                            // give two rows, 7 at position 0 tagged "A, C" and 9
                                            // at position 1 tagged "B". position_index keeps each
                                            // duplicateArray key equal to the id's index in
                                            // uniqueIds.
                                            if (!isDuplicate) {
                                                duplicateArray.append(position_index, notificationPojoList.size());
                                                notificationPojoList.add(pojo.getNotificationResponsePojoArrayList().get(i));
                                                uniqueIds.add(pojo.getNotificationResponsePojoArrayList().get(i).getNotification_id());
                                                position_index++;
                                                notificationPojoList.get(notificationPojoList.size() - 1).setStr_for(name);
                                            } else {
                                                String prev = notificationPojoList.get(duplicate_position).getStr_for();
                                                String new_name = prev + ", " + name;
                                                notificationPojoList.get(duplicate_position).setStr_for(new_name);

                                            }
                                        }

                                        // Notified once after the whole page is merged, so the
                                        // adapter redraws a single time.
                                        notificationAdapter.notifyDataSetChanged();

                                        if (swipeRefreshLayout.isRefreshing()) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                        // A full page means more may exist, so scrolling may ask
                                        // again; a short page stops paging until a refresh.
                                        // Example: limit 60 with 60 items reopens paging, 45 items
                                        // closes it.
                                        if (pojo.getNotificationResponsePojoArrayList().size() == limit) {
                                            loading = true;
                                        } else {
                                            loading = false;
                                        }
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Empty page: paging stops and offset stays as it was; the
                                // no-messages text replaces the list only for a first-page
                                // request, so pages already shown stay. This block runs through
                                // the passed context cast to HomeScreenActivity, so the fragment
                                // must be hosted there.
                                loading = false;
                                if (requestOffset == 0) {
                                            mRecyclerView.setVisibility(View.GONE);
                                            tv_no_events.setVisibility(View.VISIBLE);
                                            tv_no_events.setText(mActivity.getString(R.string.no_messages));
                                }
                                    }
                                });

                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The parent parse builds the JSONObject that reaches onResponse; the list work
                // above happens during this same pass.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse networkResponse = volleyError.networkResponse;
                // Error bodies are read as JSON holding an "error" array, and its first string is
                // toasted; a body of any other shape only prints its JSONException.
                if (networkResponse != null) {
                    String jsonError = "";

                    // Print Error!
                    try {
                        jsonError = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + networkResponse.statusCode + jsonError);
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(jsonError);
                        JSONArray jsonArray = jobj.getJSONArray("error");
                        final String errorString = jsonArray.getString(0);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(mActivity, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning the parent result passes the error on to onErrorResponse, which resets
                // paging and the spinner.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The saved token is sent as it is, with no scheme prefix.
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // 60000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        singleton.addToRequestQueue(jsonObjectRequest, "Notification api calling");
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records the host activity that every view and request step in this fragment uses.
        onAttachToContext(context);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Records the activity here only below API level M; from M on this relies on the Context
        // overload to do it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The cast needs the context to be an Activity and throws otherwise.
        mActivity = (Activity) context;
    }
}
