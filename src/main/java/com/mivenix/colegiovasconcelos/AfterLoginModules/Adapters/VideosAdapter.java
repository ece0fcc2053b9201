/*
 * Fills a RecyclerView with video cards from a list the caller owns, one card per item. Each bind
 * sets the title and "for" text, turns the stored timestamp into separate date and time labels,
 * loads the video's still image with Picasso, and wires the image to a YouTube standalone player
 * intent. The user's role is read once from shared preferences when the adapter is built, and it
 * decides whether the "for" row is shown. Playback starts only when the item has a video id and
 * some installed app can handle the intent; otherwise an error dialog or a toast appears instead.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.VideosResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows each video as a videos_row_layout card with its YouTube thumbnail, name, date and time.
 * Tapping the thumbnail plays the video in the YouTube player.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.CustomViewHolder> {

    /**
     * Held as an Activity rather than a plain Context, because starting the player and showing the
     * service error dialog both need one.
     */
    private Activity mContext;
    private ArrayList<VideosResponsePojo> videosPojoList;
    private SharedPreferences sharedPreferences;
    /**
     * Read only in the constructor, so a role stored later has no effect on an adapter that
     * already exists.
     */
    private String role_id = "";

    /**
     * The given list reference is kept as is; VideosFragment refills it and notifies.
     */
    public VideosAdapter(Activity context, ArrayList<VideosResponsePojo> videosResponsePojoArrayList) {
        this.mContext = context;
        this.videosPojoList = videosResponsePojoArrayList;
        // Same preferences file that AddFormActivity and FormsListActivity read. A missing key
        // gives "", which leaves the "for" row at its layout default.
        sharedPreferences = mContext.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = sharedPreferences.getString("role_id", "");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.videos_row_layout, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        // No padding is added to keep content clear of the rounded corners, so the card's content
        // can reach its edges.
        customViewHolder.cardView.setPreventCornerOverlap(false);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        // Final so the click listener below reads this bind's item, not whatever the row shows
        // later.
        final VideosResponsePojo pojo = videosPojoList.get(i);

        // Roles "1", "2" and "3" hide the "for" row and any other non-empty role shows it.
        if (!role_id.equals("")) {
            if ((role_id.equals("1")) || (role_id.equals("2")) || (role_id.equals("3"))) {
                customViewHolder.ll_for.setVisibility(View.GONE);
            } else {
                customViewHolder.ll_for.setVisibility(View.VISIBLE);
            }
        }
        // Both texts are set on every bind, so a recycled row never keeps an earlier video's title
        // or audience.
        customViewHolder.tv_for.setText(pojo.getStr_for());
        customViewHolder.tv_title.setText(pojo.getVideo_name());

        // created_at is "yyyy-MM-dd HH:mm:ss"; it shows as "dd-MM-yyyy" and "hh:mm aa".
        Date d = null;
        try {
            // A null created_at leaves d null, and the date and time labels are then not set for
            // this bind.
            if (pojo.getCreated_at() != null)
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pojo.getCreated_at());
        } catch (ParseException e) {
            // An unparseable created_at is only logged and also leaves d null.
            e.printStackTrace();
        }
        if (d != null) {
            DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
            // hh is the 12-hour clock and aa the AM/PM marker, so a stored 18:05:00 shows as
            // "06:05 PM" in an English locale.
            DateFormat format4 = new SimpleDateFormat("hh:mm aa");
            customViewHolder.tv_date.setText(format2.format(d));
            customViewHolder.tv_time.setText(format4.format(d));
        }

        // The thumbnail address is built only from the video id, as in the home feed.
        String url_video = "http://img.youtube.com/vi/" + pojo.getVideo_id() + "/0.jpg";
        // Picasso loads off the main thread. fit() waits for the ImageView's size and scales to
        // it, and centerCrop fills that size by cutting off the overflow. replaceAll turns each
        // space in the id into %20 so the address stays well formed.
        Picasso.get().load(url_video.replaceAll(" ", "%20")).fit().centerCrop().into(customViewHolder.iv_video);

        customViewHolder.iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vid_id = pojo.getVideo_id();
                // A null, empty or all-space id skips the player and shows the invalid link toast.
                if (vid_id != null && !vid_id.trim().equalsIgnoreCase("")) {
                    // Start time 0 ms, no autoplay and no lightbox mode.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(mContext, "YOUR_YOUTUBE_API_KEY", vid_id, 0, false, false);
                    if (intent != null) {
                        // Checking first avoids the ActivityNotFoundException that startActivity
                        // throws when no app can handle the intent.
                        if (canResolveIntent(intent)) {
                            mContext.startActivity(intent);
                        } else {
                            // Could not resolve the intent - must need to install or update the YouTube API service.
                            YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(mContext, 2).show();
                        }
                    }
                } else {
                    Toasty.error(mContext, mContext.getString(R.string.invalid_video_link), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The card count follows the shared list; the owner must notify after changing it.
        return videosPojoList.size();
    }

    /**
     * queryIntentActivities with flags 0 lists every installed activity that matches the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        // An empty match list means no installed app can play the video intent.
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Looks up each card's views once when the row is created, so binds only set values.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_video;
        private TextView tv_title, tv_date, tv_time, tv_for;
        private LinearLayout ll_for;
        private CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardview_notification_row);
            this.iv_video = (ImageView) view.findViewById(R.id.iv_video_thumbnail);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title_videos);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date_videos);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time_videos);
            this.tv_for = (TextView) view.findViewById(R.id.tv_for_videos);
            this.ll_for = (LinearLayout) view.findViewById(R.id.ll_for);
        }
    }
}
