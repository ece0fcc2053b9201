/*
 * Shows a paged, pull-to-refresh list of videos fetched from a POST endpoint using limit and
 * offset. onCreateView wires the views, adds a scroll listener that asks for the next page when
 * the last row shows, and adds a refresh that restarts at offset zero. callVideosApi builds each
 * request. The page is merged into the list shared with VideosAdapter inside parseNetworkResponse,
 * which Volley runs on a worker thread, so the list changes are posted to the UI thread. The
 * loading and offset fields carry paging state between calls, and mActivity must be set by
 * onAttach before onCreateView runs.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import android.app.Activity;
import android.content.Context;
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
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.VideosAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.VideosPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.VideosResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment {

    private TextView tv_no_events;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    Activity mActivity;
    /**
     * Backing list handed to VideosAdapter in getRef; it is cleared and appended in place before
     * notifying the adapter, so replacing it with a new list would leave the adapter on the old
     * one.
     */
    private ArrayList<VideosResponsePojo> videosResponsePojoArrayList;
    /**
     * Locally stored students; their count scales the page size, and their user ids turn each
     * video's user_id into a first name.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private VideosAdapter videosAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    private ImageView iv_add,iv_switch,iv_search;
    private Singleton singleton;
    /**
     * role_id "1" or "2" switches callVideosApi to the admin endpoint.
     */
    private String api_token,role_id="";
    /**
     * True means reaching the end of the list may request another page. It is cleared while a page
     * is in flight or after a short or empty page, and set again by a refresh, an error or a full
     * page.
     */
    private boolean loading = true;
    private SharedPreferences prefs;
    private int limit;
    /**
     * Start of the next page to ask for; it only moves forward after a successful non-empty page.
     */
    private int offset = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_notification, container, false);
        getRef(rootview);
        // Must be loaded before the first callVideosApi, which reads its size and its names.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);

        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        iv_add = toolbar.findViewById(R.id.iv_add);
        iv_add.setVisibility(View.GONE);
        iv_switch = toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);
        iv_search = toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        // Null when never stored, which keeps the plain videos endpoint.
        role_id = prefs.getString("role_id", null);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (dy < 0) and pure horizontal moves never trigger paging.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 4 rows visible, first visible at 6, 10 items in total gives 4 +
                        // 6 >= 10, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the call so further scroll events cannot send the
                            // same page again before the response or error resets it.
                            loading = false;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            callVideosApi(mActivity);
                        }
                    }
                }
            }



        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With offset 0, the response clears the list before adding rows, so a refresh
                // replaces the list instead of appending to it.
                offset = 0;
                loading = true;
                callVideosApi(mActivity);
            }
        });

        // Initial load of the first page.
        callVideosApi(mActivity);
        return rootview;
    }

    private void getRef(View rootview) {
        singleton = Singleton.getInstance();
        tv_no_events = rootview.findViewById(R.id.tv_comingsoon);
        swipeRefreshLayout = rootview.findViewById(R.id.swiperefresh_links);
        mRecyclerView = rootview.findViewById(R.id.recycler_view);
        // Uses mActivity, so onAttach must already have run.
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        videosResponsePojoArrayList = new ArrayList<>();
        videosAdapter = new VideosAdapter(mActivity,videosResponsePojoArrayList);
        mRecyclerView.setAdapter(videosAdapter);
        prefs = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        // Null when no token is stored; it is sent in the Authorization header as is.
        api_token = prefs.getString("accessToken", null);
    }

    private void callVideosApi(final Context context) {
        String endPoint ="api/videos";
        if (role_id!=null && (role_id.equals("1") || role_id.equals("2"))){
            endPoint ="api/videos/admin";
        }
        swipeRefreshLayout.setRefreshing(true);
        final Map<String, String> postParam = new HashMap<String, String>();
        // Reset on every call so the multiplication below never compounds. Example: 3 stored
        // students give limit 30; no students give 10.
        limit = 10;
        if (studentLoginResponsePojoArrayList.size()!=0) {
            limit = limit* studentLoginResponsePojoArrayList.size();
        }
        postParam.put("limit",""+limit);
        postParam.put("offset",""+offset);
        // The response goes by the offset this request was sent with, which a refresh or another
        // page may have moved by the time it arrives.
        final int requestOffset = offset;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/"+endPoint,new JSONObject(postParam), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Only logs; the list itself is updated in parseNetworkResponse before this runs.
                if (response!=null){
                    Log.d("Response", response.toString());
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the "no videos" text only when no videos were loaded
                // before, and lets a later scroll ask for the page again.
                if (videosResponsePojoArrayList.isEmpty()){
                    mRecyclerView.setVisibility(View.GONE);
                    tv_no_events.setVisibility(View.VISIBLE);
                    tv_no_events.setText(mActivity.getString(R.string.no_videos_message));
                }
                // Re-enables paging so the next scroll to the end retries the same offset, which
                // was not advanced.
                loading = true;
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                swipeRefreshLayout.setRefreshing(false);
                String errorMessage="";

                // Only no-connection and timeout errors get this generic toast; server error
                // bodies are shown by parseNetworkError.
                if (error instanceof NoConnectionError){
                    errorMessage = mActivity.getString(R.string.network_error_message);

                }else if (error instanceof TimeoutError){
                    errorMessage = mActivity.getString(R.string.network_error_message);

                }

                if (!errorMessage.equalsIgnoreCase("")) {
                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                }

            }


        }){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The stored token is sent without any scheme prefix.
                headers.put("Authorization", api_token);
                headers.put("Client-Id","58");
                return headers;
            }


            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Runs on Volley's worker thread. When the server returned a body, the first entry
                // of its "error" array is shown on the UI thread. A non-JSON body or a missing key
                // throws JSONException, which is only logged, so no message is shown.
                if(volleyError.networkResponse != null) {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String errorString = "";
                    try {
                        errorString = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is "+networkResponse.statusCode+errorString);
                    try {
                        JSONObject object = new JSONObject(errorString);
                        final String error = object.getJSONArray("error").getString(0);

                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toasty.error(context,error, Toast.LENGTH_SHORT).show();

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // Still returns the error, so onErrorResponse runs afterwards as well.
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response!=null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString()+" and data is "+ response.data.toString());
                    String json = "";
                    try {
                        json = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        Gson gson = new Gson();

                        // Parsed before the status check. Only a 200 with a non-empty list changes
                        // the list.
                        VideosPojo videosPojo = gson.fromJson(json, VideosPojo.class);


                        if (response.statusCode == 200) {

                            if (videosPojo.getVideosResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Both lookups exist only for this response, so duplicate ids are
                                // merged within one page but never against rows from earlier
                                // pages.
                                ArrayList<Integer> videoIds = new ArrayList<>();
                                SparseIntArray positions = new SparseIntArray();

                                if (requestOffset ==0) {
                                    videosResponsePojoArrayList.clear();
                                }
                                // Advanced by limit, not by the rows kept after merging. Example:
                                // requestOffset 20 and limit 10 make the next request use 30.
                                offset = requestOffset + limit;
                                int position = 0;
                                String studentName = "";
                                for (int j = 0; j < videosPojo.getVideosResponsePojoArrayList().size(); j++) {
                                    studentName = "";
                                    // If several students share the user_id, the last match's
                                    // first name wins. The id is compared as a string, and no
                                    // match leaves an empty name.
                                    for (int k = 0; k < studentLoginResponsePojoArrayList.size(); k++) {
                                        if ((videosPojo.getVideosResponsePojoArrayList().get(j).getUser_id() +"").equals(studentLoginResponsePojoArrayList.get(k).getUser_id())) {
                                            studentName = studentLoginResponsePojoArrayList.get(k).getFirst_name();
                                        }
                                    }
                                    boolean isAlreadyExist = false;
                                    int position1 = 0;
                                    for (int l = 0; l < videoIds.size(); l++) {
                                        if (videosPojo.getVideosResponsePojoArrayList().get(j).getId() == videoIds.get(l)) {
                                            isAlreadyExist = true;

                                            // Keys of positions are appended as 0, 1, 2… in step
                                            // with videoIds, so key l gives the list index where
                                            // that id's row was added. Example: ids 5, 7 stored at
                                            // list indexes 20, 21, then a repeated 7 finds l=1 and
                                            // gives 21.
                                            position1 = positions.get(l);
                                        }

                                    }
                                    if (!isAlreadyExist) {
                                        // Records where in the shared list this id's single row
                                        // lands.
                                        positions.append(position, videosResponsePojoArrayList.size());
                                        position++;
                                        videosResponsePojoArrayList.add(videosPojo.getVideosResponsePojoArrayList().get(j));
                                        videoIds.add(videosPojo.getVideosResponsePojoArrayList().get(j).getId());

                                        videosResponsePojoArrayList.get(videosResponsePojoArrayList.size() - 1).setStr_for(studentName);
                                    } else {

                                        // A video repeated for two students, with names A and B,
                                        // ends up with str_for "A, B" on one row.
                                        String student_name = videosResponsePojoArrayList.get(position1).getStr_for() + ", " + studentName;
                                        videosResponsePojoArrayList.get(position1).setStr_for(student_name);

                                    }
                                }

                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        tv_no_events.setVisibility(View.GONE);
                                        videosAdapter.notifyDataSetChanged();
                                        swipeRefreshLayout.setRefreshing(false);
                                        // Compares the page's raw size before merging. A full page
                                        // suggests more may remain, and any shorter page stops
                                        // further scroll requests.
                                        if (videosPojo.getVideosResponsePojoArrayList().size() == limit) {
                                            loading = true;
                                        } else {
                                            loading = false;
                                        }
                                    }
                                });

                            }else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // An empty page ends paging. Rows already shown stay unless this
                                // was the first page, where the no-videos text replaces the list.
                                loading = false;
                                if (requestOffset ==0) {
                                            mRecyclerView.setVisibility(View.GONE);
                                            tv_no_events.setVisibility(View.VISIBLE);
                                            tv_no_events.setText(mActivity.getString(R.string.no_videos_message));
                                }
                                    }
                                });
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Super parses the body again into the JSONObject passed to onResponse. The list
                // changes above have already been posted by then.
                return super.parseNetworkResponse(response);
            }
        };
        // Sent through the shared Singleton queue under this tag.
        singleton.addToRequestQueue(jsonObjReq,"Videos api calling");



    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23, the Activity overload is the hook relied on here to capture the host.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //onAttachToContext might not be called since android api 23
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Only stores the reference, so reaching it from both onAttach overloads does no harm. The
     * cast requires an Activity host, and the request callbacks further cast it to
     * HomeScreenActivity.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (Activity) context;
    }
}
