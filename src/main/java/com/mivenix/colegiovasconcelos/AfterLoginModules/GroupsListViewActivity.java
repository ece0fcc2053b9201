/*
 * Shows a read-only popup list of group names that the caller passes in under the "groups"
 * string-list extra, and closes when confirm is pressed. The list is filled once in onCreate; a
 * missing intent or extra leaves it empty, and closing sets no result.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;

public class GroupsListViewActivity extends AppCompatActivity {

    private ListView listView;
    private Button btn_confirm;

    /**
     * Filled only from the intent in onCreate; the adapter shows it as plain one-line rows with no
     * choice mode set.
     */
    private ArrayList<String> arrayList = new ArrayList<>();

    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groups_list_view);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Popup takes 90% of the screen width and 60% of its height
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));

        btn_confirm = findViewById(R.id.btn_confirm_popup);

        listView = findViewById(R.id.list);

        Intent intent = getIntent();
        if(intent!=null && intent.getStringArrayListExtra("groups")!=null)
        {
            arrayList.addAll(intent.getStringArrayListExtra("groups"));
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList);

        listView.setAdapter(adapter);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
