/*
 * Lists the forms available for one student. onCreate builds the list, adapter and toolbar, then
 * picks the student: directly when one record is stored, or through ChildChoicePopupActivity when
 * several are. The chosen id goes into the static Constants.attendance_user_id, which
 * callFormListApi posts as selected_user_id and FormActivity later reads. The response is parsed
 * with Gson on Volley's worker thread and copied into the adapter's list on the UI thread, which
 * switches the screen between the list and a no-forms message. When opened from a push, leaving
 * the screen also starts the home screen.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.FormListAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.FormListDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.FormListPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the forms the user can fill in. Tapping a card opens FormActivity (see FormListAdapter).
 */
public class FormsListActivity extends AppCompatActivity {

    /**
     * Whether the camera permission is held; FormActivity reads and writes it.
     */
    public static boolean flagpermission_camera = false;

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private TextView tv_title, tv_no_forms;
    private FormListAdapter formListAdapter;
    /**
     * This is the same object FormListAdapter holds. It is cleared and refilled, never replaced,
     * so the adapter keeps seeing it.
     */
    private ArrayList<FormListDataResponsePojo> formListDataResponsePojoArrayList;
    private Singleton singleton;
    private SharedPreferences prefs;
    private String api_token;
    /**
     * Persists between calls and is set only for connection and timeout errors, so other failures
     * get no toast from onErrorResponse.
     */
    private String message = "";
    private boolean push = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_list);

        // Must run before the request starts, because the response handler uses the list, adapter
        // and token that getRef sets.
        getRef();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        tv_title.setText(getString(R.string.forms));

        // When "push" is true, going back also starts HomeScreenActivity (see onBackPressed).
        if (getIntent() != null && getIntent().getBooleanExtra("push", false)) {
            push = true;
        }

        // A form is sent for one student (FormActivity reads Constants.attendance_user_id): with one
        // stored student it is taken, with more the user chooses (request code 11).
        ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        // With no stored student neither branch runs, so no request is made and the screen stays
        // as laid out.
        if (studentLoginResponsePojoArrayList.size() > 1) {
            // A RESULT_OK result is expected to carry "user_id"; onActivityResult reads it under
            // request code 11.
            startActivityForResult(new Intent(this, ChildChoicePopupActivity.class), 11);
        } else if (studentLoginResponsePojoArrayList.size() == 1) {
            // A static value, so this overwrites whatever id an earlier screen left there.
            Constants.attendance_user_id = studentLoginResponsePojoArrayList.get(0).getUser_id();
            callFormListApi(FormsListActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // Assumes the pop-up always returns extras holding "user_id" when it reports
                // RESULT_OK.
                Constants.attendance_user_id = data.getExtras().getString("user_id");
                callFormListApi(FormsListActivity.this);
            } else {
                // Cancelling the child choice leaves no student to list forms for.
                finish();
            }
        }
    }

    /**
     * The adapter keeps this list; the response handler refills it in place.
     */
    private void getRef() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_no_forms = (TextView) findViewById(R.id.tv_comingsoon);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty, so the adapter shows no rows until a response fills this list.
        formListDataResponsePojoArrayList = new ArrayList<>();
        formListAdapter = new FormListAdapter(formListDataResponsePojoArrayList, FormsListActivity.this);
        mRecyclerView.setAdapter(formListAdapter);

        singleton = Singleton.getInstance();
        prefs = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        // May be null when no token is stored; getHeaders puts it unchanged in the map.
        api_token = prefs.getString("accessToken", null);
    }

    private void showNoForms() {
        // Also used on any request error, so a failed load never shows the list.
        mRecyclerView.setVisibility(View.GONE);
        tv_no_forms.setVisibility(View.VISIBLE);
        tv_no_forms.setText(getString(R.string.screens_no_forms_message));
    }

    private void callFormListApi(final Context context) {
        Map<String, String> params = new HashMap<>();
        // The body is {"selected_user_id": id}, with the id taken from the static chosen in
        // onCreate or onActivityResult.
        params.put("selected_user_id", Constants.attendance_user_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.school-forms.example/api/eform/list", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is built in parseNetworkResponse.
                if (response != null) {
                    Log.d("Response form list", response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs for every error kind, including server errors whose text parseNetworkError
                // shows.
                showNoForms();
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    message = getString(R.string.network_error_message);
                }
                if (!message.equals("")) {
                    Toasty.error(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Only 200 and 304 update the list; any other code changes nothing here.
                if (response != null && (response.statusCode == 200 || response.statusCode == 304)) {
                    try {
                        String json = new String(response.data, "UTF-8");
                        // Gson maps the body onto FormListPojo. A body without the list field
                        // leaves that getter null, which is handled below.
                        final FormListPojo formListPojo = new Gson().fromJson(json, FormListPojo.class);
                        ((FormsListActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first means an empty or null result shows the no-forms
                                // message rather than rows from an earlier load.
                                formListDataResponsePojoArrayList.clear();
                                if (formListPojo != null && formListPojo.getFormListDataResponsePojoArrayList() != null) {
                                    formListDataResponsePojoArrayList.addAll(formListPojo.getFormListDataResponsePojoArrayList());
                                }
                                if (formListDataResponsePojoArrayList.size() != 0) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    tv_no_forms.setVisibility(View.GONE);
                                } else {
                                    showNoForms();
                                }
                                // The adapter is notified on the UI thread, after the shared list
                                // has changed, so the rows match the list.
                                formListAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Expects an error body like {"error":["text", ...]} and toasts the first element.
                NetworkResponse response = volleyError.networkResponse;
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response.data, "UTF-8"));
                        // A missing "error" key or an empty array throws JSONException, which is
                        // caught below, and then no server text is shown.
                        final String errorString = jsonObject.getJSONArray("error").getString(0);
                        ((FormsListActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The token is sent as stored, with no scheme prefix.
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
        };

        singleton.addToRequestQueue(jsonObjectRequest, "Forms list api calling");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default. The home screen start below still
        // runs after it.
        super.onBackPressed();

        // Opened from a push, there is no screen below this one: start the home screen.
        if (push) {
            Intent i = new Intent(FormsListActivity.this, HomeScreenActivity.class);
            startActivity(i);
        }
        finish();
    }
}
