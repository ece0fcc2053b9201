/*
 * Lists calendar events, one card each, showing the title, the event type name, the start date
 * rewritten from yyyy-MM-dd to dd-MM-yyyy and, for events whose event_code is null, the start and
 * end times. Tapping a card whose group list is not null collects the group names and starts
 * EventDetailsActivity with the event's text fields and those names as extras; cards with a null
 * group list ignore taps.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.EventDetailsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwiseDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.CustomViewHolder> {

    private Context mContext;
    /**
     * The initial empty list is replaced in the constructor; getItemCount and binding use the
     * argument directly, so it must not be null.
     */
    private ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList = new ArrayList<>();

    public CalendarListAdapter(ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList, Context mContext) {
        this.calendarMonthwiseDataResponsePojoArrayList = calendarMonthwiseDataResponsePojoArrayList;
        this.mContext= mContext;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_list_row, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        // Turned off so the card does not pad its content inward to clear its rounded corners.
        customViewHolder.cardView.setPreventCornerOverlap(false);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        customViewHolder.tv_title.setText(calendarMonthwiseDataResponsePojoArrayList.get(position).getTitle());
        customViewHolder.tv_event_type.setText(calendarMonthwiseDataResponsePojoArrayList.get(position).getEvent_type_name());
        String date = calendarMonthwiseDataResponsePojoArrayList.get(position).getStart_date();
        // Null if the start date is missing or not in yyyy-MM-dd form, leaving the date field empty.
        String changeString=changeDatetoddMMyyyy(date);
        customViewHolder.tv_start_date.setText(changeString);

        // Times are only shown when event_code is null; otherwise the time fields are cleared, so
        // a recycled row keeps none of an earlier event's times.
        if ((calendarMonthwiseDataResponsePojoArrayList.get(position).getEvent_code()==null)) {
            customViewHolder.tv_end_time.setText(calendarMonthwiseDataResponsePojoArrayList.get(position).getEnd_time());
            customViewHolder.tv_start_time.setText(calendarMonthwiseDataResponsePojoArrayList.get(position).getStart_time());
        } else {
            customViewHolder.tv_end_time.setText("");
            customViewHolder.tv_start_time.setText("");
        }

        // Opens the event details with its groups
        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(calendarMonthwiseDataResponsePojoArrayList != null && calendarMonthwiseDataResponsePojoArrayList.get(position).getGroupsDataResponsePojoArrayList()!=null){

                    // Names are copied into a plain string list because the intent carries only
                    // the names, not the group objects.
                    ArrayList<String> groups = new ArrayList<>();
                    for (int i =0;i< calendarMonthwiseDataResponsePojoArrayList.get(position).getGroupsDataResponsePojoArrayList().size();i++){
                        // add(i, ...) with i equal to the current size appends, so names keep the
                        // order of the group list; a null name is added as null.
                        groups.add(i,calendarMonthwiseDataResponsePojoArrayList.get(position).getGroupsDataResponsePojoArrayList().get(i).getGroup_name());
                    }
                    Intent intent = new Intent(mContext, EventDetailsActivity.class);
                    // These keys are what the details screen must look up; values go unformatted,
                    // so start_date stays in the yyyy-MM-dd form the list holds, not the
                    // dd-MM-yyyy text shown in the row.
                    intent.putExtra("title",calendarMonthwiseDataResponsePojoArrayList.get(position).getTitle());
                    intent.putExtra("desc",calendarMonthwiseDataResponsePojoArrayList.get(position).getDesc());
                    intent.putExtra("start_date",calendarMonthwiseDataResponsePojoArrayList.get(position).getStart_date());
                    intent.putExtra("start_time",calendarMonthwiseDataResponsePojoArrayList.get(position).getStart_time());
                    intent.putExtra("end_date",calendarMonthwiseDataResponsePojoArrayList.get(position).getEnd_date());
                    intent.putExtra("end_time",calendarMonthwiseDataResponsePojoArrayList.get(position).getEnd_time());
                    intent.putExtra("location",calendarMonthwiseDataResponsePojoArrayList.get(position).getLocation());
                    intent.putExtra("str_for",calendarMonthwiseDataResponsePojoArrayList.get(position).getStr_for());
                    // The group names travel as a string list extra under "groups".
                    intent.putStringArrayListExtra("groups",groups);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Counts every event, including those whose taps do nothing.
     */
    @Override
    public int getItemCount() {
        return calendarMonthwiseDataResponsePojoArrayList.size();
    }



    /**
     * Finds the card and the five text views once per inflated row, so binding only sets their
     * contents.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView tv_event_type;
        private TextView tv_end_time;
        private TextView tv_start_date;
        private TextView tv_start_time;
        private TextView tv_title;

        public CustomViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardview_notification_row);
            this.tv_start_date = (TextView) view.findViewById(R.id.tv_start_date);
            this.tv_start_time= (TextView) view.findViewById(R.id.tv_start_time);

            this.tv_event_type = (TextView) view.findViewById(R.id.tv_event_type);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title_event);
            this.tv_end_time = (TextView) view.findViewById(R.id.tv_event_end_time);
        }
    }
    //converts a yyyy-MM-dd date to dd-MM-yyyy, or null if it is missing or cannot be parsed
    private String changeDatetoddMMyyyy(String dateTime){

        Date date= null;
        SimpleDateFormat simpleDateFormat = null;
        String my_time_string = null;
        // Returning early keeps a null start date away from parse.
        if (dateTime == null) {
            return null;
        }
        try {
            // Lenient parsing accepts a single-digit month or day and pads it to two digits in the
            // output; an ill-formed string throws ParseException, which is printed and leaves
            // my_time_string null.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime);
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

            my_time_string = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both branches return my_time_string; it is null only after the ParseException path.
        if(my_time_string!=null){
            return my_time_string;
        }
        else {
            return null;
        }


    }

}
