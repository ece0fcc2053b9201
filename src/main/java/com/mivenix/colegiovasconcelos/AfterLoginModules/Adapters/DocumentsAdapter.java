/*
 * Lists documents and folders from the static DocumentsResponsePjoList, each row with a title,
 * description, a "for" field and an icon. A row whose folder_name is set is shown as a folder: the
 * folder name replaces the title, the "for" field is hidden, a folder icon is used and no date is
 * shown. Other rows get the PDF icon and created_at reformatted with a short day name. Whether the
 * "for" field shows depends on role_id, which onCreateViewHolder reads from the
 * "colegiovasconcelos" shared preferences, so binding relies on holders having been created first.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsFolderResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.DocumentsResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.CustomViewHolder> {
    private Context mContext;
    public static ArrayList<DocumentsFolderResponsePojo> documentsFolderResponsePojoArrayList = new ArrayList<>();
    /**
     * Static, so each new adapter replaces the list that every instance binds and counts.
     */
    public static ArrayList<DocumentsResponsePojo> DocumentsResponsePjoList;

    public DocumentsAdapter(Context mContext, ArrayList<DocumentsResponsePojo> DocumentsResponsePojoList) {
        DocumentsResponsePjoList = DocumentsResponsePojoList;
        this.mContext = mContext;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.documents_row, viewGroup, false);
        DocumentsAdapter.CustomViewHolder customViewHolder = new DocumentsAdapter.CustomViewHolder(view);
        customViewHolder.cardView.setPreventCornerOverlap(false);

        // Read each time a holder is created; binding never rereads it, so every row uses the role
        // read at the latest holder creation.
        sharedPreferences = mContext.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = sharedPreferences.getString("role_id", "");
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(DocumentsAdapter.CustomViewHolder customViewHolder, int i) {


        // Roles 1, 2 and 3 do not see who the document is for
        if (!role_id.equals("")) {
            if (role_id.equals("1") || role_id.equals("2") || role_id.equals("3")) {

                customViewHolder.ll_for.setVisibility(View.GONE);


            } else {
                customViewHolder.ll_for.setVisibility(View.VISIBLE);

            }
        }

        customViewHolder.tv_for.setText(DocumentsResponsePjoList.get(i).getStr_for());
        customViewHolder.tv_Title.setText(DocumentsResponsePjoList.get(i).getName());
        customViewHolder.tv_description.setText(DocumentsResponsePjoList.get(i).getDescription());

        // setLenient(false) rejects out-of-range fields such as month 13 instead of rolling them
        // over; created_at must begin in the form yyyy-MM-dd HH:mm:ss.
        DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sourceFormat.setLenient(false);
        // Output is a short day name in the device's default locale, then dd-MM-yyyy, with the
        // time dropped.
        DateFormat requiredFormat = new SimpleDateFormat("EEE dd-MM-yyyy");
        requiredFormat.setLenient(false);

        String created_at = DocumentsResponsePjoList.get(i).getCreated_at();
        String folder_name = DocumentsResponsePjoList.get(i).getFolder_name();
        if (folder_name != null) {
            // Runs after the role check, so folder rows hide ll_for even for roles that would show
            // it.
            customViewHolder.ll_for.setVisibility(View.GONE);

            customViewHolder.tv_Title.setText(DocumentsResponsePjoList.get(i).getFolder_name());
            // setBackground needs API 16, so on older devices the icon stays as the layout or an
            // earlier bind set it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                customViewHolder.ib_icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.documents));
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                customViewHolder.ib_icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pdf_icon));
            }

        }

        // Only documents with a readable created_at get a date; folder rows and the others show
        // none, also in a recycled holder.
        customViewHolder.tv_date.setText("");
        if (folder_name == null && created_at != null) {
            Date date = null;
            try {
                date = sourceFormat.parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                System.out.println(requiredFormat.format(date));
                customViewHolder.tv_date.setText(requiredFormat.format(date));
            }
        }


    }

    @Override
    public int getItemCount() {
        return DocumentsResponsePjoList.size();
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        protected TextView tv_Title;
        protected TextView tv_description;
        protected TextView tv_date;
        private LinearLayout ll_for;
        private TextView tv_for;
        private ImageButton ib_icon;


        public CustomViewHolder(View view) {
            super(view);
            this.tv_Title = (TextView) view.findViewById(R.id.tv_title_documents);
            this.cardView = (CardView) view.findViewById(R.id.cardview_notification_row);
            this.tv_description = (TextView) view.findViewById(R.id.tv_description_documents);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date_documents);
            this.ib_icon = (ImageButton) view.findViewById(R.id.ib_documents_icon);
            this.ll_for = (LinearLayout) view.findViewById(R.id.ll_for);
            this.tv_for = (TextView) view.findViewById(R.id.tv_for_documents);
        }
    }

    /**
     * Stays "" until the first holder is created, which the bind logic treats as no role.
     */
    private SharedPreferences sharedPreferences;
    private String role_id = "";


}
