/*
 * Shows a paged list of links from a POST endpoint and shows the toolbar's add button for every
 * stored role except "4". onCreateView wires a RecyclerView, swipe-to-refresh and a scroll
 * listener, and all three lead into callLinksApi, which sends limit and offset and builds the list
 * inside the request's parseNetworkResponse. The offset and loading fields are shared state: a
 * refresh resets them, a nonempty page advances offset and sets loading from whether the page came
 * back full, and an error sets loading again so scrolling can retry. Entries of one reply that
 * share a link id become one row whose str_for joins the matched student first names. mActivity
 * must be set through onAttach before the view is created.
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
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.LinksAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddLinksActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.LinksDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.LinksPojo;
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

public class LinksFragment extends Fragment {
    /**
     * Host activity stored by onAttachToContext; onCreateView and every network callback
     * dereference it, so it must be set before the view is created.
     */
    Activity mActivity;
    private RecyclerView mRecyclerView;
    private LinksAdapter linksAdapter;
    /**
     * Backing list given to the adapter once; it is cleared and refilled in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<LinksDataResponsePojo> linksPojoList;
    /**
     * role_id is read from preferences in onCreateView and decides both the add button's
     * visibility and the endpoint in callLinksApi; it stays null when the preference is absent.
     */
    private String api_token, role_id = "";
    private SharedPreferences prefs;
    private TextView tv_no_events;
    private Singleton singleton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView iv_add;
    private ImageView iv_search, iv_switch;
    LinearLayoutManager mLayoutManager;
    /**
     * Locally stored student records; their count scales the page size, and their user_id and
     * first_name pairs label each link.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    /**
     * Page size of the latest request, read again after the reply to advance offset and to judge
     * whether more pages exist.
     */
    private int limit;


    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Gate for scroll paging: true means another page may be requested. The scroll listener clears
     * it before calling the API, so further scroll events don't send duplicate requests while one
     * is pending.
     */
    private boolean loading = true;
    /**
     * Start index for the next request; it moves forward by limit after each nonempty page and
     * returns to 0 on refresh.
     */
    private int offset = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The notification layout is reused here, so it must contain swiperefresh_links,
        // recycler_view and tv_comingsoon.
        View view = inflater.inflate(R.layout.fragment_notification,
                null);


        // The toolbar belongs to the host activity, not this layout, so its icons are looked up
        // through mActivity; search and switch stay hidden on this screen.
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        iv_add = toolbar.findViewById(R.id.iv_add);
        // Loaded once per view creation, so students stored later only count after the view is
        // rebuilt.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        iv_search = toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        iv_switch = toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);


        swipeRefreshLayout = view.findViewById(R.id.swiperefresh_links);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mActivity);

        mRecyclerView.setLayoutManager(mLayoutManager);

        linksPojoList = new ArrayList<>();
        tv_no_events = view.findViewById(R.id.tv_comingsoon);

        linksAdapter = new LinksAdapter(mActivity, linksPojoList);

        mRecyclerView.setAdapter(linksAdapter);

        prefs = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        // Token sent unchanged in the Authorization header; null if none was saved.
        api_token = prefs.getString("accessToken", null);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls check whether the end of the list was reached.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 5 visible rows starting at position 15 of 20 items gives 20 >=
                        // 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data from service
                            callLinksApi(mActivity);
                        }
                    }
                }
            }
        });

        role_id = prefs.getString("role_id", null);
        if (role_id != null) {

            // The role is trimmed only here; callLinksApi compares it untrimmed. With no stored
            // role the button keeps its visibility from the layout.
            if (!role_id.trim().equals("4")) {
                iv_add.setVisibility(View.VISIBLE);
            } else {
                iv_add.setVisibility(View.GONE);
            }
        }


        singleton = Singleton.getInstance();


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offset 0 makes the reply replace the list instead of appending, and loading is
                // re-enabled so paging works again after the last page was reached.
                offset = 0;
                loading = true;
                callLinksApi(mActivity);


            }
        });

        callLinksApi(mActivity);

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, AddLinksActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }


    private void callLinksApi(final Context mContext) {


        String url = "api/links";
        // The spinner is shown for every request, including scroll paging, and is hidden by the
        // success or error listener.
        swipeRefreshLayout.setRefreshing(true);

        if (role_id != null) {
            // Roles "1" and "2" use the admin endpoint; any other value, or null, uses the plain
            // one.
            if (role_id.equals("1") || role_id.equals("2")) {
                url = "api/links/admin";
            }


        }

        final Map<String, String> params = new HashMap<String, String>();


        // Example: with 3 stored students the page size is 60; with none it stays 20.
        limit = 20;

        if (studentLoginResponsePojoArrayList.size() != 0) {
            limit = limit * studentLoginResponsePojoArrayList.size();
        }
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        // The response goes by the offset this request was sent with, which a refresh or another
        // page may have moved by the time it arrives.
        final int requestOffset = offset;


        // The params go as a JSON body. The success listener only logs and hides the spinner; the
        // list itself is built in parseNetworkResponse.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.example/" + url, new JSONObject(params), new Response.Listener<JSONObject>() {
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
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);

                }
                // A failure shows the "no links" message only when no links were loaded before,
                // and lets a later scroll ask for the page again.
                if (linksPojoList.isEmpty()) {
                    mRecyclerView.setVisibility(View.GONE);
                    tv_no_events.setVisibility(View.VISIBLE);
                    tv_no_events.setText(mActivity.getString(R.string.no_links_message));
                }
                loading = true;


                String errr = "";
                // Only connection and timeout failures get the generic network message here; a
                // server error with a body is toasted from parseNetworkError instead.
                if (error instanceof NoConnectionError) {
                    errr = mActivity.getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    errr = mActivity.getString(R.string.network_error_message);
                }

                if (!errr.equalsIgnoreCase("")) {

                    Toasty.error(mContext, errr, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Volley calls this on a worker thread, so list and view changes are posted to the
                // UI thread through the context, which must be a HomeScreenActivity.
                if (response != null) {

                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());

                    String json = null;

                    try {
                        json = new String(response.data, "UTF-8");

                        System.out.println("Response from parse Network response is " + json);
                        Gson gson = new Gson();
                        LinksPojo linksPojo = gson.fromJson(json, LinksPojo.class);


                        // Any other status code that reaches this method leaves the list and the
                        // loading flag unchanged.
                        if (response.statusCode == 200) {
                            if (linksPojo.getLinksDataResponsePojo().size() != 0) {

                                ((HomeScreenActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // The key is the position in link_id_list, and the value is that link's row
                                // index in linksPojoList, so a repeated id can find the row to
                                // append to.
                                SparseIntArray array = new SparseIntArray();
                                if (requestOffset == 0) {
                                    linksPojoList.clear();
                                }
                                // Advances from the offset the request was sent with, so a later
                                // reply can't push it further than its own page.
                                offset = requestOffset + limit;
                                String user_name = "";

                                ArrayList<Integer> link_id_list = new ArrayList<>();
                                int pos = 0;


                                for (int i = 0; i < linksPojo.getLinksDataResponsePojo().size(); i++) {
                                    user_name = "";

                                    for (int j = 0; j < studentLoginResponsePojoArrayList.size(); j++) {

                                        // Ids are compared as strings; if several students match,
                                        // the last one's first name wins, and with no match the
                                        // name stays empty.
                                        if (("" + linksPojo.getLinksDataResponsePojo().get(i).getUser_id()).equals(studentLoginResponsePojoArrayList.get(j).getUser_id())) {

                                            user_name = studentLoginResponsePojoArrayList.get(j).getFirst_name();

                                        }

                                    }

                                    // links already listed get the student name appended instead of a new row
                                    boolean set = false;
                                    int duplicate_pos = 0;
                                    // Only ids from this same reply are searched, so an id that
                                    // comes back on a later page gets a second row.
                                    for (int j = 0; j < link_id_list.size(); j++) {

                                        if (linksPojo.getLinksDataResponsePojo().get(i).getId() == link_id_list.get(j)) {
                                            set = true;

                                            duplicate_pos = array.get(j);
                                        }
                                    }


                                    if (!set) {

                                        // Recorded before the add, so the value is the index the
                                        // new row is about to take.
                                        array.append(pos, linksPojoList.size());
                                        linksPojoList.add(linksPojo.getLinksDataResponsePojo().get(i));

                                        link_id_list.add(linksPojo.getLinksDataResponsePojo().get(i).getId());
                                        pos++;

                                        linksPojoList.get(linksPojoList.size() - 1).setStr_for(user_name);

                                    } else {

                                        String str_for = linksPojoList.get(duplicate_pos).getStr_for();
                                        // Example: one link returned for students named A and B
                                        // ends as a single row whose str_for is "A, B".
                                        str_for = str_for + ", " + user_name;
                                        linksPojoList.get(duplicate_pos).setStr_for(str_for);

                                    }


                                }


                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        tv_no_events.setVisibility(View.GONE);
                                        linksAdapter.notifyDataSetChanged();
                                        if (swipeRefreshLayout.isRefreshing()) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }


                                        // The raw entry count, taken before merging, is compared
                                        // with limit. Example: limit 60 with 60 entries keeps
                                        // paging on; 45 entries turns it off.
                                        if (linksPojo.getLinksDataResponsePojo().size() == limit) {
                                            loading = true;
                                        } else {
                                            loading = false;
                                        }

                                    }
                                });


                            } else {

                                ((HomeScreenActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // An empty page ends paging; the no-links message appears only for
                                // an empty first page, so rows from earlier pages stay visible.
                                loading = false;
                                if (requestOffset == 0) {

                                            mRecyclerView.setVisibility(View.GONE);
                                            tv_no_events.setVisibility(View.VISIBLE);
                                            tv_no_events.setText(mActivity.getString(R.string.no_links_message));

                                }
                                    }
                                });
                            }

                        }


                    } catch (UnsupportedEncodingException e) {
                        // An encoding failure leaves the list and the flags unchanged.
                        e.printStackTrace();


                    }


                }
                // The superclass turns the body into the JSONObject that onResponse receives.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // networkResponse is null when no reply arrived, as with no connection, so nothing
                // is toasted here in that case.
                NetworkResponse errorResponse = volleyError.networkResponse;

                String responseBody = "";
                if (errorResponse != null) {
                    try {
                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Network response is " + errorResponse.statusCode + responseBody);


                    try {

                        JSONObject jsonObject = new JSONObject(responseBody);

                        // Expects a body such as {"error": ["message"]} and shows its first entry;
                        // a missing key or a non-JSON body throws JSONException, which is caught
                        // and logged.
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String finalResponseBody = jsonArray.getString(0);


                        ((HomeScreenActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                Toasty.error(mContext, finalResponseBody, Toast.LENGTH_SHORT).show();
                            }
                        });


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The error is returned unchanged, so onErrorResponse still runs after this.
                return super.parseNetworkError(volleyError);

            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The token is sent with no scheme prefix; a null token is put into the map as
                // null.
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };

        // The request runs asynchronously on the shared queue, so callLinksApi returns before any
        // reply arrives.
        singleton.addToRequestQueue(req, "Links api calling");


    }

    @Override
    public void onAttach(Context context) {
        // The Context overload always hands the context on to onAttachToContext.
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload hands the activity on only below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The cast requires the host to be an Activity; the network callbacks further cast the
        // context they get to HomeScreenActivity.
        mActivity = (Activity) context;

    }
}
