/*
 * Shows a paged list of photo albums in a RecyclerView, fetched with POST requests through a
 * shared Volley queue. onCreateView wires the views, reads the stored students and role, and sends
 * the first request. Pull to refresh and scrolling to the last row send the later ones. The
 * offset, limit and loading fields are shared between those triggers and the response handling:
 * loading gates the scroll trigger, and offset advances only when a page with albums arrives. Rows
 * are built inside parseNetworkResponse, off the main thread, and posted back with runOnUiThread,
 * while the plain response listener only stops the refresh spinner.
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
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.PhotosAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddAlbumActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotosDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotosPojo;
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

public class PhotosFragment extends Fragment {


    private RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter in getRef; rows are changed in place and shown through
     * notifyDataSetChanged, so this instance must not be replaced.
     */
    private ArrayList<PhotosDataResponsePojo> photosPojoArrayList;
    private PhotosAdapter photosAdapter;
    private Activity mActivity;
    /**
     * Stored students: their count scales the page size and their first names label each album.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    LinearLayoutManager mLayoutManager;
    /**
     * Filled from the layout manager on each downward scroll to decide whether the last row is on
     * screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    private TextView tv_no_events;

    private Singleton singleton;

    /**
     * Recomputed on every request and read again by the response to advance offset and to judge
     * whether more pages exist.
     */
    private int limit;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String api_token;


    private SharedPreferences prefs;
    private String role_id="";
    private ImageView iv_add;
    private ImageView iv_search;
    private ImageView iv_switch;


    /**
     * Start position of the next page; moves forward only after a page with albums arrives.
     */
    private int offset=0;
    /**
     * Gates the scroll trigger: true means another page may be requested.
     */
    private boolean loading=true;


    public PhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        getRef(view);


        // Read before the first callAlbumApi, since the page size and the album labels depend on
        // this list.
        studentLoginResponsePojoArrayList= (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);


        // The toolbar belongs to the host activity, so mActivity must already be set by onAttach.
        Toolbar toolbar=mActivity.findViewById(R.id.toolbar);

        iv_add=toolbar.findViewById(R.id.iv_add);
        iv_add.setVisibility(View.VISIBLE);
        iv_switch=toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);

        iv_search=toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        // A null role leaves the add icon visible from above; "4", after trimming, hides it. The
        // same role also picks the endpoint in callAlbumApi.
        role_id=prefs.getString("role_id",null);
        if (role_id!=null)
        {
            if (role_id.trim().equals("4"))
            {
                iv_add.setVisibility(View.GONE);
            }
            else
            {
                iv_add.setVisibility(View.VISIBLE);
            }
        }

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity, AddAlbumActivity.class);
                startActivity(intent);
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting offset to zero makes the response replace the rows instead of
                // appending, and loading is re-enabled so scroll paging works again after a short
                // last page.
                offset=0;
                loading=true;
                callAlbumApi(mActivity);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and the layout passes that report dy of zero never trigger a
                // page.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // With 5 rows visible, the first at position 15 and 20 items in total, 5 +
                        // 15 >= 20 sends the next request.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared before the call, so further scroll events cannot send a
                            // duplicate request; the response or error handler sets it back.
                            loading = false;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            callAlbumApi(mActivity);


                        }
                    }
                }
            }
        });


        callAlbumApi(mActivity);




        return view;
    }

    /**
     * Must run after onAttach, because the layout manager, adapter and preferences all use
     * mActivity.
     */
    private void getRef(View view) {
        mRecyclerView =  view.findViewById(R.id.recycler_view);
        tv_no_events= view.findViewById(R.id.tv_comingsoon);

        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        photosPojoArrayList =new ArrayList<>();
        singleton=Singleton.getInstance();


        photosAdapter =new PhotosAdapter(mActivity, photosPojoArrayList);
        mRecyclerView.setAdapter(photosAdapter);

        prefs = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        // Whatever is stored, or null, is sent unchanged as the Authorization header.
        api_token = prefs.getString("accessToken", null);


        swipeRefreshLayout= view.findViewById(R.id.swiperefresh_links);

    }






    /**
     * Posts limit and offset to the albums endpoint and shows the refresh spinner until a response
     * or error arrives.
     */
    private void callAlbumApi(final Context context) {

        String uri="api/albums";

        if (role_id!=null)
        {
            // Roles "1" and "2" use the admin endpoint; the match is exact, with no trimming as
            // done for "4".
            if (role_id.equals("1") || role_id.equals("2"))
            {
                uri="api/albums/admin";
            }
        }


        swipeRefreshLayout.setRefreshing(true);
        Map<String, String> params = new HashMap<String, String>();
        // Twenty albums per student: with 3 stored students limit is 60, and with none it stays
        // 20.
        limit = 20;
        if (studentLoginResponsePojoArrayList.size() != 0) {
            limit = limit * studentLoginResponsePojoArrayList.size();

        }
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        // The response goes by the offset this request was sent with, which a refresh or another
        // page may have moved by the time it arrives.
        final int requestOffset = offset;

        // The JSON body carries limit and offset as strings, such as {"limit":"60","offset":"0"}.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/" + uri, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The rows were already updated in parseNetworkResponse; this listener only logs
                // and stops the spinner.
                if (response != null) {
                    Log.d("Response", response.toString());

                }
                swipeRefreshLayout.setRefreshing(false);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A failure shows the placeholder text only when no albums were loaded before, and
                // lets a later scroll ask for the page again.
                if (photosPojoArrayList.isEmpty())
                {
                    mRecyclerView.setVisibility(View.GONE);
                    tv_no_events.setVisibility(View.VISIBLE);
                    tv_no_events.setText(mActivity.getString(R.string.no_photos));
                }
                loading = true;
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }


                // Only missing connections and timeouts raise this toast; server errors with a
                // body get their message from parseNetworkError.
                String errorMessage = "";
                if (error instanceof NoConnectionError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);

                }

                if (!errorMessage.equalsIgnoreCase("")) {
                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                }

            }

        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {
                    String data = "";
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        data = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + data);


                        Gson gson = new Gson();
                        // Parsed regardless of status; only a 200 response changes the rows, and
                        // any other status leaves them and loading as they were.
                        final PhotosPojo photosPojo = gson.fromJson(data, PhotosPojo.class);
                        if (response.statusCode == 200) {
                        if (photosPojo.getPhotosDataResponsePojoArrayList().size()!=0)
                        {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    tv_no_events.setVisibility(View.GONE);



                                    String str_for = "";
                                    // maps the position in list to the album's index in photosPojoArrayList
                                    SparseIntArray positions = new SparseIntArray();

                                    // A request sent at offset 0, the first load or a pull to
                                    // refresh, replaces the rows.
                                    if (requestOffset==0)
                                    {
                                        photosPojoArrayList.clear();
                                    }
                                    // Advanced from requestOffset rather than the current offset,
                                    // so a page arriving after a refresh still lands on the right
                                    // position: offset 0 with limit 60 gives 60.
                                    offset = requestOffset + limit;

                                    // One album id can come back once per student it belongs to.
                                    // list keeps the ids in first-seen order, and positions maps
                                    // each index in list to that album's row in
                                    // photosPojoArrayList, so a repeat adds its student's name to
                                    // the existing row instead of a new one. The merge covers only
                                    // repeats inside this one response.
                                    int k = 0;
                                    boolean repeat;
                                    List<Integer> list = new ArrayList<Integer>();
                                    for (int i = 0; i < photosPojo.getPhotosDataResponsePojoArrayList().size(); i++) {
                                        str_for = "";
                                        for (int n = 0; n < studentLoginResponsePojoArrayList.size(); n++) {
                                            // The album's numeric user_id is compared as text with
                                            // each stored student; if several match, the last
                                            // one's name is kept, and no match leaves an empty
                                            // label.
                                            if ((photosPojo.getPhotosDataResponsePojoArrayList().get(i).getUser_id() + "").equals(studentLoginResponsePojoArrayList.get(n).getUser_id())) {

                                                str_for = studentLoginResponsePojoArrayList.get(n).getFirst_name();

                                            }

                                        }
                                        repeat = false;
                                        int repeat_position = 0;
                                        // Linear search over the ids already seen in this
                                        // response; repeat_position comes from positions at the
                                        // matching index.
                                        for (int j = 0; j < list.size(); j++) {

                                            if (photosPojo.getPhotosDataResponsePojoArrayList().get(i).getId() == list.get(j)) {
                                                repeat = true;
                                                repeat_position = positions.get(j);

                                            }

                                        }
                                        if (!repeat) {

                                            // Key k is the index the id gets in list, and the
                                            // value is the row it is about to occupy.
                                            positions.append(k, photosPojoArrayList.size());
                                            photosPojoArrayList.add(photosPojo.getPhotosDataResponsePojoArrayList().get(i));
                                            list.add(photosPojo.getPhotosDataResponsePojoArrayList().get(i).getId());
                                            k++;

                                            // The first student seen for an album becomes its
                                            // label.
                                            photosPojoArrayList.get(photosPojoArrayList.size() - 1).setStr_for(str_for);


                                        } else {
                                            // An album returned once for each of two students gets
                                            // the label "A, B" built from their two first names.
                                            String str_for_final = photosPojoArrayList.get(repeat_position).getStr_for() + ", " + str_for;

                                            photosPojoArrayList.get(repeat_position).setStr_for(str_for_final);

                                        }

                                    }




                                    photosAdapter.notifyDataSetChanged();

                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }

                                    // Compares the raw entry count, before merging, with limit: 60
                                    // entries with limit 60 keep paging on, 45 turn it off until
                                    // the next refresh.
                                    if (photosPojo.getPhotosDataResponsePojoArrayList().size() < limit) {
                                        loading = false;
                                    } else {
                                        loading = true;
                                    }




                                }
                            });

                        }
                        else
                        {
                            ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            // An empty page means no more albums, so scrolling stops requesting;
                            // the placeholder replaces the list only for a request sent at offset
                            // 0.
                            loading=false;
                            if (requestOffset == 0) {



                                        mRecyclerView.setVisibility(View.GONE);
                                        tv_no_events.setVisibility(View.VISIBLE);
                                        tv_no_events.setText(mActivity.getString(R.string.no_photos));

                            }
                                }});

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

                String data = "";


                if (volleyError.networkResponse != null) {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    try {
                        data = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + networkResponse.statusCode + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String error = jsonArray.getString(0);

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(mActivity, error, Toast.LENGTH_SHORT).show();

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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", api_token);
                params.put("Client-Id", "YOUR_CLIENT_ID");

                return params;
            }
        };

        // Each attempt may wait 50000 ms, with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag names this request in the shared queue.
        singleton.addToRequestQueue(jsonObjectRequest, "Photos Album api calling");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity that the views, preferences and UI-thread posts rely on.
        onAttachToContext(context);
    }

    /*
     * Deprecated on API 23
     * Use onAttachToContext instead
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The SDK check keeps this older callback from storing the activity on releases from M
        // onward, where the Context overload above handles it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // Assumes the fragment is always attached to an Activity; any other Context would fail
        // this cast.
        mActivity = (Activity) context;
    }
}
