/*
 * Shows and edits the profile of the currently selected user: name, email, mobile, date of birth,
 * gender and picture. onCreateView loads cached values from SharedPreferences in getRef. When
 * local student records exist, it stores the first record's user id in
 * Constants.attendance_user_id and fetches that user's details with Volley, and the response fills
 * the form through setData. The image picker sets mCropImageUri, which decides whether
 * uploadMultipart sends a file along with the text fields. The switch icon opens a chooser whose
 * result changes the selected id and fetches again, and a successful update writes the returned
 * values back to the same preferences file.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.google.gson.JsonSyntaxException;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddUserActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.ChildChoicePopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.SettingsUpdatePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.UserDetailsDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.UserDetailsPojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the upload service's status callbacks at class level, but the requests built in
 * uploadMultipart each set their own anonymous delegate.
 */
public class SettingsFragment extends Fragment implements UploadStatusDelegate {
    private Activity mActivity;
    private Button btn_add_user, btn_update;
    /**
     * The profile strings mirror the form. getRef fills them from preferences, the details
     * response overwrites them, and the update button reads them back from the EditTexts before
     * sending. image_string holds the Base64 form of the last picked image.
     */
    private String user_id = "", gender, dob, email, mobile, fname, lname, mname, role_id, api_token, image_string = "", image_url = "";
    private ImageView img_profile, iv_add, iv_switch, iv_search;
    /**
     * progressDialog is the plain "Loading" dialog from getRef. pd is the themed, non-cancelable
     * spinner built by setDialog and shown while an image upload reports progress.
     */
    private ProgressDialog progressDialog, pd;
    private SharedPreferences.Editor editor;
    private EditText et_email, et_fname, et_lname, et_mname, et_dob, et_mobile;
    private Singleton singleton;
    private SharedPreferences prefs;
    private DatePickerDialog datePickerDialog;
    private RadioGroup rg_gender;
    private String selectDateString;
    private int year;
    private int month;

    /**
     * Records loaded from the local database in onCreateView; their count decides whether the
     * details request runs and whether the switch icon stays visible.
     */
    ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private Bitmap bitmap;
    private int day;
    /**
     * Request code for the multi-image picker in getImages; onActivityResult matches it to read
     * the "image_uris" extra.
     */
    private static int PICK_IMAGE_REQUEST = 1;
    private Uri filePath;
    /**
     * True when write-storage permission is held, or always below API 23; the profile image tap
     * opens the picker only while it is true.
     */
    private boolean flagpermission_phone = true;
    /**
     * Request code passed by requestStoragePermission.
     */
    private final static int STORAGE_PERMISSION_CODE = 5;
    /**
     * Error text for the details request's error listener. Only no-connection and timeout errors
     * assign it, and the toast is skipped while it is null or blank.
     */
    private String message = "";
    /**
     * Uri of the chosen picture. When it is non-null, uploadMultipart attaches the file as
     * "profile_image"; when it is null, only text fields are sent.
     */
    private Uri mCropImageUri = null;

    /**
     * Filled only from a details response and sent as the "user_email_id" parameter; it stays ""
     * if no response has arrived yet.
     */
    private String user_email_id = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root view gets no layout params from the container.
        View view = inflater.inflate(R.layout.fragment_settings, null);
        // Must run first: it finds every view and loads role_id, the token and cached values, and
        // the listener setup and role checks below read those fields.
        getRef(view);
        // Uses mActivity, which onAttach sets before onCreateView runs.
        setDialog(mActivity);

        // get the saved array list of student data from db
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        // With at least one record, the first record's id becomes the selected user, shared
        // through the static Constants field with the upload. With none, no request is made, and
        // because setData is only called from the details response, the form stays empty.
        if (studentLoginResponsePojoArrayList.size() != 0) {
            Constants.attendance_user_id = studentLoginResponsePojoArrayList.get(0).getUser_id();
            callSelectedChildDetailsApi(mActivity);
        }

        //hide add and search icons on toolbar
        Toolbar tool = mActivity.findViewById(R.id.toolbar);
        // The toolbar belongs to the host activity, so the fragment looks its icons up there; the
        // host layout must contain a toolbar with these ids.
        iv_add = tool.findViewById(R.id.iv_add);
        iv_add.setVisibility(View.GONE);
        iv_switch = tool.findViewById(R.id.iv_switch);
        // The switch icon is visible by default. It is hidden with exactly one record, or for
        // roles "1", "2" and "3". For example, role "2" with three records hides both the icon and
        // the add-user button, while zero records with a null role leaves it visible.
        iv_switch.setVisibility(View.VISIBLE);
        if (studentLoginResponsePojoArrayList.size() == 1) {
            iv_switch.setVisibility(View.GONE);
        }
        // role_id is null when the preference is missing, and then no role-based hiding happens.
        if (role_id != null) {
            if (role_id.equals("1") || role_id.equals("2") || role_id.equals("3")) {
                iv_switch.setVisibility(View.GONE);
                btn_add_user.setVisibility(View.GONE);
            }
        }
        iv_search = tool.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent choose = new Intent(mActivity, ChildChoicePopupActivity.class);
                // Request code 11 is matched in onActivityResult, which reads the chosen "user_id"
                // extra and reloads the details.
                startActivityForResult(choose, 11);
            }
        });


        //Check permission for storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkWriteExternal()) {
                flagpermission_phone = false;
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                flagpermission_phone = true;
            }
        }

        // Below API 23, permissions are granted at install time, so picking is always allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flagpermission_phone = true;
        }


        btn_add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addUser = new Intent(mActivity, AddUserActivity.class);
                startActivity(addUser);
            }
        });

        // Gender is stored in lowercase as "female" or "male", and any other id leaves it
        // unchanged. rg_gender.check in setData also fires this listener, so loading data keeps
        // the field and the buttons in step.
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_gender_female:
                        gender = "female";
                        break;
                    case R.id.rb_gender_male:
                        gender = "male";
                        break;
                    default:
                        break;
                }
            }
        });

        // The storage check runs again on every tap, because permission may have been granted
        // after the first request. Camera permission is then required too; checkCamera requests it
        // when missing, so the first tap may only prompt and a later tap opens the picker.
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    flagpermission_phone = true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkWriteExternal()) {
                        flagpermission_phone = false;
                        ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        flagpermission_phone = true;
                    }
                }
                if (flagpermission_phone) {
                    if (checkCamera()) {
                        getImages();
                    }
                } else {
                    // Shown whenever storage permission is still missing at tap time.
                    Toasty.error(mActivity, mActivity.getString(R.string.no_storage_permission_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        // On finger lift, a touch whose raw X lies within the right drawable's width from the
        // field's right edge clears the field. Index 2 is the right slot in the left, top, right,
        // bottom array, so the layout must give the field a right drawable or the lookup yields
        // null. Returning true consumes the touch; false lets normal handling continue.
        et_email.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_email.getRight() - et_email.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // tap on the right drawable clears the field
                        et_email.setText("");
                        et_email.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same clear-on-right-drawable rule as the email field, applied to the first name.
        et_fname.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_fname.getRight() - et_fname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_fname.setText("");
                        et_fname.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same clear rule for the middle name field.
        et_mname.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_mname.getRight() - et_mname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_mname.setText("");
                        et_mname.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same clear rule for the last name field.
        et_lname.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_lname.getRight() - et_lname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_lname.setText("");
                        et_lname.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same clear rule for the date field. Because a consumed touch produces no click, tapping
        // the drawable clears the date without opening the picker.
        et_dob.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_dob.getRight() - et_dob.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_dob.setText("");
                        et_dob.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same clear rule for the mobile field.
        et_mobile.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (et_mobile.getRight() - et_mobile.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        et_mobile.setText("");
                        et_mobile.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // The date field takes no keyboard input; a click opens the picker instead, so the text
        // always comes from the listener's formatter or the server.
        et_dob.setFocusable(false);
        et_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured by the listener below. It starts at now, and only year, month and day
                // are replaced before formatting.
                final Calendar myCalendar = Calendar.getInstance();
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The picker opens at today's date, not at the date already in the field.
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so 5 March gives
                // month 2.
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                // write the picked date into the field as yyyy-MM-dd
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Locale.US keeps ASCII digits whatever the device locale is. Picking year
                        // 2010, monthOfYear 0 and day 7 gives "2010-01-07".
                        String myFormat = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        et_dob.setText(sdf.format(myCalendar.getTime()));
                    }
                };

                datePickerDialog = new DatePickerDialog(mActivity, date, year, month, day);
                datePickerDialog.show();
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current field texts replace the loaded values. Gender is not read here; it
                // comes from the radio listener.
                fname = et_fname.getText().toString();
                email = et_email.getText().toString();
                mobile = et_mobile.getText().toString();
                dob = et_dob.getText().toString();
                lname = et_lname.getText().toString();
                mname = et_mname.getText().toString();

                // Only email presence, email format and mobile presence are checked, so names and
                // date may be empty. Only the dialog's Yes button starts the upload.
                if (validate(mobile, email, mActivity)) {
                    //call settings update api here
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getString(R.string.update))
                            .setMessage(mActivity.getString(R.string.settings_update_question))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    uploadMultipart();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
        });

        // Closes the "Loading" dialog opened in getRef before the view is returned; the details
        // request uses its own dialog.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        return view;
    }

    /**
     * Limits the picker to exactly one image. With PICK_IMAGE_REQUEST as the request code, the
     * result is read from the "image_uris" extra in onActivityResult.
     */
    private void getImages() {
        Config config = new Config();
        config.setSelectionMin(1);
        config.setSelectionLimit(1);
        ImagePickerActivity.setConfig(config);
        Intent intent = new Intent(mActivity, ImagePickerActivity.class);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Sends the edited profile as a multipart POST through the upload service. A non-null
     * mCropImageUri chooses the branch that attaches the picture and shows pd during progress.
     * Both branches send the static selected id, the form values and the saved token. Any
     * exception thrown while building the request, such as an encoding failure or a missing file,
     * is caught at the end and its message shown as a toast.
     */
    public void uploadMultipart() {

        System.out.println("User Email id is " + user_email_id);

        try {
            // A fresh random id per call lets the upload service track each upload separately.
            String uploadId = UUID.randomUUID().toString();
            if (mCropImageUri != null) {
                // In this branch the names are URL-encoded with UTF-8 before being added, and the
                // result is written back into the fields. For example, "José" becomes "Jos%C3%A9".
                fname = URLEncoder.encode(fname, "utf-8");
                lname = URLEncoder.encode(lname, "utf-8");
                mname = URLEncoder.encode(mname, "utf-8");
                // Tapping the notification clears it in every state, and completed, cancelled and
                // error notifications also remove themselves once reached.
                UploadNotificationConfig config = new UploadNotificationConfig().
                        setClearOnActionForAllStatuses(true);
                config.getCompleted().autoClear = true;
                config.getCancelled().autoClear = true;
                config.getError().autoClear = true;
                //Creating a multi part request
                new MultipartUploadRequest(mActivity, uploadId, "https://api.school-portal.example/api/user/update")
                        .setUtf8Charset()
                        .addFileToUpload(mCropImageUri.getPath(), "profile_image") //Adding file
                        .addParameter("selected_user_id", Constants.attendance_user_id)
                        .addParameter("first_name", fname)
                        .addParameter("last_name", lname)
                        .addParameter("user_email_id", user_email_id)
                        .addParameter("mobile", mobile)
                        .addParameter("email_id", email)
                        .addParameter("middle_name", mname)
                        .addParameter("dob", dob)
                        .addParameter("gender", gender)
                        .addParameter("user_id", user_id)
                        .addHeader("Client-id", "58")
                        .addHeader("Authorization", api_token)
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .setDelegate(new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                System.out.println("Inside Progress");
                                // Runs on each progress event; the spinner is closed in onError or
                                // onCompleted.
                                pd.show();
                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                pd.dismiss();
                                // A null serverResponse means no reply arrived, which shows the
                                // network message; a reply with an error status shows the server
                                // message.
                                Toasty.error(mActivity, mActivity.getString(serverResponse == null ? R.string.network_error_message : R.string.server_error_message)).show();
                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                System.out.println("Inside Completed");
                                if (serverResponse != null) {
                                    System.out.println("Server response is " + serverResponse.getBodyAsString());
                                    Gson gson = new Gson();
                                    SettingsUpdatePojo meResponsePojo = null;
                                    try {
                                        // Malformed JSON is caught and leaves the pojo null.
                                        // Nothing is then saved and no success toast appears, but
                                        // the spinner is still dismissed below.
                                        meResponsePojo = gson.fromJson(serverResponse.getBodyAsString(), SettingsUpdatePojo.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if (meResponsePojo != null) {
                                        if (meResponsePojo.getSettingsUpdateDataResponsePojo() != null) {
                                            if (meResponsePojo.getSettingsUpdateDataResponsePojo().size() != 0) {
                                                // Only the first element of the returned data list
                                                // is stored. The keys match those getRef reads, so
                                                // the next time the screen opens it shows the saved
                                                // values. commit writes synchronously before the
                                                // success toast.
                                                editor = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE).edit();
                                                editor.putString("image_url", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getProfile_image());
                                                editor.putString("dob", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getDob());
                                                editor.putString("gender", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getGender());
                                                editor.putString("first_name", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getFirst_name());
                                                editor.putString("last_name", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getLast_name());
                                                editor.putString("middle_name", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getMiddle_name());
                                                editor.putString("email_id", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getEmail());
                                                editor.putString("mobile", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getMobile());
                                                editor.commit();
                                                Toasty.success(mActivity, mActivity.getString(R.string.settings_update_success_message)).show();

                                            }
                                        }
                                    }
                                }
                                // Runs whether or not the body parsed, so the spinner always
                                // closes on completion.
                                pd.dismiss();
                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                                System.out.println("Inside Cancelled");
                            }
                        })
                        .startUpload();
            } else {
                // The no-image branch sends the names as typed, without URL-encoding, and does not
                // show pd.
                UploadNotificationConfig config = new UploadNotificationConfig().
                        setClearOnActionForAllStatuses(true);
                config.getCompleted().autoClear = true;
                config.getCancelled().autoClear = true;
                config.getError().autoClear = true;
                //Creating a multi part request
                new MultipartUploadRequest(mActivity, uploadId, "https://api.school-portal.example/api/user/update")
                        .setUtf8Charset()
                        .addParameter("selected_user_id", Constants.attendance_user_id)
                        .addParameter("user_email_id", user_email_id)
                        .addParameter("first_name", fname)
                        .addParameter("last_name", lname)
                        .addParameter("mobile", mobile)
                        .addParameter("email_id", email)
                        .addParameter("middle_name", mname)
                        .addParameter("dob", dob)
                        .addParameter("gender", gender)
                        .addParameter("user_id", user_id)
                        .addHeader("Authorization", api_token)
                        .addHeader("Client-id", "58")
                        .addHeader("Authorization", api_token)
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .setDelegate(new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                System.out.println("Inside Progress");
                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                // Same choice between the network and server messages as the image
                                // branch.
                                Toasty.error(mActivity, mActivity.getString(serverResponse == null ? R.string.network_error_message : R.string.server_error_message)).show();
                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                System.out.println("Inside Completed");
                                if (serverResponse != null) {
                                    System.out.println("Server response is " + serverResponse.getBodyAsString());
                                    Gson gson = new Gson();
                                    SettingsUpdatePojo meResponsePojo = null;
                                    try {
                                        meResponsePojo = gson.fromJson(serverResponse.getBodyAsString(), SettingsUpdatePojo.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if (meResponsePojo != null) {
                                        if (meResponsePojo.getSettingsUpdateDataResponsePojo() != null) {
                                            if (meResponsePojo.getSettingsUpdateDataResponsePojo().size() != 0) {
                                                // Stores the same first-element fields under the
                                                // same keys as the image branch, then confirms with
                                                // a toast.
                                                editor = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE).edit();
                                                editor.putString("image_url", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getProfile_image());
                                                editor.putString("dob", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getDob());
                                                editor.putString("gender", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getGender());
                                                editor.putString("first_name", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getFirst_name());
                                                editor.putString("last_name", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getLast_name());
                                                editor.putString("middle_name", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getMiddle_name());
                                                editor.putString("email_id", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getEmail());
                                                editor.putString("mobile", meResponsePojo.getSettingsUpdateDataResponsePojo().get(0).getMobile());
                                                editor.commit();
                                                Toasty.success(mActivity, mActivity.getString(R.string.settings_update_success_message)).show();

                                            }
                                        }
                                    }
                                    System.out.println("Server response is " + serverResponse.getBodyAsString());
                                }
                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                                System.out.println("Inside Cancelled");
                            }
                        })
                        .startUpload();
            }
        } catch (Exception exc) {
            // Shows the exception's own message, for example an encoding or file error from
            // building the request.
            Toast.makeText(mActivity, exc.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the "Loading" dialog, binds every form view and reads cached values from the app's
     * private preferences file. Each getString returns null when its key is absent, so later code
     * must tolerate null names, token or role.
     */
    private void getRef(View view) {

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading");
        progressDialog.show();

        btn_add_user = view.findViewById(R.id.btn_add_user_settings);
        rg_gender = view.findViewById(R.id.rg_gender);
        img_profile = view.findViewById(R.id.img_profile);
        et_email = view.findViewById(R.id.et_email_settings);
        et_mobile = view.findViewById(R.id.et_mobile_settings);
        et_dob = view.findViewById(R.id.et_dob_settings);
        et_fname = view.findViewById(R.id.et_first_name_settings);
        et_lname = view.findViewById(R.id.et_last_name_settings);
        btn_update = view.findViewById(R.id.btn_update_settings);
        et_mname = view.findViewById(R.id.et_middle_name_settings);

        // The same file is written by the upload callbacks. Values read here stay off screen until
        // setData runs after a details response.
        prefs = mActivity.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = prefs.getString("role_id", null);
        singleton = Singleton.getInstance();

        email = prefs.getString("email_id", null);
        mobile = prefs.getString("mobile", null);
        gender = prefs.getString("gender", null);
        dob = prefs.getString("dob", null);
        fname = prefs.getString("first_name", null);
        lname = prefs.getString("last_name", null);
        mname = prefs.getString("middle_name", null);
        api_token = prefs.getString("accessToken", null);
        // Replaces the initial "" with the stored id, or with null when the key is absent. The
        // chooser result in onActivityResult can replace it later.
        user_id = prefs.getString("user_id", null);
        image_url = prefs.getString("image_url", null);
    }

    /**
     * Copies the fields into the form. Gender is trimmed and compared case-insensitively, so "
     * Female " gives the female avatar and checks the female button. Null or any other value shows
     * the generic icon and leaves the radio group as it was. TextView.setText shows an empty field
     * for a null string.
     */
    private void setData() {
        if (gender != null) {
            if (gender.trim().equalsIgnoreCase("female")) {
                img_profile.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.femaleavatar));
                rg_gender.check(R.id.rb_gender_female);
            } else if (gender.trim().equalsIgnoreCase("male")) {
                img_profile.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.maleavatar));
                rg_gender.check(R.id.rb_gender_male);
            } else {
                img_profile.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ic_others));
            }
        } else {
            img_profile.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ic_others));
        }
        et_email.setText(email);
        et_mobile.setText(mobile);
        et_fname.setText(fname);
        et_mname.setText(mname);
        et_dob.setText(dob);
        et_lname.setText(lname);
        // The picture is loaded over the avatar background only when the url is non-blank.
        // Skipping the memory cache makes an image replaced by an update show up fresh, and a
        // failed load falls back to the male avatar.
        if (image_url != null) {
            if (!image_url.trim().equals("")) {
                Picasso.get().setIndicatorsEnabled(true); // this is useful for debugging and to show if the image is from server, cache or disk.
                Picasso.get()
                        .load(image_url)
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE) // not to cache it in memory
                        .error(R.drawable.maleavatar)
                        .into(img_profile);
            }
        }
    }

    private boolean validate(String mobileNumber, String emailAddress, Context context) {
        if (emailAddress.trim().equalsIgnoreCase("")) {
            Toasty.error(context, mActivity.getString(R.string.no_email_validation_message), Toast.LENGTH_SHORT).show();
            et_email.requestFocus();
            return false;
        } else if (!isValidEmail(emailAddress)) {
            Toasty.error(context, mActivity.getString(R.string.email_validation_message), Toast.LENGTH_SHORT).show();
            et_email.requestFocus();
            return false;
        } else if (mobileNumber.trim().equalsIgnoreCase("")) {
            Toasty.error(context, mActivity.getString(R.string.no_mobile_validation_message), Toast.LENGTH_SHORT).show();
            et_mobile.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Null is rejected before matching. matches() must cover the whole string, so extra text
     * around an address fails.
     */
    private boolean isValidEmail(@Nullable CharSequence target) {
        if (target == null) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * POSTs {"selected_user_id": id} as a JSON body using the static selected id, behind a
     * non-cancelable spinner. The form is filled in parseNetworkResponse, not in onResponse, which
     * only logs. Only status 200 fills it, and only from the first entry of the returned list.
     */
    private void callSelectedChildDetailsApi(final Context context) {

        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyTheme);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);
        pDialog.show();
        final String uri = "https://api.school-portal.example/api/user/details/selected";

        Map<String, String> params = new HashMap();
        params.put("selected_user_id", Constants.attendance_user_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, uri, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("user details", response.toString());
                        }
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        pDialog.dismiss();
                        // Only no-connection and timeout errors assign message here. Errors that
                        // carry a server body get their toast from parseNetworkError instead.
                        if (error instanceof NoConnectionError) {
                            message = mActivity.getString(R.string.network_error_message);
                        } else if (error instanceof TimeoutError) {
                            message = mActivity.getString(R.string.network_error_message);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message != null && !message.trim().equals("")) {
                                    Toasty.error(mActivity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }) {
            // Runs on Volley's worker thread before delivery, so the form updates are posted to
            // the UI thread. The body is decoded as UTF-8 and parsed with Gson.
            @Override
            protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    pDialog.dismiss();
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response.statusCode == 200) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String jsonString = new String(response.data, "UTF-8");
                                    Gson gson = new Gson();
                                    UserDetailsPojo meResponsePojo = gson.fromJson(jsonString, UserDetailsPojo.class);

                                    if (meResponsePojo != null) {
                                        // A null list throws inside the try; the catch below
                                        // absorbs it and leaves the form unchanged.
                                        if (meResponsePojo.getUserDetailsDataResponsePojoArrayList().size() != 0) {

                                            UserDetailsDataResponsePojo userDetailsDataResponsePojo = meResponsePojo.getUserDetailsDataResponsePojoArrayList().get(0);

                                            email = userDetailsDataResponsePojo.getEmail();
                                            mobile = userDetailsDataResponsePojo.getPhone_number();
                                            fname = userDetailsDataResponsePojo.getFirst_name();
                                            lname = userDetailsDataResponsePojo.getLast_name();
                                            dob = userDetailsDataResponsePojo.getDob();
                                            mname = userDetailsDataResponsePojo.getMiddle_name();
                                            // Concatenating with "" turns the value into a string,
                                            // so 42 becomes "42" and null becomes "null".
                                            user_email_id = userDetailsDataResponsePojo.getUser_email_id()+"";
                                            gender = userDetailsDataResponsePojo.getGender();
                                            image_url = userDetailsDataResponsePojo.getProfile_image();

                                            // setData is called only after every field has been
                                            // replaced, so the form shows one consistent record.
                                            setData();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // The parent parses the body into the JSONObject that onResponse receives.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                pDialog.dismiss();
                if (volleyError.networkResponse != null) {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String jsonString = "";
                    if (networkResponse != null) {
                        try {
                            jsonString = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        System.out.println("Network response is " + networkResponse.statusCode + jsonString);
                        try {

                            JSONObject errorObj = new JSONObject(jsonString);
                            final String errorString = errorObj.getString("message");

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
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", api_token);
                params.put("Client-Id", "58");
                return params;
            }
        };
        // Starts with a 60000 ms timeout and Volley's default of one retry with backoff multiplier
        // 1, so the timeout grows from 60 s on the first attempt to 120 s on the retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared app-wide request queue under a descriptive tag.
        singleton.addToRequestQueue(jsonObjectRequest, "User details api calling");
    }

    /**
     * This method is usd to show file chooser
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        //Setting intent type as image to select image from phone storage
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to fit the rotated bounds: 90
     * degrees on a 400x300 bitmap gives 300x400. Filtering smooths the resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    //This method is used to convert the image to string format
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 50 trades detail for size. Base64.DEFAULT inserts line breaks, so the
        // string spans multiple lines.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * On API 23 and above it returns the current grant state. When the permission is missing, it
     * fires a request with code 1 and returns false without waiting for the answer. Below API 23
     * it always returns true.
     */
    private boolean checkWriteExternal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Handles three results. Code 11 from the child chooser sets the selected id and refetches.
     * The crop library's chooser code starts cropping. PICK_IMAGE_REQUEST reads the multi-picker's
     * list. Each case requires RESULT_OK, so cancelling leaves the state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnFromGalleryIntent) {

        System.out.println("Activity result called request code " + requestCode + " result code " + resultCode);
        Activity activity = mActivity;
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

            // Both the field and the static id change together, because the upload sends user_id
            // and the details request reads Constants.attendance_user_id.
            user_id = returnFromGalleryIntent.getExtras().getString("user_id");
            Constants.attendance_user_id = user_id;
            callSelectedChildDetailsApi(mActivity);
        }
        //This resultCode will be used only for camera capture and gallery
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(activity, returnFromGalleryIntent);
            mCropImageUri = imageUri;
            System.out.println("inside first if");
            // When reading the uri needs storage permission, cropping is attempted at once and
            // permission is requested as well; onRequestPermissionsResult then starts the
            // library's crop activity if it is granted.
            if (CropImage.isReadExternalStoragePermissionsRequired(activity, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                if (mCropImageUri != null) {
                    cropImage();
                }
                System.out.println("inside second if");
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                cropImage();
            }
        } else {
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
                // The picker returns plain filesystem paths in the "image_uris" list, and only the
                // first is used.
                ArrayList<Uri> image_uris = returnFromGalleryIntent.getParcelableArrayListExtra("image_uris");
                System.out.println("inside else if");
                if (image_uris != null) {
                    try {
                        if (image_uris.size() != 0) {
                            mCropImageUri = Uri.parse("file://" + image_uris.get(0).toString());
                            if (mCropImageUri != null) {
                                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), mCropImageUri);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 30 is ignored. The bytes
                                // are decoded back for display and also kept as Base64 in
                                // image_string.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
                                InputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
                                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                                img_profile.setImageBitmap(bmp);
                                image_string = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                System.out.println("Image string updated");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes the fragment as target, so the crop result returns to this fragment's
     * onActivityResult.
     */
    private void startCropImageActivity(Uri imageUri) {
        System.out.println("Start crop activity called");
        CropImage.activity(imageUri)
                .start(getContext(), this);
    }

    /**
     * Only the crop library's storage request code is handled here, and cropping starts only when
     * a uri is pending and the first result is granted. Requests made through ActivityCompat on
     * mActivity, as in checkWriteExternal and checkCamera, report to the activity, not to this
     * method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toasty.error(mActivity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When the manifest declares camera permission and it is not yet granted, the camera request
     * is sent first; otherwise the crop library's pick chooser opens. The chooser is started
     * through the activity, so its result reaches the activity's onActivityResult.
     */
    public void onSelectImageClick(View view) {

        // Fire an intent to start the pick image activity.
        if (CropImage.isExplicitCameraPermissionRequired(mActivity)) {
            // request permissions and handle the result in onRequestPermissionsResult()
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
        } else {
            CropImage.startPickImageActivity(mActivity);
        }
    }

    /**
     * Tries the system crop action on mCropImageUri, asking for a square 150x150 result written to
     * a fixed output uri and returned with request code 100. If starting it throws, for example
     * when no app handles the action, the catch shows the uncropped picture and stores its Base64
     * form instead.
     */
    private void cropImage() {
        File path = new File(mActivity.getFilesDir(), "images");

        File imageFile = new File(path, "sample.jpg");
        String output = "file:///sdcard/temp.jpg";
        Uri outputUri = Uri.parse(output);
// call the standard crop action intent (the user device may not support it)
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(mCropImageUri, "image/*");
            // set crop properties
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);

// retrieve data on return
            cropIntent.putExtra("return-data", true);
            // Lets the crop app read the source uri.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
// where the cropped image is written
            cropIntent.putExtra("output", outputUri);

            cropIntent.putExtra("noFaceDetection", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 100);
        }
        // respond to users whose devices do not support the crop action
        catch (Exception anfe) {
            try {
                // Same load, PNG re-encode, display and Base64 steps as the picker branch of
                // onActivityResult, applied to the uncropped image.
                bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), mCropImageUri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
                InputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                img_profile.setImageBitmap(bmp);
                image_string = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                System.out.println("Image string updated");
                anfe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every use of mActivity depends on this having run, and the framework attaches the fragment
     * before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated on API 23
     * Use onAttachToContext instead
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Below API 23 the Activity form forwards to onAttachToContext, so mActivity is set on
        // older platforms too.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);

        }
    }

    /*
     * Called when the Fragment is attached to a Context.
     * This is called once the Fragment has been attached to its Activity
     * and is useful for retrieving a reference to the parent Activity.
     */
    protected void onAttachToContext(Context context) {

        // If you need a reference to the parent Activity:
        Activity activity = (Activity) context;
        // The cast requires the host context to be an Activity.
        mActivity = activity;


    }

    /**
     * Two lookups: first column 0 of the uri's first row is read as a document id and cut after
     * its last colon, so "image:1234" gives "1234". Then MediaStore images are queried by that _ID
     * and the DATA column path is returned. A null cursor or an empty row throws.
     */
    public String getPath(Uri uri) {
        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Returns early when read permission is already granted; otherwise it requests it with
     * STORAGE_PERMISSION_CODE through the activity.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);

    }

    /**
     * Class-level callbacks; they only log, and onError does nothing.
     */
    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        System.out.println("Inside progress");
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        System.out.println("Inside completed");
        if (serverResponse != null) {
            System.out.println("Server response is "+serverResponse.getBodyAsString());
        }
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        System.out.println("Inside cancelled");
    }

    /**
     * Non-cancelable, so back presses cannot close it during an upload; only the image upload's
     * progress callback shows it.
     */
    private void setDialog(Context context) {
        pd = new ProgressDialog(context, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Same pattern as checkWriteExternal for the camera: it returns the grant on API 23 and above,
     * requesting with code 1 and returning false when missing, and always returns true below API
     * 23.
     */
    private boolean checkCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

}
