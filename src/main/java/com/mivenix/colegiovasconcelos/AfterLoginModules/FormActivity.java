/*
 * Builds a form screen from server data. On start it posts the form id to the form-data endpoint
 * and deserializes the reply into FormPojo with Gson. It then creates one label and one input
 * widget per field inside ll_parent: a text box, text area, checkbox set, radio group,
 * image-attachment button or signature button. On submit, callFormSubmitApi walks the same field
 * list in the same order, copies each widget's value back into its FormDataPojo, and stops at the
 * first failed required or email rule. Attachment and signature images are uploaded to S3 under
 * per-screen UUID keys by two AsyncTasks, which coordinate through shared flags so the JSON form
 * is posted once.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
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
import com.guardanis.sigcap.NoSignatureException;
import com.guardanis.sigcap.SignatureDialogBuilder;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.FormDataPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.FormPojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.LatoBoldButton;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching Intent to carry the form_name, form_id and form_desc extras. Without
 * form_name no request is made and the screen shows only its toolbar.
 */
public class FormActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Title view inside the toolbar's layout. It is set to form_name when that extra is present.
     */
    private TextView tv_title;

    /**
     * Container that receives every generated label, widget and the submit button, in field order.
     */
    private LinearLayout ll_parent;

    /**
     * Shared holder of the Volley request queue that both API calls are added to.
     */
    private Singleton singleton;

    //Textview
    private TextView[] textViews;
    /**
     * Holds only "text" fields and editTextsArea holds only "text_area" fields. Each is indexed by
     * that type's own running count, not by the field's position in the list.
     */
    private String[] tv_name;
    private EditText[] editTexts,editTextsArea;
    /**
     * Option row of the n-th checkbox field. Its length equals the number of comma-separated
     * options that field declared.
     */
    private CheckBox[] checkBox;
    private CheckBox[][] checkBoxes;
    /**
     * radioGroups[n] and radioButtons[n] belong to the n-th radio field. The inner button array
     * lines up with the option order from the server.
     */
    private RadioGroup[] radioGroups;
    private RadioButton[][] radioButtons;
    private String[] hobbies;
    /**
     * Per-type running indexes, reset to 0 at the start of both callFormApi and callFormSubmitApi.
     * In each pass they advance in step, so the n-th field of a type always maps to slot n of its
     * array. Being static, they are shared by every FormActivity instance.
     */
    private static int et_count ;
    private static int text_area_count;
    private static int chk_count ;
    private static int radio_count;

    //SharedPreferences
    private SharedPreferences sharedPreferences;
    /**
     * Read once in getRef and sent unchanged as the Authorization header on both requests. It is
     * null if the preference was never saved.
     */
    private String api_token;

    //Progress Dialog
    private ProgressDialog pd;

    private String form_name;
    /**
     * Falls back to 0 when the extra is missing. It is sent to the server as a decimal string.
     */
    private int form_id;
    private String form_desc;

    //Ted Bitmap
    private Bitmap bitmap;
    /**
     * Screen size in pixels, measured in onCreate. width/2 is used as the height of the attachment
     * and signature buttons, so a 1080 px wide screen gives 540 px tall buttons.
     */
    int width,height;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private Uri mCropImageUri = null;
    /**
     * Filled from the image picker's result extras. Only its first entry is ever used.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>();
    private ImageButton imageButton,imageButton_signature;
    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 1;
    /**
     * Recomputed on every attachment or submit click from checkWriteExternal. True means storage
     * access is granted or the device runs below API 23.
     */
    private boolean flagpermission_phone;
    private String image_string;
    private boolean submit_api_called;

    //Pojos
    private FormPojo formPojo = new FormPojo();
    /**
     * Points at formPojo's field list after a successful load. Rendering reads this list, while
     * submission reads formPojo's list directly; both refer to the same list object.
     */
    private ArrayList<FormDataPojo> formDataPojoArrayList = new ArrayList<>();

    //Signature
    private Uri signature_uri,attachment_uri;

    //Services
    private String key_attachment,key_signature;
    /**
     * Counts image-picker results of every outcome.
     */
    private int retries = 0;

    //Boolean values
    private boolean is_attachment,is_signature;
    /**
     * Completion flags for the two uploads. call_actualSubmitApi runs only when an upload task's
     * onPostExecute finds both flags true. callFormSubmitApi presets the flag of an absent upload
     * kind to true, so a single task can finish the submit on its own.
     */
    private boolean flag_attach_upload,flag_signature_upload;
    /**
     * Cognito identity pool id given to both upload tasks' credential providers.
     */
    private String pool_id = "us-west-2:YOUR_IDENTITY_POOL_ID";
    /**
     * URLs written into the attachment and signature field values. Each is the bucket prefix plus
     * the matching per-screen UUID key.
     */
    private String url_attachment,url_signature;

    //Date Picker
    private String startDateString;
    /**
     * Recreated on every tap of a date box, so the dialog always opens on the current day.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Today's date, captured on each date-box tap and used as the picker's initial selection.
     */
    private int year, month, day;

    /**
     * Submit button built in onCreate but added to ll_parent only after the fields are rendered,
     * so it always sits below the last field.
     */
    LatoBoldButton latoBoldButton;
    /**
     * Order matters here. setDialog must run before callFormApi, because callFormApi calls
     * pd.show(). getRef must also run before it, because the request needs singleton, api_token
     * and ll_parent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow just finishes the screen, so unsaved input is discarded.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Check camera permissions
        if (!checkCameraPermission()) {
            // On API 23+ checkCameraPermission already starts the system prompt when the
            // permission is missing. The flag kept in FormsListActivity is checked again when the
            // user taps submit.
            FormsListActivity.flagpermission_camera = false;
            ContextCompat.checkSelfPermission(this, CAMERA);
        } else {
            FormsListActivity.flagpermission_camera = true;

        }

        tv_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        setDialog(this);

        // One UUID key per screen instance for each upload kind. The same key names the S3 object
        // and appears in the URL saved into the form, so the two always match.
        key_attachment = UUID.randomUUID().toString();

        key_signature = UUID.randomUUID().toString();

        // Upload-state fields start cleared each time the screen is created.
        submit_api_called = false;
        is_attachment = false;
        is_signature = false;

        flag_attach_upload =false;
        flag_signature_upload =false;

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        getRef();
        Intent intent = getIntent();
        // Loading starts only when form_name is present. form_id falls back to 0 and form_desc to
        // null if absent.
        if (intent!=null){
            if (intent.getStringExtra("form_name")!=null){
                form_name = intent.getStringExtra("form_name");
                tv_title.setText(form_name);
                form_id = intent.getIntExtra("form_id",0);
                form_desc = intent.getStringExtra("form_desc");

                callFormApi(this);
            }
        }

        // Styled here, but no click listener is attached until the form has loaded, so the button
        // cannot submit an unbuilt form.
        latoBoldButton = new LatoBoldButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Margins and padding are raw pixel values, so spacing scales with screen density rather
        // than staying fixed in dp.
        params.setMargins(40, 50, 40, 50);
        latoBoldButton.setLayoutParams(params);

        latoBoldButton.setText(getString(R.string.submit));
        latoBoldButton.setTextColor(Color.parseColor("#FFFFFF"));
        latoBoldButton.setGravity(Gravity.CENTER);
        latoBoldButton.setPadding(30,30,30,30);
    }

    private void getRef(){
        singleton = Singleton.getInstance();
        // Private preferences file where the access token is stored under the key accessToken.
        sharedPreferences = getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("accessToken",null);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
    }

    /*Call API for form data*/
    private void callFormApi(Context context){
        // Shows the blocking, non-cancelable spinner. Every outcome path below has to dismiss it.
        pd.show();

        // Counters restart so this render pass fills each widget array from slot 0.
        text_area_count = 0;
        et_count = 0;
        chk_count = 0;
        radio_count = 0;

        String url = "https://api.school-forms.example/api/eform/form_data";
        Map<String,String> js = new HashMap<String, String>();
        System.out.println("Form id is "+form_id);
        // The body is a JSON object with one string member; for example, form_id 7 gives
        // {"form_id":"7"}.
        js.put("form_id",form_id+"");
        JSONObject jsonObject = new JSONObject(js);

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null){
                            Log.d("form data",response.toString());
                        }
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        String message = "";
                        if (error instanceof NoConnectionError) {
                            message = getString(R.string.network_error_message);

                        } else if (error instanceof TimeoutError) {
                            message = getString(R.string.network_error_message);

                        }
                        if (!message.equalsIgnoreCase("")){
                            Toasty.error(FormActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    try {

                        String jsonString =
                                new String(response.data,
                                        "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);
                        Gson gson = new Gson();

                        // Replaces the whole formPojo, so the field list that callFormSubmitApi
                        // later walks is the server's list in the server's order.
                        formPojo = gson.fromJson(jsonString,FormPojo.class);
                        formPojo.setFormDataPojoArrayList(formPojo.getFormDataPojoArrayList());

                        if (response.statusCode == 200 || response.statusCode == 304) {
                            // An empty field list skips rendering and only closes the spinner in
                            // the else branch.
                            if (formPojo.getFormDataPojoArrayList().size()!=0){
                                FormActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();


                                        // The first pass only counts fields per type to size the
                                        // arrays. For example, fields [text, radio, text,
                                        // checkbox] give 2 edit texts, 1 radio group and 1
                                        // checkbox row.
                                        int et_index,chk_index,radio_index,et_area_index;
                                        int size = formPojo.getFormDataPojoArrayList().size();

                                        formDataPojoArrayList = formPojo.getFormDataPojoArrayList();

                                        et_index = 0;chk_index = 0;radio_index = 0;et_area_index = 0;
                                        for (int i =0;i<formDataPojoArrayList.size();i++){
                                            if (formDataPojoArrayList.get(i).getField_type().equals("text")){
                                                et_index++;
                                            }
                                            if (formDataPojoArrayList.get(i).getField_type().equals("checkbox")){
                                                chk_index++;
                                            }
                                            if (formDataPojoArrayList.get(i).getField_type().equals("attachment")){

                                            }if (formDataPojoArrayList.get(i).getField_type().equals("signature")){

                                            }
                                            if (formDataPojoArrayList.get(i).getField_type().equals("radio")){
                                                radio_index++;
                                            }
                                            if (formDataPojoArrayList.get(i).getField_type().equals("text_area")){
                                                et_area_index++;
                                            }
                                        }

                                        radioGroups = new RadioGroup[radio_index];
                                        radioButtons = new RadioButton[radio_index][];

                                        checkBoxes = new CheckBox[chk_index][];
                                        // One label per field regardless of type, indexed by the
                                        // field's list position rather than a type counter.
                                        textViews = new TextView[size];
                                        editTexts = new EditText[et_index];
                                        editTextsArea = new EditText[et_area_index];

                                        // The second pass adds, for every field in list order, its
                                        // label and then its widget. Type strings map to local
                                        // codes: 0 text area, 1 text, 2 checkbox, 3 attachment, 4
                                        // signature, 5 radio. An unknown type keeps -1 and gets
                                        // only its label.
                                        for (int i=0;i<formDataPojoArrayList.size();i++){
                                            textViews[i] = createTextView(i,formDataPojoArrayList.get(i).getField_name());
                                            ll_parent.addView(textViews[i]);

                                            String field_type_string = formDataPojoArrayList.get(i).getField_type();
                                            int field_type = -1;
                                            switch (field_type_string){
                                                case "text":
                                                    field_type = 1;
                                                    break;
                                                case "checkbox":
                                                    field_type = 2;
                                                    break;
                                                case "attachment":
                                                    field_type = 3;
                                                    break;
                                                case "signature":
                                                    field_type = 4;
                                                    break;
                                                case "radio":
                                                    field_type = 5;
                                                    break;
                                                case "text_area":
                                                    field_type = 0;
                                                    break;
                                            }

                                            String[] options;
                                            // These codes belong to this method only.
                                            // callFormSubmitApi uses a different numbering (radio
                                            // 3, attachment 4, signature 5), so the two switches
                                            // must not be merged by number.
                                            switch (field_type){
                                                case 0:
                                                    // The counter names the slot, and the create helper
                                                    // stores the widget there and also returns it, so
                                                    // the array and the layout hold the same instance.
                                                    editTextsArea[text_area_count] = createEditTextArea(text_area_count);
                                                    ll_parent.addView(editTextsArea[text_area_count]);
                                                    text_area_count++;
                                                    break;
                                                case 1:
                                                    // validation_type is passed through so the box gets
                                                    // its keyboard type, length limit or date picker at
                                                    // creation time.
                                                    editTexts[et_count] = createEditText(et_count,formDataPojoArrayList.get(i).getValidation_type());
                                                    ll_parent.addView(editTexts[et_count]);
                                                    et_count++;
                                                    break;

                                                case 2:
                                                    // Options come from a comma-separated string; for
                                                    // example, "Red,Green,Blue" gives three check boxes
                                                    // in that order. String.split drops trailing empty
                                                    // entries, so "A,B," gives only two boxes.
                                                    options = formDataPojoArrayList.get(i).getOption_value().split(",");
                                                    checkBoxes[chk_count] = new CheckBox[options.length];
                                                    for (int j=0;j<options.length;j++){
                                                        checkBoxes[chk_count][j] = createTwoDimensionalCheckBox(chk_count,j,options[j]);
                                                        ll_parent.addView(checkBoxes[chk_count][j]);
                                                    }
                                                    chk_count++;
                                                    break;

                                                case 3:
                                                    // The imageButton field always holds the last
                                                    // attachment button created. onActivityResult draws
                                                    // the picked image on whatever it holds.
                                                    imageButton = new ImageButton(FormActivity.this);
                                                    // Full width, and height half the screen width.
                                                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width/2);

                                                    ll.setMargins(40,50,40,50);

                                                    imageButton.setLayoutParams(ll);
                                                    ll_parent.addView(imageButton);

                                                    imageButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Below API 23 storage access needs no runtime
                                                            // grant. On newer devices checkWriteExternal prompts
                                                            // when access is missing and returns false, so the
                                                            // user must tap again after granting.
                                                            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                                                                flagpermission_phone = true;
                                                            }if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                if (!checkWriteExternal()) {
                                                                    flagpermission_phone = false;
                                                                    ContextCompat.checkSelfPermission(FormActivity.this,
                                                                            WRITE_EXTERNAL_STORAGE);

                                                                } else {
                                                                    flagpermission_phone = true;

                                                                }
                                                            }
                                                            if (flagpermission_phone){
                                                                // The picker is limited to exactly one image. The
                                                                // result arrives in onActivityResult under
                                                                // INTENT_REQUEST_GET_IMAGES.
                                                                Config config = new Config();
                                                                config.setSelectionMin(1);
                                                                config.setSelectionLimit(1);
                                                                ImagePickerActivity.setConfig(config);
                                                                Intent intent = new Intent(FormActivity.this, ImagePickerActivity.class);
                                                                startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
                                                            }else {
                                                                Toasty.error(FormActivity.this,getString(R.string.no_storage_permission_message),Toast.LENGTH_LONG).show();
                                                            }

                                                        }
                                                    });
                                                    break;
                                                case 4:
                                                    imageButton_signature = new ImageButton(FormActivity.this);
                                                    LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width/2);

                                                    ll1.setMargins(40,50,40,50);

                                                    imageButton_signature.setLayoutParams(ll1);
                                                    imageButton_signature.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    ll_parent.addView(imageButton_signature);

                                                    imageButton_signature.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // The signature library delivers the drawn signature
                                                            // as a file. Its Uri, stored in signature_uri, is
                                                            // what RetrieveFeedTaskSignature uploads later.
                                                            new SignatureDialogBuilder()
                                                                    .show(FormActivity.this, new SignatureDialogBuilder.SignatureEventListener() {
                                                                        @Override
                                                                        public void onSignatureEntered(File file) {
                                                                            // The white background replaces the button's default
                                                                            // look once a signature is shown.
                                                                            imageButton_signature.setImageURI(Uri.fromFile(file));
                                                                            imageButton_signature.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                                                            signature_uri = Uri.fromFile(file);
                                                                        }

                                                                        @Override
                                                                        public void onSignatureInputCanceled() {
                                                                            Toast.makeText(FormActivity.this, "Signature input canceled", Toast.LENGTH_SHORT).show();
                                                                        }

                                                                        @Override
                                                                        public void onSignatureInputError(Throwable throwable) {
                                                                            // A NoSignatureException produces no message, so
                                                                            // only other failures show a toast.
                                                                            if (!(throwable instanceof NoSignatureException))
                                                                                Toast.makeText(FormActivity.this, "Signature error", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                        }
                                                    });
                                                    break;
                                                case 5:
                                                    options = formDataPojoArrayList.get(i).getOption_value().split(",");

                                                    // Each radio field gets its own RadioGroup, so at
                                                    // most one option per field can be checked.
                                                    radioGroups[radio_count] = new RadioGroup(FormActivity.this);
                                                    radioGroups[radio_count].setOrientation(RadioGroup.VERTICAL);
                                                    radioButtons[radio_count] = new RadioButton[options.length];

                                                    LinearLayout.LayoutParams ll_rb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    ll_rb.setMargins(40,40,40,0);
                                                    radioGroups[radio_count].setLayoutParams(ll_rb);

                                                    for (int j = 0;j<options.length;j++){
                                                        radioButtons[radio_count][j] = new RadioButton(FormActivity.this);
                                                        radioButtons[radio_count][j].setText(options[j]);
                                                        LinearLayout.LayoutParams ll_rb1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        ll_rb1.setMargins(40,40,40,0);
                                                        radioButtons[radio_count][j].setLayoutParams(ll_rb1);
                                                        radioButtons[radio_count][j].setTextSize(15);
                                                        // Buttons must be added to the group, not to
                                                        // ll_parent, for the group's single-choice behaviour
                                                        // to apply.
                                                        radioGroups[radio_count].addView(radioButtons[radio_count][j]);
                                                    }
                                                    ll_parent.addView(radioGroups[radio_count]);
                                                    radio_count++;
                                                    break;
                                            }
                                        }

                                        // The button is attached after the loop so it ends up
                                        // below every field.
                                        ll_parent.addView(latoBoldButton);
                                        latoBoldButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Submission needs both the storage and camera
                                                // grants. Each check may start a system prompt, and
                                                // the user must tap submit again once access is
                                                // granted.
                                                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                                                    flagpermission_phone = true;
                                                }if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (!checkWriteExternal()) {
                                                        flagpermission_phone = false;
                                                        ContextCompat.checkSelfPermission(FormActivity.this,
                                                                WRITE_EXTERNAL_STORAGE);

                                                    } else {
                                                        flagpermission_phone = true;

                                                    }
                                                }
                                                if (!checkCameraPermission()) {
                                                    FormsListActivity.flagpermission_camera = false;
                                                    ContextCompat.checkSelfPermission(FormActivity.this, CAMERA);

                                                } else {
                                                    FormsListActivity.flagpermission_camera = true;

                                                }
                                                if (FormsListActivity.flagpermission_camera){
                                                    if (flagpermission_phone){
                                                        callFormSubmitApi(FormActivity.this);
                                                    }else {
                                                        Toasty.info(FormActivity.this,getString(R.string.no_storage_permission_message), Toast.LENGTH_SHORT).show();
                                                    }

                                                }else {
                                                    Toasty.info(FormActivity.this,getString(R.string.no_camera_permission), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                });
                            }else {
                                ((FormActivity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Empty field list: only the spinner is closed, leaving a
                                        // screen without inputs.
                                        pd.dismiss();
                                    }
                                });
                            }
                        }
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Returning the base JSON parse lets Volley still deliver onResponse or, for a
                // body that is not JSON, a parse error to the error listener.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                String json = null;
                NetworkResponse response = volleyError.networkResponse;
                if (response != null ) {
                    try {
                        // A missing UTF-8 charset falls back to an empty string, which then fails
                        // JSON parsing and shows nothing.
                        json = new String(response.data, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json = "";
                    }
                    System.out.println("Network response is " + response.statusCode  + json);
                    try {
                        JSONObject json1 = new JSONObject(json);
                        JSONArray jsonArray = json1.getJSONArray("error");
                        final String message_string = jsonArray.getString(0);

                        FormActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(FormActivity.this,message_string,Toast.LENGTH_SHORT).show();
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
                // The same three headers are sent with the submit request: a JSON content type,
                // the stored token and a client id.
                Map<String,String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                return headers;
            }

        };

        // The first timeout is 60 s, with one retry and multiplier 1.0. Volley grows the timeout
        // by timeout times multiplier, so the retry waits 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1.0f));
        // Queued through the app's shared Volley queue under a descriptive tag.
        singleton.addToRequestQueue(stringRequest,"Actual Form api calling");
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Accepts exactly ten characters that Long.parseLong reads as a number. "9876543210" passes,
     * "98765-43210" throws and fails, and "98765432" parses but fails on length. A leading sign,
     * as in "+987654321", also parses and counts toward the ten.
     */
    private boolean isValidMobile(String phone){
        if(phone==null){
            return false;
        }
        try {
            long phonel=Long.parseLong(phone);
            int len=phone.length();
            if(len==10){
                return true;
            }
        }
        catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Walks formPojo's field list in the same order the render pass used, so each per-type counter
     * lands on the widget built for that field. For example, fields [text, radio, text] read
     * editTexts[0], radioButtons[0] and editTexts[1]. The first failing rule sets is_ok to false,
     * shows a toast, and the loop ends after that field.
     */
    private void callFormSubmitApi(Context context){
        pd.show();

        boolean is_ok = true;

        // Counters restart so they retrace the slots assigned while rendering.
        et_count = 0;
        chk_count = 0;
        radio_count = 0;
        text_area_count = 0;

        formPojo.setForm_id(form_id+"");
        // The target user id is read from the static Constants.attendance_user_id at the moment of
        // submitting.
        formPojo.setSelected_user_id(Constants.attendance_user_id);

        for (int i = 0;i<formPojo.getFormDataPojoArrayList().size();i++){
            String field_type_string = formPojo.getFormDataPojoArrayList().get(i).getField_type();
            int field_type = -1;
            // Same type strings as the render pass, but with this method's own code numbers.
            switch (field_type_string){
                case "text":
                    field_type = 1;
                    break;
                case "checkbox":
                    field_type = 2;
                    break;
                case "attachment":
                    field_type = 4;
                    break;
                case "signature":
                    field_type = 5;
                    break;
                case "radio":
                    field_type = 3;
                    break;
                case "text_area":
                    field_type = 0;
                    break;
            }
            int radio_which;
            int which_chk;

            switch (field_type){
                case 0:
                    // The value is copied before validation, so a failing field still carries the
                    // typed text in formPojo.
                    formPojo.getFormDataPojoArrayList().get(i).setValue(editTextsArea[text_area_count].getText().toString());
                    if (formPojo.getFormDataPojoArrayList().get(i).getIs_required()==1){
                        if (editTextsArea[text_area_count].getText().toString().trim().equals("")){
                            is_ok = false;
                            Toasty.error(FormActivity.this,getString(R.string.please_enter)+" "+formPojo.getFormDataPojoArrayList().get(i).getField_name()).show();
                            editTextsArea[text_area_count].requestFocus();
                            // This break leaves only the switch. The is_ok check after the switch
                            // then ends the loop, so the counter is never needed again.
                            break;
                        }
                    }

                    text_area_count++;
                    break;
                case 1:
                    formPojo.getFormDataPojoArrayList().get(i).setValue(editTexts[et_count].getText().toString());
                    if (formPojo.getFormDataPojoArrayList().get(i).getIs_required()==1){
                        if (editTexts[et_count].getText().toString().trim().equals("")){
                            is_ok = false;
                            Toasty.error(FormActivity.this,getString(R.string.please_enter)+" "+formPojo.getFormDataPojoArrayList().get(i).getField_name()).show();
                            editTexts[et_count].requestFocus();
                            break;
                        }
                    }

                    // Email format is checked only when validation_type is exactly "email". Other
                    // types such as phone_no are enforced only by the input settings made in
                    // createEditText.
                    if (formPojo.getFormDataPojoArrayList().get(i).getValidation_type()!=null){
                        if (formPojo.getFormDataPojoArrayList().get(i).getValidation_type().equals("email")){
                            if (!isValidEmail(editTexts[et_count].getText().toString().trim())) {
                                is_ok = false;
                                Toasty.error(FormActivity.this,getString(R.string.please_enter_valid)+" "+formPojo.getFormDataPojoArrayList().get(i).getField_name()).show();
                                break;
                            }
                        }
                    }

                    et_count++;
                    break;

                case 2:
                    // Joins the text of every checked box with commas in on-screen order, and
                    // which_chk counts the checked boxes. For example, options A, B and C with A
                    // and C checked give "A,C".
                    which_chk = 0;
                    String chk_options_string = "";
                    for (int j=0;j<checkBoxes[chk_count].length;j++){
                        if (checkBoxes[chk_count][j].isChecked()){
                            if (which_chk == 0){
                                chk_options_string = checkBoxes[chk_count][j].getText().toString();
                            }else {
                                chk_options_string = chk_options_string+","+checkBoxes[chk_count][j].getText().toString();
                            }
                            which_chk++;
                        }
                    }

                    // A required checkbox field needs at least one checked box, no matter which.
                    if (formPojo.getFormDataPojoArrayList().get(i).getIs_required()==1){
                        if(which_chk == 0){
                            is_ok = false;
                            Toasty.error(FormActivity.this,getString(R.string.pleas_select_atleast_one)+" "+formPojo.getFormDataPojoArrayList().get(i).getField_name()).show();
                            break;
                        }
                    }

                    // Drop a trailing comma from the joined options
                    char [] array = chk_options_string.toCharArray();

                    // A trailing comma can only come from an empty option checked last. For
                    // example, "Yes,,No" gives options "Yes", "" and "No"; checking the first two
                    // joins to "Yes,", which is cut back to "Yes".
                    if (array!=null){
                        if (array.length!=0){
                            if (array[array.length-1]==','){
                                chk_options_string = "";
                                for (int j=0;j<array.length - 1;j++){
                                    chk_options_string = chk_options_string+array[j];
                                }
                            }
                        }
                    }

                    formPojo.getFormDataPojoArrayList().get(i).setValue(chk_options_string);
                    chk_count++;
                    break;

                case 3:
                    radio_which = -1;
                    // If several buttons report checked, the last one wins. Within one RadioGroup
                    // at most one is checked, and none checked leaves the value empty.
                    for (int j = 0;j<radioButtons[radio_count].length;j++){
                        if (radioButtons[radio_count][j].isChecked()){
                            radio_which = j;
                        }
                    }
                    String main_value = "";
                    if (radio_which!=-1){
                        main_value = radioButtons[radio_count][radio_which].getText().toString();
                    }

                    // The required check runs on the trimmed text, so an option made only of
                    // spaces also counts as unselected.
                    if (formPojo.getFormDataPojoArrayList().get(i).getIs_required()==1){
                        if(main_value.trim().equals("")){
                            is_ok = false;
                            Toasty.error(FormActivity.this,getString(R.string.pleas_select_atleast_one)+" "+formPojo.getFormDataPojoArrayList().get(i).getField_name()).show();
                            break;
                        }
                    }

                    formPojo.getFormDataPojoArrayList().get(i).setValue(main_value);

                    radio_count++;
                    break;
                case 4:
                    // Marks that an upload pass is needed even when no image was picked. In that
                    // case the field value is the empty string.
                    is_attachment = true;
                    // A UUID never contains spaces, so the %20 replacement leaves this URL
                    // unchanged.
                    url_attachment = "https://s3-us-west-2.amazonaws.com/school-mobile/"+key_attachment;
                    url_attachment = url_attachment.replaceAll(" ", "%20");

                    if (attachment_uri!=null){
                        formPojo.getFormDataPojoArrayList().get(i).setValue(url_attachment);
                    }else {
                        formPojo.getFormDataPojoArrayList().get(i).setValue("");
                    }
                    break;
                case 5:
                    is_signature = true;
                    url_signature = "https://s3-us-west-2.amazonaws.com/school-mobile/"+key_signature;
                    url_signature = url_signature.replaceAll(" ", "%20");
                    // The URL is written into the form before the upload runs, so it names the
                    // object that RetrieveFeedTaskSignature is about to create.
                    if (signature_uri!=null){
                        formPojo.getFormDataPojoArrayList().get(i).setValue(url_signature);
                    }else {
                        formPojo.getFormDataPojoArrayList().get(i).setValue("");
                    }
                    break;
            }

            // Stops at the first invalid field and closes the spinner; nothing is uploaded or
            // posted.
            if (!is_ok){
                pd.dismiss();
                break;
            }
        }

        if (is_ok){
            // With no attachment or signature field, the form is posted at once. Otherwise each
            // upload kind that is present starts its task, and the absent kind's flag is preset to
            // true. Whichever task finishes with both flags true then calls call_actualSubmitApi.
            if (!is_attachment && !is_signature){
                call_actualSubmitApi();
            }

            if (is_signature && !is_attachment){
                flag_attach_upload = true;
            }
            if (!is_signature && is_attachment){
                flag_signature_upload = true;
            }
            // Both tasks use execute(), which on API 11+ runs them one after another on
            // AsyncTask's serial executor. When both run, the attachment upload finishes before
            // the signature upload begins.
            if (is_attachment){
                new RetrieveFeedTask().execute();
            }
            if (is_signature){
                new RetrieveFeedTaskSignature().execute();
            }
        }

    }

    /**
     * Serializes the whole formPojo with Gson, including the values set during validation, form_id
     * and the selected user. It then reads the result back into a JSONObject for Volley's JSON
     * request; a JSONException is only logged and no request is queued.
     */
    private void call_actualSubmitApi(){

        Gson gson = new Gson();

        String data = gson.toJson(formPojo);

        System.out.println("Request for form sent is "+data);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            String url = "https://api.school-forms.example/api/eform/submit_form";

            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response!=null){
                                Log.d("form data",response.toString());
                            }
                            pd.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pd.dismiss();
                            String message = "";
                            if (error instanceof NoConnectionError) {
                                message = getString(R.string.network_error_message);

                            } else if (error instanceof TimeoutError) {
                                message = getString(R.string.network_error_message);

                            }
                            if (!message.equalsIgnoreCase("")){
                                Toasty.error(FormActivity.this,message,Toast.LENGTH_SHORT).show();

                            }
                        }
                    }) {

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (response != null) {
                        System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                        try {

                            String jsonString =
                                    new String(response.data,
                                            "UTF-8");
                            System.out.println("Response from parse Network response is " + jsonString);

                            // 304 is treated the same as 200, so either status counts as a
                            // completed submission.
                            if (response.statusCode == 200 || response.statusCode == 304) {
                                FormActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        Toasty.success(FormActivity.this,getString(R.string.form_success)).show();

                                        // Finishing returns to the previous screen. The upload
                                        // keys die with this instance, so a new visit uploads
                                        // under fresh keys.
                                        finish();
                                    }
                                });
                            }
                        }catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    return super.parseNetworkResponse(response);
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    String json = null;
                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null ) {
                        // The spinner is closed on any server reply, even when the body turns out
                        // not to hold an error array.
                        pd.dismiss();
                        try {
                            json = new String(response.data, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            json = "";
                        }
                        System.out.println("Network response is " + response.statusCode  + json);
                        try {
                            JSONObject json1 = new JSONObject(json);
                            JSONArray jsonArray = json1.getJSONArray("error");
                            final String message_string = jsonArray.getString(0);

                            FormActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Toasty.error(FormActivity.this,message_string,Toast.LENGTH_SHORT).show();                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.parseNetworkError(volleyError);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<String, String>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", api_token);
                    headers.put("Client-Id", "YOUR_CLIENT_ID");

                    return headers;
                }


            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    1, 1.0f));
            singleton.addToRequestQueue(stringRequest,"Form Submit api calling");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the label in textViews at the field's list position and also returns it, so callers
     * may use either.
     */
    private TextView createTextView(int tv_index,String tv_name){
        textViews[tv_index] = new TextView(FormActivity.this);
        textViews[tv_index].setTextSize(17);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.setMargins(40, 50, 40, 0);
        textViews[tv_index].setTextColor(Color.parseColor("#696969"));
        textViews[tv_index].setTypeface(null,Typeface.BOLD);
        textViews[tv_index].setLayoutParams(layoutParams);
        textViews[tv_index].setText(tv_name);
        textViews[tv_index].setHintTextColor(Color.parseColor("#C5C5C5"));

        return textViews[tv_index];
    }

    /**
     * Builds a box with four visible lines and top-left gravity, so text starts at the upper
     * corner. Text beyond four lines scrolls vertically.
     */
    private EditText createEditTextArea(int et_index){
        editTextsArea[et_index] = new EditText(FormActivity.this);

        editTextsArea[et_index].setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        editTextsArea[et_index].setLines(4);
        editTextsArea[et_index].setSingleLine(false);
        editTextsArea[et_index].setMaxLines(4);

        editTextsArea[et_index].setGravity(Gravity.TOP | Gravity.LEFT);
        editTextsArea[et_index].setVerticalScrollBarEnabled(true);
        editTextsArea[et_index].setHorizontalScrollBarEnabled(false);

        editTextsArea[et_index].setBackground(ContextCompat.getDrawable(FormActivity.this,R.drawable.rounded_text_view));
        editTextsArea[et_index].setTextSize(15);
        editTextsArea[et_index].setPadding(30,30,30,30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(40, 40, 40, 0);

        editTextsArea[et_index].setTextColor(Color.parseColor("#696969"));
        editTextsArea[et_index].setLayoutParams(layoutParams);
        return editTextsArea[et_index];
    }

    /**
     * Input behaviour is chosen by the trimmed validation_type. phone_no gives a numeric keyboard
     * and at most 13 characters; numeric gives a numeric keyboard; date gives a non-editable box
     * filled from a date picker. Null or any other value leaves a plain text box.
     */
    private EditText createEditText(int et_index,String validation_type){
        editTexts[et_index] = new EditText(FormActivity.this);
        editTexts[et_index].setBackground(ContextCompat.getDrawable(FormActivity.this,R.drawable.rounded_text_view));
        editTexts[et_index].setTextSize(15);
        editTexts[et_index].setPadding(30,30,30,30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(40, 40, 40, 0);

        editTexts[et_index].setTextColor(Color.parseColor("#696969"));
        editTexts[et_index].setLayoutParams(layoutParams);


        if (validation_type!=null){
            switch (validation_type.trim()){
                case "phone_no":
                    editTexts[et_index].setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputFilter[] FilterArray = new InputFilter[1];
                    // The 13-character cap is a LengthFilter, so longer pastes are cut rather than
                    // rejected.
                    FilterArray[0] = new InputFilter.LengthFilter(13);
                    editTexts[et_index].setFilters(FilterArray);
                    break;
                case "numeric":
                    editTexts[et_index].setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "date":
                    // Not focusable, so taps reach the click listener instead of opening the
                    // keyboard.
                    editTexts[et_index].setFocusable(false);
                    editTexts[et_index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // calender class's instance and get current date , month and year from calender
                            final Calendar myCalendar = Calendar.getInstance();
                            // Two Calendar instances: c supplies today's date for the dialog,
                            // while myCalendar receives the chosen date.
                            final Calendar c = Calendar.getInstance();
                            year = c.get(Calendar.YEAR);
                            month = c.get(Calendar.MONTH);
                            day = c.get(Calendar.DAY_OF_MONTH);

                            // et_index is captured by this listener, so each date box writes back
                            // only into its own EditText.
                            final DatePickerDialog.OnDateSetListener datePickerListener
                                    = new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int selectedYear,
                                                      int selectedMonth, int selectedDay) {
                                    myCalendar.set(Calendar.YEAR, selectedYear);
                                    myCalendar.set(Calendar.MONTH, selectedMonth);
                                    myCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

                                    // Calendar months are zero-based, so month index 0 is
                                    // formatted as "01". Locale.US keeps ASCII digits regardless
                                    // of the device locale.
                                    String dateFormat = "yyyy-MM-dd";
                                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
                                    startDateString = sdf.format(myCalendar.getTime());
                                    editTexts[et_index].setText(startDateString);
                                }
                            };
                            datePickerDialog = new DatePickerDialog(FormActivity.this, datePickerListener, year, month, day);
                            datePickerDialog.show();
                        }
                    });
                    break;
            }
        }

        return editTexts[et_index];
    }

    /**
     * Same styling as createTwoDimensionalCheckBox, but stores into the one-dimensional checkBox
     * array at chk_index.
     */
    private CheckBox createCheckBox(int chk_index,String chk_hint){
        checkBox[chk_index] = new CheckBox(FormActivity.this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(40, 40, 40, 0);
        checkBox[chk_index].setLayoutParams(layoutParams);
        checkBox[chk_index].setText(chk_hint);
        checkBox[chk_index].setTextSize(15);
        checkBox[chk_index].setTextColor(Color.parseColor("#696969"));

        return checkBox[chk_index];
    }

    /**
     * i is the checkbox field's running index and chk_index the option position. The row
     * checkBoxes[i] must already be allocated with the option count.
     */
    private CheckBox createTwoDimensionalCheckBox(int i,int chk_index,String chk_hint){
        checkBoxes[i][chk_index] = new CheckBox(FormActivity.this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(40, 40, 40, 0);
        checkBoxes[i][chk_index].setLayoutParams(layoutParams);
        checkBoxes[i][chk_index].setText(chk_hint);
        checkBoxes[i][chk_index].setTextSize(15);
        checkBoxes[i][chk_index].setTextColor(Color.parseColor("#696969"));

        return checkBoxes[i][chk_index];
    }

    /*
           Runtime permissions
           */
    private boolean checkWriteExternal() {
        // On API 23+ it returns the current grant. When access is missing it starts the system
        // permission request with request code 1 and returns false without waiting for the answer.
        // Below API 23 it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(WRITE_EXTERNAL_STORAGE);

            if (result == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(FormActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Only the image picker's request code is handled. On RESULT_OK the first Uri of the returned
     * image_uris list becomes attachment_uri and is shown on the attachment button. A cancelled
     * pick keeps any earlier selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENT_REQUEST_GET_IMAGES) {
            retries = retries + 1;
            if (resultCode == Activity.RESULT_OK) {
                Bundle list = data.getExtras();
                image_uris.clear();
                // Replaces the list with the picker's own list. It may be null, which the next
                // check guards.
                image_uris = list.getParcelableArrayList("image_uris");

                if (image_uris!=null){
                    if (image_uris.size()!=0){
                        attachment_uri = image_uris.get(0);
                    }

                    imageButton.setImageURI(image_uris.get(0));
                    imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageButton.setBackgroundColor(Color.parseColor("#FFFFFF"));

                }

            }
        }
    }

    /**
     * Non-cancelable, so the user cannot close it mid-request. Every show must be paired with a
     * dismiss on each outcome path.
     */
    private void setDialog(Context context){
        pd = new ProgressDialog(context, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /*
        Runtime permissions
        */
    private boolean checkCameraPermission() {
        // Same contract as checkWriteExternal, but for the camera permission, also with request
        // code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(CAMERA);

            if (result == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(FormActivity.this, new String[]{CAMERA}, 1);
                return false;
            }
        }
        else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Uploads the drawn signature file under key_signature with public-read access on a background
     * thread. In onPostExecute, on the UI thread, it either reports a failure or, if the
     * attachment side is also done, posts the form.
     */
    private class RetrieveFeedTaskSignature extends AsyncTask<String, Void, Void> {
        /**
         * Keeps the upload failure for onPostExecute. Each task instance runs once, so it starts
         * null.
         */
        private Exception exception;

        @Override
        protected Void doInBackground(String... urls) {
            System.out.println("Inside Signature");


            // Cleared first, so the flag ends true only after a finished upload or when there is
            // nothing to upload.
            flag_signature_upload = false;
            if (signature_uri!=null){
                String signature_url = "https://s3-us-west-2.amazonaws.com/school-mobile/"+key_signature;
                url_signature = signature_url.replaceAll(" ", "%20");
                File file = new File(signature_uri.getPath());
                // Credentials come from the Cognito identity pool in the US West 2 region, and the
                // caching provider reuses the identity on later calls.
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        FormActivity.this,    /* get the context for the application */
                        pool_id,    /* Identity Pool ID */
                        Regions.US_WEST_2           /* Region for your identity pool */);

                ClientConfiguration configuration = new ClientConfiguration();
                configuration.setProtocol(Protocol.HTTPS);
                // 70 s connection timeout and up to two SDK retries per request.
                configuration.setConnectionTimeout(70 * 1000);
                configuration.setMaxErrorRetry(2);

                AmazonS3 s3Client = new AmazonS3Client(credentialsProvider,configuration);

                // This system property turns off HTTP keep-alive for the whole process, not just
                // this client.
                System.setProperty("http.keepAlive", "false");
                Region bucketRegion = Region.getRegion(Regions.US_WEST_2);
                s3Client.setRegion(bucketRegion);
                s3Client.setEndpoint("s3-us-west-2.amazonaws.com/school-mobile/");

                //Upload Signature Uri

                try {
                    // Bucket and key must match the prefix and key_signature used to build
                    // url_signature, or the saved URL will not point at the file.
                    PutObjectRequest por = new PutObjectRequest("school-mobile", key_signature, file);
                    // Public-read access lets the stored URL be opened without credentials.
                    por.withCannedAcl(CannedAccessControlList.PublicRead);
                    s3Client.putObject(por);

                    flag_signature_upload = true;
                }catch (Exception e){
                    e.printStackTrace();
                    exception = e;
                    flag_signature_upload = false;
                }
            }else {
                // No signature drawn: the field was already set to an empty value, so this side
                // counts as done.
                flag_signature_upload = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            super.onPostExecute(feed);
            // The error toast appears only while the spinner is still up, so a second failing task
            // does not toast again after the first one dismissed it.
            if (exception!=null && pd.isShowing()){
                pd.dismiss();
                Toasty.error(FormActivity.this,getString(R.string.network_error_message),Toast.LENGTH_SHORT).show();
            }
            // Resetting flag_signature_upload after submitting keeps the other task's callback
            // from posting the form a second time.
            if (flag_attach_upload && flag_signature_upload){
                flag_signature_upload = false;
                call_actualSubmitApi();
            }
        }
    }

    /**
     * Attachment counterpart of RetrieveFeedTaskSignature. It uploads the picked image under
     * key_attachment and shares the same completion check in onPostExecute.
     */
    private class RetrieveFeedTask extends AsyncTask<String, Void, Void> {
        private Exception exception;

        @Override
        protected Void doInBackground(String... urls) {
            System.out.println("Inside Attachment");
            // Cleared first, like the signature flag, so only this run's outcome decides it.
            flag_attach_upload = false;

            if (attachment_uri!=null){
                ClientConfiguration configuration = new ClientConfiguration();
                configuration.setProtocol(Protocol.HTTPS);
                configuration.setConnectionTimeout(70 * 1000);
                configuration.setMaxErrorRetry(2);


                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        FormActivity.this,    /* get the context for the application */
                        pool_id,    /* Identity Pool ID */
                        Regions.US_WEST_2           /* Region for your identity pool */);

                AmazonS3 s3Client = new AmazonS3Client(credentialsProvider,configuration);

                System.setProperty("http.keepAlive", "false");
                Region bucketRegion = Region.getRegion(Regions.US_WEST_2);
                s3Client.setRegion(bucketRegion);
                s3Client.setEndpoint("s3-us-west-2.amazonaws.com/school-mobile/");
                // The picker Uri's path is used directly as a file path.
                File file = new File(attachment_uri.getPath());

                PutObjectRequest por = new PutObjectRequest("school-mobile", key_attachment, file);
          /* Enable public read */
                por.withCannedAcl(CannedAccessControlList.PublicRead);
                try {
                    // The flag is set before the put and cleared again if it throws, so it ends
                    // true only on success.
                    flag_attach_upload = true;
                    s3Client.putObject(por);
                } catch (Exception e) {
                    flag_attach_upload = false;
                    exception = e;
                    e.printStackTrace();
                }
            }else {
                flag_attach_upload = true; // nothing to upload: submit once the signature (if any) is up, after every value is set
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            super.onPostExecute(feed);
            if (exception!=null && pd.isShowing()){
                pd.dismiss();
                Toasty.error(FormActivity.this,getString(R.string.network_error_message),Toast.LENGTH_SHORT).show();
            }
            // Either task may be the one that finds both flags true. The same reset keeps the
            // submission to a single call.
            if (flag_attach_upload && flag_signature_upload){
                flag_signature_upload = false;
                call_actualSubmitApi();
            }
        }
    }

}
