/*
 * Lists forms by name and description in a RecyclerView and opens FormActivity for the tapped
 * form. The constructor keeps a reference to the caller's list, and each bind and click reads rows
 * from it by position. A tap passes the form's name, description and id to FormActivity as extras.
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

import com.mivenix.colegiovasconcelos.AfterLoginModules.FormActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.FormListDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class FormListAdapter extends RecyclerView.Adapter<FormListAdapter.CustomViewHolder> {
    /**
     * The empty list this field starts with is replaced in the constructor by the caller's list.
     */
    private ArrayList<FormListDataResponsePojo> formListDataResponsePojoArrayList=new ArrayList<>();
    private Context mContext;
    public FormListAdapter(ArrayList<FormListDataResponsePojo> programs,Context context) {
        this.formListDataResponsePojoArrayList=programs;
        this.mContext=context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view  = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.form_list_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // Turns off CardView's extra pre-Lollipop inner padding that keeps content away from the
        // rounded corners.
        viewHolder.cardView.setPreventCornerOverlap(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        // When the list is null, the row's texts keep whatever the layout or an earlier bind put
        // there.
        if(formListDataResponsePojoArrayList!=null) {
            customViewHolder.tv_form_name.setText(formListDataResponsePojoArrayList.get(i).getForm_name());
            customViewHolder.tv_form_desc.setText(formListDataResponsePojoArrayList.get(i).getForm_desc());
        }
        // The listener captures the position i from this bind, so each tap sends the form at that
        // index.
        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FormActivity.class);
                intent.putExtra("form_name",formListDataResponsePojoArrayList.get(i).getForm_name());
                intent.putExtra("form_desc",formListDataResponsePojoArrayList.get(i).getForm_desc());
                // form_id goes in with whatever type getForm_id returns, so FormActivity has to
                // read it with the matching getter.
                intent.putExtra("form_id",formListDataResponsePojoArrayList.get(i).getForm_id());
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return formListDataResponsePojoArrayList.size();
    }



    /**
     * Keeps the card and the two text views of form_list_row, found once for each inflated row.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView tv_form_desc;
        private TextView tv_form_name;
        public CustomViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardview_notification_row);
            this.tv_form_desc=(TextView)view.findViewById(R.id.tv_form_desc);
            this.tv_form_name=(TextView)view.findViewById(R.id.tv_form_name);

        }

    }
}
