/*
 * Lets a signed-in user fill in a leave application (a date range, a subject, a reason, an
 * optional image attachment and a drawn signature) and send it to the server. Submitting runs as a
 * chain: the submit tap validates the form, a JSON request fetches the user's groups to settle the
 * class group id, and that request's parsing step then starts a multipart upload of the files and
 * fields. Fields carry state between the steps: the picked image URIs, the signature file URI, the
 * group id (first read from preferences) and the access token. The submit button is disabled while
 * the chain runs and is re-enabled on its failure paths. A successful upload clears the form and
 * closes the screen.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.guardanis.sigcap.NoSignatureException;
import com.guardanis.sigcap.SignatureDialogBuilder;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsPojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private EditText et_students_name,et_subject,et_reason_for_leave,et_from_date,et_to_date;
    /**
     * Holds the text last produced by either date picker. Both pickers write it, so it only
     * reflects whichever date was set most recently; the submit path reads the field texts
     * instead.
     */
    private String startDateString;
    /**
     * URI of the drawn signature file. It stays null until a signature is entered, and submit
     * refuses to go on while it is null.
     */
    private Uri signature_uri;
    private Singleton singleton;
    /**
     * group_id starts as the value saved in preferences and is replaced by the class group id
     * found by the group-list request, if there is one.
     */
    private String api_token,group_id,first_name,last_name;
    private ProgressDialog pd;
    private ImageButton ib_attachment,ib_parents_signature;
    private Button btn_submit;
    private DatePickerDialog datePickerDialog;
    /**
     * Today's date, refreshed each time a picker opens and used as that picker's first selection.
     */
    private int year,month,day;
    private static final int INTENT_REQUEST_GET_IMAGES = 1;
    /**
     * Attachment URIs from the image picker. The whole list is replaced on each successful pick,
     * and every entry is uploaded under the same attachment part name.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Set true once the storage permission is seen as granted, or the platform is below API 23,
     * and never set back. Submit does nothing while it is false.
     */
    private boolean flagpermission_phone=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_application);

        getRef();

        // On API 23 and above the permission is a runtime one. checkStoragePermission asks for it
        // when it is missing and returns false at once, because the answer arrives later. The flag
        // therefore stays false here, and the submit button checks again on each tap.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!checkStoragePermission()){
                ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }else{
                flagpermission_phone=true;
            }
        }else{
            flagpermission_phone=true;
        }
        // The toolbar title is hidden and the up arrow is shown; tapping the arrow just finishes
        // this activity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        /*From date on click listener */
        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two calendars are used: cal supplies today's date for the dialog's starting
                // position, while myCalendar, captured by the listener, is filled with the chosen
                // date before formatting.
                final Calendar myCalendar = Calendar.getInstance();
                final Calendar cal = Calendar.getInstance();
                year=cal.get(Calendar.YEAR);
                month= cal.get(Calendar.MONTH);
                day= cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Dates are shown as day-month-year with a fixed US locale so the digits
                        // do not depend on the device locale. changeDatetoyyyyMMdd parses this
                        // exact pattern back before the upload.
                        String myFormat = "dd-MM-yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                        startDateString = sdf.format(myCalendar.getTime());
                        et_from_date.setText(startDateString);
                    }

                };

                // The dialog opens on today's date each time, not on the date already in the
                // field.
                datePickerDialog = new DatePickerDialog(LeaveApplicationActivity.this,date, year, month,day);
                datePickerDialog.show();

            }
        });

        /*To date on click listener */
        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar myCalendar = Calendar.getInstance();
                final Calendar cal = Calendar.getInstance();
                year=cal.get(Calendar.YEAR);
                month= cal.get(Calendar.MONTH);
                day= cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "dd-MM-yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                        // Writes the same shared startDateString as the from-date picker, so that
                        // field ends up holding whichever date was chosen last.
                        startDateString = sdf.format(myCalendar.getTime());
                        et_to_date.setText(startDateString);
                    }

                };


                datePickerDialog = new DatePickerDialog(LeaveApplicationActivity.this,date, year, month,day);
                datePickerDialog.show();

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeats the storage permission check on each tap, so a permission granted after
                // the screen opened is picked up here and turns the flag on. While it is missing,
                // checkStoragePermission asks for it again and the tap does nothing else.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if(!checkStoragePermission()){
                        ContextCompat.checkSelfPermission(LeaveApplicationActivity.this,android.Manifest.permission.READ_PHONE_STATE);

                    }else{
                        flagpermission_phone=true;
                    }
                }

                if(flagpermission_phone) {

                    // The checks run in a fixed order and only the first failure is reported; for
                    // example, with both dates empty only the from-date message is shown. The
                    // image attachment is optional, and the signature is the only file required.
                    if (et_from_date.getText().toString().trim().equalsIgnoreCase("")) {
                        Toasty.error(LeaveApplicationActivity.this, getString(R.string.please_enter_from_date)).show();
                    } else if (et_to_date.getText().toString().trim().equalsIgnoreCase("")) {
                        Toasty.error(LeaveApplicationActivity.this, getString(R.string.please_enter_to_date)).show();
                    } else if (et_subject.getText().toString().trim().equals("")) {
                        Toasty.error(LeaveApplicationActivity.this, getString(R.string.please_enter_subject)).show();
                        et_subject.requestFocus();
                    } else if (et_reason_for_leave.getText().toString().trim().equals("")) {
                        Toasty.error(LeaveApplicationActivity.this, getString(R.string.please_enter_reason)).show();
                    } else if (signature_uri == null) {
                        Toasty.error(LeaveApplicationActivity.this, getString(R.string.please_authenticate)).show();
                    } else {
                        // Submitting first fetches the class group id, and that request then
                        // starts the upload. The button stays disabled until a failure, so a
                        // second tap does not send the application again.
                        btn_submit.setEnabled(false);
                        callGetGroupIdApi(LeaveApplicationActivity.this);
                    }

                }
            }
        });
        et_from_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom), used here as a clear button.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the clear icon when its x lies within the
                    // icon's width of the field's right edge. For example, a right edge of 1000
                    // and an icon width of 60 match x from 940 upward. Returning true consumes the
                    // event, so the click listener and its date picker do not run for that tap.
                    if(event.getRawX() >= (et_from_date.getRight() - et_from_date.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_from_date.setText("");
                        et_from_date.requestFocus();
                        return true;
                    }
                }

                return false;
            }
        });
        et_to_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_to_date.getRight() - et_to_date.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_to_date.setText("");
                        et_to_date.requestFocus();
                        return true;
                    }
                }

                return false;
            }
        });
        // Same clear-icon handling for the subject field; the reason field has no such handler.
        et_subject.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_subject.getRight() - et_subject.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_subject.setText("");
                        et_subject.requestFocus();
                        return true;
                    }
                }

                return false;
            }
        });
        ib_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImages();
            }
        });
        ib_parents_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signature dialog writes the drawing to a file. Its URI is previewed on the
                // button and also kept for the upload.
                new SignatureDialogBuilder().show(LeaveApplicationActivity.this, new SignatureDialogBuilder.SignatureEventListener() {
                    @Override
                    public void onSignatureEntered(File signatureFile) {
                        ib_parents_signature.setImageURI(Uri.fromFile(signatureFile));
                        ib_parents_signature.setScaleType(ImageView.ScaleType.FIT_XY);
                        ib_parents_signature.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        signature_uri = Uri.fromFile(signatureFile);
                    }

                    @Override
                    public void onSignatureInputError(Throwable error) {
                        // A NoSignatureException is ignored without a message, and any other error
                        // shows a toast. Cancelling the dialog keeps any earlier signature in
                        // place.
                        if (error instanceof NoSignatureException)
                            return;

                        Toast.makeText(LeaveApplicationActivity.this, "Signature error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSignatureInputCanceled() {
                    }
                });
            }
        });
    }

    /**
     * Binds the views and loads session data. It must run before onCreate attaches its listeners,
     * since they use these fields.
     */
    private void getRef() {

        singleton =Singleton.getInstance();
        et_students_name = (EditText)findViewById(R.id.et_name_leave);
        et_from_date = (EditText)findViewById(R.id.et_from_date_leave);
        et_to_date = (EditText)findViewById(R.id.et_to_date_leave);
        et_subject = (EditText)findViewById(R.id.et_subject_leave);
        et_reason_for_leave = (EditText)findViewById(R.id.et_description_leave);
        ib_attachment = (ImageButton)findViewById(R.id.ib_attachment_leave);
        ib_parents_signature = (ImageButton)findViewById(R.id.ib_signature_leave);
        btn_submit = (Button)findViewById(R.id.btn_submit_leave);

        // The progress dialog cannot be dismissed by the user; only the upload callbacks dismiss
        // it.
        pd = new ProgressDialog(LeaveApplicationActivity.this,R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        sharedPreferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        // The token goes into every Authorization header. group_id is the fallback used when the
        // group-list response holds no class group.
        api_token = sharedPreferences.getString("accessToken", null);
        group_id = sharedPreferences.getString("group_id", null);
        first_name = sharedPreferences.getString("first_name", null);
        last_name = sharedPreferences.getString("last_name", null);

        // The name field shows the first and last names joined by a space, or just the first name
        // when no last name is stored. It is only shown and is not sent with the upload.
        if(last_name!=null){
            et_students_name.setText(first_name.trim()+" "+last_name.trim());
        }else{
            et_students_name.setText(first_name.trim());

        }
    }
    /**
     * Opens the image picker limited to exactly one image. The result comes back in
     * onActivityResult under INTENT_REQUEST_GET_IMAGES.
     */
    private void getImages() {
        Config config = new Config();
        config.setSelectionMin(1);
        config.setSelectionLimit(1);
        ImagePickerActivity.setConfig(config);

        Intent intent = new Intent(LeaveApplicationActivity.this, ImagePickerActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the image picker's request code is handled here; any other result only reaches the
        // superclass call above.
        switch (requestCode) {
            case INTENT_REQUEST_GET_IMAGES:
                // Only a successful pick changes anything; a cancelled picker keeps the earlier
                // attachment.
                if (resultCode == RESULT_OK) {
                    image_uris.clear();
                    // The list is replaced by the one in the result extra. The first URI is
                    // previewed, and since the picker limit is one, it is the only image.
                    image_uris = intent.getParcelableArrayListExtra("image_uris");
                    if (image_uris != null) {
                        if (image_uris.size() != 0) {
                            ib_attachment.setImageURI(image_uris.get(0));
                            ib_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ib_attachment.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                }
                break;
        }
    }
    /*Multipart upload of the leave application with attachment and signature */
    private void callMultipartImageupload() {
        // A fresh random upload id is made for every submit, so separate uploads are tracked apart
        // by the upload service.
        final String file_upload_url = "https://api.school-app.example/api/leave/application";
        final String uploadId = UUID.randomUUID().toString();
        try {
            MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(this, uploadId, file_upload_url);
            // Each attachment is added in its own try, so a file that cannot be found is skipped
            // and the rest are still uploaded.
            for (int i = 0; i < image_uris.size(); i++) {
                try {
                    multipartUploadRequest.addFileToUpload(image_uris.get(i).getPath(), "attachment");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The signature file is added outside the inner try; if it is not found, the outer
            // catch ends the method before startUpload.
            multipartUploadRequest.addFileToUpload(signature_uri.getPath(), "signature_image");


            // Field text goes from day-month-year to the year-month-day form sent to the server.
            // Either result is null if its text does not parse.
            String from_date_change= changeDatetoyyyyMMdd(et_from_date.getText().toString());
            String to_date_change= changeDatetoyyyyMMdd(et_to_date.getText().toString());

            // The notification settings, form parameters, headers and status delegate are set only
            // when at least one date converted; startUpload below runs either way.
            if(from_date_change!=null || to_date_change!=null){

                // Upload notifications clear themselves on every final state and when their action
                // is used.
                UploadNotificationConfig config = new UploadNotificationConfig()
                        .setClearOnActionForAllStatuses(true);
                config.getCancelled().autoClear = true;
                config.getCompleted().autoClear = true;
                config.getError().autoClear = true;
                multipartUploadRequest.setNotificationConfig(config);
                multipartUploadRequest.addParameter("from_date", from_date_change);
                // selected_user_id comes from the static value in Constants, the same value the
                // group-list request sends.
                multipartUploadRequest.addParameter("selected_user_id", Constants.attendance_user_id);
                multipartUploadRequest.addParameter("to_date", to_date_change);
                multipartUploadRequest.addParameter("group_id", group_id);
                multipartUploadRequest.addParameter("subject", et_subject.getText().toString().trim());
                multipartUploadRequest.addParameter("description", et_reason_for_leave.getText().toString().trim());
                // Text parameters are sent with a UTF-8 charset, so non-ASCII characters in the
                // subject and description are encoded as UTF-8.
                multipartUploadRequest.setUtf8Charset();

                multipartUploadRequest.addHeader("Client-id", "CLIENT_ID_PLACEHOLDER");
                multipartUploadRequest.addHeader("Content-Type", "application/json");
                // The access token is sent as-is in the Authorization header, the same as in the
                // group-list request.
                multipartUploadRequest.addHeader("Authorization", api_token);
                multipartUploadRequest.setDelegate(new UploadStatusDelegate() {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {
                        // Called for each progress update. The blocking spinner stays up until an
                        // error or completion callback dismisses it.
                        pd.show();
                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                        pd.dismiss();
                        // Re-enabling the button lets the user retry. The server's body text, if
                        // any, is shown as the error message.
                        btn_submit.setEnabled(true);

                        if (serverResponse != null) {
                            System.out.println("Error is " + serverResponse.getBodyAsString());

                            Toasty.error(LeaveApplicationActivity.this, serverResponse.getBodyAsString()).show();
                        }
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                        if(serverResponse!=null){
                            System.out.println("inside completed " +serverResponse.toString());
                        }
                        pd.dismiss();
                        if (serverResponse != null) {
                            System.out.println("Server response is " + serverResponse.getBodyAsString());
                            // A JSON body with a string named data counts as success: its text
                            // becomes the success toast, the form is cleared and the screen
                            // closes.
                            try {
                                JSONObject jsonObject=new JSONObject(serverResponse.getBodyAsString());
                                String leave_request_posted=jsonObject.getString("data");
                                // The form is cleared only once the server has accepted it.
                                et_reason_for_leave.setText("");
                                et_students_name.setText("");
                                et_subject.setText("");
                                et_from_date.setText("");
                                et_to_date.setText("");
                                Toasty.success(LeaveApplicationActivity.this,leave_request_posted,Toast.LENGTH_LONG).show();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                btn_submit.setEnabled(true);
                                // Any failure above, such as no data key or a body that is not
                                // JSON, re-enables the button and shows the body's error string if
                                // it has one.
                                try {
                                    JSONObject jsonObject=new JSONObject(serverResponse.getBodyAsString());
                                    String err=jsonObject.getString("error");
                                    Toasty.error(LeaveApplicationActivity.this, err, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {
                    }
                });
            }
            multipartUploadRequest.startUpload();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Converts day-month-year text to year-month-day. On a ParseException, for example from an
     * empty string, it returns null.
     */
    private String changeDatetoyyyyMMdd(String date) {
        Date date1 = null;
        String str = null;

        try {
            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            date1 = parser.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            str = formatter.format(date1);

        } catch (ParseException e) {
            e.printStackTrace();
            str = null;
        }
        if (str != null) {
            return str;
        } else {
            return null;
        }

    }
    /**
     * Posts the selected user id to the group-list endpoint. On success the work happens in
     * parseNetworkResponse rather than onResponse. On failure the work happens in
     * parseNetworkError and in onErrorResponse, which re-enables submit.
     */
    private void callGetGroupIdApi(final Context context) {

        // Parameters
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("selected_user_id", Constants.attendance_user_id);
        // The JSON body is built from the map, so it holds the single key selected_user_id.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,"https://api.school-app.example/api/userwise/group/list", new JSONObject(parameters),

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The parsed response is only logged here; the upload was already started
                        // while parsing.
                        if (response != null) {
                            Log.d("Response", response.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // Any request failure re-enables the submit button so the user can try again.
                btn_submit.setEnabled(true);
            }
        })

        {

            /**
             * Picks the class group id from the response and then starts the upload
             */
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on a worker thread. The raw body is decoded as UTF-8 and
                // mapped by Gson onto GroupsPojo before the status is checked.
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response + " and data is " + response.data);
                    String json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        final GroupsPojo pojo;
                        Gson gson = new Gson();
                        pojo = gson.fromJson(json, GroupsPojo.class);

                        // Only status 200 or 304 starts the upload. With any other status the
                        // response still goes on to the superclass parse, but no upload begins.
                        switch (response.statusCode) {
                            case 200:
                            case 304:

                                if(pojo!=null&&pojo.getGroupsDataResponsePojoArrayList()!=null){
                                    for(int i=0;i<pojo.getGroupsDataResponsePojoArrayList().size();i++){
                                        // Every group flagged with is_class_group equal to 1
                                        // overwrites group_id, so with several such groups the
                                        // last one in the list wins; with none, the value from
                                        // preferences stays. For example, flags 0, 1, 0 pick the
                                        // second group's id.
                                        if(pojo.getGroupsDataResponsePojoArrayList().get(i).getIs_class_group()==1){
                                            group_id=pojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_id()+"";
                                        }
                                    }
                                }

                                // The upload starts here, after group_id is settled, because it
                                // sends group_id as a field.
                                callMultipartImageupload();

                                break;

                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // The superclass parse turns the bytes into the JSONObject delivered to
                // onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;
                // One-element arrays let the Runnable below read values set in this method, since
                // captured locals must be effectively final.
                final String[] errorString = {""};
                final String[] json = new String[1];
                if (response != null) {

                    try {
                        json[0] = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json[0] = "";
                    }
                    System.out.println("Network response is " + response.statusCode+json[0]);

                    try {
                        JSONObject jsonObject=new JSONObject(json[0]);
                        // The body is expected to hold an error array, and its first entry is
                        // shown. Any other shape is logged and no toast appears.
                        JSONArray jsonArray=jsonObject.getJSONArray("error");
                        errorString[0] =jsonArray.getString(0);

                        ((LeaveApplicationActivity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs on the main thread through runOnUiThread on the passed
                                // context, which is this activity, because parseNetworkError
                                // itself runs on a worker thread.
                                Toasty.error(context, errorString[0], Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning the superclass result passes the error on to onErrorResponse, which
                // re-enables submit.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers for the group-list request: a JSON content type, the stored token and a
                // client id.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "CLIENT_ID_PLACEHOLDER");
                return headers;
            }

        };
        // The request is queued through the shared Singleton request queue under a tag.
        singleton.addToRequestQueue(jsObjRequest, "leave app group id new api calling");

    }
    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted or the platform is below API 23. When
     * the permission is missing, it starts a permission request with request code 1 and returns
     * false right away, so the caller sees false even if the user grants it in the dialog that
     * follows.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(VolleyLog.TAG,"Permission is granted");
                return true;
            } else {
                Log.v(VolleyLog.TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(VolleyLog.TAG,"Permission is granted");
            return true;
        }
    }
}
