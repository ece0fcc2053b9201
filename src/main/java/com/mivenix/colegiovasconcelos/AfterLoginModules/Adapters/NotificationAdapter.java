/*
 * Shows notifications as swipeable cards in a RecyclerView, one NotificationResponsePojo per row.
 * Creating a holder inflates notification_row and reloads the stored role_id. Binding uses that
 * role to show or hide the audience section, then fills in the audience text, a day-month-year
 * date and a 12-hour time taken from created_at, and the description and title.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.NotificationResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private Context mContext;
    private List<NotificationResponsePojo> notificationPojoList;
    private SharedPreferences sharedPreferences;
    /**
     * Empty until the first holder is created; while empty, binding leaves ll_for at its inflated
     * visibility.
     */
    private String role_id = "";
    public NotificationAdapter(Context context, List<NotificationResponsePojo> notificationResponsePojoList ){
        this.notificationPojoList = notificationResponsePojoList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.notification_row, viewGroup, false);
        CustomViewHolder customView = new CustomViewHolder(view);
        // Read again each time a holder is built. A holder is always created before its first
        // bind, so role_id is loaded by then.
        sharedPreferences = mContext.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = sharedPreferences.getString("role_id", "");
        return customView;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        // Roles "1", "2" and "3" hide the audience section, and any other non-empty role shows it.
        // Both states are set explicitly because holders are recycled between rows.
        if (!role_id.equals("")) {
            if ((role_id.equals("1")) || (role_id.equals("2")) || (role_id.equals("3"))) {
                customViewHolder.ll_for.setVisibility(View.GONE);
            } else {
                customViewHolder.ll_for.setVisibility(View.VISIBLE);
            }
        }



        customViewHolder.tv_for.setText(notificationPojoList.get(i).getStr_for());

        // Turns off the extra padding CardView adds to keep content clear of rounded corners; here
        // it is reapplied on every bind.
        customViewHolder.cardView.setPreventCornerOverlap(false);

        // Strict parsing of the stored timestamp: out-of-range fields raise a ParseException,
        // which is only printed.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
        format2.setLenient(false);
        String time = notificationPojoList.get(i).getCreated_at();
        Date d = null;
        try {
            d = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same instant written as day-month-year; parse and format share the default time zone, so
        // the day is unchanged.
        String fmdate = format2.format(d);
        customViewHolder.tv_date.setText(fmdate);


        DateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format3.setLenient(false);
        // 12-hour clock with the locale's AM/PM marker, so a stored 14:05:00 becomes 02:05
        // followed by the PM marker.
        DateFormat format4 = new SimpleDateFormat("hh:mm aa");
        format4.setLenient(false);
        String time2 = notificationPojoList.get(i).getCreated_at();
        Date d2 = null;
        try {
            d2 = format3.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String fmdate2 = format4.format(d2);
        customViewHolder.tv_time.setText(fmdate2);


       customViewHolder.tv_desc.setText(notificationPojoList.get(i).getDescription());
       customViewHolder.tv_title.setText(notificationPojoList.get(i).getTitle());

        customViewHolder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
            @Override
            public void onSwipeItemClick(boolean left, int position) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return notificationPojoList.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not repeat findViewById
     * calls.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_title;
        protected TextView tv_desc;
        private SwipeLayout swipeLayout;
        private CardView cardView;
        protected TextView tv_date,tv_time;
        private TextView tv_for;
        private LinearLayout ll_for;
        public CustomViewHolder(View view) {
            super(view);

            this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);

            this.tv_title = (TextView) view.findViewById(R.id.tv_title_notification);
            this.tv_desc = (TextView) view.findViewById(R.id.tv_description_notification);
            this.cardView= view.findViewById(R.id.cardview_notification_row);
            this.tv_date= view.findViewById(R.id.tv_date_notifications);
            this.tv_time= view.findViewById(R.id.tv_time_notification);
            ll_for = (LinearLayout) view.findViewById(R.id.ll_for);
            tv_for =(TextView) view.findViewById(R.id.tv_for_messages);


        }
    }

}
