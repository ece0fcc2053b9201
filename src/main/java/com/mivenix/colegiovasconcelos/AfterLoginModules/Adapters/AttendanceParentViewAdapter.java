/*
 * Lists a child's attendance day by day: each row shows the English weekday, the date rewritten
 * from yyyy-MM-dd to dd-MM-yyyy, and an icon for the status. The date string is parsed twice, once
 * in onBindViewHolder for the weekday and once in changeDatetoddMMyyyy for the displayed date.
 * Only absent days unlock the SwipeRevealLayout and show the background panel, whose click starts
 * LeaveApplicationActivity; every other status, including null, locks the swipe and hides the
 * panel.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.mivenix.colegiovasconcelos.AfterLoginModules.LeaveApplicationActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AttendanceParentViewDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AttendanceParentViewAdapter extends RecyclerView.Adapter<AttendanceParentViewAdapter.CustomViewHolder> {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor's argument, which getItemCount and binding use
     * directly, so it must not be null.
     */
    private ArrayList<AttendanceParentViewDataResponsePojo> attendanceParentViewDataResponsePojoArrayList = new ArrayList<>();

    public AttendanceParentViewAdapter(Context mContext,ArrayList<AttendanceParentViewDataResponsePojo> attendanceParentViewDataResponsePojoArrayList) {
        this.mContext = mContext;
        this.attendanceParentViewDataResponsePojoArrayList = attendanceParentViewDataResponsePojoArrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attendance_parent_view_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Default SimpleDateFormat parsing is lenient and uses the device time zone, so a
        // single-digit month or day still parses and out-of-range fields roll over into the next
        // month or year.
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = fromFormat.parse(attendanceParentViewDataResponsePojoArrayList.get(i).getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        // A date that does not parse leaves the day name empty.
        String getDay = "";
        if (date != null) {
            calendar.setTime(date);

            // Locale.US keeps day names in English, such as "Monday", whatever the device
            // language.
            getDay = new SimpleDateFormat("EEEE", Locale.US).format(calendar.getTime());
        }


        // A null status gets the n/a icon, like any status other than present, absent or holiday.
        if (attendanceParentViewDataResponsePojoArrayList.get(i).getStatus() !=null) {
            if (attendanceParentViewDataResponsePojoArrayList.get(i).getStatus().trim().equalsIgnoreCase("present")) {
                // Every branch sets the icon, the panel visibility and the drag lock together, so
                // a recycled holder from an absent row does not stay swipeable.
                customViewHolder.tv_attendance_status.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_present));
                customViewHolder.ll_background.setVisibility(View.GONE);
                customViewHolder.swipeRevealLayout.setLockDrag(true);

            }else if (attendanceParentViewDataResponsePojoArrayList.get(i).getStatus().trim().equalsIgnoreCase("absent")) {
                // Absent days can be swiped to open a leave application
                customViewHolder.tv_attendance_status.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_absent));
                customViewHolder.ll_background.setVisibility(View.VISIBLE);
                customViewHolder.swipeRevealLayout.setLockDrag(false);
                // The listener is set only for absent rows; in other rows the panel is hidden, so
                // a listener left from an earlier bind sits on a hidden view.
                customViewHolder.ll_background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent carries no extras, so the leave screen opens without the
                        // swiped day.
                        Intent intent = new Intent(mContext, LeaveApplicationActivity.class);
                        mContext.startActivity(intent);
                    }
                });

            }
            else if (attendanceParentViewDataResponsePojoArrayList.get(i).getStatus().trim().equalsIgnoreCase("holiday")) {
                customViewHolder.tv_attendance_status.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_holiday));
                customViewHolder.ll_background.setVisibility(View.GONE);
                customViewHolder.swipeRevealLayout.setLockDrag(true);
            }
            else {
                customViewHolder.tv_attendance_status.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_na));
                customViewHolder.ll_background.setVisibility(View.GONE);
                customViewHolder.swipeRevealLayout.setLockDrag(true);
            }
        } else {
            customViewHolder.tv_attendance_status.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_na));
            customViewHolder.ll_background.setVisibility(View.GONE);
            customViewHolder.swipeRevealLayout.setLockDrag(true);
        }

        customViewHolder.tv_attendance_day.setText(getDay);

        String attendanceDate =  changeDatetoddMMyyyy(attendanceParentViewDataResponsePojoArrayList.get(i).getDate());
        // A null from the helper shows as blank text.
        customViewHolder.tv_attendance_date.setText(attendanceDate);
    }

    @Override
    public int getItemCount() {

        return attendanceParentViewDataResponsePojoArrayList.size();
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        /**
         * Panel revealed by swiping an absent row; its click opens the leave application.
         */
        private LinearLayout ll_background;
        private CardView cardView;
        private ImageView tv_attendance_status;
        private TextView tv_attendance_day;
        private TextView tv_attendance_date;
        /**
         * Lets the row slide aside to reveal ll_background; it is locked for every status but
         * absent.
         */
        private SwipeRevealLayout swipeRevealLayout;

        public CustomViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardview_notification_row);
            this.tv_attendance_date = (TextView) view.findViewById(R.id.tv_attendance_date);
            this.tv_attendance_day = (TextView) view.findViewById(R.id.tv_attendance_day);
            this.tv_attendance_status = (ImageView) view.findViewById(R.id.tv_attendance_status);
            this.ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
            swipeRevealLayout=(SwipeRevealLayout) view.findViewById(R.id.swipe_reveal_layout);
        }
    }

    //converts a yyyy-MM-dd date to dd-MM-yyyy, or null if it cannot be parsed
    private String changeDatetoddMMyyyy(String dateTime){

        // A ParseException is printed and leaves formattedDate null, which is then returned.
        Date date= null;
        SimpleDateFormat simpleDateFormat = null;
        String formattedDate = null;
        try {
            // Lenient parsing accepts a single-digit month or day and pads it to two digits in the
            // output, so day 5 becomes "05".
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime);
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

            formattedDate = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(formattedDate!=null){
            return formattedDate;
        }
        else {
            return null;
        }


    }


}
