/*
 * Shows a list of links as cards in a RecyclerView, one LinksDataResponsePojo per row.
 * onCreateViewHolder inflates the links_row layout and reloads the stored role_id.
 * onBindViewHolder uses that role to show or hide the row's audience section, then fills in the
 * title, audience text, description, date and time. Tapping a card opens LinksWebViewer with the
 * link's URL and name as extras. The list handed to the constructor is kept and read by position
 * both when binding and when a card is tapped.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.LinksWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.LinksDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.CustomViewHolder> {

    /**
     * Context used both to read shared preferences and to start the viewer activity.
     */
    private Context mContext;
    private List<LinksDataResponsePojo> linksPojoList;
    private SharedPreferences sharedPreferences;
    /**
     * Empty until the first holder is created; while it stays empty, binding leaves ll_for at its
     * inflated visibility.
     */
    private String role_id = "";


    public LinksAdapter(Context context, List<LinksDataResponsePojo> linksDataResponsePojoList ){
        this.linksPojoList = linksDataResponsePojoList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.links_row, viewGroup, false);
        CustomViewHolder customView = new CustomViewHolder(view);
        customView.cardView.setPreventCornerOverlap(false);
        // Reloaded on every holder creation. RecyclerView always creates a holder before binding
        // it, so role_id is loaded by the first bind.
        sharedPreferences = mContext.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = sharedPreferences.getString("role_id", "");
        return customView;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {


        // Roles "1", "2" and "3" hide the audience section, and any other non-empty role shows it.
        // Both branches set the visibility because recycled holders may arrive in either state.
        if (!role_id.equals("")) {
            if ((role_id.equals("1")) || (role_id.equals("2")) || (role_id.equals("3"))) {
                customViewHolder.ll_for.setVisibility(View.GONE);
            } else {
                customViewHolder.ll_for.setVisibility(View.VISIBLE);
            }
        }

        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over; a ParseException is only printed.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
        format2.setLenient(false);
        String time = linksPojoList.get(i).getCreated_at();
        Date d = null;
        try {
            d = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Writes the parsed day as day-month-year. Parsing and formatting both use the default
        // time zone, so the day does not shift.
        String fmdate = format2.format(d);
        customViewHolder.tv_date.setText(fmdate);


        DateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format3.setLenient(false);
        // 12-hour clock with the locale's AM/PM marker, so a stored 14:05:00 shows as 02:05
        // followed by the PM marker.
        DateFormat format4 = new SimpleDateFormat("hh:mm aa");
        format4.setLenient(false);
        String time2 = linksPojoList.get(i).getCreated_at();
        Date d2 = null;
        try {
            d2 = format3.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String fmdate2 = format4.format(d2);
        customViewHolder.tv_time.setText(fmdate2);

        final LinksDataResponsePojo pojo = linksPojoList.get(i);


        customViewHolder.tv_title.setText(pojo.getLink_name());
        customViewHolder.tv_for.setText(pojo.getStr_for());

        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener keeps the bind position i and looks the item up again in the list
                // at click time.
                Intent intent = new Intent(mContext, LinksWebViewer.class);
                String url = linksPojoList.get(i).getLink_url();
                if (url.contains("http://")||url.contains("https://")) {

                }
                else
                {
                    url = "http://"+url;
                }
                intent.putExtra("url",url);
                intent.putExtra("urltitle", linksPojoList.get(i).getLink_name());
                mContext.startActivity(intent);
            }
        });

        SpannableString content = new SpannableString(pojo.getLink_url());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        customViewHolder.tv_url.setText(pojo.getLink_desc());

    }

    @Override
    public int getItemCount() {
        return linksPojoList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_title;
        protected TextView tv_url;
        protected TextView tv_date;
        protected TextView tv_time;
        private TextView tv_for;
        private LinearLayout ll_for;
        private CardView cardView;

        public CustomViewHolder(View view) {
            super(view);

            ll_for = view.findViewById(R.id.ll_for);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_url = (TextView) view.findViewById(R.id.tv_url);
            this.cardView= view.findViewById(R.id.cardview_notification_row);
            this.tv_date= view.findViewById(R.id.tv_date_links);
            this.tv_time= view.findViewById(R.id.tv_time_links);
            this.tv_for= view.findViewById(R.id.tv_for_links);
        }
    }

}
