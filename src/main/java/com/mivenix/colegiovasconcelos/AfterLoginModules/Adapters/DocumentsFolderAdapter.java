/*
 * Shows a list of documents as cards in a RecyclerView and opens the tapped one in PDFWebViewer.
 * The constructor stores the list in a static field that every instance reads, and each bind and
 * click looks rows up in it by position. onCreateViewHolder reads the user's role_id from the
 * "colegiovasconcelos" shared preferences, and onBindViewHolder uses that value to show or hide
 * the "for" row. Binding also fills the text fields and reformats created_at for display. Tapping
 * a card starts PDFWebViewer with the row's url, name and id as extras.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.PDFWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsFolderResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DocumentsFolderAdapter extends RecyclerView.Adapter<DocumentsFolderAdapter.CustomViewHolder> {
    /**
     * Static, so the list passed to the most recent constructor call is the one every instance
     * displays and counts.
     */
    public static  ArrayList<DocumentsFolderResponsePojo> documentsFolderResponsePojoArrayList;
    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * Stays empty until the first holder is created, and each bind uses the value read most
     * recently.
     */
    private String role_id="";


    public DocumentsFolderAdapter(Context context, ArrayList<DocumentsFolderResponsePojo> documentsFolderResponsePojoList) {
        this.documentsFolderResponsePojoArrayList = documentsFolderResponsePojoList;
        this.mContext = context;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view  = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.documents_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // Turns off CardView's extra inner padding, which on pre-Lollipop devices keeps content
        // clear of the rounded corners.
        viewHolder.cardView.setPreventCornerOverlap(false);
        // Read again each time a holder is created, so rows created after the stored role changes
        // use the new value; a missing key gives the empty string.
        sharedPreferences = mContext.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id=sharedPreferences.getString("role_id", "");

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        // Roles 1, 2 and 3 don't see the "for" row
        if (!role_id.equals("")) {
            if (role_id.equals("1") || role_id.equals("2")|| role_id.equals("3")) {
                customViewHolder.ll_for.setVisibility(View.GONE);
            } else {
                customViewHolder.ll_for.setVisibility(View.VISIBLE);
            }
        }
        customViewHolder.tv_for.setText(documentsFolderResponsePojoArrayList.get(i).getStr_for());

        customViewHolder.tv_Title.setText(documentsFolderResponsePojoArrayList.get(i).getName());
        customViewHolder.tv_description.setText(documentsFolderResponsePojoArrayList.get(i).getDescription());
        // Non-lenient parsing throws ParseException on out-of-range fields such as month 13 or
        // hour 25, instead of rolling them over into the next year or day.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        originalFormat.setLenient(false);
        // Drops the time of day and puts an abbreviated weekday name before the day-month-year
        // date; the weekday name follows the device's default locale.
        DateFormat targetFormat = new SimpleDateFormat("EEE dd-MM-yyyy");
        targetFormat.setLenient(false);
        Date date = null;
        String str=documentsFolderResponsePojoArrayList.get(i).getCreated_at();
        customViewHolder.tv_Title.setText(documentsFolderResponsePojoArrayList.get(i).getName());

        // View.setBackground exists only from API 16, so older devices keep the background set in
        // the layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            customViewHolder.ib_icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pdf_icon));
        }
        // A missing or unreadable created_at leaves date null, and tv_date then shows no date.
        customViewHolder.tv_date.setText("");
        if(str!=null) {
            try {
                date=originalFormat.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(date!=null) {
            System.out.println(targetFormat.format(date));

            customViewHolder.tv_date.setText(targetFormat.format(date));
        }



        // The listener captures the position i from this bind, so a tap opens whatever entry sits
        // at that index in the shared list when it is clicked.
        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PDFWebViewer.class);
                intent.putExtra("url",documentsFolderResponsePojoArrayList.get(i).getUrl());
                intent.putExtra("urltitle",documentsFolderResponsePojoArrayList.get(i).getName());
                // Concatenating with an empty string turns the id into a String extra whatever
                // type getId returns.
                intent.putExtra("id",""+documentsFolderResponsePojoArrayList.get(i).getId());


                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return documentsFolderResponsePojoArrayList.size();
    }



    /**
     * Looks up the row's views once for each inflated layout, so binds reuse the references
     * instead of searching the view tree again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_Title,tv_description,tv_date;
        private CardView cardView;
        private ImageButton ib_icon;
        private LinearLayout ll_for;
        private TextView tv_for;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_Title = (TextView) view.findViewById(R.id.tv_title_documents);
            this.cardView = (CardView) view.findViewById(R.id.cardview_notification_row);
            this.tv_description = (TextView) view.findViewById(R.id.tv_description_documents);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date_documents);
            this.ib_icon = (ImageButton) view.findViewById(R.id.ib_documents_icon);
            this.ll_for=(LinearLayout)view.findViewById(R.id.ll_for);
            this.tv_for=(TextView)view.findViewById(R.id.tv_for_documents);
        }
    }

}
