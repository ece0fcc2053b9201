/*
 * Shows the photos of one album in a grid, and lets users whose stored role is not "4" add
 * pictures to it. onCreate reads the album id and name from the launching intent and the role from
 * shared preferences, then posts the album id to the album-images endpoint. The reply is parsed on
 * Volley's worker thread, repeats by large image name are dropped, and the kept list is posted to
 * the UI thread into both the grid adapter's list and the static Constants list. Pull-to-refresh
 * repeats that request. The add button checks storage and camera permission and opens a picker for
 * one to five images, and onActivityResult hands the chosen URIs to a multipart upload whose reply
 * is shown as a toast.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity;
import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;
import com.google.gson.Gson;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.ImageAdapter;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotoGridDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotoGridPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the gallery library's full-screen image loader in onCreate and clears that
 * registration in onDestroy.
 */
public class PhotoGridActivity extends AppCompatActivity implements ImageGalleryAdapter.ImageThumbnailLoader, FullScreenImageGalleryAdapter.FullScreenImageLoader {

    /**
     * Tag for the permission-check log lines.
     */
    private static final String TAG = "ContentValues";

    private GridView gridview;

    /**
     * Every stored StudentLoginResponsePojo row, loaded once in onCreate and walked against each
     * photo's user id during parsing.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    /**
     * The same list the ImageAdapter was built with, so it is cleared and refilled in place rather
     * than replaced; a new list object would leave the grid showing the old one.
     */
    private ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList;

    private SwipeRefreshLayout swipeRefreshLayout;

    private SharedPreferences prefs;

    private String api_token;

    private ImageAdapter imageAdapter;

    private Toolbar toolbar;

    private Singleton singleton;

    /**
     * Album id sent to both endpoints; it stays "1" only when there is no launching intent.
     */
    private String id = "1";

    /**
     * Album name for the toolbar title and the upload's album_name parameter; it becomes null when
     * the intent lacks the extra.
     */
    private String album_name = "";

    private ImageView iv_add;

    private final static int INTENT_REQUEST_GET_IMAGES = 14;

    /**
     * URIs chosen in the picker; replaced wholesale by each picker result and read by
     * callMultipartImageupload.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>();

    /**
     * Role read from preferences; it picks the endpoint and the add button's visibility.
     */
    private String role_id = "";

    /**
     * Set from the intent's push extra; makes onBackPressed open the home screen.
     */
    private boolean push = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_grid);

        // getRef must run first, because it sets prefs, iv_add, the toolbar and the adapter used
        // just below.
        getRef();

        // Loaded before the first request so the parsing loop has the student rows to compare
        // against.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);

        role_id = prefs.getString("role_id", null);

        if (role_id != null) {

            // The role is trimmed before comparing, so " 4" also hides the button; a null role
            // leaves the visibility as the layout sets it.
            if (!role_id.trim().equals("4")) {

                iv_add.setVisibility(View.VISIBLE);

            } else {

                iv_add.setVisibility(View.GONE);

            }
        }

        Intent i = getIntent();

        if (i != null) {

            if (i.getBooleanExtra("push", false)) {

                push = true;

            }

            // getIntExtra returns 0 when the extra is absent, so id is then "0" and the album_id
            // extra is tried instead; if both are absent the request goes out with "0".
            id = i.getIntExtra("id", 0) + "";

            if (id.equals("0")) {

                id = i.getIntExtra("album_id", 0) + "";

            }

            // getStringExtra gives null when the extra is absent, which the title check below
            // guards.
            album_name = i.getStringExtra("album_name");

        }

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("");

        // The gallery library holds the loader statically, so it is set here before any
        // full-screen view opens.
        FullScreenImageGalleryActivity.setFullScreenImageLoader(this);

        TextView tv_title = toolbar.findViewById(R.id.tv_toolbar_title);

        // The null and blank check keeps substring(0, 1) from throwing on an empty name; only the
        // first letter is upper-cased, so "sports day" shows as "Sports day".
        if (album_name != null && !album_name.trim().equals("")) {

            tv_title.setText(album_name.substring(0, 1).toUpperCase() + album_name.substring(1));

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

            }
        });

        // A pull reruns the full fetch; the spinner is stopped by the success path or by the error
        // listener.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                callAlbumPhotosApi();

            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // && short-circuits, so while storage is not granted the camera check and its
                // request wait for a later tap. Each check returns false while its request is
                // pending, and nothing here resumes the pick after a grant, so the user taps
                // again.
                if (checkStorage() && checkCamera()) {

                    getImages();

                }
            }
        });

        // First load; callAlbumPhotosApi shows the spinner itself.
        callAlbumPhotosApi();

    }

    /**
     * Looks up the views, creates the adapter on the empty list and reads the saved access token;
     * the rest of onCreate depends on these fields.
     */
    private void getRef() {

        swipeRefreshLayout = findViewById(R.id.swiperefresh_photo_grid);

        gridview = findViewById(R.id.gridview);

        photoGridDataResponsePojoArrayList = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);

        singleton = Singleton.getInstance();

        imageAdapter = new ImageAdapter(PhotoGridActivity.this, photoGridDataResponsePojoArrayList);

        gridview.setAdapter(imageAdapter);

        prefs = getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);

        // This is null when no token was saved; it goes as is into the Authorization header of
        // both requests.
        api_token = prefs.getString("accessToken", null);

        iv_add = toolbar.findViewById(R.id.iv_add);

    }

    /**
     * Posts the album id with the token headers; roles "1" and "2" use the admin path, and every
     * other role and a null role use the plain one. The grid is filled from parseNetworkResponse,
     * not from onResponse, which only logs and stops the spinner.
     */
    private void callAlbumPhotosApi() {

        swipeRefreshLayout.setRefreshing(true);

        String url = "";

        Map<String, String> params = new HashMap<>();

        if (role_id != null) {

            if (role_id.equals("1") || role_id.equals("2")) {

                url = "api/album_images/admin";

            } else {

                url = "api/album_images";

            }

        } else {

            url = "api/album_images";

        }

        System.out.println("Album Id is " + id);

        params.put("album_id", id);

        url = "https://api.schoolapp.example/" + url;

        // new JSONObject(params) turns the one-entry map into the request body, for example
        // {"album_id":"12"} for album 12.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {

                            Log.d("Response", response.toString());

                        }

                        // onResponse arrives on the main thread after parseNetworkResponse has
                        // returned, so the spinner can be stopped here directly.
                        swipeRefreshLayout.setRefreshing(false);

                    }

                }, new com.android.volley.Response.ErrorListener() {
            // Only a missing connection or a timeout gets a toast here; server error bodies are
            // shown by parseNetworkError instead, and any other error stays silent.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (swipeRefreshLayout.isRefreshing()) {

                    swipeRefreshLayout.setRefreshing(false);

                }

                String message = "";

                if (error instanceof NoConnectionError) {

                    message = getString(R.string.network_error_message);

                } else if (error instanceof TimeoutError) {

                    message = getString(R.string.network_error_message);

                }

                if (!message.equalsIgnoreCase(""))
                    Toasty.error(PhotoGridActivity.this, message, Toast.LENGTH_SHORT).show();

            }
        }) {

            // Runs on Volley's worker thread before delivery; the body is decoded and filtered
            // here, and only a 200 status changes the lists.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {

                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());

                    try {

                        String jsonString = new String(response.data, "UTF-8");

                        System.out.println("Response from parse Network response is " + jsonString);

                        // Gson maps the whole body, and the photo list inside it is read again on
                        // each pass of the loop below.
                        PhotoGridPojo photoGridPojo = new Gson().fromJson(jsonString, PhotoGridPojo.class);

                        if (response.statusCode == 200) {

                            // Photos that survive de-duplication, in first-seen order.
                            final ArrayList<PhotoGridDataResponsePojo> keptPhotos = new ArrayList<>();

                            // Maps each kept index to its place in keptPhotos; append keeps the
                            // keys sorted because index only grows. With large images A, B, A the
                            // third entry is dropped, keptPhotos is [A, B], and the map holds 0 to
                            // 0 and 1 to 1.
                            SparseIntArray spInt = new SparseIntArray();

                            int index = 0;

                            ArrayList<String> photoNames = new ArrayList<>();

                            // Each server photo is compared with every student row and then with
                            // every large image name kept so far, so the work grows with photos
                            // times students plus photos squared.
                            for (int i = 0; i < photoGridPojo.getPhotoGridDataResponsePojoArrayList().size(); i++) {

                                for (int j = 0; j < studentLoginResponsePojoArrayList.size(); j++) {

                                    // The photo's user id is turned into a string by concatenation
                                    // so it can be compared by equals with the student row's user
                                    // id.
                                    if (("" + photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i).getUser_id()).equals(studentLoginResponsePojoArrayList.get(j).getUser_id())) {

                                        studentLoginResponsePojoArrayList.get(j).getFirst_name();

                                    }
                                }


                                boolean isSaved = false;

                                // A photo counts as already saved when its large image name equals
                                // a name kept before; String.equals means case and exact spelling
                                // matter.
                                for (int k = 0; k < photoNames.size(); k++) {

                                    if (photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i).getLarge_image().equals(photoNames.get(k))) {

                                        spInt.get(k);

                                        isSaved = true;

                                    }
                                }

                                // Only the first photo with a given large image name is kept, and
                                // its name is recorded so later copies match.
                                if (!isSaved) {

                                    spInt.append(index, keptPhotos.size());

                                    keptPhotos.add(photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i));

                                    photoNames.add(photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i).getLarge_image());

                                    index++;

                                }

                            }

                            // parseNetworkResponse runs on Volley's worker thread, so the lists, the
                            // adapter refresh and the spinner reset are posted to the UI thread.
                            // Constants.photoGridDataResponsePojos gets the same kept entries in
                            // the same order as the adapter list, so a position in one matches the
                            // other.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    photoGridDataResponsePojoArrayList.clear();

                                    photoGridDataResponsePojoArrayList.addAll(keptPhotos);

                                    Constants.photoGridDataResponsePojos.clear();

                                    Constants.photoGridDataResponsePojos.addAll(keptPhotos);

                                    imageAdapter.notifyDataSetChanged();

                                    if (swipeRefreshLayout.isRefreshing()) {

                                        swipeRefreshLayout.setRefreshing(false);

                                    }
                                }
                            });

                        }

                    } catch (UnsupportedEncodingException e) {
                        // Couldn't properly decode data to string
                        e.printStackTrace();
                    }

                }

                // The superclass parses the same bytes again into the JSONObject that onResponse
                // receives.
                return super.parseNetworkResponse(response);
            }

            // Also runs on the worker thread. When the failure has a body shaped like {"error":
            // ["text", ...]}, the first string is shown as a toast; a body of any other shape only
            // prints a stack trace.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                String body = "";

                final NetworkResponse networkResponse = volleyError.networkResponse;

                if (networkResponse != null) {

                    try {

                        body = new String(networkResponse.data, "UTF-8");

                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();

                    }

                    System.out.println("Network response is " + networkResponse.statusCode + body);

                    try {

                        // An empty body, left by a failed decode, or a non-JSON body throws
                        // JSONException here, and no toast appears.
                        final JSONObject jsonObject = new JSONObject(body);

                        JSONArray jsonArray = jsonObject.getJSONArray("error");

                        final String errorString = jsonArray.getString(0);

                        // Toasts are shown on the main thread, so the message is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toasty.error(PhotoGridActivity.this, errorString, Toast.LENGTH_SHORT).show();

                            }
                        });


                    } catch (JSONException e) {

                        e.printStackTrace();

                    }

                }

                return super.parseNetworkError(volleyError);
            }


            // Sent with the album request; the Authorization value is the raw stored token, with
            // no prefix added here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json; charset=utf-8");

                headers.put("Authorization", api_token);

                headers.put("Client-Id", "58");

                return headers;

            }
        };

        // Each attempt may wait up to 60 seconds, and Volley's default retry count and backoff
        // multiplier apply on top.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The shared queue from Singleton runs the request; the string is the tag it is filed
        // under.
        singleton.addToRequestQueue(jsonObjectRequest, "Photos Grid images api calling");

    }

    /**
     * Thumbnail and full-screen loaders required by the gallery interfaces; the grid itself draws
     * through ImageAdapter.
     */
    @Override
    public void loadImageThumbnail(ImageView ivThumbnail, String imageUrl, int dimension) {
    }

    @Override
    public void loadFullScreenImage(ImageView iv, String imageUrl, int width, LinearLayout bgLinearLayout) {
    }

    /**
     * Only the picker's request code is handled; any other result falls through the switch
     * untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_REQUEST_GET_IMAGES:
                if (resultCode == AppCompatActivity.RESULT_OK) {

                    image_uris.clear();

                    // The picker returns its choice under the "image_uris" extra. The list object
                    // is replaced rather than filled, so the clear above only empties the previous
                    // list.
                    image_uris = data.getParcelableArrayListExtra("image_uris");

                    // An empty choice starts no upload.
                    if (image_uris.size() != 0) {

                        callMultipartImageupload();

                    }
                }
                break;
        }
    }

    // Select image(fileUri) from gallery or Camera
    private void getImages() {

        // The picker reads its settings from a static config, so the config is set before the
        // activity starts; the user must pick at least one image and at most five.
        final Config config = new Config();

        config.setSelectionMin(1);

        config.setSelectionLimit(5);

        ImagePickerActivity.setConfig(config);

        Intent intent = new Intent(this, ImagePickerActivity.class);

        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);


    }

    /**
     * Builds one multipart request holding every chosen file and hands it to the upload service,
     * which runs it in the background with a notification and reports back through the delegate.
     */
    private void callMultipartImageupload() {

        // A fresh random id per call keeps separate uploads apart in the upload service.
        String uploadId = UUID.randomUUID().toString();

        try {

            MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(this, uploadId, "https://api.schoolapp.example/api/album/images/add");

            // Each file goes under the same "image" field with a numeric name; a file that cannot
            // be found is skipped with a stack trace, and the rest still upload.
            for (int i = 0; i < image_uris.size(); i++) {

                Long tsLong = System.currentTimeMillis() / 1000;

                Random r = new Random();

                int i1 = r.nextInt(20000);

                i1 += i;

                try {
                    // tsLong + i1 + i is numeric addition, because the Long comes first, and only
                    // then does "" turn the sum into text. With tsLong 1000, a random draw of 50
                    // and i of 1, i1 becomes 51 and the name is "1052".
                    multipartUploadRequest.addFileToUpload(image_uris.get(i).getPath(), "image", (tsLong + i1 + i) + "");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }

            // Finished, cancelled and failed notifications clear on their own, and tapping any
            // status notification clears it too.
            UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig().setClearOnActionForAllStatuses(true);

            uploadNotificationConfig.getCompleted().autoClear = true;

            uploadNotificationConfig.getCancelled().autoClear = true;

            uploadNotificationConfig.getError().autoClear = true;

            multipartUploadRequest.setNotificationConfig(uploadNotificationConfig);

            multipartUploadRequest.addParameter("album_name", album_name);

            // album_id is sent as an array parameter holding the one id, while album_name is a
            // single parameter.
            multipartUploadRequest.addArrayParameter("album_id", id);

            multipartUploadRequest.addHeader("Client-id", "58");

            multipartUploadRequest.addHeader("Content-Type", "application/json");

            multipartUploadRequest.addHeader("Authorization", api_token);

            // The upload service may retry a failed upload up to two more times.
            multipartUploadRequest.setMaxRetries(2);

            multipartUploadRequest.setUtf8Charset();

            multipartUploadRequest.setDelegate(new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {

                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                }

                // The reply is read as JSON, and a "message" key gives a success toast. If reading
                // it throws, for instance because the key is missing, the same body is read again
                // for an "error" key and shown as an error toast.
                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                    if (serverResponse != null) {

                        System.out.println("Server response is " + serverResponse.getBodyAsString());

                        try {

                            JSONObject jsonObject1 = new JSONObject(serverResponse.getBodyAsString());

                            String successMessage = jsonObject1.getString("message");

                            Toasty.success(PhotoGridActivity.this, successMessage, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {

                            e.printStackTrace();

                            try {

                                JSONObject jsonObject1 = new JSONObject(serverResponse.getBodyAsString());

                                String errorString = jsonObject1.getString("error");

                                Toasty.error(PhotoGridActivity.this, errorString, Toast.LENGTH_SHORT).show();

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

            // Hands the request to the upload service; this method returns right away, and the
            // result arrives through the delegate.
            multipartUploadRequest.startUpload();

        } catch (MalformedURLException e) {

            e.printStackTrace();

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The gallery keeps its loader in a static field, which must not hold this screen once it
        // is gone.
        FullScreenImageGalleryActivity.setFullScreenImageLoader(null);

    }

    /**
     * super.onBackPressed already finishes the screen; when the intent set push,
     * HomeScreenActivity is started as well.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (push) {

            startActivity(new Intent(this, HomeScreenActivity.class));

        }

        finish();

    }

    /**
     * Returns true when camera permission is held or the device is below API 23. Otherwise it asks
     * for the permission with request code 1 and returns false at once, before the user answers.
     */
    private boolean checkCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PhotoGridActivity.this.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                Log.v(TAG, "Permission is granted");

                return true;

            } else {

                Log.v(TAG, "Permission is revoked");

                ActivityCompat.requestPermissions(PhotoGridActivity.this, new String[]{Manifest.permission.CAMERA}, 1);

                return false;

            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v(TAG, "Permission is granted");

            return true;

        }
    }

    /**
     * Works the same way as checkCamera, for writing to external storage, and uses the same
     * request code 1.
     */
    private boolean checkStorage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PhotoGridActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                Log.v(TAG, "Permission is granted");

                return true;

            } else {

                Log.v(TAG, "Permission is revoked");

                ActivityCompat.requestPermissions(PhotoGridActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                return false;

            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v(TAG, "Permission is granted");

            return true;

        }
    }


}
