/*
 * Shows the login form, checks the typed email and password, and posts them with a device id and a
 * push token to a login endpoint through a shared Volley queue. The button and the keyboard's done
 * action run the same sequence: reread the stored token, make sure READ_PHONE_STATE is held, read
 * the device id, validate, then call callLoginApi. The request's parseNetworkResponse override
 * does the success work on Volley's worker thread, saving the profile to SharedPreferences and the
 * student list to the local store, then opening the home screen on the UI thread. mActivity must
 * be set in onAttach before onCreateView runs, because the dialog, preferences and every listener
 * use it.
 */
package com.mivenix.colegiovasconcelos.Registration.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Registration.ForgotPasswordActivity;
import com.mivenix.colegiovasconcelos.Registration.Pojos.LoginDataResponsePojo;
import com.mivenix.colegiovasconcelos.Registration.Pojos.LoginPojo;
import com.mivenix.colegiovasconcelos.UserSupportActivity;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
    private EditText et_login_email_or_number,et_password;
    private Button btn_login;
    private SharedPreferences sharedPreferences;
    private String user_id="",password="";
    private StudentLoginResponsePojo studentLoginResponsePojo;
    private SharedPreferences.Editor editor;
    private ProgressDialog pd;
       /**
        * Holds the request queue that callLoginApi adds the login request to.
        */
       private Singleton singleton;
    /**
     * Reset to false on each view creation and set true only when checkReadPhoneState reports the
     * permission held; once true it stays true for the life of the view.
     */
    private boolean flagpermission_phone;
    private Activity mActivity;
    /**
     * Filled from TelephonyManager on each attempt; it can come back null, in which case
     * callLoginApi replaces it with the ANDROID_ID setting.
     */
    private String uuid="";
    private TextView tv_forgot_password,tv_support;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_screen,null);
        tv_support = (TextView) view.findViewById(R.id.tv_support);
        // Not cancelable, so only the response or error callbacks of the login request close it.
        pd = new ProgressDialog(mActivity, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ArrayList<String> permissionsList = new ArrayList<>();
        flagpermission_phone = false;
        singleton = Singleton.getInstance();
        et_login_email_or_number = (EditText) view.findViewById(R.id.et_login_email_or_number);
        et_password = (EditText) view.findViewById(R.id.et_login_password);
        studentLoginResponsePojo = new StudentLoginResponsePojo();
        btn_login = (Button) view.findViewById(R.id.btn_login);
        // This file also holds the session fields written after login.
        sharedPreferences = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        tv_forgot_password = (TextView)view.findViewById(R.id.tv_forgot_password);
        // Falls back to "#31498F" when no primary_color has been stored; the same colour tints
        // both links below.
        String color_code  = sharedPreferences.getString("primary_color","#31498F");
        tv_forgot_password.setTextColor(Color.parseColor(color_code));
        tv_support.setTextColor(Color.parseColor(color_code));
        
        tv_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,UserSupportActivity.class);
                intent.putExtra("login",true);
                startActivity(intent);
            }
        });
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
        // Shared with parseNetworkResponse, which puts the session values through it and commits
        // them.
        editor = sharedPreferences.edit();
        // On API 23 and up checkReadPhoneState both checks and, when missing, asks the system for
        // the permission, so the prompt can appear as soon as the form opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkReadPhoneState()) {
                ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.READ_PHONE_STATE);
            } else {
                flagpermission_phone = true;
            }
        }
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Reread on every attempt so a token stored elsewhere since the view was created
                // is picked up.
                Constants.GCM_REG_ID = sharedPreferences.getString("tokenToServer", null);
                boolean check = checkReadPhoneState();
                if (check) {
                    flagpermission_phone = true;
                }

                // Goes on only when the permission is held or the device is below API 23, and only
                // for the Enter key or IME_ACTION_DONE; an action such as IME_ACTION_NEXT is
                // ignored.
                if (((flagpermission_phone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M))
                        && ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE)) {
                    boolean flag_valid = true;
                    // getDeviceId throws without the phone permission; the catch turns that into a
                    // toast and stops this attempt before validation.
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                        uuid = telephonyManager.getDeviceId();
                    } catch (Exception e) {
                        flag_valid = false;
                        Toasty.info(mActivity, getString(R.string.phone_permissions), Toast.LENGTH_SHORT).show();
                    }
                    if (flag_valid) {
                        if (validate(et_login_email_or_number.getText().toString().trim(), et_password.getText().toString().trim(), mActivity)) {
                            if (Constants.GCM_REG_ID != null) {
                                callLoginApi();
                            } else {

                                // With no stored token, Firebase is asked for one; a non-null
                                // token is saved under tokenToServer and copied into Constants
                                // before the call, otherwise both fields are cleared and an error
                                // is shown.
                                if ((getFCMToken()!= null)) {
                                    sharedPreferences.edit().putString("tokenToServer", getFCMToken()).apply();
                                    Constants.GCM_REG_ID = getFCMToken();
                                    callLoginApi();
                                } else {
                                    et_login_email_or_number.setText("");
                                    et_password.setText("");
                                    Toasty.error(mActivity, "Sorry, something went wrong, Please re install the app").show();
                                }

                            }
                        }


                    }

                }

                // Returning false leaves the editor action unconsumed, so the default handling of
                // the key still runs.
                return false;
            }
        });
        // Runs the same steps as the editor listener without the key check, so any change to one
        // should be made to the other.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Constants.GCM_REG_ID = sharedPreferences.getString("tokenToServer", null);
                boolean check = checkReadPhoneState();
                if (check) {
                    flagpermission_phone = true;
                }
                if ((flagpermission_phone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                    boolean flag_valid = true;
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                        uuid = telephonyManager.getDeviceId();


                    } catch (Exception e) {
                        flag_valid = false;

                        Toasty.info(mActivity, getString(R.string.phone_permissions), Toast.LENGTH_SHORT).show();



                    }
                    if (flag_valid) {
                        if (validate(et_login_email_or_number.getText().toString().trim(), et_password.getText().toString().trim(), mActivity)) {
                            if (Constants.GCM_REG_ID != null) {
                                callLoginApi();
                            } else {

                                if ((getFCMToken()!= null)) {
                                    sharedPreferences.edit().putString("tokenToServer", getFCMToken()).apply();
                                    Constants.GCM_REG_ID = getFCMToken();
                                    callLoginApi();
                                } else {
                                    et_login_email_or_number.setText("");
                                    et_password.setText("");
                                    Toasty.error(mActivity, "Sorry, something went wrong, Please re install the app").show();
                                }
                            }
                        }

                    }

                }

            }
        });
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        mActivity = (Activity) context;
    }
    /**
     * Returns true when READ_PHONE_STATE is held, or always below API 23 where it is granted at
     * install. Otherwise it asks for the permission with request code 1 and returns false; the
     * grant result is not handled here, so the user has to tap login again after granting.
     */
    private boolean checkReadPhoneState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(VolleyLog.TAG, "Permission is granted");
                return true;
            } else {

                Log.v(VolleyLog.TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(VolleyLog.TAG, "Permission is granted");
            return true;
        }
    }
    private boolean isValidEmail(CharSequence email) {
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
    /**
     * Shows the dialog, builds the JSON body from the fields and device values, and queues a POST.
     * Success is handled in parseNetworkResponse and error text in parseNetworkError, both of
     * which run off the UI thread, which is why they post their UI work back through
     * runOnUiThread.
     */
    private void callLoginApi() {
        pd.show();
        System.out.println("Api called");
        Map<String,String> loginDataMap = new HashMap<>();
        // A null device id from TelephonyManager is replaced by the ANDROID_ID setting so
        // device_uuid is never sent as null from here.
        if (uuid == null){
            uuid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        loginDataMap.put("email_id", et_login_email_or_number.getText().toString().trim());
        // Validation trims the password but it is sent exactly as typed, so surrounding spaces
        // reach the server.
        loginDataMap.put("password", et_password.getText().toString());
        loginDataMap.put("device_type", "android");
        loginDataMap.put("device_uuid", uuid);
        loginDataMap.put("device_token", Constants.GCM_REG_ID);
        System.out.println("UUID is " + uuid);
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, "https://api.login-service.example/user/login", new JSONObject(loginDataMap),
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The body carries the access token, so only its arrival is logged
                        Log.d("Response on login", "received");
                        // By this point parseNetworkResponse has already saved the session and
                        // started navigation; this only closes the dialog.
                        pd.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                System.out.println("Error is login " + error.getMessage());
                // The message stays empty unless the error is a NetworkError; a timeout arrives as
                // a TimeoutError, so it only closes the dialog with no toast.
                String message = "";
                if (error instanceof NetworkError) {
                    message = mActivity.getString(R.string.network_error_message);
                }

                pd.dismiss();
                if (!message.trim().equals("")) {
                    Toasty.error(mActivity,message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {



            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 400) {
                        try {
                            String data = new String(volleyError.networkResponse.data, "UTF-8");
                            System.out.println(data);
                            JSONObject jsonObject = new JSONObject(data);
                            String error = jsonObject.getString("error");
                            // This method runs on a Volley worker thread, so the toast has to be
                            // posted to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (error != null) {
                                        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The error is passed on unchanged, so onErrorResponse still runs and dismisses
                // the dialog; a 400 reaches it as a server error rather than a NetworkError, so no
                // second message is shown.
                return super.parseNetworkError(volleyError);
            }


            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {

                    if (response != null) {

                        String data = new String(response.data, "UTF-8");
                        System.out.println("status code is " + response.statusCode);
                        LoginPojo loginPojo = new Gson().fromJson(data, LoginPojo.class);
                        if (loginPojo != null) {
                            ArrayList<LoginDataResponsePojo> loginDataResponsePojos = loginPojo.getLoginDataResponsePojo();
                            // An empty array stores nothing and opens nothing; the dialog is still
                            // closed by onResponse.
                            if (loginDataResponsePojos.size() != 0) {
                                // Clears earlier student rows so the store holds only the students
                                // returned by this login.
                                StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);
                                // Only the first entry of the data array is used for the session.
                                final LoginDataResponsePojo loginDataResponsePojo = loginDataResponsePojos.get(0);
                                editor.putString("accessToken", loginDataResponsePojo.getApi_token());
                                editor.putString("first_name", loginDataResponsePojo.getFirst_name());
                                editor.putString("last_name", loginDataResponsePojo.getLast_name());
                                editor.putString("middle_name", loginDataResponsePojo.getMiddle_name());
                                editor.putString("dob", loginDataResponsePojo.getDob());
                                editor.putString("mobile", loginDataResponsePojo.getMobile());
                                editor.putString("email_id", loginDataResponsePojo.getEmail());
                                // Numeric ids are stored as strings by appending "", so a role id
                                // of 3 is saved as "3".
                                editor.putString("role_id", loginDataResponsePojo.getRole_id() + "");
                                editor.putString("gender", loginDataResponsePojo.getGender());
                                editor.putString("user_id", loginDataResponsePojo.getUser_id() + "");
                                editor.putString("image_url", loginDataResponsePojo.getProfile_image());
                                editor.putString("group_id",loginDataResponsePojo.getGroup_id()+"");
                                editor.putString("cms_user_id",loginDataResponsePojo.getCms_user_id());

                                ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList = loginDataResponsePojo.getStudentLoginResponsePojoArrayList();
                                // Each student from the reply is saved as its own row; the field
                                // is overwritten on each pass and ends up holding the last one.
                                for (int i = 0; i < studentLoginResponsePojoArrayList.size(); i++) {
                                    studentLoginResponsePojo = studentLoginResponsePojoArrayList.get(i);
                                    studentLoginResponsePojo.save();                                    }
                                // commit writes synchronously on this worker thread, so the values
                                // are on disk before the runnable that opens the home screen is
                                // posted.
                                editor.commit();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The host activity is finished before the home screen
                                        // starts, so back navigation does not return to the login
                                        // form.
                                        mActivity.finish();
                                        Toasty.success(mActivity,getString(R.string.login_successfull)).show();
                                        Intent intent = new Intent(mActivity, HomeScreenActivity.class);
                                        startActivity(intent);

                                    }
                                });
                            }
                        }


                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The default parsing turns the same bytes into the JSONObject delivered to
                // onResponse, or into an error for onErrorResponse if the body is not a JSON
                // object.
                return super.parseNetworkResponse(response);
            }


        };

        // Each attempt may wait 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        request_json.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every login attempt goes to the network instead of being served from
        // Volley's cache.
        request_json.setShouldCache(false);
        singleton.addToRequestQueue(request_json, "login api calling");

    }

    /**
     * Checks in order: empty username, empty password, then email format, stopping at the first
     * failure with a toast and focus on the offending field. A bad email also clears both fields;
     * for example "abc" with password "x" gets past both empty checks, fails the email test and
     * empties the form.
     */
    private boolean validate(String username, String password, Context context) {
        if (username.trim().equalsIgnoreCase("")) {
            Toasty.error(context, getString(R.string.please_enter_email_or_mobile), Toast.LENGTH_SHORT).show();
            et_login_email_or_number.requestFocus();
            return false;

        } else if (password.trim().equalsIgnoreCase("")) {
            Toasty.error(context, getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
            return false;
        } else {
            if (!isValidEmail(username)) {
                Toasty.error(context, getString(R.string.please_enter_email_or_mobile), Toast.LENGTH_SHORT).show();

                et_login_email_or_number.setText("");
                et_password.setText("");
                et_login_email_or_number.requestFocus();
                return false;
            } else {
                return true;
            }

        }


    }

    /**
     * Asks Firebase for the current token and returns null when it is not yet available or the
     * call throws; the exception is only printed.
     */
    private String getFCMToken() {
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();

            Log.d("Firbase id login", "Refreshed token: " + token);

        }catch (Exception e){
            e.printStackTrace();
        }
        return token;
    }

}
