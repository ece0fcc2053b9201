/*
 * Shows a mixed home feed in a RecyclerView, where each item's type id (1 event, 2 photo album, 3
 * message, 4 video, 5 link, 6 document or folder) picks both the row layout and how the row is
 * filled. getItemViewType passes the item's type id to onCreateViewHolder, which inflates the
 * matching layout and holder. onBindViewHolder then switches on the same id, fills the row and
 * attaches a click handler that opens the related screen or fragment. Creation dates go through
 * convertDate, so only day and month are shown. The context is cast to Activity for video clicks
 * and to HomeScreenActivity for message clicks and permission requests.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.DocumentsFolderActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventDetailsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.NotificationFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.LinksWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PDFWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PhotoGridActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.HomeScreenDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed in. Its order is the row order, and getItemCount and
     * getItemViewType read it directly, so any change to it must be followed by a RecyclerView
     * notify call.
     */
    private ArrayList<HomeScreenDataResponsePojo> homeScreenDataResponsePojoArrayList;
    private Context mContext;
    /**
     * Holds the last NotificationFragment created by a message-row click; each such click replaces
     * it.
     */
    private Fragment fragment;
    /**
     * Starts false. Each document click sets it from the permission check and reads it straight
     * after, so no value carries over between clicks.
     */
    private boolean flag_permission_ex_storage = false;

    /**
     * The context is used to start every detail screen, and it is cast to Activity or
     * HomeScreenActivity in some click handlers.
     */
    public HomeAdapter(Context mContext, ArrayList<HomeScreenDataResponsePojo> homeScreenDataResponsePojoArrayList) {
        this.homeScreenDataResponsePojoArrayList = homeScreenDataResponsePojoArrayList;
        this.mContext = mContext;
    }

    /**
     * Views for type 1 rows; ll_events is the area that takes the click.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_created_at, tv_desc, tv_title, tv_from_date, tv_to_date, tv_from_time, tv_to_time;
        private LinearLayout ll_events;

        public EventViewHolder(View itemView) {
            super(itemView);

            tv_created_at = (TextView) itemView.findViewById(R.id.tv_created_at_home);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_description_home_events);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title_home_events);
            tv_from_date = (TextView) itemView.findViewById(R.id.tv_from_date_home_events);
            tv_from_time = (TextView) itemView.findViewById(R.id.tv_from_time_home_events);
            tv_to_date = (TextView) itemView.findViewById(R.id.tv_to_date_home_events);
            tv_to_time = (TextView) itemView.findViewById(R.id.tv_to_time_home_events);
            ll_events = (LinearLayout) itemView.findViewById(R.id.ll_events_home);
        }
    }

    /**
     * Views for type 2 rows; only the image opens the album, the title text does not.
     */
    public static class PhotosViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_created_at, tv_title;
        private ImageView iv_home_photos;

        public PhotosViewHolder(View itemView) {
            super(itemView);

            tv_created_at = (TextView) itemView.findViewById(R.id.tv_created_at_home);
            iv_home_photos = (ImageView) itemView.findViewById(R.id.iv_home_photos);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title_photos_home);
        }
    }

    public static class LinksViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_created_at, tv_title;

        public LinksViewHolder(View itemView) {
            super(itemView);

            tv_created_at = (TextView) itemView.findViewById(R.id.tv_created_at_home);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title_links_home);
        }
    }

    public static class DocumentsViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_created_at, tv_title;

        public DocumentsViewHolder(View itemView) {
            super(itemView);

            tv_created_at = (TextView) itemView.findViewById(R.id.tv_created_at_home);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title_documents_home);
        }
    }

    public static class VideosViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_created_at, tv_title;
        private ImageView iv_videos;

        public VideosViewHolder(View itemView) {
            super(itemView);

            tv_created_at = (TextView) itemView.findViewById(R.id.tv_created_at_home);
            iv_videos = (ImageView) itemView.findViewById(R.id.iv_home_videos);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title_videos_home);
        }
    }

    /**
     * Views for type 3 rows; ll_messages is the area that takes the click.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_created_at, tv_title, tv_desc;
        private LinearLayout ll_messages;

        public MessageViewHolder(View itemView) {
            super(itemView);

            ll_messages = (LinearLayout) itemView.findViewById(R.id.ll_messages);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title_messsages_home);
            tv_created_at = (TextView) itemView.findViewById(R.id.tv_created_at_home);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_description_messages_home);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // viewType is the item's type id from getItemViewType. Only ids 1 to 6 produce a holder,
        // and any other id, including the 0 given for a null item, reaches the null return.
        switch (viewType) {
            case 1:
                // event
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_events_row, parent, false);
                return new EventViewHolder(view);
            case 2:
                //photos
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_photos_row, parent, false);
                return new PhotosViewHolder(view);
            case 3:
                //messages
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_messages_row, parent, false);
                return new MessageViewHolder(view);
            case 4:
                //videos
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_videos_row, parent, false);
                return new VideosViewHolder(view);
            case 5:
                //links
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_links_row, parent, false);
                return new LinksViewHolder(view);
            case 6:
                //documents
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_documents_row, parent, false);
                return new DocumentsViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A null item binds nothing, so the row's views keep whatever they were last set to.
        final HomeScreenDataResponsePojo homeScreenDataResponsePojo = homeScreenDataResponsePojoArrayList.get(position);

        if (homeScreenDataResponsePojo != null) {

            // Each case casts the holder to one type, which is valid only because
            // onCreateViewHolder built it from the same getType_id value.
            switch (homeScreenDataResponsePojo.getType_id()) {
                case 1:
                    // event

                    String createdDate_event = convertDate(homeScreenDataResponsePojo.getCreated_at());
                    EventViewHolder eventViewHolder = (EventViewHolder) holder;
                    eventViewHolder.tv_created_at.setText(createdDate_event);
                    eventViewHolder.tv_title.setText(homeScreenDataResponsePojo.getTitle());

                    eventViewHolder.tv_desc.setText(homeScreenDataResponsePojo.getDescription());
                    eventViewHolder.tv_from_date.setText(homeScreenDataResponsePojo.getStart_date());
                    eventViewHolder.tv_to_date.setText(homeScreenDataResponsePojo.getEnd_date());
                    eventViewHolder.tv_from_time.setText(homeScreenDataResponsePojo.getStart_time());
                    eventViewHolder.tv_to_time.setText(homeScreenDataResponsePojo.getEnd_time());

                    eventViewHolder.ll_events.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Collects group names in list order for the detail screen;
                            // getGroupsDataResponsePojoArrayList must not be null when the row is
                            // tapped.
                            ArrayList<String> GroupNameList = new ArrayList<String>();

                            for (int i = 0; i < homeScreenDataResponsePojo.getGroupsDataResponsePojoArrayList().size(); i++) {
                                GroupNameList.add(homeScreenDataResponsePojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_name());
                            }
                            Intent intent = new Intent(mContext, EventDetailsActivity.class);
                            intent.putExtra("title", homeScreenDataResponsePojo.getTitle());
                            // The detail screen is sent getDesc, while the row itself shows
                            // getDescription.
                            intent.putExtra("desc", homeScreenDataResponsePojo.getDesc());
                            intent.putExtra("start_date", homeScreenDataResponsePojo.getStart_date());
                            intent.putExtra("start_time", homeScreenDataResponsePojo.getStart_time());
                            intent.putExtra("end_date", homeScreenDataResponsePojo.getEnd_date());
                            intent.putExtra("end_time", homeScreenDataResponsePojo.getEnd_time());
                            intent.putExtra("location", homeScreenDataResponsePojo.getLocation());
                            intent.putStringArrayListExtra("groups", GroupNameList);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    //photos

                    String createdDate_photos = convertDate(homeScreenDataResponsePojo.getCreated_at());
                    PhotosViewHolder photosViewHolder = (PhotosViewHolder) holder;
                    photosViewHolder.tv_created_at.setText(createdDate_photos);
                    photosViewHolder.tv_title.setText(homeScreenDataResponsePojo.getAlbum_name());
                    String imgUrl = homeScreenDataResponsePojo.getAlbum_image();
                    // A null image address skips loading. Only spaces are encoded, so "a b.jpg"
                    // loads as "a%20b.jpg" and other characters pass unchanged.
                    if (imgUrl != null) {
                        String final_url = imgUrl.replaceAll(" ", "%20");
                        Picasso.get().load(final_url).fit().centerCrop().into(photosViewHolder.iv_home_photos);
                    }

                    photosViewHolder.iv_home_photos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(mContext, PhotoGridActivity.class);
                            // The grid screen gets the album id and name; it loads the photos
                            // itself from the id.
                            intent.putExtra("id", homeScreenDataResponsePojo.getAlbum_id());
                            intent.putExtra("album_name", homeScreenDataResponsePojo.getAlbum_name());
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    //messages
                    MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                    messageViewHolder.tv_title.setText(homeScreenDataResponsePojo.getTitle());
                    messageViewHolder.tv_desc.setText(homeScreenDataResponsePojo.getDescription());

                    String createdDate = convertDate(homeScreenDataResponsePojo.getCreated_at());
                    messageViewHolder.tv_created_at.setText(createdDate);

                    messageViewHolder.ll_messages.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Instead of starting an activity, this click swaps the
                            // HomeScreenActivity's container to a NotificationFragment and sets
                            // the toolbar title to the messages string. The casts require mContext
                            // to be that activity.
                            Toolbar mToolbar = (Toolbar) ((HomeScreenActivity) mContext).findViewById(R.id.toolbar);
                            TextView tv_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
                            fragment = new NotificationFragment();
                            Constants.flag_close_app = false;
                            ((HomeScreenActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                            tv_title.setText(mContext.getString(R.string.messages));
                        }
                    });

                    break;
                case 4:
                    //videos
                    String createdDate_videoa = convertDate(homeScreenDataResponsePojo.getCreated_at());
                    VideosViewHolder videosViewHolder = (VideosViewHolder) holder;
                    videosViewHolder.tv_created_at.setText(createdDate_videoa);
                    videosViewHolder.tv_title.setText(homeScreenDataResponsePojo.getVideo_name());
                    // The thumbnail address is built by placing the video id into a fixed
                    // still-image path; only spaces are encoded.
                    String url_video = "http://img.youtube.com/vi/" + homeScreenDataResponsePojo.getVideo_id() + "/0.jpg";
                    String final_url_video = url_video.replaceAll(" ", "%20");
                    Picasso.get().load(final_url_video).fit().centerCrop().into(videosViewHolder.iv_videos);

                    videosViewHolder.iv_videos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String vid_id = homeScreenDataResponsePojo.getVideo_id();
                            // An empty id shows an error toast instead of opening the player.
                            if (!vid_id.equalsIgnoreCase("")) {
                                // Asks the YouTube library for a standalone-player intent that
                                // starts at 0 ms, with autoplay and lightbox mode both off; a null
                                // intent does nothing.
                                Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) mContext, "YOUR_YOUTUBE_API_KEY", vid_id, 0, false, false);
                                if (intent != null) {
                                    // Starts the player only if some installed activity can handle
                                    // the intent. Otherwise it shows the library's service-missing
                                    // dialog with request code 2.
                                    if (canResolveIntent(intent)) {
                                        mContext.startActivity(intent);
                                    } else {
                                        // Could not resolve the intent - must need to install or update the YouTube API service.
                                        YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog((Activity) mContext, 2).show();
                                    }
                                }
                            } else {
                                // Returned id in video id field is empty.
                                Toasty.error(mContext, mContext.getString(R.string.invalid_video_link), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    break;
                case 5:
                    //links
                    String createdDate_link = convertDate(homeScreenDataResponsePojo.getCreated_at());
                    LinksViewHolder linksViewHolder = (LinksViewHolder) holder;
                    linksViewHolder.tv_created_at.setText(createdDate_link);
                    linksViewHolder.tv_title.setText(homeScreenDataResponsePojo.getLink_name());
                    linksViewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(mContext, LinksWebViewer.class);
                            String web_link = homeScreenDataResponsePojo.getLink_url();
                            String final_web_link = web_link.replaceAll(" ", "%20");

                            if (!final_web_link.contains("http://") && !final_web_link.contains("https://")) {
                                final_web_link = "http://" + final_web_link;
                            }
                            intent.putExtra("url", final_web_link);
                            intent.putExtra("urltitle", homeScreenDataResponsePojo.getLink_name());
                            mContext.startActivity(intent);
                        }
                    });

                    break;
                case 6:
                    //documents
                    String folder_name = homeScreenDataResponsePojo.getFolder_name();
                    // A null folder name marks a single document row. Otherwise the row is a
                    // folder and shows the folder's own creation date.
                    if (folder_name == null) {
                        String createdDate_doc = convertDate(homeScreenDataResponsePojo.getCreated_at());
                        DocumentsViewHolder documentsViewHolder = (DocumentsViewHolder) holder;
                        documentsViewHolder.tv_created_at.setText(createdDate_doc);
                        documentsViewHolder.tv_title.setText(homeScreenDataResponsePojo.getName());
                        documentsViewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // When the permission is missing, checkExternalStoragePermission
                                // also asks for it, so the first tap only shows the request. The
                                // viewer opens on a later tap, once the permission is granted.
                                if (!checkExternalStoragePermission()) {
                                    flag_permission_ex_storage = false;
                                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                } else {
                                    flag_permission_ex_storage = true;
                                }

                                if (flag_permission_ex_storage) {
                                    Intent intent = new Intent(mContext, PDFWebViewer.class);
                                    intent.putExtra("url", homeScreenDataResponsePojo.getDocument_url());
                                    intent.putExtra("urltitle", homeScreenDataResponsePojo.getName());
                                    // The document id is sent as a String, converted by
                                    // concatenation.
                                    intent.putExtra("id", homeScreenDataResponsePojo.getDocument_id() + "");
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        String createdDate_doc = convertDate(homeScreenDataResponsePojo.getFolder_created_at());
                        DocumentsViewHolder documentsViewHolder = (DocumentsViewHolder) holder;
                        documentsViewHolder.tv_created_at.setText(createdDate_doc);
                        documentsViewHolder.tv_title.setText(homeScreenDataResponsePojo.getFolder_name());
                        documentsViewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The folder contents are passed through DocumentsAdapter's static
                                // list, not the intent. They are set before startActivity so the
                                // folder screen finds them; position points to the same item as
                                // homeScreenDataResponsePojo.
                                DocumentsAdapter.documentsFolderResponsePojoArrayList = homeScreenDataResponsePojoArrayList.get(position).getFolderResponsePojoArrayList();
                                Intent intent = new Intent(mContext, DocumentsFolderActivity.class);
                                intent.putExtra("folder_name", homeScreenDataResponsePojo.getFolder_name());
                                // The folder id is sent as a String, like the document id above.
                                intent.putExtra("folder_id", "" + homeScreenDataResponsePojo.getDocument_folder_id());
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the backing list at the time of the call.
        return homeScreenDataResponsePojoArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns the item's type id, or 0 when the list or the item is null.
        if (homeScreenDataResponsePojoArrayList != null) {
            HomeScreenDataResponsePojo homeScreenDataResponsePojo = homeScreenDataResponsePojoArrayList.get(position);
            if (homeScreenDataResponsePojo != null) {
                return homeScreenDataResponsePojo.getType_id();
            }
        }
        return 0;
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM", dropping year and time, using the
     * default locale and time zone. A null input returns null right away. A new formatter is made
     * on each call, so no formatter is shared between rows.
     */
    private String convertDate(String oldDate) {

        String outDate = null;

        Date date = null;
        if (oldDate == null) {
            return null;
        }
        try {
            // If parsing fails, date stays null. format then throws, the second catch takes it,
            // and null is returned, which the row shows as empty text, as for a missing date.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // The output pattern puts day first, then month, both two digits with a slash between.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
            outDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes each converted date to standard output.
        System.out.println(outDate);
        return outDate;
    }

    /**
     * On API 23 and up, returns true when WRITE_EXTERNAL_STORAGE is granted. Otherwise it starts a
     * runtime request with code 1 on the HomeScreenActivity, whose onRequestPermissionsResult
     * receives the answer, and returns false. Below API 23 the permission is granted at install,
     * so it returns true.
     */
    private boolean checkExternalStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                System.out.println("First condition");
                return true;
            } else {
                System.out.println("Second condition");
                ActivityCompat.requestPermissions((HomeScreenActivity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            System.out.println("Third condition");
            return true;
        }
    }

    //Method for youtube video player
    private boolean canResolveIntent(Intent intent) {
        // True when at least one installed activity matches the intent; flags 0 applies no extra
        // filtering.
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
}
