/*
 * Collects a support request and sends it as a multipart upload, together with device details and
 * the stored access token. The request holds the student name, email, mobile, issue title, an
 * optional description and at most one picked image. onCreate first calls getRef, which loads the
 * token, the stored student records and the views, and then wires the attachment and submit
 * buttons. Unless the screen is opened with a true "login" extra, the first stored student with a
 * first name is used: callSelectedChildDetailsApi fetches that student's details over Volley, then
 * fills and locks the email and mobile fields. Submitting validates the fields in order and only
 * then calls callMultipartSupport, whose delegate clears the form and closes the screen when the
 * upload completes.
 */
package com.mivenix.colegiovasconcelos;

import static android.content.ContentValues.TAG;

import android.Manifest.permission;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.UserDetailsDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.UserDetailsPojo;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSupportActivity extends AppCompatActivity {

  private EditText et_description, et_student_name, et_email, et_mobile, et_issues;
  private ImageButton ib_attachment;
  private Button btn_submit;
  /**
   * api_token comes from shared preferences and may be null. device_uid comes from the telephony
   * service, or from the Android ID at upload time. message holds the latest network error text
   * for the details request.
   */
  private String api_token, device_uid, message;
  /**
   * Request code that pairs the picker started in getImages with the result check in
   * onActivityResult.
   */
  private static final int INTENT_REQUEST_GET_IMAGES = 7;
  /**
   * The picker's result list replaces this list, and every entry in it is attached to the upload
   * under the "image" field.
   */
  private ArrayList<Uri> image_uris = new ArrayList<>();
  private Singleton singleton;
  /**
   * Spinner for the upload, built non-cancelable in getRef; the details request uses its own
   * dialog.
   */
  private ProgressDialog pd;
  /**
   * Every locally stored student login record; only the first one is used to prefill the form.
   */
  private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
  private SharedPreferences sharedPreferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_support);
    // getRef must run first, because the listeners and the prefill below use the views, token and
    // student list it sets.
    getRef();
    Toolbar toolbar = findViewById(R.id.toolbar);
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

    // On API 23 and above, checkReadPhoneState and checkStorage each show the system permission
    // request with code 1 when their permission is missing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!checkReadPhoneState()) {
        ContextCompat.checkSelfPermission(this, permission.READ_PHONE_STATE);
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!checkStorage()) {
        ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
      }
    }
    ib_attachment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // On API 23 and above, a missing camera permission is requested instead of opening the
        // picker, so the picker opens only on a later tap once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (!checkCamera()) {
            ContextCompat.checkSelfPermission(UserSupportActivity.this, permission.CAMERA);
          } else {
            getImages();
          }
        } else {
          getImages();
        }

      }
    });
    // getBooleanExtra defaults to false, so a missing "login" extra also leads to the prefill.
    if (getIntent() != null && !getIntent().getBooleanExtra("login", false)) {
      if (studentLoginResponsePojoArrayList != null && studentLoginResponsePojoArrayList.size() != 0
          && studentLoginResponsePojoArrayList.get(0).getFirst_name() != null) {
        et_student_name.setText(studentLoginResponsePojoArrayList.get(0).getFirst_name());
        // The name is locked so that it stays matched to the stored record whose user id is sent
        // to the details request.
        et_student_name.setFocusable(false);
        callSelectedChildDetailsApi(UserSupportActivity.this,
            studentLoginResponsePojoArrayList.get(0).getUser_id());
      }
    }

    btn_submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run top to bottom and stop at the first failure, which shows a toast and focuses
        // that field. The description is optional and never checked.
        if (et_student_name.getText().toString().trim().equals("")) {
          Toasty.error(UserSupportActivity.this, getString(R.string.please_enter_first_name),
              Toast.LENGTH_SHORT).show();
          et_student_name.requestFocus();
        } else if (et_email.getText().toString().trim().equals("")) {
          Toasty.error(UserSupportActivity.this, getString(R.string.no_email_validation_message),
              Toast.LENGTH_SHORT).show();
          et_email.requestFocus();
        } else if (!isValidEmail(et_email.getText().toString().trim())) {
          Toasty.error(UserSupportActivity.this, getString(R.string.email_validation_message),
              Toast.LENGTH_SHORT).show();
          et_email.requestFocus();
        } else if (et_mobile.getText().toString().trim().equals("")) {
          Toasty.error(UserSupportActivity.this, getString(R.string.no_mobile_validation_message),
              Toast.LENGTH_SHORT).show();
          et_mobile.requestFocus();
        } else if (et_issues.getText().toString().trim().equals("")) {
          Toasty.error(UserSupportActivity.this, getString(R.string.please_specify_your_issue),
              Toast.LENGTH_SHORT).show();
          et_issues.requestFocus();
        } else {
          callMultipartSupport();
        }
      }
    });
  }

  private void getRef() {
    // The device id is read only when READ_PHONE_STATE is already granted. Any exception here
    // shows a toast and leaves device_uid null, which the upload later replaces with the Android
    // ID.
    try {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
          Context.TELEPHONY_SERVICE);
      if (ActivityCompat
          .checkSelfPermission(UserSupportActivity.this, permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        device_uid = telephonyManager.getDeviceId();
      }
    } catch (Exception e) {
      Toasty.info(UserSupportActivity.this, getString(R.string.phone_permissions),
          Toast.LENGTH_SHORT).show();
    }

    pd = new ProgressDialog(UserSupportActivity.this, R.style.MyTheme);
    pd.setCancelable(false);
    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    // Loads all stored student records; the cast relies on the returned list being an ArrayList.
    studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo
        .listAll(StudentLoginResponsePojo.class);
    sharedPreferences = getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
    // Null when no token is stored; the upload checks for null before adding the Authorization
    // header.
    api_token = sharedPreferences.getString("accessToken", null);

    singleton = Singleton.getInstance();
    et_student_name = findViewById(R.id.et_name_support);
    et_email = findViewById(R.id.et_email_support);
    et_mobile = findViewById(R.id.et_mobile_support);
    et_issues = findViewById(R.id.et_issues_support);
    et_description = findViewById(R.id.et_description_support);
    ib_attachment = findViewById(R.id.ib_attachment_support);
    btn_submit = findViewById(R.id.btn_submit_support);
  }

  /**
   * Builds and starts a background multipart upload. A new random upload id is used for each call,
   * so separate submissions never share an id.
   */
  private void callMultipartSupport() {
    String uploadId = UUID.randomUUID().toString();

    try {
      MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(UserSupportActivity.this, uploadId,
          "https://api.school-app.example/user/support/mail");

      //Adding image file..
      for (int i = 0; i < image_uris.size(); i++) {
        try {
          // Each image is added by its URI path, named by its lowercased last path segment. A file
          // that cannot be added is logged and skipped, and the other files still upload.
          File file = new File(image_uris.get(i).toString());
          multipartUploadRequest.addFileToUpload(image_uris.get(i).getPath(), "image", file.getName().toLowerCase());
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Notifications for completed, cancelled and failed uploads clear themselves, and tapping
      // any of them clears it as well.
      UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig()
      .setClearOnActionForAllStatuses(true);
      uploadNotificationConfig.getCompleted().autoClear = true;
      uploadNotificationConfig.getCancelled().autoClear = true;
      uploadNotificationConfig.getError().autoClear = true;
      multipartUploadRequest.setNotificationConfig(uploadNotificationConfig);

      //Adding text parameter to the request..

      multipartUploadRequest.addParameter("instance_name", getApplicationName(UserSupportActivity.this));
      multipartUploadRequest.addParameter("model_number", getDeviceName());
      multipartUploadRequest.addParameter("device_type", "android");

      // When the telephony id is not available, the Android ID from secure settings is used
      // instead. The device_uuid parameter is left out only when both are null.
      if (device_uid == null) {
        device_uid = Settings.Secure
                .getString(UserSupportActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
      }
      if (device_uid != null) {
        multipartUploadRequest.addParameter("device_uuid", device_uid);
      }
      multipartUploadRequest.addParameter("student_name", et_student_name.getText().toString());
      multipartUploadRequest.addParameter("email_id", et_email.getText().toString());
      multipartUploadRequest.addParameter("mobile_number", et_mobile.getText().toString());
      multipartUploadRequest.addParameter("title", et_issues.getText().toString());

      multipartUploadRequest.addParameter("desc", et_description.getText().toString());
      multipartUploadRequest.addHeader("Client-id", "YOUR_CLIENT_ID");
      multipartUploadRequest.addHeader("Content-Type", "application/json");
      multipartUploadRequest.setUtf8Charset();
      // The header is added only when a token was stored.
      if (api_token != null) {
        multipartUploadRequest.addHeader("Authorization", api_token);
      }

      multipartUploadRequest.setDelegate(new UploadStatusDelegate() {
        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
          // Called repeatedly as data is sent; showing an already visible dialog does nothing
          // more, so the spinner simply appears on the first report.
          pd.show();
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
          // A failed upload dismisses the spinner and shows a fixed error toast, and the form
          // keeps its input so it can be sent again.
          pd.dismiss();
          Toasty.error(UserSupportActivity.this, "Por favor ingrese todos los detalles").show();
        }

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
          // The form is cleared before the response is checked, so even a null response leaves the
          // fields empty. With a response, a thanks toast is shown and the screen closes.
          et_mobile.setText("");
          et_student_name.setText("");
          et_description.setText("");
          et_issues.setText("");
          et_email.setText("");
          pd.dismiss();
          if(serverResponse !=null){
            System.out.println("Server response is " + serverResponse.getBodyAsString());
            try {
              Toasty.success(UserSupportActivity.this, getString(R.string.support_thanks), Toast.LENGTH_LONG).show();
              finish();
            } catch (Exception ex) {
              ex.printStackTrace();
              try {
                String errMsg = new JSONObject(serverResponse.getBodyAsString()).getString("error");
                Toasty.error(UserSupportActivity.this, errMsg, Toast.LENGTH_SHORT).show();
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {

        }
      });
      multipartUploadRequest.startUpload();
    } catch(MalformedURLException e){
      e.printStackTrace();
    }
  }
  private void getImages() {
    Config config = new Config();
    // The minimum and the limit are both 1, so the picker returns exactly one image.
    config.setSelectionMin(1);
    config.setSelectionLimit(1);

    ImagePickerActivity.setConfig(config);
    Intent intent = new Intent(UserSupportActivity.this, ImagePickerActivity.class);
    startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
  }

  /**
   * A labelRes of 0 means the label has no resource id, so nonLocalizedLabel is used; otherwise
   * the string resource is resolved for the current locale.
   */
  public static String getApplicationName(Context context) {
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    int stringId = applicationInfo.labelRes;
    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
  }

  /**
   * The prefix test is case-sensitive. Manufacturer "HTC" with model "HTC One" matches and gives
   * "HTC One". Manufacturer "motorola" with model "XT1068" gives "Motorola XT1068".
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }

  // Upper-cases the first letter of every whitespace-separated word.
  private static String capitalize(String s) {
    // Null or empty input is returned unchanged.
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    char[] chars = s.toCharArray();
    StringBuilder builder = new StringBuilder();
    boolean capitalizeNext = true;
    for (char c : chars) {
      // capitalizeNext stays true across non-letters and only whitespace sets it again. So "4k tv"
      // becomes "4K Tv" and "(ab" becomes "(Ab".
      if (capitalizeNext && Character.isLetter(c)) {
        builder.append(Character.toUpperCase(c));
        capitalizeNext = false;
      } else {
        if (Character.isWhitespace(c)) {
          capitalizeNext = true;
        }
        builder.append(c);
      }
    }
    return builder.toString();
  }


  /**
   * Returns whether READ_PHONE_STATE is granted, and when it is not, it also shows the system
   * request with code 1. Below API 23 it always returns true.
   */
  private boolean checkReadPhoneState() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
            Log.v(VolleyLog.TAG, "Permission is granted");

        return true;
      } else {

        Log.v(VolleyLog.TAG, "Permission is revoked");
        ActivityCompat.requestPermissions(this, new String[]{permission.READ_PHONE_STATE},
            1);
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation

            Log.v(VolleyLog.TAG, "Permission is granted");
      return true;
    }
  }

  /**
   * Null gives false. Otherwise the whole string must match Android's email pattern, so
   * surrounding spaces fail, which is why the caller trims first.
   */
  private boolean isValidEmail(CharSequence target) {
    if (target == null) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only this screen's picker request with RESULT_OK is handled, so a cancelled pick leaves the
    // earlier list in place.
    if (requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == RESULT_OK) {
      image_uris.clear();
      // The returned list replaces the field's object. Its first image becomes the attachment
      // button's preview, cropped to fill the button on a white background.
      image_uris = data.getParcelableArrayListExtra("image_uris");
      if (image_uris != null && image_uris.size() != 0) {
        ib_attachment.setImageURI(image_uris.get(0));
        ib_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ib_attachment.setBackgroundColor(Color.parseColor("#FFFFFF"));

      }
    }
  }

  /**
   * Posts {"selected_user_id": id} as a JSON body, and on status 200 fills the email and mobile
   * fields from the reply.
   */
  private void callSelectedChildDetailsApi(final Context mCtx, final String selected_user_id) {
    // This local dialog shadows the field pd, and the callbacks below dismiss this one.
    final ProgressDialog pd = new ProgressDialog(mCtx, R.style.MyTheme);
    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pd.setCancelable(false);
    pd.show();

    String url_user_details = "https://api.school-app.example/api/user/details/selected";
    Map<String, String> params = new HashMap<>();
    params.put("selected_user_id", selected_user_id);
    JSONObject parameters = new JSONObject(params);
    // The reply body is used in parseNetworkResponse; onResponse only logs the parsed object and
    // dismisses the dialog.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
        url_user_details, parameters, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response != null) {
                    Log.d("user details", response.toString());
        }
        pd.dismiss();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        // Only no-connection and timeout errors set message; other failures depend on the server
        // message shown by parseNetworkError.
        if (error instanceof NoConnectionError) {
          message = getString(R.string.network_error_message);
        } else if (error instanceof TimeoutError) {
          message = getString(R.string.network_error_message);
        }

        // The toast is posted to the UI thread and skipped when message is null or blank.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (message != null && !message.trim().equals("")) {
              Toasty.error(UserSupportActivity.this, message, Toast.LENGTH_SHORT).show();
            }
          }
        });
      }
    }) {
      @Override
      protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
        if (response != null) {
                    System.out.println(
                        "Response code from parse Network response is " + response.statusCode
                            + " and data is " + response.toString() + " and data is " + response.data
                            .toString());
          pd.dismiss();
          String data = "";
          try {
            data = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + data);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Only status 200 fills the form.
          if (response.statusCode == 200) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  String json = new String(response.data, "UTF-8");
                  UserDetailsPojo userDetailsPojo = new Gson().fromJson(json, UserDetailsPojo.class);
                  // Only the first details entry is used. Email and phone are each filled and
                  // locked only when non-null, so a missing value leaves that field editable. A
                  // parse failure is logged and the form stays as it was.
                  if (userDetailsPojo != null && userDetailsPojo
                      .getUserDetailsDataResponsePojoArrayList().size() != 0) {
                    UserDetailsDataResponsePojo userDetails = userDetailsPojo
                        .getUserDetailsDataResponsePojoArrayList().get(0);
                    if (userDetails.getEmail() != null) {
                      et_email.setText(
                          userDetailsPojo.getUserDetailsDataResponsePojoArrayList().get(0)
                              .getEmail());
                      et_email.setFocusable(false);
                    }

                    if (userDetails.getPhone_number() != null) {
                      et_mobile.setText(
                          userDetailsPojo.getUserDetailsDataResponsePojoArrayList().get(0)
                              .getPhone_number());
                      et_mobile.setFocusable(false);
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          }
        }
        return super.parseNetworkResponse(response);
      }

      @Override
      protected VolleyError parseNetworkError(VolleyError volleyError) {
        pd.dismiss();
        if (volleyError.networkResponse != null) {
          NetworkResponse networkResponse = volleyError.networkResponse;
          String data = "";

          try {
            data = new String(networkResponse.data, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
                    System.out.println(
                        "Network response is " + networkResponse.statusCode + "" + data);

          try {
            JSONObject jsonObject = new JSONObject(data);
            final String errorString = jsonObject.getString("message");
            runOnUiThread(new Runnable() {
              @Override
              public void run() {

                Toasty.error(UserSupportActivity.this, errorString, Toast.LENGTH_SHORT)
                    .show();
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
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Content-Type", "application/json; charset=utf-8");
        // The stored token is sent as is and is null when none was saved.
        hashMap.put("Authorization", api_token);
        hashMap.put("Client-Id", "YOUR_CLIENT_ID");
        return hashMap;
      }
    };
    // Each attempt gets a sixty-second timeout, with Volley's default retry count and backoff
    // multiplier.
    jsonObjectRequest.setRetryPolicy(
        new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // The request is handed to Singleton's addToRequestQueue under a descriptive tag.
    singleton.addToRequestQueue(jsonObjectRequest, "User details api calling inside support");
  }

  /**
   * Works like checkReadPhoneState, but for CAMERA: it returns true when the permission is granted
   * or below API 23, and otherwise requests it with code 1 and returns false.
   */
  private boolean checkCamera() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED) {
        Log.v(TAG, "Permission is granted");
        return true;
      } else {

        Log.v(TAG, "Permission is revoked");
        ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA}, 1);
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation

      Log.v(TAG, "Permission is granted");
      return true;
    }
  }

  /**
   * Works the same way for WRITE_EXTERNAL_STORAGE: it returns true when granted or below API 23,
   * and otherwise requests it with code 1 and returns false.
   */
  private boolean checkStorage() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        Log.v(TAG, "Permission is granted");
        return true;
      } else {

        Log.v(TAG, "Permission is revoked");
        ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation

      Log.v(TAG, "Permission is granted");
      return true;
    }
  }

}
