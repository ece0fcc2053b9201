/*
 * Shows the institute's details screen. When the view is created, it hides three toolbar icons,
 * binds the views, reads the stored access token, shows a blocking spinner and sends one
 * authenticated GET request for the institute details. The parseNetworkResponse override decodes
 * the body with Gson on the network thread. It then fills the name, address, website, email and
 * phone views and the four social link buttons on the UI thread, hiding each one whose value is
 * null. The click handlers read the link fields that this parsing sets. Failures become error
 * toasts, taken either from the server's error array or from a connection or timeout failure.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.InstituteInfoDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.InstituteInfoResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstituteInfoFragment extends Fragment {

    /**
     * Set in onAttachToContext. The fragment lifecycle calls onAttach before onCreateView, so it
     * is already set when the toolbar lookup, dialog, preferences and request code use it.
     */
    private Activity mActivity;
    private TextView tv_title, tv_email, tv_contact, tv_address, tv_website;
    private ProgressDialog pd;
    private Singleton singleton;
    private SharedPreferences sharedPreferences;
    /**
     * Read from shared preferences in getRef and sent unchanged as the Authorization header. It is
     * null if no "accessToken" entry is stored.
     */
    private String api_token;
    private ImageView iv_search,iv_switch,iv_add;
    /**
     * Link fields start empty and are filled only when the response carries the matching link. A
     * click that lands before the data arrives parses an empty string, and the handlers' catch
     * blocks absorb any resulting exception.
     */
    private String youtube_url = "";
    private String facebook_url = "";
    private String twitter_url = "";
    private String insta_url = "";
    private ImageButton imageButton_youtube, imageButton_facebook, imageButton_instagram, imageButton_twitter;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The toolbar belongs to the host activity, not this fragment's layout, so it is looked up
        // through mActivity.
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);

        iv_search = toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        // The dialog must exist before callInstituteInfoApi, which calls pd.show() straight away.
        setDialog(mActivity);
        singleton = Singleton.getInstance();
        View view = inflater.inflate(R.layout.fragment_institute_info, null);
        iv_switch = toolbar.findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);

        iv_add = toolbar.findViewById(R.id.iv_add);
        iv_add.setVisibility(View.GONE);


        // getRef must run before the request is built: it binds the views the response fills and
        // loads api_token, which getHeaders reads when the request is sent.
        getRef(view);
        callInstituteInfoApi(mActivity);

        imageButton_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPackageInfo throws when the named package is not installed. Either way the
                // same view intent for facebook_url is started. The catch retries it and silently
                // drops an ActivityNotFoundException when nothing can handle the link.
                try {
                    PackageManager pm = mActivity.getPackageManager();
                    pm.getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_url)));
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_url)));
                    } catch (ActivityNotFoundException ex) {

                    }
                }
            }
        });

        imageButton_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the intent to the named app. If no activity in that app
                // resolves it, an unrestricted view intent for the same link is started instead so
                // any handler can open it. Every exception is swallowed.
                try {
                    Uri uri = Uri.parse(insta_url);
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                    likeIng.setPackage("com.instagram.android");

                    if (isIntentAvailable(mActivity, likeIng)) {
                        startActivity(likeIng);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(insta_url)));
                    }
                } catch (Exception e) {

                }

            }
        });

        imageButton_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No app check here: any activity that handles the view intent opens youtube_url,
                // and failures are ignored.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_url)));
                } catch (Exception e) {

                }
            }
        });

        imageButton_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the package lookup succeeds, the intent also gets FLAG_ACTIVITY_NEW_TASK.
                // When it throws, a plain view intent for the same link is used. Only
                // ActivityNotFoundException from the launch is caught.
                Intent intent;
                try {
                    PackageManager pm = mActivity.getPackageManager();
                    pm.getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter_url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter_url));
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }

            }
        });

        return view;
    }

    private void getRef(View view) {
        imageButton_youtube = view.findViewById(R.id.btn_youtube);
        imageButton_facebook = view.findViewById(R.id.btn_facebook);
        imageButton_instagram = view.findViewById(R.id.btn_instagram);
        imageButton_twitter = view.findViewById(R.id.btn_twitter);
        tv_address = view.findViewById(R.id.tv_address_institute);
        tv_contact = view.findViewById(R.id.tv_contact_institute);
        tv_email = view.findViewById(R.id.tv_email_institute);
        tv_title = view.findViewById(R.id.tv_title_institute);
        tv_website = view.findViewById(R.id.tv_web_institute);
        // The preferences file and "accessToken" key must match the names used wherever the token
        // is saved, or api_token stays null.
        sharedPreferences = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("accessToken", null);
    }

    /**
     * Reports whether at least one activity can handle the intent. MATCH_DEFAULT_ONLY restricts
     * the query to activities declaring the default category, which startActivity requires for
     * implicit intents. An empty result list gives false.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * The Context overload always forwards, so mActivity is set on all platform levels.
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
        // The version check leaves the assignment to onAttach(Context) on M and later. On older
        // levels it assigns here as well; both calls store the same host activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The cast assumes the host context is an Activity. The toolbar lookup, runOnUiThread and
        // getSharedPreferences all rely on that.
        mActivity = (Activity) context;
    }

    /*Calling Institute Info Api*/
    private void callInstituteInfoApi(Context context) {
        // The spinner is dismissed in onResponse, in onErrorResponse, and on the parse paths
        // below. Which of these run depends on the status code and on whether the body parses.
        pd.show();
        HashMap<String, String> map = new HashMap<>();
        // An empty map yields the JSON object "{}", passed as the request body argument.
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://api.school-app.example/api/client/details", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("Response inst info", response.toString());
                        }

                        pd.dismiss();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        String errorMsg = "";
                        if (error instanceof NoConnectionError) {
                            errorMsg = mActivity.getString(R.string.network_error_message);
                        } else if (error instanceof TimeoutError) {
                            errorMsg = mActivity.getString(R.string.network_error_message);
                        }

                        // Only connection and timeout failures set a message here. Other errors,
                        // such as HTTP errors already toasted in parseNetworkError or a body that
                        // is not valid JSON, produce no toast from this listener.
                        if (!errorMsg.equalsIgnoreCase(""))
                            Toasty.error(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Called by Volley when the request is sent, so it uses whatever api_token
                    // holds at that moment.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");

                    headers.put("Authorization", api_token);

                    headers.put("Client-Id", "YOUR_CLIENT_ID");

                    return headers;
                }

                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Volley calls this on its network thread, not the main thread. That is why
                    // every view change below is posted through runOnUiThread.
                    if (response != null) {
                        System.out.println("Response code from parse Network response is "
                                + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());

                        try {
                            String jsonString = new String(response.data, "UTF-8");

                            System.out.println("Response from parse Network response is " + jsonString);

                            Gson gson = new Gson();
                            final InstituteInfoResponsePojo instituteInfoResponsePojo = gson.fromJson(jsonString, InstituteInfoResponsePojo.class);

                            // Only 200 and 304 fill the screen. Any other status that reaches here
                            // just dismisses the spinner.
                            if (response.statusCode == 200 || response.statusCode == 304) {
                                pd.dismiss();
                                // An empty list leaves every view as inflated. Only the first
                                // element is ever shown, even when the list holds several.
                                if (instituteInfoResponsePojo.getInstituteInfoDataResponsePojoArrayList().size() != 0) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            InstituteInfoDataResponsePojo instituteInfoDataResponsePojo = instituteInfoResponsePojo.getInstituteInfoDataResponsePojoArrayList().get(0);

                                            if (instituteInfoDataResponsePojo.getWebsite_link() != null) {
                                                tv_website.setVisibility(View.VISIBLE);
                                                tv_website.setText(instituteInfoDataResponsePojo.getWebsite_link());
                                            } else {
                                                tv_website.setVisibility(View.GONE);
                                            }

                                            if (instituteInfoDataResponsePojo.getName() != null) {
                                                tv_title.setVisibility(View.VISIBLE);
                                                tv_title.setText(instituteInfoDataResponsePojo.getName());
                                            } else {
                                                tv_title.setVisibility(View.GONE);

                                            }

                                            if (instituteInfoDataResponsePojo.getAddress() != null) {
                                                tv_address.setVisibility(View.VISIBLE);
                                                tv_address.setText(instituteInfoDataResponsePojo.getAddress());
                                            } else {
                                                tv_address.setVisibility(View.GONE);

                                            }

                                            if (instituteInfoDataResponsePojo.getEmail_1() == null && instituteInfoDataResponsePojo.getEmail_2() == null) {
                                                tv_email.setVisibility(View.GONE);
                                            } else {
                                                tv_email.setVisibility(View.VISIBLE);
                                                if (instituteInfoDataResponsePojo.getEmail_1() != null && instituteInfoDataResponsePojo.getEmail_2() != null) {
                                                    tv_email.setText(instituteInfoDataResponsePojo.getEmail_1() + ", " + instituteInfoDataResponsePojo.getEmail_2());
                                                } else if (instituteInfoDataResponsePojo.getEmail_1() != null) {
                                                    tv_email.setText(instituteInfoDataResponsePojo.getEmail_1());
                                                } else {
                                                    tv_email.setText(instituteInfoDataResponsePojo.getEmail_2());
                                                }

                                            }

                                            // Same rule as the email view: phone numbers "111" and
                                            // "222" display as "111, 222", a single number is
                                            // shown alone, and the view is hidden if both are
                                            // null.
                                            if (instituteInfoDataResponsePojo.getPhone_no_1() == null && instituteInfoDataResponsePojo.getPhone_no_2() == null) {
                                                tv_contact.setVisibility(View.GONE);
                                            } else {
                                                tv_contact.setVisibility(View.VISIBLE);
                                                if (instituteInfoDataResponsePojo.getPhone_no_1() != null && instituteInfoDataResponsePojo.getPhone_no_2() != null) {
                                                    tv_contact.setText(instituteInfoDataResponsePojo.getPhone_no_1() + ", " + instituteInfoDataResponsePojo.getPhone_no_2());
                                                } else if (instituteInfoDataResponsePojo.getPhone_no_1() != null) {
                                                    tv_contact.setText(instituteInfoDataResponsePojo.getPhone_no_1());
                                                } else {
                                                    tv_contact.setText(instituteInfoDataResponsePojo.getPhone_no_2());
                                                }

                                            }

                                            // Each social button is shown only when its link is
                                            // non-null, and the link is stored in the field its
                                            // click handler opens. A hidden button keeps its
                                            // earlier field value.
                                            if (instituteInfoDataResponsePojo.getFb_link() != null) {
                                                imageButton_facebook.setVisibility(View.VISIBLE);
                                                facebook_url = instituteInfoDataResponsePojo.getFb_link();
                                            } else {
                                                imageButton_facebook.setVisibility(View.GONE);
                                            }

                                            if (instituteInfoDataResponsePojo.getInstagram_link() != null) {
                                                imageButton_instagram.setVisibility(View.VISIBLE);
                                                insta_url = instituteInfoDataResponsePojo.getInstagram_link();
                                            } else {
                                                imageButton_instagram.setVisibility(View.GONE);
                                            }

                                            if (instituteInfoDataResponsePojo.getTwitter_link() != null) {
                                                imageButton_twitter.setVisibility(View.VISIBLE);
                                                twitter_url = instituteInfoDataResponsePojo.getTwitter_link();
                                            } else {
                                                imageButton_twitter.setVisibility(View.GONE);
                                            }

                                            if (instituteInfoDataResponsePojo.getYoutube_link() != null) {
                                                imageButton_youtube.setVisibility(View.VISIBLE);
                                                youtube_url = instituteInfoDataResponsePojo.getYoutube_link();
                                            } else {
                                                imageButton_youtube.setVisibility(View.GONE);

                                            }

                                        }
                                    });
                                }

                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                    }
                                });
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The superclass parses the same bytes into the JSONObject delivered to
                    // onResponse. If that parse fails, Volley delivers a parse error to
                    // onErrorResponse instead.
                    return super.parseNetworkResponse(response);
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    // networkResponse is null for failures that received no HTTP response, such as
                    // no connection or a timeout. Those fall through to onErrorResponse's own
                    // message.
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    if (networkResponse != null) {
                        String jsonString = "";

                        try {
                            jsonString = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        System.out.println("Network response is "
                                + networkResponse.statusCode + jsonString);

                        // Expects a body like {"error":["Invalid token"]}, whose first entry,
                        // "Invalid token", becomes the toast text. A body that is not JSON, or
                        // that lacks an "error" array with a first element, throws JSONException
                        // and shows nothing.
                        try {
                            JSONObject responseData = new JSONObject(jsonString);
                            final String errorString = responseData.getJSONArray(
                                    "error").getString(0);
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
                    // Returning the superclass result passes the error on, so onErrorResponse
                    // still runs afterwards and dismisses the spinner.
                    return super.parseNetworkError(volleyError);
                }
            };

        // Each attempt waits up to 60000 ms. DefaultRetryPolicy raises the timeout of every retry
        // by the backoff multiplier times the current timeout, with the library's default retry
        // count and multiplier.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjRequest.setRetryPolicy(policy);
        // Adding request to request queue
        singleton.addToRequestQueue(jsonObjRequest, "Institute info api calling");

    }

    /*Setting Dialog*/
    private void setDialog(Context mContext) {
        // Non-cancelable, so the user cannot dismiss the spinner with back while the request is
        // outstanding. Only the dismiss calls in the request callbacks close it.
        pd = new ProgressDialog(mContext, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

}
