/*
 * Lists the documents of one folder, fetched by a POST that carries the folder id from the intent,
 * and shows which children each document is for. The response is parsed in parseNetworkResponse on
 * a Volley worker thread, and the rows are rebuilt and the adapter notified inside runOnUiThread,
 * while onResponse only logs. Entries that share a document id are merged into one row whose "for"
 * text joins the first names of the matching stored children. Errors switch the screen to the no
 * documents message and may show a toast, either from the server's error array or for connection
 * and timeout failures. The layout manager type is kept across re-creation through the saved state
 * bundle.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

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
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.DocumentsFolderAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsFolderResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsFolderActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private TextView tv_title, tv_no_events;
    private ImageView iv_add;


    /**
     * Bundle key under which onSaveInstanceState stores the layout manager type and onCreate reads
     * it back.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }


    /**
     * Starts as linear in onCreate and changes only through a restored state or a call to
     * setRecyclerViewLayoutManager.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Toast text for the error listener; it stays empty unless the error is a connection or
     * timeout failure, and an empty value shows no toast.
     */
    private String message = "";
    private String folder_id, role_id;
    private boolean flag_permission_ex_storage = false;
    /**
     * Set when the intent carries push=true; onBackPressed then opens the home screen before
     * finishing.
     */
    private boolean push = false;
    private int position;
    private DocumentsFolderAdapter documentsAdapter;
    /**
     * The adapter gets this same list, so it is cleared and refilled in place and the adapter is
     * then only notified.
     */
    private ArrayList<DocumentsFolderResponsePojo> documentsPojoList;

    private SharedPreferences prefs;
    private String api_token;
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    private Singleton singleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_documents_folder);

        // getRef must run first, because it finds the recycler view and reads the token and role
        // id that callDocumentsApi uses.
        getRef();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The stored children are loaded once here; their user ids are matched against each
        // document's user id to build its "for" text.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);


        Intent intent = getIntent();
        if (intent != null) {

            // getBooleanExtra defaults to false, so push stays false when the extra is absent.
            if (intent.getBooleanExtra("push", false)) {
                push = true;
            }
            if (intent.getStringExtra("folder_name") != null) {
                tv_title.setText("" + intent.getStringExtra("folder_name"));
                // The folder name is also kept in the shared Constants field; a successful
                // response later overwrites it with the name the server sends.
                Constants.folder_name = intent.getStringExtra("folder_name");
            }

            if (intent.getStringExtra("folder_id") != null) {
                // Without this extra, folder_id is still null when the request body is built.
                folder_id = intent.getStringExtra("folder_id");
            }
        }

        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // On re-creation the saved type replaces the linear default before the layout manager is
        // applied.
        if (savedInstanceState != null) {
            // restore saved layout manager type
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        callDocumentsApi(DocumentsFolderActivity.this);
    }


    private void getRef() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_no_events = (TextView) findViewById(R.id.tv_comingsoon);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentsPojoList = new ArrayList<>();
        documentsAdapter = new DocumentsFolderAdapter(DocumentsFolderActivity.this, documentsPojoList);
        mRecyclerView.setAdapter(documentsAdapter);

        singleton = Singleton.getInstance();

        prefs = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = prefs.getString("accessToken", null);
        role_id = prefs.getString("role_id", null);
    }


    /**
     * Swaps the list's layout manager for a two-column grid or a linear one while keeping the
     * scroll position. The old manager is read as a LinearLayoutManager, which also covers
     * GridLayoutManager because it extends that class. After the swap, the list scrolls to the
     * first position that was fully visible.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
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



    /**
     * Builds and queues the folder request: the role decides the endpoint, the folder id goes in
     * the JSON body, and the stored accessToken is sent as the Authorization header.
     */
    private void callDocumentsApi(final Context context) {

        String url;
        // A role id of "1" or "2" selects the admin path; a null or any other role uses the
        // regular one.
        if (role_id != null && (role_id.equals("1") || role_id.equals("2"))) {
            url = "api/all/document/document_folder/admin";
        } else {
            url = "api/all/document/document_folder";
        }



        Map<String, String> params = new HashMap<String, String>();
        params.put("document_folder_id", folder_id);

        // onResponse only logs, because the list is filled from parseNetworkResponse, which Volley
        // runs before the listener is called.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.school-portal.example/" + url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {

                    Log.d("Response doc folder", response.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request error, with or without a server body, leaves the screen showing the
                // no documents message.
                mRecyclerView.setVisibility(View.GONE);
                tv_no_events.setVisibility(View.VISIBLE);
                tv_no_events.setText(getString(R.string.no_documents_message));
                VolleyLog.d("Error", "Error: " + error.getMessage());
                if (error instanceof NoConnectionError) {
                    message = getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    message = getString(R.string.network_error_message);
                }
                ((DocumentsFolderActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && !message.equalsIgnoreCase("")) {
                            Toasty.error(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Runs on a Volley worker thread, so the views and the shared list are touched
                // only inside runOnUiThread blocks.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response + " and data is " + response.data);
                    String json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " +json);

                        Gson gson = new Gson();

                        final DocumentsResponsePojo documentsResponsePojo = gson.fromJson(json, DocumentsResponsePojo.class);

                        // The screen is updated only for status 200 or 304.
                        if (response.statusCode == 200 || response.statusCode == 304) {

                            // A non-empty result rebuilds the rows; an empty one switches to the
                            // no documents message in the else branch.
                            if(documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().size()!= 0) {
                                // The rows are built on the UI thread, where the list reads them.
                                ((DocumentsFolderActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String str_for = "";
                                        SparseIntArray sparseIntArray = new SparseIntArray();
                                        int docs_count = 0;
                                        // The list is cleared and refilled on the UI thread, and
                                        // the adapter is notified only after the loop, once the
                                        // list is complete.
                                        documentsPojoList.clear();
                                        ArrayList<Integer> doc_id_list = new ArrayList<>();

                                        // Merge entries with the same document id, joining the names of the children they are for
                                        for (int i = 0; i < documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().size(); i++) {
                                            str_for = "";

                                            // If no stored child matches this entry's user id,
                                            // str_for stays empty for it; when several match, the
                                            // last one wins.
                                            for (int j = 0; j < studentLoginResponsePojoArrayList.size(); j++) {

                                                // Prefixing "" turns the document's user id into a
                                                // string so it can be compared with the stored
                                                // string id.
                                                if (("" + documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().get(i).getUser_id()).equals(studentLoginResponsePojoArrayList.get(j).getUser_id())) {
                                                    str_for = studentLoginResponsePojoArrayList.get(j).getFirst_name();
                                                }
                                            }

                                            boolean flag = false;
                                            int temp_count = 0;
                                            // Looks for an earlier row with the same document id;
                                            // temp_count takes that row's index in
                                            // documentsPojoList from sparseIntArray.
                                            for (int j = 0; j < doc_id_list.size(); j++) {
                                                if (documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().get(i).getId() == doc_id_list.get(j)) {
                                                    flag = true;
                                                    temp_count = sparseIntArray.get(j);
                                                }
                                            }

                                            if (!flag) {
                                                // Maps the new doc_id_list index to the row's
                                                // position in documentsPojoList; both grow together
                                                // here, so the key docs_count and the value size()
                                                // are the same number.
                                                sparseIntArray.append(docs_count, documentsPojoList.size());
                                                documentsPojoList.add(documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().get(i));
                                                doc_id_list.add(documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().get(i).getId());
                                                docs_count++;

                                                // The response object itself becomes the row, so its
                                                // "for" text is set on that shared instance.
                                                documentsPojoList.get(documentsPojoList.size() - 1).setStr_for(str_for);
                                            } else {
                                                String joined_str_for = documentsPojoList.get(temp_count).getStr_for() + ", " + str_for;
                                                documentsPojoList.get(temp_count).setStr_for(joined_str_for);
                                            }
                                        }

                                        if (documentsResponsePojo.getDocumentsFolderResponsePojoArrayList() != null && documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().size() != 0) {

                                            // The toolbar title and the shared Constants field
                                            // take the folder name of the first entry.
                                            tv_title.setText(documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().get(0).getFolder_name());
                                            Constants.folder_name = documentsResponsePojo.getDocumentsFolderResponsePojoArrayList().get(0).getFolder_name();
                                        }

                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        tv_no_events.setVisibility(View.GONE);
                                        documentsAdapter.notifyDataSetChanged();
                                    }
                                });

                            } else {
                                ((DocumentsFolderActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.setVisibility(View.GONE);
                                        tv_no_events.setVisibility(View.VISIBLE);
                                        tv_no_events.setText(getString(R.string.no_documents_message));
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

                // Runs on a Volley worker thread for failed requests. A server body of the form
                // {"error": [msg, ...]} puts its first message in a toast, and the error listener
                // still shows the empty state afterwards.
                NetworkResponse response = volleyError.networkResponse;
                String json = "";
                if (response != null) {
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Network response is " + response.statusCode + json);
                    // A body that is not JSON or has no error array only prints the stack trace,
                    // so no server toast appears.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String errorString = jsonArray.getString(0);


                        ((DocumentsFolderActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Returning the super result passes the error on to onErrorResponse.
                return super.parseNetworkError(volleyError);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The token is read from prefs in getRef; if none was stored, null is put as its
                // value.
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };

        singleton.addToRequestQueue(jsonObjectRequest, "DocumentsFolder docs new api calling");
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

        // When the screen was opened with push=true, back also starts HomeScreenActivity before
        // this screen finishes.
        if (push) {
            Intent i = new Intent(DocumentsFolderActivity.this, HomeScreenActivity.class);
            startActivity(i);
        }
        finish();
    }
}
