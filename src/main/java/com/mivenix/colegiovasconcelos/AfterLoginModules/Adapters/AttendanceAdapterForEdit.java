/*
 * Binds each student of an attendance list to a row with the student's name and a present/absent
 * switch. A switch starts off only when the record's trimmed status is exactly "absent"; any other
 * status turns it on. Flipping a switch writes the new state into the static
 * AttendanceActivity.present_absent_mapping_user_id map under that student's user id, so only
 * students whose switch is toggled get entries from here.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AttendanceRecordsDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class AttendanceAdapterForEdit extends  RecyclerView.Adapter<AttendanceAdapterForEdit.CustomViewHolder> {
    private Context mContext;
    /**
     * Static, so the list of the most recently built adapter is the one every instance binds and
     * counts.
     */
    public static ArrayList<AttendanceRecordsDataResponsePojo> attendanceRecordsDataResponsePojoArrayList;

    public AttendanceAdapterForEdit(Context mContext, ArrayList<AttendanceRecordsDataResponsePojo> attendanceRecordsDataResponsePojoArrayList) {
        this.attendanceRecordsDataResponsePojoArrayList = attendanceRecordsDataResponsePojoArrayList;
        this.mContext = mContext;
    }



    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attendance_list_switch_layout, viewGroup, false);
        final CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {

        customViewHolder.tv_student_name.setText(attendanceRecordsDataResponsePojoArrayList.get(position).getFirst_name() + " " +attendanceRecordsDataResponsePojoArrayList.get(position).getLast_name());

        // Detach the listener of a recycled row so setting the state does not update another student
        customViewHolder.switchCompat.setOnCheckedChangeListener(null);

        // The match is case-sensitive: " absent " turns the switch off, while "Absent" leaves it
        // on. getStatus() must not be null here.
        if(attendanceRecordsDataResponsePojoArrayList.get(position).getStatus().trim().equals("absent")){


            customViewHolder.switchCompat.setChecked(false);

        }else {

            customViewHolder.switchCompat.setChecked(true);

        }
        // Record the present/absent state per user id when the switch changes
        customViewHolder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    // The listener uses the position captured at bind time; toggling the same row
                    // again overwrites that user id's entry, so the map keeps the last state.
                    AttendanceActivity.present_absent_mapping_user_id.put(attendanceRecordsDataResponsePojoArrayList.get(position).getUser_id(),true);
                }else {
                    AttendanceActivity.present_absent_mapping_user_id.put(attendanceRecordsDataResponsePojoArrayList.get(position).getUser_id(),false);
                }



            }
        });

    }

    @Override
    public int getItemCount() {
        return attendanceRecordsDataResponsePojoArrayList.size();
    }



    /**
     * Looks up the name text and the switch once per inflated row, so binding only sets their
     * values.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat switchCompat;
        private TextView tv_student_name;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_student_name = (TextView) view.findViewById(R.id.tv_attendance);
            this.switchCompat = (SwitchCompat) view.findViewById(R.id.switch_compact);
        }
    }

}
