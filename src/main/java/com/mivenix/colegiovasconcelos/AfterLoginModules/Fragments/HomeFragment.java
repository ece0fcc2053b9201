/*
 * Builds the home screen shown after login: it wires the shortcut tiles and the toolbar search
 * icon, then fills one RecyclerView with a feed fetched through Volley. onCreateView looks up the
 * views, the stored token and the role, attaches an adapter to homeScreenDataResponsePojoArrayList
 * and starts the home feed load, which pull-to-refresh repeats. The search icon opens a filter
 * screen, and its result, read in onActivityResult, picks one of six category loaders that refill
 * the same list with items tagged by a fixed type_id. Each request parses its body on Volley's
 * worker thread and posts list and view changes to the UI thread through the host, so the host
 * must be a HomeScreenActivity.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.HomeAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceParentViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FormsListActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeFilterActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.HomeScreeenPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.HomeScreenDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.SearchEventRequestPojo;
import com.mivenix.colegiovasconcelos.MapsActivity;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.CustomLinearLayoutManager;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, adapter, list, token and role are held in fields because the click listeners and request
 * callbacks created in onCreateView run later and reach them from there. The feed list object is
 * created in onCreateView, and after that its contents change but the field is not reassigned.
 */
public class HomeFragment extends Fragment {
    /**
     * Host activity, cast from the attached Context in onAttachToContext. Every listener, toast,
     * string lookup and toolbar lookup goes through it, so it must be set before onCreateView
     * runs; the fragment lifecycle attaches before it creates the view.
     */
    Activity mActivity;
    /**
     * Holds the SettingsFragment built by the settings tile just before it is swapped into
     * R.id.container.
     */
    private Fragment fragment;
    /**
     * Pull-to-refresh container. Each home feed load turns its spinner on, and only the home
     * load's UI runnables and error listener turn it off; the category loaders never touch it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shortcut tiles from this fragment's own layout; ll_bottom is looked up in getRef but gets no
     * listener in this class.
     */
    private LinearLayout ll_attendance,ll_forms,ll_settings,ll_bottom,ll_bus_tracking;
    /**
     * These three icons belong to the activity toolbar, not to this fragment's layout; getRef
     * leaves only the search icon visible.
     */
    private ImageView iv_add,iv_search,iv_switch;
    /**
     * Feed list, given a CustomLinearLayoutManager and bound to homeAdapter in onCreateView.
     */
    private RecyclerView recyclerView;

    /**
     * Adapter built over homeScreenDataResponsePojoArrayList; every loader edits that list in
     * place on the UI thread and then calls notifyDataSetChanged on this adapter.
     */
    private HomeAdapter homeAdapter;
    /**
     * Rows behind the feed. A successful non-empty response clears it and adds the response items
     * in their order inside one UI runnable, so rows from two different responses are not mixed.
     */
    private ArrayList<HomeScreenDataResponsePojo> homeScreenDataResponsePojoArrayList;

    /***********
     Api call variables
     ****************/
    private Singleton singleton;
    /**
     * Both are read once in getRef from the private preferences and default to null when the key
     * is absent. api_token is sent as the raw Authorization header; role_id chooses admin or plain
     * endpoints and decides what the role-gated tiles do.
     */
    private String api_token;private String role_id;
    /**
     * Private preferences file opened in getRef; this class only reads from it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Title TextView inside the activity toolbar; the settings tile rewrites it because the
     * toolbar is owned by the activity, not by the fragment being swapped in.
     */
    private TextView tv_title;

    /****************************
     * Authorization variables*
     ***************************/
    private boolean flagpermission_phone=false;
    private Button btn_forms;


    /**
     * Order matters here: getRef runs first because every listener and the loader read the views,
     * token and role it fills in, and the adapter is attached before callHomeScreenApi so the
     * response has a list to fill. The layout is inflated with a null parent, so its root layout
     * params are not taken from the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        System.out.println("On create view called");
        View view=inflater.inflate(R.layout.fragment_home, null);
        getRef(view);
        // From API 23 the camera permission is checked at runtime; checkCamera also asks the user
        // for it when it is missing, so opening this screen can raise the permission dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!checkCamera()){
                flagpermission_phone=false;
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
            }else{
                flagpermission_phone=true;
            }
        }if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            flagpermission_phone=true;
        }

        // A pull gesture reloads only the home feed, even when the list is showing results from
        // one of the category loaders, so refreshing drops the filter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callHomeScreenApi(mActivity);
            }
        });
        // Settings opens only for roles other than 1, 2 and 3; those three roles get an info toast
        // from the feature_not_for_admin_staff string, and a null role makes the tap do nothing at
        // all.
        ll_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Settings clicked");
                if(role_id!=null){
                    if(role_id.equals("1")||role_id.equals("2")||role_id.equals("3")){
                        Toasty.info(mActivity,mActivity.getString(R.string.feature_not_for_admin_staff),Toast.LENGTH_SHORT).show();
                    }else {
                        // The new fragment replaces whatever is in the activity's R.id.container
                        // through the activity's fragment manager, which needs the cast to
                        // HomeScreenActivity; Constants.flag_close_app is cleared before the swap
                        // and the toolbar title is set by hand afterwards.
                        fragment = new SettingsFragment();
                        Constants.flag_close_app=false;
                        ((HomeScreenActivity)mActivity).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .commit();
                        tv_title.setText(mActivity.getString(R.string.settings));
                    }
                }

            }
        });
        // Opens the filter screen with request code 1; its chosen type and days come back in
        // onActivityResult, which checks for that same code. The slide-up animation replaces the
        // default activity transition.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity, HomeFilterActivity.class);
                startActivityForResult(intent,1);
                mActivity.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
            }
        });
        // Forms follows the same role rule as settings: roles 1, 2 and 3 get the toast, a null
        // role does nothing, and any other role opens FormsListActivity.
        ll_forms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(role_id!=null){
                    if(role_id.equals("1")||role_id.equals("2")||role_id.equals("3")){
                        Toasty.info(mActivity,mActivity.getString(R.string.feature_not_for_admin_staff),Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(mActivity, FormsListActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        iv_add.setVisibility(View.GONE);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(mActivity));
        // A new list and a new adapter are made each time the view is built, so a rebuilt view
        // starts with no rows until the home load returns.
        homeScreenDataResponsePojoArrayList=new ArrayList<>();
        this.homeAdapter=null;
        homeAdapter=new HomeAdapter(mActivity,homeScreenDataResponsePojoArrayList);
        recyclerView.setAdapter(homeAdapter);
        // Role 4 opens the parent attendance screen, every other non-null role opens the general
        // attendance screen, and a null role does nothing.
        ll_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(role_id!=null){
                    if(role_id.equals("4")){
                        Intent intent=new Intent(mActivity,AttendanceParentViewActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent=new Intent(mActivity,AttendanceActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Bus tracking opens the map screen for every role, with no role or null check.
        ll_bus_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity, MapsActivity.class);
                startActivity(intent);
            }
        });
        // First home feed load, started only once every view and listener is in place; the spinner
        // it turns on shows at once.
        callHomeScreenApi(mActivity);
        return view;
    }
    /**
     * Loads the stored token and role, then looks up the views. The toolbar controls come from the
     * activity window through mActivity.findViewById, so the activity layout must contain
     * R.id.toolbar with those children, while the tiles and refresh layout come from this
     * fragment's inflated view.
     */
    private void getRef(View view){
        // A missing key yields null; the endpoint choice treats a null role as non-admin, and the
        // role-gated tiles ignore taps when it is null.
        sharedPreferences=mActivity.getSharedPreferences("colegiovasconcelos",Context.MODE_PRIVATE);
        api_token=sharedPreferences.getString("accessToken",null);
        role_id=sharedPreferences.getString("role_id",null);
        singleton=Singleton.getInstance();
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        tv_title=(TextView)toolbar.findViewById(R.id.tv_toolbar_title);
        iv_add=(ImageView)toolbar.findViewById(R.id.iv_add);
        // Puts the shared toolbar in the state this screen expects: add and switch hidden, search
        // shown.
        iv_add.setVisibility(View.GONE);
        iv_search=(ImageView)toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);
        iv_switch=(ImageView)toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);
        ll_attendance=(LinearLayout)view.findViewById(R.id.ll_attendance);
        ll_forms=(LinearLayout)view.findViewById(R.id.ll_forms);
        ll_settings=(LinearLayout)view.findViewById(R.id.ll_settings_home);
        ll_bus_tracking=(LinearLayout)view.findViewById(R.id.ll_bus_tracking);
        ll_bottom=(LinearLayout)view.findViewById(R.id.ll_bottom);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swiperefresh_links);

    }
    /**
     * Retains the fragment instance across activity recreation, then records the host. Since a
     * retained fragment outlives its activity, every attach has to refresh mActivity, which
     * onAttachToContext does.
     */
    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.setRetainInstance(true);
        onAttachToContext(mContext);
    }

    //To support below API level 23
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // On platforms below API 23 this deprecated entry point also stores the host, so
        // onAttachToContext can run from both onAttach overrides; the second call only assigns the
        // same reference again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(mActivity);
        }
    }

    /**
     * Casts the context to Activity, so the fragment can only be hosted by an Activity; any other
     * Context type throws ClassCastException here.
     */
    protected void onAttachToContext(Context mContext) {
        mActivity=(Activity)mContext;
    }

    /**************
     * Home Screen Api Call
     ****************/
    private void callHomeScreenApi(final Context context) {

        // Spinner on before the request is built. It is cleared only in the callbacks below: the
        // UI runnables for a 200 or 304 response and the error listener.
        swipeRefreshLayout.setRefreshing(true);
        String url=null;
        // Roles 1 and 2 use the admin variant of the home endpoint; role 3, any other role and a
        // null role use the plain one. Role 3 counts as restricted for the settings and forms
        // tiles but not for this choice.
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/mobile/home/screen/admin";
            } else {
                url = "api/mobile/home/screen";
            }
        }else {
            url = "api/mobile/home/screen";
        }
        /*****************************
         * Request params and request
         *************************/
        Map<String, String> params = new HashMap<String, String>();
        // First page: limit 10 and offset 0, stored as strings because the map is String to
        // String.
        params.put("limit", "10");
        params.put("offset", "0");

        org.json.JSONObject mJsonObject = new org.json.JSONObject(params);
        // A GET sends no body, so limit and offset go in the query string.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, "https://api.example/" + url + "?limit=" + params.get("limit") + "&offset=" + params.get("offset"), mJsonObject,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    // The list update happens in parseNetworkResponse, so this listener only logs
                    // the parsed body.
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Home Response",response.toString());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Stops the spinner first, so every error reaching this listener ends the refresh.
                // Only connection and timeout failures set a message, both with the same
                // network_error_message text; server error bodies are shown by parseNetworkError
                // instead.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Stays empty for every other error type, and the check below then skips the
                // toast.
                String errorMessage="";
                if (error instanceof com.android.volley.NoConnectionError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);
                } else if (error instanceof com.android.volley.TimeoutError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);
                }
                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Response<org.json.JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on a network worker thread, so the body is decoded and mapped
                // here but all list and view changes are posted to the UI thread. It then falls
                // through to the superclass, which parses the same bytes into the JSONObject
                // handed to onResponse.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        // The body is decoded as UTF-8 whatever charset the response headers
                        // declare.
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        // The body is mapped before the status is checked; only 200 and 304 lead
                        // to any UI change, so any other success code is parsed and then ignored
                        // here.
                        HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // An empty item list keeps the current rows and only stops the
                            // spinner, in the else branch.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Clear and refill run inside one UI runnable, so the adapter does
                                // not observe a half-built list.
                                homeScreenDataResponsePojoArrayList.clear();
                                // Copies items in response order and turns each type string into
                                // the numeric type_id the category loaders also set: event 1,
                                // album 2, message 3, video 4, link 5, document 6. For example an
                                // item with type "video" at index 0 is added at position 0 and
                                // gets type_id 4.
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    switch (homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i).getType()) {
                                        case "album":
                                            homeScreenDataResponsePojoArrayList.get(i).setType_id(2);
                                            break;
                                        case "document":
                                            homeScreenDataResponsePojoArrayList.get(i).setType_id(6);
                                            break;
                                        case "video":
                                            homeScreenDataResponsePojoArrayList.get(i).setType_id(4);
                                            break;
                                        case "link":
                                            homeScreenDataResponsePojoArrayList.get(i).setType_id(5);
                                            break;
                                        case "event":
                                            homeScreenDataResponsePojoArrayList.get(i).setType_id(1);
                                            break;
                                        case "message":
                                            homeScreenDataResponsePojoArrayList.get(i).setType_id(3);
                                            break;
                                        // Any other type string leaves type_id as Gson produced
                                        // it, since only the six strings above set it.
                                        default:
                                            break;
                                    }
                                }

                                        // Empties the pool of recycled row views before the
                                        // refresh, so new rows are not built from holders left in
                                        // that pool by the previous list. Only the home load does
                                        // this; the category loaders skip it.
                                        recyclerView.getRecycledViewPool().clear();
                                        homeAdapter.notifyDataSetChanged();
                                        // The spinner stops only after the adapter has been told
                                        // about the new data.
                                        if(swipeRefreshLayout.isRefreshing()){
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Even with no items, a successful home load ends the
                                        // refresh.
                                        if(swipeRefreshLayout.isRefreshing()){
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                });
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
                // Returning the superclass result keeps Volley's normal delivery: a parsed body
                // goes to onResponse, a parse failure to the error listener.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Volley calls this on its worker thread before handing the error to the error
                // listener. Errors without a networkResponse, such as a missing connection, skip
                // this block.
                NetworkResponse response=volleyError.networkResponse;
                if (response != null) {
                    // Starts empty so a decode failure still reaches the JSON parse below, which
                    // then throws JSONException and is caught.
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        // Expects a body shaped like {"error":["message"]} and shows only index 0;
                        // a body without that array, or not JSON at all, is only printed.
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // The error is passed on unchanged, so the error listener still runs and stops the
                // spinner after this toast is posted.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Sends a JSON content type, the stored token as the Authorization value with no
                // scheme prefix, and a Client-Id value. api_token is read from the field when the
                // headers are built, after getRef has loaded it.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // Hands the request to the app's Singleton with a label string; each loader uses its own
        // label.
        singleton.addToRequestQueue(mJsonObjectRequest,"Home Sreen api calling");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the filter screen's result: request code 1, RESULT_OK and non-null data.
        // Cancelling the filter screen leaves the list as it is.
        if(requestCode==1&&resultCode==Activity.RESULT_OK){
            if(data!=null){
                // type must be present in the result; days is passed through unchanged to
                // whichever loader is chosen.
                String type=data.getStringExtra("type");
                String days=data.getStringExtra("days");
                // Matching ignores case. For example type "videos" with days "7" calls
                // callVideosApi(mActivity, "7"), whose refill tags every row with type_id 4; a
                // type matching none of the six strings reaches only the log line.
                if(type.equalsIgnoreCase("links")){
                    callLinksApi(mActivity,days);
                }else if(type.equalsIgnoreCase("messages")){
                    callMessagesApi(mActivity,days);
                }else if(type.equalsIgnoreCase("videos")){
                    callVideosApi(mActivity,days);
                }else if(type.equalsIgnoreCase("album")){
                    callPhotosApi(mActivity,days);
                }
                else if(type.equalsIgnoreCase("docs")){
                    callDocumentsApi(mActivity,days);
                }
                else if(type.equalsIgnoreCase("calendar")){
                    callEventsApi(mActivity,days);
                }

                System.out.println("type received is "+type +"" +" days "+days);
            }
        }
    }
 /****************************
 * Api to get Albums
  ***************************/
    private void callPhotosApi(final Context context, String days) {
       // Same role rule as the home feed: roles 1 and 2 get the admin album endpoint, a null or
       // any other role the plain one.
       String url=null;
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/albums/admin";
            } else {
                url = "api/albums";
            }
        }else {
            url = "api/albums";
        }
    /*****************************
     * Request params and request
     *************************/
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the home feed this loader sends a POST with a JSON body; date_diff carries the
        // days string from the filter screen exactly as received.
        params.put("limit", "10");
        params.put("offset", "0");
        params.put("date_diff", days);

        // The params map becomes the request body, e.g.
        // {"limit":"10","offset":"0","date_diff":"7"} for days "7", with every value sent as a
        // string.
        org.json.JSONObject mJsonObject = new org.json.JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/" + url, mJsonObject,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Response",response.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Photos, documents, videos, links and events build inline English messages that
                // differ for no connection and timeout, while the home and messages loaders use
                // the network_error_message resource for both. No spinner handling is needed
                // because this loader never starts it.
                String errorMessage="";
                if (error instanceof NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }


                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected Response<org.json.JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Same worker-thread parse as the home feed, but every item is forced to type_id 2
                // instead of being mapped from its type string, and neither the spinner nor the
                // recycled view pool is touched.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                       HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // With no albums the posted runnable has an empty body, so the rows
                            // from the previous load stay on screen.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Clear and refill in one UI runnable; e.g. three albums in the
                                // response become positions 0 to 2, each with type_id 2.
                                homeScreenDataResponsePojoArrayList.clear();
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    //Default type for albums
                                    homeScreenDataResponsePojoArrayList.get(i).setType_id(2);
                                }


                                        homeAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
                // The superclass result goes on to onResponse, which only logs it.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response=volleyError.networkResponse;
                // Shows the server's message the same way as the home loader: first string of the
                // "error" array, toasted on the UI thread, with unparseable bodies only printed.
                if (response != null) {
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same three headers as the home request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(mJsonObjectRequest,"Photos api calling in home");
    }/****************************
     * Api to get Documents
     ***************************/
    private void callDocumentsApi(final Context context, String days) {

        // Roles 1 and 2 use the admin documents endpoint; a null or any other role uses the plain
        // one.
        String url=null;
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/documents/admin";
            } else {
                url = "api/documents";
            }
        }else {
            url = "api/documents";
        }

     /*****************************
     * Request params and request
     *************************/
        Map<String, String> params = new HashMap<String, String>();
        // Same paging values and date_diff body as the album loader, for a POST request.
        params.put("limit", "10");
        params.put("offset", "0");
        params.put("date_diff", days);

        org.json.JSONObject mJsonObject = new org.json.JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://api.example/" +url, mJsonObject,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Response",response.toString());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                // Only connection and timeout failures produce a toast here; server error bodies
                // are handled in parseNetworkError.
                String errorMessage="";
                if (error instanceof com.android.volley.NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof com.android.volley.TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }


                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected com.android.volley.Response<org.json.JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Forces type_id 6 on every item, the same id the home mapping gives to
                // "document", so documents render as they do in the mixed home feed.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // When no documents come back the posted runnable is empty and the
                            // list keeps whatever the previous load left in it.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                homeScreenDataResponsePojoArrayList.clear();
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    //Default type for Documents
                                    homeScreenDataResponsePojoArrayList.get(i).setType_id(6);
                                }


                                        // Notifies the adapter after the refill; this loader does
                                        // not clear the recycled view pool.
                                        homeAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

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
                NetworkResponse response=volleyError.networkResponse;
                // Only responses that carry a body are inspected; the first entry of the "error"
                // array is toasted, and a body without it is only printed.
                if (response != null) {
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same three headers as the other loaders.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(mJsonObjectRequest,"Documents api calling in home");
    }/****************************
     * Api to get Videos
     ***************************/
    private void callVideosApi(final Context context, String days) {

        // Roles 1 and 2 use the admin videos endpoint; a null or any other role uses the plain
        // one.
        String url=null;
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/videos/admin";
            } else {
                url = "api/videos";
            }
        }else {
            url = "api/videos";
        }
     /*****************************
     * Request params and request
     *************************/
        Map<String, String> params = new HashMap<String, String>();
        // Same paging values and date_diff body as the album loader.
        params.put("limit", "10");
        params.put("offset", "0");
        params.put("date_diff", days);

        org.json.JSONObject mJsonObject = new org.json.JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://api.example/" + url, mJsonObject,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Response",response.toString());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                // Two distinct inline messages separate a missing connection from a timeout; all
                // other errors produce no toast here.
                String errorMessage="";
                if (error instanceof com.android.volley.NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof com.android.volley.TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }


                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected com.android.volley.Response<org.json.JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Forces type_id 4 on every item, matching the home mapping for "video", so these
                // rows use the same row type as videos in the home feed.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // An empty video list posts a runnable that does nothing, keeping the
                            // previous rows.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // The whole refill runs on the UI thread because the adapter reads
                                // this list there.
                                homeScreenDataResponsePojoArrayList.clear();
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    //Default type for Videos
                                    homeScreenDataResponsePojoArrayList.get(i).setType_id(4);
                                }

                                        homeAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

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
                NetworkResponse response=volleyError.networkResponse;
                // Decodes the error body as UTF-8 and toasts the first string of its "error"
                // array; a body that is not that shape is only printed.
                if (response != null) {
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same three headers as the other loaders.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(mJsonObjectRequest,"Videos api calling in home");
    }/****************************
     * Api to get Messages
     ***************************/
    private void callMessagesApi(final Context context, String days) {

        // Roles 1 and 2 use the admin notification endpoint; a null or any other role uses the
        // plain one.
        String url=null;
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/notification/admin";
            } else {
                url = "api/notification";
            }
        }else {
            url = "api/notification";
        }
     /*****************************
     * Request params and request
     *************************/
        Map<String, String> params = new HashMap<String, String>();
        // Same paging values and date_diff body as the album loader.
        params.put("limit", "10");
        params.put("offset", "0");
        params.put("date_diff", days);

        org.json.JSONObject mJsonObject = new org.json.JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://api.example/" + url, mJsonObject,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Response",response.toString());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                // Unlike the other category loaders this one uses the network_error_message
                // resource for both connection and timeout failures, as the home loader does.
                String errorMessage="";
                if (error instanceof com.android.volley.NoConnectionError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);
                } else if (error instanceof com.android.volley.TimeoutError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);
                }


                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected com.android.volley.Response<org.json.JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Forces type_id 3 on every item, matching the home mapping for "message".
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // With no messages the posted runnable is empty and the previous rows
                            // stay on screen.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Clear and refill inside one UI runnable; e.g. two messages
                                // become positions 0 and 1, both with type_id 3.
                                homeScreenDataResponsePojoArrayList.clear();
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    //Default type for Messages
                                    homeScreenDataResponsePojoArrayList.get(i).setType_id(3);
                                }

                                        homeAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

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
                NetworkResponse response=volleyError.networkResponse;
                // Reads the server's error body and toasts the first string of its "error" array
                // on the UI thread.
                if (response != null) {
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same three headers as the other loaders.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(mJsonObjectRequest,"Message api calling in home");
    }/****************************
     * Api to get Links
     ***************************/
    private void callLinksApi(final Context context, String days) {

        // Roles 1 and 2 use the admin links endpoint; a null or any other role uses the plain one.
        String url=null;
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/links/admin";
            } else {
                url = "api/links";
            }
        }else {
            url = "api/links";
        }

     /*****************************
     * Request params and request
     *************************/
        Map<String, String> params = new HashMap<String, String>();
        // Same paging values and date_diff body as the album loader.
        params.put("limit", "10");
        params.put("offset", "0");
        params.put("date_diff", days);

        org.json.JSONObject mJsonObject = new org.json.JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://api.example/" + url, mJsonObject,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Response",response.toString());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                // Only connection and timeout failures produce a toast; everything else is left to
                // parseNetworkError.
                String errorMessage="";
                if (error instanceof com.android.volley.NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof com.android.volley.TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }


                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected com.android.volley.Response<org.json.JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Forces type_id 5 on every item, matching the home mapping for "link".
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // An empty links list posts an empty runnable, so the list from the
                            // previous load remains.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // The refill replaces all rows with the links in response order.
                                homeScreenDataResponsePojoArrayList.clear();
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    //Default type for Links
                                    homeScreenDataResponsePojoArrayList.get(i).setType_id(5);
                                }

                                        homeAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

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
                NetworkResponse response=volleyError.networkResponse;
                // Toasts the first string of the "error" array from the server's body; unparseable
                // bodies are only printed.
                if (response != null) {
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same three headers as the other loaders.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(mJsonObjectRequest,"Links api calling in home");
    }

    /**
     * Requests events between a start date derived from days and today, instead of the limit,
     * offset and date_diff body the other loaders send. Roles 1 and 2 use the admin daterange
     * endpoint, a null or any other role the plain one.
     */
    private void callEventsApi(final Context context, String days) {

        String url=null;
        if (role_id != null) {
            if (role_id.equals("1")||role_id.equals("2")) {
                url = "api/event/daterange/admin";
            } else {
                url = "api/event/daterange";
            }
        }else {
            url = "api/event/daterange";
        }
     /*****************************
     * Request params and request
     *************************/
        Map<String, String> params = new HashMap<String, String>();
        // to_date is taken before the calendar is moved, so it is always today in the device's
        // default time zone.
        Calendar calendar=Calendar.getInstance();
        Date to_date=new Date(calendar.getTimeInMillis());
        // days is read as a whole number of days to go back, so it must be a decimal integer
        // string or parseInt throws NumberFormatException. For days "30" the calendar moves back
        // 30 days, across month and year ends since Calendar.add normalises the fields; a null
        // days leaves both dates equal to today.
        if(days!=null){
            calendar.add(Calendar.DAY_OF_MONTH,Integer.parseInt(days)*-1);
        }
        Date from_date=new Date(calendar.getTimeInMillis());
        // Both dates use the pattern yyyy-MM-dd: four-digit year, two-digit month and day, in the
        // default locale and time zone.
        SimpleDateFormat dateFormat_from=new SimpleDateFormat("yyyy-MM-dd");
        String from=dateFormat_from.format(from_date);
        SimpleDateFormat dateFormat_to=new SimpleDateFormat("yyyy-MM-dd");
        String to=dateFormat_to.format(to_date);
        Gson gson=new Gson();
        // The body is the Gson form of SearchEventRequestPojo with from_date and to_date, parsed
        // back into a JSONObject; if that parse throws, the body stays null and the request is
        // still built.
        SearchEventRequestPojo searchEventRequestPojo=new SearchEventRequestPojo();
        searchEventRequestPojo.setFrom_date(from);
        searchEventRequestPojo.setTo_date(to);
        JSONObject mJsonObject=null;
        try {
             mJsonObject = new JSONObject(gson.toJson(searchEventRequestPojo));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        if(mJsonObject!=null) {
            System.out.println("Request sent is " + mJsonObject.toString());

        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/" + url, mJsonObject,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (null != response) {
                            Log.d("Response",response.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only connection and timeout failures produce a toast here, with two distinct
                // inline messages.
                String errorMessage="";
                if (error instanceof NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }


                if(!errorMessage.equalsIgnoreCase("")) {
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected Response<org.json.JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Forces type_id 1 on every item, matching the home mapping for "event".
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {
                        String json = new String(
                                response.data,
                                "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        HomeScreeenPojo homeScreeenPojo=new Gson().fromJson(json,HomeScreeenPojo.class);
                        if(response.statusCode==200||response.statusCode==304) {
                            // There is no else branch here, so an empty event list posts nothing
                            // and the previous rows stay.
                            if(homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size()!=0) {
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Clear and refill run inside one UI runnable; e.g. four events
                                // become positions 0 to 3, each with type_id 1.
                                homeScreenDataResponsePojoArrayList.clear();
                                for (int i = 0; i < homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().size(); i++) {
                                    homeScreenDataResponsePojoArrayList.add(i, homeScreeenPojo.getHomeScreenDataResponsePojoArrayList().get(i));
                                    //Default type for Events
                                    homeScreenDataResponsePojoArrayList.get(i).setType_id(1);
                                }
                                        homeAdapter.notifyDataSetChanged();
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
                NetworkResponse response=volleyError.networkResponse;
                // Toasts the first string of the server's "error" array on the UI thread; other
                // bodies are only printed.
                if (response != null) {
                    String json="";
                    try {
                        json = new String(
                                response.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + response.statusCode + json);
                    try {
                        JSONArray jsonArray=new JSONObject(json).getJSONArray("error");
                        final String errorString=jsonArray.getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same three headers as the other loaders.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(mJsonObjectRequest,"Events api calling in home");
    }

    /*****************************************
    * Checking for All the Required Permissions
     * and
     * Request for the Permission
    *****************************************/
    //Check the Permissions
    private boolean checkCamera(){
        // Returns true when the camera permission is already held or the platform is below API 23.
        // When it is missing it fires a permission request with request code 1 and returns false
        // at once, without waiting for the user's answer, which arrives later through the
        // platform's permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission on the activity exists only from API 23, which the check above
            // guarantees.
            if (mActivity.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }
 }
