/*
 * Shows a narrow pop-up with two buttons and returns the user's choice to the caller. Both buttons
 * end in returnChoice, which sets the result and finishes; they differ only in the boolean put
 * under "add". The window width is taken from the display's pixel width after the layout is set.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivenix.colegiovasconcelos.R;

/**
 * Pop-up asking whether attendance is to be added or edited. It returns RESULT_OK with the boolean
 * extra "add" (true for add, false for edit); going back returns RESULT_CANCELED, and
 * AttendanceActivity then closes.
 */
public class AttendanceChoicePopupActivity extends AppCompatActivity {

    private Button btn_add, btn_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_choice_popup);

        btn_add = (Button) findViewById(R.id.btn_add_attendance_choice);
        btn_edit = (Button) findViewById(R.id.btn_edit_attendance_choice);

        DisplayMetrics dm = new DisplayMetrics();
        // After getMetrics, dm holds the display size. On a 1080 px wide screen the window becomes
        // 0.8 × 1080 = 864 px; the cast drops any fraction.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Popup covers 80% of the screen width and is as tall as the question and its buttons
        getWindow().setLayout((int) (dm.widthPixels * .8), ViewGroup.LayoutParams.WRAP_CONTENT);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnChoice(true);
            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnChoice(false);
            }
        });
    }

    /**
     * Both buttons end here, so the result is always RESULT_OK with the "add" extra.
     */
    private void returnChoice(boolean add) {
        Intent intent = new Intent();
        // AttendanceActivity reads this key with getBoolean("add").
        intent.putExtra("add", add);
        // The result is set before finish so the caller receives it.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
