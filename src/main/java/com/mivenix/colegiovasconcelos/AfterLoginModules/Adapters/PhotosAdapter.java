/*
 * Shows photo albums as cards in a RecyclerView, one PhotosDataResponsePojo per row. The stored
 * role_id is read once in the constructor, and on each bind it decides whether the row's audience
 * section is shown. Binding loads the album cover into the image button with Picasso and fills in
 * the album name, a weekday date, a 12-hour time and the image count. Tapping either the card or
 * the cover opens PhotoGridActivity with the album's id and name.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.PhotoGridActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotosDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.CustomViewHolder> {

    private Context mContext;
    private ArrayList<PhotosDataResponsePojo> photosPojoList;
    private SharedPreferences sharedPreferences;
    /**
     * Loaded only in the constructor, so a role change made after the adapter is built is not seen
     * by it.
     */
    private String role_id = "";

    public PhotosAdapter(Context context, ArrayList<PhotosDataResponsePojo> photosKidPojoList ){
        this.mContext = context;
        this.photosPojoList = photosKidPojoList;
        // Reading preferences here requires the context to be usable at construction time.
        sharedPreferences = mContext.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = sharedPreferences.getString("role_id", "");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.photos_row, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        customViewHolder.cardView.setPreventCornerOverlap(false);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        customViewHolder.tv_for.setText(photosPojoList.get(i).getStr_for());

        // Spaces are encoded as %20 before the URL is built, so "album 1.jpg" becomes
        // "album%201.jpg"; all other characters are left as they are.
        String imgUrl = photosPojoList.get(i).getAlbum_image().replaceAll(" ", "%20");

        URL url = null;
        // A string the URL class rejects, such as one without a scheme, raises
        // MalformedURLException, which is only printed.
        try {
            url = new URL(imgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Roles "1", "2" and "3" hide the audience section, and any other non-empty role shows it.
        // An empty role leaves the inflated visibility untouched.
        if (!role_id.equals("")) {
            if ((role_id.equals("1")) || (role_id.equals("2")) || (role_id.equals("3"))) {
                customViewHolder.ll_for.setVisibility(View.GONE);
            } else {
                customViewHolder.ll_for.setVisibility(View.VISIBLE);
            }
        }

        System.out.println("Url in album " + i + url);
        // fit() with centerCrop scales the image to fill the button's measured size and crops
        // whatever overflows. The placeholder drawable shows while the image loads and stays if
        // loading fails.
        Picasso.get().load(url.toString()).fit().centerCrop()
                .error(R.drawable.placeholder).placeholder(R.drawable.placeholder)
                .into(customViewHolder.imageButton);
        customViewHolder.tv_title.setText(photosPojoList.get(i).getAlbum_name());


        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        // EEE puts the abbreviated weekday name, in the default locale, before the day-month-year
        // date.
        DateFormat format2 = new SimpleDateFormat("EEE dd-MM-yyyy");
        format2.setLenient(false);
        String time = photosPojoList.get(i).getCreated_at();
        Date d = null;
        try {
            d = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String fmdate = format2.format(d);
        customViewHolder.tv_date.setText(fmdate);


        DateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format3.setLenient(false);
        // 12-hour clock with the locale's AM/PM marker, so a stored 14:05:00 shows as 02:05
        // followed by the PM marker.
        DateFormat format4 = new SimpleDateFormat("hh:mm aa");
        format4.setLenient(false);
        String time2 = photosPojoList.get(i).getCreated_at();
        Date d2 = null;
        try {
            d2 = format3.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The text is the number, a space, then the photos string resource, for example 5 followed
        // by that string.
        if (photosPojoList.get(i).getTotal_image() == 1) {
            customViewHolder.tv_count.setText(photosPojoList.get(i).getTotal_image() + " " + mContext.getString(R.string.photos));
        } else {
            customViewHolder.tv_count.setText(photosPojoList.get(i).getTotal_image() + " " + mContext.getString(R.string.photos));
        }
        String fmdate2 = format4.format(d2);
        customViewHolder.tv_time.setText(fmdate2);

        // The card and the image button start the same activity with the same two extras, "id" and
        // "album_name"; both look up position i in the list at click time.
        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentAlbum = new Intent(mContext, PhotoGridActivity.class);
                intentAlbum.putExtra("id", photosPojoList.get(i).getId());
                intentAlbum.putExtra("album_name", photosPojoList.get(i).getAlbum_name());
                mContext.startActivity(intentAlbum);

            }
        });

        customViewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentAlbum = new Intent(mContext, PhotoGridActivity.class);
                intentAlbum.putExtra("id", photosPojoList.get(i).getId());
                intentAlbum.putExtra("album_name", photosPojoList.get(i).getAlbum_name());
                mContext.startActivity(intentAlbum);

            }
        });


    }

    @Override
    public int getItemCount() {
        return photosPojoList.size();
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageButton imageButton;
        protected TextView tv_title;
        private TextView tv_date,tv_time,tv_count,tv_for;
        private CardView cardView;
        private LinearLayout ll_for;

        public CustomViewHolder(View view) {
            super(view);
            ll_for = (LinearLayout) view.findViewById(R.id.ll_for);
            this.tv_for =(TextView) view.findViewById(R.id.tv_for_photos);
            this.tv_title = (TextView) view.findViewById(R.id.tv_photos_title);
            this.imageButton =(ImageButton) view.findViewById(R.id.imgbtn_photos_row_button);
            this.cardView =(CardView)view.findViewById(R.id.cardview_notification_row);
            this.tv_date= view.findViewById(R.id.tv_photos_date);
            this.tv_time = view.findViewById(R.id.tv_photos_time);
            this.tv_count = view.findViewById(R.id.tv_photos_count);

        }
    }

}
