/*
 * Shows one event whose details arrive entirely as Intent extras, and lets the user add it to the
 * device calendar. onCreate first calls getRef to bind the views and read role_id from shared
 * preferences, then fills those views from the extras, so getRef has to run before any text is
 * set. The save button joins each date with its time, turns both into Dates through toDate, and
 * hands their millisecond values to the calendar app's event editor. toDate also sets flagparse,
 * which becomes the all-day flag. When the screen was opened with the push extra, going back
 * starts HomeScreenActivity.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_title, tv_description, tv_start_date, tv_end_date, tv_start_time, tv_end_time, tv_groups;
    /**
     * Raw event values copied from the launching Intent; toDate expects the dates as yyyy-MM-dd,
     * optionally followed by HH:mm:ss once the save button appends the times.
     */
    private String title, description, start_date, end_date, start_time, end_time, str_for, location = "";
    private ArrayList<String> groups_ArrayList = new ArrayList<>();
    private Button btn_save_event;
    /**
     * flagparse is written only by toDate and sent as the calendar all-day flag; push records the
     * push extra and changes what back navigation does.
     */
    private boolean flagparse = false, push = false;
    private View v_from_time, v_to_time;
    private SharedPreferences sharedPreferences;
    private String role_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details2);

        // Must precede the extras handling below, because it binds every view that onCreate writes
        // to and loads role_id, which the role check reads.
        getRef();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();
        if (intent != null) {

            // A missing extra defaults to false, so push stays false unless the caller set it
            // explicitly.
            if (intent.getBooleanExtra("push", false)) {
                push = true;
            }

            str_for = intent.getStringExtra("str_for");
            title = intent.getStringExtra("title");
            start_date = intent.getStringExtra("start_date");
            start_time = intent.getStringExtra("start_time");
            end_time = intent.getStringExtra("end_time");
            description = intent.getStringExtra("desc");
            end_date = intent.getStringExtra("end_date");
            // May be null when the extra is absent; the count below is then skipped and the groups
            // label is left unchanged unless str_for is set.
            groups_ArrayList = intent.getStringArrayListExtra("groups");
            location = intent.getStringExtra("location");

            tv_title.setText(title);
            tv_description.setText(description);
            tv_start_date.setText(start_date);
            tv_end_date.setText(end_date);


            if (groups_ArrayList != null){

                // Any size other than one takes the plural string, so a list of 0 or 3 shows the
                // number followed by the plural word; only a size of 1 uses the singular.
                if (groups_ArrayList.size()!=1){
                    tv_groups.setText(groups_ArrayList.size()+" "+getString(R.string.groups));
                }else {
                    tv_groups.setText(groups_ArrayList.size()+" "+getString(R.string.group));
                }

            }

            // For role ids 1, 2 or 3 the str_for text is dropped, so these roles see the group
            // count and can open the group list.
            if (role_id != null) {

                if (role_id.equals("1") || role_id.equals("2") || role_id.equals("3")) {
                    str_for = null;
                }

            }

            // A remaining str_for overwrites the group count set above and also makes the tap
            // handler below do nothing.
            if (str_for != null){
                tv_groups.setText(getString(R.string.str_for)+str_for);
            }

            // Times are shown only when both are present; if either is missing, both time views
            // and their companion views are hidden.
            if (start_time != null && end_time != null) {

                v_from_time.setVisibility(View.VISIBLE);
                v_to_time.setVisibility(View.VISIBLE);
                tv_end_time.setVisibility(View.VISIBLE);
                tv_start_time.setVisibility(View.VISIBLE);
                tv_end_time.setText(end_time);
                tv_start_time.setText(start_time);
            } else {

                v_from_time.setVisibility(View.GONE);
                v_to_time.setVisibility(View.GONE);
                tv_end_time.setVisibility(View.GONE);
                tv_start_time.setVisibility(View.GONE);
            }


            tv_groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // str_for is read at tap time, not when the listener is attached; the group
                    // list passed on may be null.
                    if (str_for == null) {
                        Intent intent = new Intent(EventDetailsActivity.this, GroupsListViewActivity.class);
                        intent.putStringArrayListExtra("groups", groups_ArrayList);
                        startActivity(intent);
                    }

                }
            });
        }


        btn_save_event.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (start_date != null && end_date != null) {

                    // The fields themselves are reassigned, so start_date becomes "<date> <time>"
                    // and toDate's full pattern can match; with no times, the bare date falls
                    // through to the date-only pattern.
                    if (start_time != null && end_time != null) {
                        start_date = start_date.trim() + " " + start_time.trim();
                        end_date = end_date.trim() + " " + end_time.trim();
                    }

                    // Start is parsed before end, so flagparse ends up as the end date's parse
                    // left it.
                    Date startDate = toDate(start_date);
                    Date endDate = toDate(end_date);

                    System.out.println("Start date " + start_date);
                    System.out.println("End date " + end_date);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDate);

                    Calendar endcal = Calendar.getInstance();
                    endcal.setTime(endDate);


                    // ACTION_EDIT with the event item type opens the calendar app's new-event
                    // editor prefilled from these extras, so the user confirms the event there.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, flagparse);
                    // Sets the event to repeat every year.
                    intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endcal.getTimeInMillis());
                    intent.putExtra(CalendarContract.Events.TITLE, title);
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                    startActivity(intent);


                }


            }
        });


    }

    /**
     * role_id comes from the "colegiovasconcelos" preferences file and is null when it was never
     * stored.
     */
    private void getRef() {

        v_from_time = findViewById(R.id.v_from_time);
        v_to_time = findViewById(R.id.v_to_time);

        sharedPreferences = getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        role_id = sharedPreferences.getString("role_id", null);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time_event_details);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time_event_details);
        tv_description = (TextView) findViewById(R.id.tv_description_event_details);
        tv_title = (TextView) findViewById(R.id.tv_title_event_details);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date_event_details);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date_event_details);
        tv_groups = (TextView) findViewById(R.id.tv_groups);
        btn_save_event = (Button) findViewById(R.id.btn_save_event);
    }


    /**
     * Tries the date-time pattern first and falls back to the date-only one; a date-only match
     * sets flagparse true so the event is all-day, a failure on both sets flagparse false and
     * returns null, and a full match leaves flagparse as it was.
     */
    public Date toDate(String dateString) {
        Date date = null;
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat readFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            date = readFormat.parse(dateString);
            String formattedDate = writeFormat.format(date);
            System.out.println(formattedDate);
        } catch (ParseException e) {
            // Date without time is treated as an all-day event
            flagparse = true;

            try {
                date = readFormat2.parse(dateString);
                String formattedDate = writeFormat.format(date);
                System.out.println(formattedDate);
            } catch (ParseException e1) {
                flagparse = false;
            }

            e.printStackTrace();
        }

        return date;


    }

    /**
     * When push is set, HomeScreenActivity is started after the default back handling; finish is
     * then called in either case.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (push){

            Intent intent = new Intent(EventDetailsActivity.this, HomeScreenActivity.class);
            startActivity(intent);
        }

        finish();

    }
}
