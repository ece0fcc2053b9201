/*
 * Runs as a popup-sized screen that collects an event filter (a from date, a to date and a set of
 * event types) and returns it to its caller. Each date field opens a DatePickerDialog on today's
 * date and shows the picked day as yyyy-MM-dd text. The type field starts
 * EventTypeMultiSelectPopupActivity under request code 7, and onActivityResult keeps the id list
 * that comes back. Confirm returns the field texts and that list with RESULT_OK, while cancel
 * returns RESULT_CANCELED with an empty Intent.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.mivenix.colegiovasconcelos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventFilterPopupActivity extends AppCompatActivity {

    private EditText et_event_type, et_to_date, et_from_date;
    private DatePickerDialog datePickerDialog;
    /**
     * Today's date, refilled each time a picker opens and used only as the dialog's initial
     * selection.
     */
    private int year, month, day;
    private Button btn_cancel, btn_confirm;
    /**
     * Event type ids from the multi-select screen; null until a result with ids arrives, and sent
     * unchanged on confirm.
     */
    private ArrayList<String> group_id_array;

    /**
     * Filled by the pickers, but confirm reads the EditText contents rather than these fields.
     */
    private String from_date_string = "", to_date_string = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_filter_popup);

        et_to_date = (EditText) findViewById(R.id.et_to_date);
        et_from_date = (EditText) findViewById(R.id.et_from_date);
        et_event_type = (EditText) findViewById(R.id.et_event_type);


        btn_cancel = (Button) findViewById(R.id.btn_cancel_popup);
        btn_confirm = (Button) findViewById(R.id.btn_confirm_popup);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window to 90% of the screen width and 60% of its height; on a 1080x1920
        // display that is 972x1152 pixels, and the casts truncate any fraction.
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));

        et_event_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentGroups = new Intent(EventFilterPopupActivity.this, EventTypeMultiSelectPopupActivity.class);
                // Request code 7 must match the check in onActivityResult, or the selected types
                // are never read.
                startActivityForResult(intentGroups, 7);
            }
        });


        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept apart from c: c supplies the dialog's starting day, while myCalendar is
                // captured by the listener and receives the chosen one.
                final Calendar myCalendar = Calendar.getInstance();

                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // The picker's zero-based month matches Calendar.MONTH, so it is set
                        // without adjustment.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Locale.US keeps the digits and separators in yyyy-MM-dd form whatever
                        // the device locale is.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        to_date_string = sdf.format(myCalendar.getTime());
                        et_to_date.setText(to_date_string);
                    }
                };

                datePickerDialog = new DatePickerDialog(EventFilterPopupActivity.this, date,
                        year, month, day);
                datePickerDialog.show();
            }
        });

        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works the same way as the to-date picker but writes from_date_string and the
                // from field.
                final Calendar myCalendar = Calendar.getInstance();

                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        from_date_string = sdf.format(myCalendar.getTime());
                        et_from_date.setText(from_date_string);
                    }
                };

                datePickerDialog = new DatePickerDialog(EventFilterPopupActivity.this, date,
                        year, month, day);
                datePickerDialog.show();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent data = new Intent();
                // An untouched date field yields an empty string here.
                data.putExtra("from_date", et_from_date.getText().toString());
                data.putExtra("to_date", et_to_date.getText().toString());
                // Null when no type selection has returned yet.
                data.putStringArrayListExtra("event_id_array", group_id_array);

                setResult(RESULT_OK, data);
                finish();


            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent data = new Intent();

                setResult(RESULT_CANCELED, data);
                finish();

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the type picker are handled; a cancelled selection leaves the previous
        // list and label in place.
        if (requestCode == 7) {

            if (resultCode == RESULT_OK) {

                Bundle bundle = data.getExtras();
                group_id_array = bundle.getStringArrayList("group_ids");

                if (group_id_array != null) {

                    String str_groups_selected = "";

                    // True only for exactly one id; an empty list falls to the plural branch, so 0
                    // shows as "0" followed by the types_selected text.
                    if (group_id_array.size() <= 1 && group_id_array.size() != 0) {
                        str_groups_selected = group_id_array.size() + " " +
                                getString(R.string.type_selected);

                    } else {

                        str_groups_selected = group_id_array.size() + " " +
                                getString(R.string.types_selected);
                    }

                    et_event_type.setText(str_groups_selected);
                }
            }

        }
    }
}
