/*
 * Lists the calendar events of one chosen day as cards in a RecyclerView, one
 * CalendarMonthwiseDataResponsePojo per row. Binding fills in the title, event type name and start
 * date, plus times for events without a code. Tapping a card copies the event's fields and its
 * group names into string extras and opens EventDetailsActivity. The list passed to the
 * constructor replaces the field's initial empty list and is read by position both at bind and at
 * click time.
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
import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class SelectedDayEventListAdapter extends RecyclerView.Adapter<SelectedDayEventListAdapter.CustomViewHolder> {


    private Context mContext;
    /**
     * The constructor always replaces this initial empty list. Because the field is public, other
     * classes can read or swap the list, and RecyclerView shows such changes only after a notify
     * call.
     */
    public ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList = new ArrayList<>();

    public SelectedDayEventListAdapter(ArrayList<CalendarMonthwiseDataResponsePojo> calendarMonthwiseDataResponsePojoArrayList, Context mContext){

        this.mContext = mContext;
        this.calendarMonthwiseDataResponsePojoArrayList = calendarMonthwiseDataResponsePojoArrayList;

    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_list_row, viewGroup, false);
        CustomViewHolder customView = new CustomViewHolder(view);
        // Turns off CardView's extra padding around rounded corners once per created holder.
        customView.cardView.setPreventCornerOverlap(false);
        return customView;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        customViewHolder.tv_title.setText(calendarMonthwiseDataResponsePojoArrayList.get(i).getTitle());
        customViewHolder.tv_event_type.setText(calendarMonthwiseDataResponsePojoArrayList.get(i).getEvent_type_name());
        // The start date is shown as the raw string from the item, with no reformatting.
        customViewHolder.tv_start_date.setText(calendarMonthwiseDataResponsePojoArrayList.get(i).getStart_date());
        // Start and end times are shown only for items without an event code. For other items
        // these two views are cleared, so a recycled row shows no times of an earlier event.
        if(calendarMonthwiseDataResponsePojoArrayList.get(i).getEvent_code()==null)
        {
            customViewHolder.tv_end_time.setText(calendarMonthwiseDataResponsePojoArrayList.get(i).getEnd_time());
            customViewHolder.tv_start_time.setText(calendarMonthwiseDataResponsePojoArrayList.get(i).getStart_time());
        }
        else
        {
            customViewHolder.tv_end_time.setText("");
            customViewHolder.tv_start_time.setText("");
        }



        // The listener keeps position i and reads the item from the list again at click time.
        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The details screen opens only when the item has a non-null group list; otherwise
                // the tap does nothing. An empty group list still opens it, with an empty "groups"
                // extra.
                if(calendarMonthwiseDataResponsePojoArrayList!=null&&calendarMonthwiseDataResponsePojoArrayList.get(i).getGroupsDataResponsePojoArrayList()!=null){

                    ArrayList<String> groups=new ArrayList<>();
                    // Copies group names in list order. add(j, ...) acts as an append here because
                    // j always equals the current size of groups.
                    for(int j=0; j<calendarMonthwiseDataResponsePojoArrayList.get(i).getGroupsDataResponsePojoArrayList().size();j++)
                    {
                        groups.add(j,calendarMonthwiseDataResponsePojoArrayList.get(i).getGroupsDataResponsePojoArrayList().get(j).getGroup_name());
                    }

                    Intent intent = new Intent(mContext, EventDetailsActivity.class);
                    // Each event field travels as a string extra under its own key; the details
                    // activity reads them back by these names.
                    intent.putExtra("str_for",calendarMonthwiseDataResponsePojoArrayList.get(i).getStr_for());
                    intent.putExtra("title",calendarMonthwiseDataResponsePojoArrayList.get(i).getTitle());
                    intent.putExtra("desc",calendarMonthwiseDataResponsePojoArrayList.get(i).getDesc());
                    intent.putExtra("start_date",calendarMonthwiseDataResponsePojoArrayList.get(i).getStart_date());
                    intent.putExtra("start_time",calendarMonthwiseDataResponsePojoArrayList.get(i).getStart_time());
                    intent.putExtra("end_date",calendarMonthwiseDataResponsePojoArrayList.get(i).getEnd_date());
                    intent.putExtra("end_time",calendarMonthwiseDataResponsePojoArrayList.get(i).getEnd_time());
                    intent.putExtra("location",calendarMonthwiseDataResponsePojoArrayList.get(i).getLocation());
                    // Group names go as a string ArrayList, so the receiver has to read them with
                    // getStringArrayListExtra.
                    intent.putStringArrayListExtra("groups",groups);
                    mContext.startActivity(intent);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return calendarMonthwiseDataResponsePojoArrayList.size();
    }

    /**
     * Caches the row's card and text views, looked up once per inflated layout.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView tv_start_date,tv_start_time,tv_event_type,tv_title,tv_end_time;


        public CustomViewHolder(View view) {
            super(view);
            this.cardView= view.findViewById(R.id.cardview_notification_row);
            this.tv_start_date= view.findViewById(R.id.tv_start_date);
            this.tv_start_time= view.findViewById(R.id.tv_start_time);
            this.tv_event_type= view.findViewById(R.id.tv_event_type);
            this.tv_title= view.findViewById(R.id.tv_title_event);
            this.tv_end_time= view.findViewById(R.id.tv_event_end_time);



        }
    }
}
