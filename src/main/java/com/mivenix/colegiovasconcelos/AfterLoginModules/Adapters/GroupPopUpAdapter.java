/*
 * Shows groups as checkbox rows in a popup list and records each row's checked state in a Boolean
 * list that the caller passes in. The group list and boolean_List are read as parallel lists by
 * position, so boolean_List needs at least as many entries as there are groups. Toggling a
 * checkbox writes into that caller-owned list, so the caller sees the selection through its own
 * reference.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class GroupPopUpAdapter extends RecyclerView.Adapter<GroupPopUpAdapter.CustomViewHolder> {
    public static  ArrayList<GroupsDataResponsePojo> groupsDataResponsePojoArrayList=new ArrayList<>();
    private Context context;
    private int check_all;
    /**
     * Parallel to the group list: entry i is true when group i is checked, and the caller keeps
     * the same list object.
     */
    private ArrayList<Boolean> boolean_List;

    public GroupPopUpAdapter(Context context, ArrayList<GroupsDataResponsePojo> homeEventResponsePojoList,ArrayList<Boolean> boolean_List) {
        this.groupsDataResponsePojoArrayList = homeEventResponsePojoList;
        this.context = context;
        this.boolean_List = boolean_List;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view  = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.popup_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {


        customViewHolder.tv_group_popup.setText(groupsDataResponsePojoArrayList.get(i).getGroup_name());
        // Each bind replaces the checkbox's previous listener before setting the row's own state,
        // so a recycled row neither keeps a listener nor a checked state from its earlier position.
        customViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton box, boolean checked) {
                // Writes through to the caller's list at the position captured when this row was
                // bound.
                boolean_List.set(i, checked);
            }
        });
        // Runs after the new listener is attached, so any change of checked state here writes the
        // same value back into boolean_List at i and leaves it unchanged.
        customViewHolder.checkBox.setChecked(boolean_List.get(i));


    }


    @Override
    public int getItemCount() {

        // The row count comes from the group list alone; the length of boolean_List is never
        // checked against it.
        return groupsDataResponsePojoArrayList.size();
    }



    class CustomViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView tv_group_popup;

        public CustomViewHolder(View view) {
            super(view);
            this.checkBox =(CheckBox) view.findViewById(R.id.checkbox);
            this.tv_group_popup =(TextView)view.findViewById(R.id.tv_group_popup);


        }
    }

}
