/*
 * Shows one row per student with the full name and a switch, but the switch state is held in the
 * static AttendanceActivity.present_absent_mapping_user_id map, keyed by user id, rather than in
 * the rows. Each bind reads that map to set the switch and then installs a listener that writes
 * changes back. The map therefore always matches what the user last set, even after scrolling has
 * recycled rows, and AttendanceActivity can read it when it sends attendance.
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
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupUsersDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

/**
 * Add list of a group's students with one present/absent switch each; the state is read from and
 * written to AttendanceActivity.present_absent_mapping_user_id.
 */
public class StudentListAdapterForAdd extends  RecyclerView.Adapter<StudentListAdapterForAdd.CustomViewHolder> {
    /**
     * Kept by reference. Row count and binds read it directly, so changes by its owner appear only
     * after the adapter is notified.
     */
    private ArrayList<GroupUsersDataResponsePojo> groupUsersDataResponsePojoArrayList;

    /**
     * mContext is accepted but not stored; only the list is kept.
     */
    public StudentListAdapterForAdd(Context mContext, ArrayList<GroupUsersDataResponsePojo> groupUsersDataResponsePojoArrayList) {
        this.groupUsersDataResponsePojoArrayList = groupUsersDataResponsePojoArrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attendance_list_switch_layout, viewGroup, false);
        final CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {

        // First and last name are joined with a single space.
        customViewHolder.tv_student_name.setText(groupUsersDataResponsePojoArrayList.get(position).getFirst_name() + " " +groupUsersDataResponsePojoArrayList.get(position).getLast_name());

        // Detach the listener of a recycled row so setting the state does not update another student
        customViewHolder.switchCompat.setOnCheckedChangeListener(null);

        // AttendanceActivity marks every loaded student present (true) before the list is shown.
        customViewHolder.switchCompat.setChecked(AttendanceActivity.present_absent_mapping_user_id.get(groupUsersDataResponsePojoArrayList.get(position).getUser_id()));

        // Record the present/absent state per user id when the switch changes
        customViewHolder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires for user taps only, because the listener is attached after setChecked. The
            // position captured at bind time picks the user id that gets written.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // put overwrites that user's earlier value, so the map keeps exactly one entry per
                // student, and toggling back restores the first value.
                AttendanceActivity.present_absent_mapping_user_id.put(groupUsersDataResponsePojoArrayList.get(position).getUser_id(),isChecked);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per student; an empty list shows no rows.
        return groupUsersDataResponsePojoArrayList.size();
    }

    /**
     * Finds the name text and the switch once per created row, so binds do not search the view
     * again.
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
