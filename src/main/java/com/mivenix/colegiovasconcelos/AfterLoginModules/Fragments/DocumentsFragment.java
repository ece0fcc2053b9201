/*
 * Shows the user's documents and document folders in a paged list, loaded with Volley on each
 * resume, on pull-to-refresh and when scrolling reaches the end. callDocumentsApi sends limit and
 * offset. Its parseNetworkResponse override decodes the body with Gson on Volley's worker thread,
 * merges entries that share a folder id into one row labelled with the matching students' first
 * names, and posts the change to the UI thread. The fields offset, limit and loading carry paging
 * state between the request, its response and the scroll listener. Tapping a row needs storage
 * permission, then opens PDFWebViewer for a document or DocumentsFolderActivity for a folder.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.DocumentsAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.DocumentsFolderActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PDFWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.RecyclerItemClickListener;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by HomeScreenActivity, since responses are posted back through a cast of the
 * context to it. The host's layout must hold the toolbar whose three icons are hidden in
 * onCreateView.
 */
public class DocumentsFragment extends Fragment {

    private RecyclerView mRecyclerView;

    /**
     * Host activity, set in onAttachToContext; every view lookup, preference read and request
     * below needs it to be set first.
     */
    Activity mActivity;
    /**
     * Toast text for a failed request, set only for no-connection and timeout failures; an empty
     * value shows no toast.
     */
    private String message = "";
    /**
     * Current layout choice, saved in onSaveInstanceState and restored in onCreateView.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Declared as LinearLayoutManager so it can hold either kind, since GridLayoutManager is a
     * subclass; the scroll listener reads positions from it.
     */
    LinearLayoutManager mLayoutManager;
    private SharedPreferences prefs;
    /**
     * Both are read once in getRef from the app's private preferences and may be null when nothing
     * is stored; api_token goes out as the Authorization header and role_id picks the endpoint.
     */
    private String api_token, role_id;
    private DocumentsAdapter documentsAdapter;
    /**
     * Rows handed to the adapter, one per folder group; cleared when a first page (offset 0)
     * arrives and appended to for later pages.
     */
    private ArrayList<DocumentsResponsePojo> documentsPojoList;
    private boolean flag_permission_ex_storage = false;
    /**
     * Index of the last tapped row, kept so onRequestPermissionsResult can open the same row once
     * permission is granted.
     */
    private int position;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private Singleton singleton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView iv_add, iv_switch, iv_search;

    /**
     * Filled on each downward scroll from mLayoutManager to test whether the end of the list is in
     * view.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * True when reaching the list end may request another page. Cleared while a page is in flight
     * or after a short last page, and set again by a full page, an error, a refresh or onResume.
     */
    private boolean loading = true;
    /**
     * Index of the first entry to ask for; advanced by limit after each non-empty page and reset
     * to 0 by refresh and onResume.
     */
    private int offset = 0;
    /**
     * Page size of the latest request, recomputed on every callDocumentsApi call and compared
     * against the returned count.
     */
    private int limit;
    /**
     * Locally stored student login rows; their count scales the page size and their first names
     * label the document rows.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private TextView tv_no_events;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_notification, container,
                false);
        getRef(RootView);

        // Loaded before any request, since callDocumentsApi reads its size and the response
        // handler matches user ids against it.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo
                .listAll(StudentLoginResponsePojo.class);

        // These icons live in the host activity's toolbar, not in this fragment's layout, and are
        // hidden while this screen shows.
        Toolbar toolbar_fab = (Toolbar) mActivity.findViewById(R.id.toolbar);
        iv_search = (ImageView) toolbar_fab.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);
        iv_add = (ImageView) toolbar_fab.findViewById(R.id.iv_add);
        iv_add.setVisibility(View.GONE);
        iv_switch = (ImageView) toolbar_fab.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);

        // Linear is the default; a saved type from a re-created screen replaces it.
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // Replaces the LinearLayoutManager set in getRef, keeping its first fully visible
        // position.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from the first page, so its response replaces the
                // rows instead of adding to them.
                offset = 0;
                loading = true;

                callDocumentsApi(mActivity);
            }
        });

        mRecyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(
                        mActivity,
                        new RecyclerItemClickListener.OnItemClickListener() {

                            public void onItemClick(View view, final int position1) {
                                // Saved for onRequestPermissionsResult, which replays the tap once
                                // the permission dialog is answered.
                                position = position1;
                                // On API 23 and above without the permission, the check also shows
                                // the request dialog, and nothing opens from this tap.
                                if (!checkExternalStoragePermission()) {

                                    flag_permission_ex_storage = false;
                                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                } else {
                                    flag_permission_ex_storage = true;
                                }
                                if (flag_permission_ex_storage) {
                                    // A null folder name marks a single document, opened by URL in
                                    // PDFWebViewer; any other row is a folder.
                                    if (DocumentsAdapter.DocumentsResponsePjoList.get(position).getFolder_name() == null) {
                                        Intent intent = new Intent(mActivity, PDFWebViewer.class);
                                        intent.putExtra("url", DocumentsAdapter.DocumentsResponsePjoList.get(position).getUrl());
                                        intent.putExtra("urltitle", DocumentsAdapter.DocumentsResponsePjoList.get(position).getName());
                                        intent.putExtra("id", "" + DocumentsAdapter.DocumentsResponsePjoList.get(position).getId());
                                        startActivity(intent);
                                    } else {
                                        // The folder's entries reach DocumentsFolderActivity
                                        // through the adapter's static field, not the intent, so
                                        // the field must be set before startActivity.
                                        if (DocumentsAdapter.documentsFolderResponsePojoArrayList != null) {
                                            DocumentsAdapter.documentsFolderResponsePojoArrayList.clear();
                                        }
                                        DocumentsAdapter.documentsFolderResponsePojoArrayList = DocumentsAdapter.DocumentsResponsePjoList.get(position).getDocumentsFolderResponsePojoArrayList();
                                        Intent intent = new Intent(mActivity, DocumentsFolderActivity.class);
                                        intent.putExtra("folder_name", DocumentsAdapter.DocumentsResponsePjoList.get(position).getFolder_name());
                                        intent.putExtra("folder_id", "" + DocumentsAdapter.DocumentsResponsePjoList.get(position).getDocument_folder_id());
                                        startActivity(intent);
                                    }
                                }
                            }
                        }));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end; upward ones, and the dy of 0 that
                // RecyclerView reports after a layout pass, are ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is in view when the first visible position plus the visible
                        // count reaches the total; for example, 14 + 6 >= 20 with 20 rows loaded.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so later scroll events cannot send the
                            // same page again while it is in flight.
                            loading = false;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            callDocumentsApi(mActivity);
                        }
                    }
                }
            }
        });

        return RootView;
    }

    /**
     * Must run before setRecyclerViewLayoutManager and any request, since both use the views,
     * adapter, queue and preference values set here.
     */
    private void getRef(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_no_events = (TextView) view.findViewById(R.id.tv_comingsoon);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        documentsPojoList = new ArrayList<>();
        documentsAdapter = new DocumentsAdapter(mActivity, documentsPojoList);
        mRecyclerView.setAdapter(documentsAdapter);
        singleton = Singleton.getInstance();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_links);
        // Read once per view creation, so a token stored later is not seen until the view is
        // created again.
        prefs = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        api_token = prefs.getString("accessToken", null);
        role_id = prefs.getString("role_id", null);
    }

    /**
     * Keeps the scroll position across the swap. It reads the first fully visible row from the old
     * manager, which the cast allows because both kinds extend LinearLayoutManager, then scrolls
     * the new one there.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns per row.
                mLayoutManager = new GridLayoutManager(mActivity, 2);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    //Loads one page of documents, grouping entries by folder
    private void callDocumentsApi(final Context context) {
        // Role ids 1 and 2 use the folder list endpoint; any other role, or none stored, uses the
        // per-user endpoint.
        String url = "";
        if (role_id != null) {
            if (role_id.equals("1") || role_id.equals("2")) {
                url = "https://api.example/" + "api/document/folder/list";
            } else {
                url = "https://api.example/" + "api/all/document/document_folder/user";
            }
        } else {
            url = "https://api.example/" + "api/all/document/document_folder/user";
        }

        // The spinner is stopped again by the response or error handling.
        swipeRefreshLayout.setRefreshing(true);

        HashMap<String, String> params = new HashMap<String, String>();
        // Twenty entries per stored student, or twenty when none are stored; for example, three
        // students give a limit of 60.
        limit = 20;
        if (studentLoginResponsePojoArrayList.size() != 0) {
            limit *= studentLoginResponsePojoArrayList.size();
        }
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        JSONObject jsonObject = new JSONObject(params);
        // The response goes by the offset this request was sent with, which a refresh or another
        // page may have moved by the time it arrives.
        final int requestOffset = offset;

        // A GET carries no body, so the page is asked for in the query string.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url + "?limit=" + limit + "&offset=" + offset, jsonObject,
                new Response.Listener<JSONObject>() {

                    // Rows were already applied in parseNetworkResponse, so this only logs and
                    // stops the spinner. It runs only when the body parsed as a JSON object.
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("Response doc folder", response.toString());
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure shows the "no documents" text only when no documents were loaded
                // before, and lets a later scroll ask for the page again.
                if (documentsPojoList.isEmpty()) {
                    mRecyclerView.setVisibility(View.GONE);
                    tv_no_events.setVisibility(View.VISIBLE);
                    tv_no_events.setText(mActivity.getString(R.string.no_documents_message));
                }
                // Re-enabled so scrolling to the end can retry; offset is unchanged, so the same
                // page is asked for again.
                loading = true;
                swipeRefreshLayout.setRefreshing(false);
                VolleyLog.d("Error", "Error: " + error.getMessage());

                // Any other kind of failure leaves message as it was.
                if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }

                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            if (!message.equalsIgnoreCase("")) {
                                Toasty.error(context, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }) {

            // Runs on Volley's worker thread before any listener. It applies the page here, then
            // lets the parent class parse the same bytes into the JSONObject that onResponse
            // receives.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response + " and data is " + response.data);

                    try {
                        // The body is decoded as UTF-8 whatever charset the response declares.
                        String responseData = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + responseData);

                        final DocumentsPojo documentsPojo = new Gson().fromJson(responseData, DocumentsPojo.class);

                        // Only 200 and 304 update the rows; any other status changes nothing here.
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            if (documentsPojo.getDocumentsResponsePojoArrayList().size() != 0) {
                                // The rows and the paging fields are changed on the UI thread, where
                                // the list and the scroll listener read them.
                                ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Maps the n-th new folder of this page to its row index
                                        // in documentsPojoList, so later entries of that folder
                                        // find the row.
                                        SparseIntArray mSparseIntArray = new SparseIntArray();
                                        if (requestOffset == 0) {
                                            documentsPojoList.clear();
                                        }
                                        // Moves past this page by the requested size, not by the
                                        // rows kept after grouping; for example, offset 0 and
                                        // limit 40 give 40 for the next request.
                                        offset = requestOffset + limit;
                                        // Folder ids first seen in this page. Grouping never looks
                                        // at rows from earlier pages, so a folder split across
                                        // pages shows as two rows.
                                        ArrayList<Integer> folderIdArrayList = new ArrayList<Integer>();
                                        int counter = 0;
                                        String str_for = "";
                                        for (int i = 0; i < documentsPojo.getDocumentsResponsePojoArrayList().size(); i++) {
                                            str_for = "";
                                            // Finds the first name of the student whose user id
                                            // matches the entry's. With several matches the last
                                            // one wins; with none the name stays empty.
                                            for (int j = 0; j < studentLoginResponsePojoArrayList.size(); j++) {
                                                if (("" + documentsPojo.getDocumentsResponsePojoArrayList().get(i).getUser_id()).equals(studentLoginResponsePojoArrayList.get(j).getUser_id())) {
                                                    str_for = studentLoginResponsePojoArrayList.get(j).getFirst_name();
                                                }
                                            }
                                            boolean present = false;
                                            int findIndex = 0;
                                            // Linear search over this page's folder ids; k is also
                                            // the key under which that folder's row index was
                                            // stored.
                                            for (int k = 0; k < folderIdArrayList.size(); k++) {
                                                if (documentsPojo.getDocumentsResponsePojoArrayList().get(i).getDocument_folder_id() == folderIdArrayList.get(k)) {
                                                    findIndex = mSparseIntArray.get(k);
                                                    present = true;
                                                }
                                            }

                                            // With students X (user 10) and Y (user 11), entries A
                                            // (folder 5, user 10), B (folder 5, user 11) and C
                                            // (folder 7, user 10) on an empty list give row 0 for
                                            // A labelled 'X, Y' and row 1 for C labelled 'X'; B
                                            // adds no row.
                                            if (!present) {
                                                mSparseIntArray.append(counter, documentsPojoList.size());
                                                documentsPojoList.add(documentsPojo.getDocumentsResponsePojoArrayList().get(i));
                                                folderIdArrayList.add(documentsPojo.getDocumentsResponsePojoArrayList().get(i).getDocument_folder_id());
                                                counter += 1;

                                                // The label goes on the row just added; a later
                                                // entry of the same folder in this page appends ', '
                                                // and its own name to it.
                                                documentsPojoList.get(documentsPojoList.size() - 1).setStr_for(str_for);
                                            } else {
                                                String for_str = documentsPojoList.get(findIndex).getStr_for() + ", " + str_for;
                                                documentsPojoList.get(findIndex).setStr_for(for_str);
                                            }
                                        }

                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        tv_no_events.setVisibility(View.GONE);
                                        documentsAdapter.notifyDataSetChanged();
                                        swipeRefreshLayout.setRefreshing(false);

                                        // A full page suggests more may follow, so scrolling to
                                        // the end may fetch again. A shorter one ends paging, for
                                        // example 13 entries for a limit of 20.
                                        if (documentsPojo.getDocumentsResponsePojoArrayList().size() == limit) {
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
                                        // An empty page ends paging. Only an empty first page
                                        // replaces the list with the no-documents text, so rows
                                        // from earlier pages stay.
                                        loading = false;
                                        if (requestOffset == 0) {
                                            mRecyclerView.setVisibility(View.GONE);
                                            tv_no_events.setVisibility(View.VISIBLE);
                                            tv_no_events.setText(mActivity.getString(R.string.no_documents_message));
                                        }
                                    }
                                });
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // The parent parse builds the JSONObject for onResponse, or an error for
                // onErrorResponse when the body is not a JSON object.
                return super.parseNetworkResponse(response);
            }

            /**
             * Subclasses must implement this to parse the raw error and alter the
             * error specified in some way.  This is called if there was a network
             * error while connecting or if the server returned an error response.
             *
             * @param volleyError
             */
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Only HTTP error responses carry a networkResponse; no-connection and timeout
                // errors go straight to the parent.
                if (volleyError.networkResponse != null) {
                    String json_Data;
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    try {
                        json_Data = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json_Data = "";
                    }
                    System.out.println("Network response is " + networkResponse.statusCode + json_Data);

                    try {
                        // Expects a body with an 'error' array and shows its first string. Any
                        // other shape throws JSONException and shows nothing here.
                        String string = new JSONObject(json_Data).getJSONArray("error").getString(0);
                        ((HomeScreenActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, string, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The error then reaches onErrorResponse, which updates the list state and paging.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored token goes out unchanged as the Authorization value.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };

        // Queued through the Singleton's request queue under a tag; Volley runs the network work
        // off the UI thread.
        singleton.addToRequestQueue(req, "Documents new api calling");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and above, mActivity is set only here.
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23
     * */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets mActivity here only below API 23; on newer platforms onAttach(Context) does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The context must be an Activity; callDocumentsApi further casts it to
        // HomeScreenActivity.
        mActivity = (Activity) context;
    }

    /**
     * Below API 23, storage permission is granted at install, so the result is true. On newer
     * platforms a missing permission starts a request with code 1, whose answer comes to
     * onRequestPermissionsResult, and this returns false.
     */
    private boolean checkExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("First condition");
                return true;
            } else {
                System.out.println("Second condition");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            System.out.println("Third condition");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 is the request sent by checkExternalStoragePermission.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, opens the row saved in position the same way a tap does, but
                    // only if the adapter's list still has rows.
                    if (DocumentsAdapter.DocumentsResponsePjoList.size() != 0) {
                        if (DocumentsAdapter.DocumentsResponsePjoList.get(position).getFolder_name() == null) {
                            Intent intent = new Intent(mActivity, PDFWebViewer.class);
                            intent.putExtra("url", DocumentsAdapter.DocumentsResponsePjoList.get(position).getUrl());
                            intent.putExtra("urltitle", DocumentsAdapter.DocumentsResponsePjoList.get(position).getName());
                            intent.putExtra("id", "" + DocumentsAdapter.DocumentsResponsePjoList.get(position).getId());
                            startActivity(intent);
                        } else {
                            if (DocumentsAdapter.documentsFolderResponsePojoArrayList != null) {
                                DocumentsAdapter.documentsFolderResponsePojoArrayList.clear();
                            }
                            DocumentsAdapter.documentsFolderResponsePojoArrayList = DocumentsAdapter.DocumentsResponsePjoList.get(position).getDocumentsFolderResponsePojoArrayList();
                            Intent intent = new Intent(mActivity, DocumentsFolderActivity.class);
                            intent.putExtra("folder_name", DocumentsAdapter.DocumentsResponsePjoList.get(position).getFolder_name());
                            System.out.println("Folder id sent is " + DocumentsAdapter.DocumentsResponsePjoList.get(position).getDocument_folder_id());
                            intent.putExtra("folder_id", "" + DocumentsAdapter.DocumentsResponsePjoList.get(position).getDocument_folder_id());
                            startActivity(intent);
                        }
                    }
                } else {
                    // A denial opens nothing and shows a toast.
                    Toasty.error(mActivity, mActivity.getString(R.string.no_storage_permission_message), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The layout manager type is read back under this key when the screen is re-created.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, the first one included, reloads from the first page; onCreateView sends no
        // request of its own, so this is where the list first loads.
        offset = 0;
        loading = true;
        callDocumentsApi(mActivity);
    }

}
