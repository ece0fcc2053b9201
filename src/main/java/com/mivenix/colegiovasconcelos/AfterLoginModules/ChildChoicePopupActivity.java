/*
 * Shows a popup list of the children stored locally as StudentLoginResponsePojo records and lets
 * the user pick one. The rows show first names, while a second list holds the user ids at the same
 * indexes, so the checked row index picks both. Confirm returns the pair to the caller as the
 * child_name and user_id extras with RESULT_OK. Cancel closes the popup with RESULT_CANCELED.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class ChildChoicePopupActivity extends AppCompatActivity {

    private Button btn_cancel, btn_confirm;
    private ListView listView;
    /**
     * These lists are filled in the same loop, so index i of each, and row i of the adapter, all
     * belong to the same stored record.
     */
    private ArrayList<String> str_child_name_array, str_child_id_array;
    ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    ArrayAdapter<String> adapter;
    private String child_name, child_user_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_choice_popup);

        // Loads every stored student record; with an empty table the list has no rows, so confirm
        // can never return a child.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);

        btn_cancel = (Button) findViewById(R.id.btn_cancel_popup);
        listView = (ListView) findViewById(R.id.list);
        str_child_name_array = new ArrayList<>();
        str_child_id_array = new ArrayList<>();

        for (int i = 0; i < studentLoginResponsePojoArrayList.size(); i++) {
            str_child_name_array.add(i, studentLoginResponsePojoArrayList.get(i).getFirst_name());
            str_child_id_array.add(i, studentLoginResponsePojoArrayList.get(i).getUser_id());
        }

        adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, str_child_name_array);
        btn_confirm = (Button) findViewById(R.id.btn_confirm_popup);
        listView.setAdapter(adapter);
        // Single choice mode is what lets getCheckedItemPosition report the one checked row that
        // confirm reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Popup covers 90% of the screen width and 60% of its height
        getWindow().setLayout((int) (width * .9), (int) (height * .6));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("Item selected position " + listView.getCheckedItemPosition());
                Intent intent = new Intent();

                // When no row is checked this is ListView.INVALID_POSITION (-1), and the popup
                // stays open: there is no child to return.
                int selected_child_pos = listView.getCheckedItemPosition();
                if (selected_child_pos == ListView.INVALID_POSITION) {
                    return;
                }

                // Walks every row but copies only the one equal to the checked position: with rows
                // A and B and B checked (position 1), the name and id at index 1 are stored.
                for (int i = 0; i < listView.getCount(); i++) {
                    if (i == selected_child_pos) {
                        child_name = str_child_name_array.get(i);
                        child_user_id = str_child_id_array.get(i);
                    }
                }

                intent.putExtra("child_name", child_name);
                intent.putExtra("user_id", child_user_id);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
