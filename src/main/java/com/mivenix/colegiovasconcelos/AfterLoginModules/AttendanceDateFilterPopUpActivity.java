/*
 * Shows a small pop-up screen where the user picks a from-date and then a to-date, and returns
 * both to the activity that started it as yyyy-MM-dd strings. The from-date picker cannot go past
 * today. Picking a from-date clears and enables the to-date field and installs the to-date picker
 * through setDatePicker. That picker allows only the from-date through thirty days after it. The
 * two pickers share to_Calendar, so the from-date must be chosen first. Confirm returns RESULT_OK
 * with both field texts as from_date and to_date extras, and cancel returns RESULT_CANCELED with
 * no extras.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.mivenix.colegiovasconcelos.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AttendanceDateFilterPopUpActivity extends AppCompatActivity {
    private EditText et_from_date, et_to_date;
    private Button btn_cancel, btn_confirm;
    private DatePickerDialog datePickerDialog;
    /**
     * Today's date, refreshed on every picker click and used as the picker's opening date.
     */
    private int year, month, day;
    private String from_date_string = "", to_date_string = "";
    /**
     * The Calendar holding the chosen from-date. setDatePicker reads it to bound the to-date, so
     * it is null until a from-date is set.
     */
    private Calendar to_Calendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_date_filter_pop_up);
        //find refs
        et_to_date = findViewById(R.id.et_to_date);
        et_from_date = findViewById(R.id.et_from_date);
        // Stays disabled until a from-date is chosen, because the to-date click handler reads
        // to_Calendar and needs it to be set.
        et_to_date.setEnabled(false);
        btn_cancel = findViewById(R.id.btn_cancel_popup);
        btn_confirm = findViewById(R.id.btn_confirm_popup);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window to 80% of the screen width and 50% of its height, for example 864 by
        // 960 pixels on a 1080 by 1920 display.
        getWindow().setLayout((int) (width * .8), (int) (height * .5));

        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar myCalendar = Calendar.getInstance();
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int yrr, int mnthh, int dayy) {
                        myCalendar.set(Calendar.YEAR, yrr);
                        myCalendar.set(Calendar.MONTH, mnthh);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayy);
                        String myFormat = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        from_date_string = sdf.format(myCalendar.getTime());
                        et_from_date.setText(from_date_string);
                        // A to-date picked for an earlier from-date may now be out of range, so it
                        // is picked again.
                        et_to_date.setText("");
                        et_to_date.setEnabled(true);
                        // Shares the Calendar object instead of copying it. setDatePicker clones
                        // it before adding days, so the stored from-date is not moved.
                        to_Calendar = myCalendar;
                        // Installed on each from-date pick, so the to-date listener always reads
                        // the latest to_Calendar.
                        setDatePicker();


                    }
                };

                datePickerDialog = new DatePickerDialog(AttendanceDateFilterPopUpActivity.this, date, year, month, day);
                // A from-date can be today at the latest, never in the future.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent resultIntent = new Intent();
                // Sends the field texts as they stand. If a date was never picked, the extra is an
                // empty string, not null.
                resultIntent.putExtra("from_date", et_from_date.getText().toString());
                resultIntent.putExtra("to_date", et_to_date.getText().toString());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The caller acts only on RESULT_OK, so cancelling leaves its range as it was.
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        });

    }


    /**
     * Attaches the to-date click handler. Each click opens a picker bounded by the current
     * from-date, for example from the 5th through the 35th day counted from the same month start.
     */
    private void setDatePicker() {
        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar myCalendar = Calendar.getInstance();
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int yrr, int mnthh, int dayy) {
                        myCalendar.set(Calendar.YEAR, yrr);
                        myCalendar.set(Calendar.MONTH, mnthh);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayy);
                        String myFormat = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        to_date_string = sdf.format(myCalendar.getTime());
                        et_to_date.setText(to_date_string);


                    }
                };

                datePickerDialog = new DatePickerDialog(AttendanceDateFilterPopUpActivity.this, date, year, month, day);
                Date currentDate = to_Calendar.getTime();
                Calendar maxCalendar = (Calendar) to_Calendar.clone();
                // The upper bound is thirty days after the from-date and is not capped at today.
                maxCalendar.add(Calendar.DATE, 30); // number of days to add
                Date currentDatePlus30 = maxCalendar.getTime();
                datePickerDialog.getDatePicker().setMinDate(currentDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(currentDatePlus30.getTime());
                datePickerDialog.show();
            }
        });

    }
}
