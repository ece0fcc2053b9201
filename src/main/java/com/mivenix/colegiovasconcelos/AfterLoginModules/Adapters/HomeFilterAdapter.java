/*
 * Makes one home_filter_list row for each string in the given list but binds no data: the holder
 * looks up no views and onBindViewHolder is empty, so every row shows the layout just as inflated.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class HomeFilterAdapter extends RecyclerView.Adapter<HomeFilterAdapter.CustomViewHolder> {

    /**
     * Only its size is read, to set the number of rows.
     */
    private ArrayList<String> arrayList;
    private Context mContext;

    public HomeFilterAdapter(Context mContext, ArrayList<String> arrayList) {

        this.arrayList = arrayList;
        this.mContext = mContext;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_student_name;
        private ImageButton imageButton;

        public CustomViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_filter_list, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
