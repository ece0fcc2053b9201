/*
 * Collects an event's title, description, type, groups, date range, optional times and location,
 * and an optional reminder offset, then posts them as JSON to the event-add endpoint. Listeners
 * created in onCreate write the picked dates, times, type and groups into fields. The submit
 * button first runs validate on the reminder inputs, then checks the date and time order. If the
 * chosen type code is "PH", it first fetches the group list for the stored role and then sends the
 * event with every returned group id; otherwise it sends the event straight away. Popup results
 * come back through onActivityResult, using request codes 1 for groups and 2 for the event type.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.AddEventsRequestPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsPojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEventsActivity extends AppCompatActivity
{
    /**
     * Shared holder whose request queue runs both network calls; it is set in getRef.
     */
    private Singleton singleton;
    /**
     * Spinner dialog that callAddEventsApi shows. It is dismissed by the error listener or by the
     * response parser, and a 200 or 304 reply also finishes the activity.
     */
    private ProgressDialog pd;

    private EditText et_groups,et_type,et_days,et_hours,et_minutes,et_title,et_description,et_start_time,et_end_time,et_start_date,et_end_date
            ,et_location;

    private TextView tv_groups,tv_location;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Scratch values used to open the pickers at the current date or time; every click overwrites
     * them, so the pickers never reopen on an earlier choice.
     */
    private int year,month,day,hours,minutes;
    /**
     * Picked values as displayed text: dates as dd-MM-yyyy and times as 12-hour "hh:mm a". Each
     * stays null until its picker is used, and submit parses these strings again rather than
     * reading the edit texts.
     */
    private String date_String,time_String,end_date_String,end_time_String;

    private Button btn_add_event;
    private CheckBox cb_send;

    /**
     * Read once from shared preferences in getRef and null when absent. api_token goes into the
     * Authorization header, role_id into the group-list body, and cms_user_id into the event body.
     */
    private String api_token,role_id,cms_user_id;
    private SharedPreferences preferences;

    /**
     * The type fields start as "" but are overwritten by whatever the type popup returns, which
     * may be null. A null type_code is the case in which times and location are shown, read and
     * sent.
     */
    private String title,description,location,type_name = "",type_id = "",type_code = "";

    /**
     * Parallel lists, index by index, of selected group ids and names. The group popup fills both,
     * the groups-list call fills ids only, and tapping the clear icon sets both to null.
     */
    private ArrayList<String> group_id_array,group_name_array;

    /**
     * A new request object is made on every submit, so values set by an earlier attempt, such as
     * times or the reminder offset, are not sent again.
     */
    private AddEventsRequestPojo addEventsRequestPojo = new AddEventsRequestPojo();

    /**
     * Set true only when the type popup returns code "PH". Submit then fetches the group list
     * before adding the event.
     */
    private boolean flag_groups_api_call = false;

    /**
     * Mirrors the checkbox as 1 or 0. It is only copied into the request when a reminder offset is
     * present.
     */
    private int send_notification = 0;//false default
    /**
     * Set by validate to 0 when all three reminder fields are blank and to 1 otherwise;
     * callAddEventsApi adds the day, hour and minute fields only when it is 1.
     */
    private int notification_event_before = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_events);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Starts each creation in the non-"PH" path until a type result says otherwise.
        flag_groups_api_call = false;
        // The action bar exists here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddEventsActivity.this.finish();
            }
        });

        // Binds every view and loads preferences; it must run before any listener below is
        // attached, because they dereference these fields.
        getRef();

        cb_send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    send_notification = 1;
                }
                else {
                    send_notification = 0;
                }
            }
        });

        // Request code 1 is matched in onActivityResult to read the "group_ids" and "group_names"
        // lists.
        et_groups.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddEventsActivity.this,GroupsPopupActivity.class);
                startActivityForResult(intent,1);
            }
        });

        et_groups.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
              // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
              // right-hand clear icon.
              final int DRAWABLE_RIGHT = 2;
              if(event.getAction() == MotionEvent.ACTION_UP)
              {
                  // A release counts as a tap on the icon when its x lies within the icon's width
                  // of the view's right edge; with a right edge of 1000 and a 48-wide icon, x must
                  // be at least 952.
                  if(event.getRawX() >= (et_groups.getRight() - et_groups.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                      et_groups.setText("");
                      // Nulling both lists makes callAddEventsApi send an empty group list and a
                      // null id list.
                      group_id_array = null;
                      group_name_array = null;
                      et_groups.requestFocus();
                      // Consuming the ACTION_UP stops the click from being performed, so clearing
                      // does not also open the groups popup.
                      return true;
                  }
              }
              return false;
          }
        });

        // Same clear-icon handling as the groups field, with no other state to reset.
        et_title.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
              final int DRAWABLE_RIGHT = 2;
              if(event.getAction() == MotionEvent.ACTION_UP)
              {
                  if(event.getRawX() >= (et_title.getRight() - et_title.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                      et_title.setText("");
                      et_title.requestFocus();
                      return true;
                  }
              }
              return false;
          }
        });

        et_description.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
              final int DRAWABLE_RIGHT = 2;
              if(event.getAction() == MotionEvent.ACTION_UP)
              {
                  if(event.getRawX() >= (et_description.getRight() - et_description.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                      et_description.setText("");
                      et_description.requestFocus();
                      return true;
                  }
              }
              return false;
          }
        });

        et_type.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
              final int DRAWABLE_RIGHT = 2;
              if(event.getAction() == MotionEvent.ACTION_UP)
              {
                  if(event.getRawX() >= (et_type.getRight() - et_type.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                      // Clearing the type resets the codes to "" rather than null and turns the
                      // group fetch off. Field visibility set by the last type result is left as
                      // it was.
                      et_type.setText("");
                      type_name = "";
                      type_id = "";
                      type_code = "";
                      flag_groups_api_call = false;
                      et_type.requestFocus();
                      return true;
                  }
              }
              return false;
          }
        });

        et_location.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
              final int DRAWABLE_RIGHT = 2;
              if(event.getAction() == MotionEvent.ACTION_UP)
              {
                  if(event.getRawX() >= (et_location.getRight() - et_location.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                      et_location.setText("");
                      et_location.requestFocus();
                      return true;
                  }
              }
              return false;
          }
        });

        // Start-date picker opening on today's date. The pick is stored in date_String and shown
        // in the field.
        et_start_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the year, month and day are overwritten, and the dd-MM-yyyy output drops
                // the time of day this calendar was created with.
                final Calendar myCalendar = Calendar.getInstance();

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
                    {
                        myCalendar.set(Calendar.YEAR, year);
                        // DatePicker months and Calendar.MONTH are both zero-based, so the value
                        // is set directly; formatting then shows month index 0 as "01".
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // This pattern matches the one convertStringtoDateddmmyyyy and
                        // changeDatetoyyyyMMdd parse at submit.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        date_String = (sdf.format(myCalendar.getTime()));
                        et_start_date.setText(date_String);
                    }
                };
                datePickerDialog = new DatePickerDialog(AddEventsActivity.this,dateSetListener,year,month,day);
                datePickerDialog.show();
            }
        });

        // End-date picker, mirroring the start picker but writing end_date_String.
        et_end_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Calendar myCalendar = Calendar.getInstance();

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
                    {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        end_date_String = (sdf.format(myCalendar.getTime()));
                        et_end_date.setText(end_date_String);
                    }
                };

                datePickerDialog = new DatePickerDialog(AddEventsActivity.this,dateSetListener,year,month,day);
                datePickerDialog.show();
            }
        });

        // Start-time picker opening on the current time. The false argument selects the 12-hour
        // clock, and the result is formatted as "hh:mm a", so hour 14 and minute 5 give "02:05
        // PM".
        et_start_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Calendar myCalender = Calendar.getInstance();
                Calendar c = Calendar.getInstance();
                hours = c.get(Calendar.HOUR_OF_DAY);
                minutes = c.get(Calendar.MINUTE);
                TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minutes)
                    {
                        myCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalender.set(Calendar.MINUTE, minutes);
                        // Locale.US keeps the AM/PM marker in English so the English-locale parser
                        // used at submit can read it back.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                        time_String = sdf.format(myCalender.getTime());
                        et_start_time.setText(time_String);
                    }
                };
                timePickerDialog = new TimePickerDialog(AddEventsActivity.this,onTimeSetListener,
                        hours,minutes,false);
                timePickerDialog.show();
            }
        });

        // End-time picker, mirroring the start picker but writing end_time_String.
        et_end_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Calendar myCalender = Calendar.getInstance();
                Calendar c = Calendar.getInstance();
                hours = c.get(Calendar.HOUR_OF_DAY);
                minutes = c.get(Calendar.MINUTE);
                TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minutes)
                    {
                        myCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalender.set(Calendar.MINUTE, minutes);
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                        end_time_String = sdf.format(myCalender.getTime());
                        et_end_time.setText(end_time_String);
                    }
                };
                timePickerDialog = new TimePickerDialog(AddEventsActivity.this,onTimeSetListener,
                        hours,minutes,false);
                timePickerDialog.show();
            }
        });

        // Request code 2 is matched in onActivityResult to read type_name, type_code and type_id.
        et_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddEventsActivity.this,EventTypePopupActivity.class);
                startActivityForResult(intent,2);
            }
        });

        btn_add_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // validate checks only the reminder fields; a false result has already shown a
                // toast and stops the submit.
                boolean flag_no_error = validate();
                if (flag_no_error)
                {
                    boolean flag_start_date_time_validation_fail = false;

                    // Zero marks a date that could not be parsed; a null or unparsable string sets
                    // the failure flag so nothing is sent.
                    long start_date = 0,end_date = 0;
                    Date date = convertStringtoDateddmmyyyy(date_String);
                    if (date != null)
                        start_date = date.getTime();
                    else
                        flag_start_date_time_validation_fail = true;

                    Date end_date_actual = convertStringtoDateddmmyyyy(end_date_String);
                    if (end_date_actual != null)
                        end_date = end_date_actual.getTime();
                    else
                        flag_start_date_time_validation_fail = true;

                    if (start_date != 0 && end_date !=0)
                    {
                        // The same day on both ends passes this check and falls through to the
                        // time comparison below.
                        if (start_date > end_date)
                        {
                            flag_start_date_time_validation_fail = true;
                            Toasty.error(AddEventsActivity.this,"Start date should be less than end date", Toast.LENGTH_LONG).show();
                        }

                        if(start_date == end_date)
                        {
                            // Times are only compared when both are set and non-blank, so a
                            // same-day event with one or no time skips this check.
                            if(time_String != null && end_time_String != null && !time_String.trim().equals("") && !end_time_String.trim().equals(""))
                            {
                                // Both strings parse to the same base day, so getTime differences
                                // reflect only the clock time; "09:00 AM" is earlier than "08:30
                                // PM".
                                Date startTimeDate = convertStringtoDateTime(time_String), endTimeDate = convertStringtoDateTime(end_time_String);
                                long startTime = 0, endTime = 0;
                                if (startTimeDate != null && endTimeDate != null) {
                                    startTime = startTimeDate.getTime();
                                    endTime = endTimeDate.getTime();
                                } else
                                    flag_start_date_time_validation_fail = true;
                                if (startTime != 0 && endTime != 0) {
                                    // Equal start and end times are rejected as well as a later
                                    // start.
                                    if (startTime >= endTime) {
                                        flag_start_date_time_validation_fail = true;
                                        Toasty.error(AddEventsActivity.this, "Start time should be less than end time", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    title = et_title.getText().toString();
                    description = et_description.getText().toString();
                    // location changes only when the type result gave no code; otherwise the
                    // earlier value, or null, is sent.
                    if(type_code == null)
                        location = et_location.getText().toString();
                    // Any failure here has either shown a toast or came from an unparsed date; in
                    // both cases no request is made.
                    if (!flag_start_date_time_validation_fail)
                    {
                        if(!flag_groups_api_call)
                            callAddEventsApi(AddEventsActivity.this);
                        else
                            callGroupsListsApi(AddEventsActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Returns null for null input or a string that does not match dd-MM-yyyy, and only logs the
     * ParseException. Callers treat null as a failed date.
     */
    private Date convertStringtoDateddmmyyyy(String time)
    {
        Date date = null;
        if(time!= null)
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try
            {
                date = df.parse(time);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Parses "hh:mm a" with no date part, so every result falls on the same base day and values
     * compare by clock time only. Null or unparsable input gives null.
     */
    private Date convertStringtoDateTime(String time)
    {
        Date date = null;
        if(time!= null)
        {
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            try
            {
                date = df.parse(time);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Checks the reminder offset inputs and records whether one was given. With days "2", hours ""
     * and minutes "30", every check passes and the flag becomes 1; minutes "15" or days "40" fail
     * with a toast and focus on that field.
     */
    private boolean validate()
    {
        // All three blank means no reminder is sent; the flag is cleared so an earlier attempt's
        // value does not carry over.
        if(et_days.getText().toString().trim().equals("")  && et_hours.getText().toString().trim().equals("") && et_minutes.getText().toString().trim().equals(""))
        {
            notification_event_before = 0 ;
            return true;
        }
        String daysInput = et_days.getText().toString(),hoursInput=  et_hours.getText().toString(),minutesInput = et_minutes.getText().toString();
        System.out.println("mins input is "+minutesInput);

        // The all-zero rejection applies only when all three fields are filled.
        if (!daysInput.trim().equals("") && !hoursInput.equals("") && !minutesInput.equals(""))
        {
            if(Integer.parseInt(daysInput) == 0 && Integer.parseInt(hoursInput) == 0 && Integer.parseInt(minutesInput) == 0)
            {
                et_days.requestFocus();
                Toasty.error(this, "Please enter at least one field greater than 0",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Days must be at most 31; there is no lower bound check here.
        if(!daysInput.trim().equals("")  && Integer.parseInt(daysInput) > 31)
        {
            et_days.requestFocus();
            Toasty.error(this, "Please enter days between 0 to 31", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!hoursInput.equals("")  && Integer.parseInt(hoursInput) > 24)
        {
            et_hours.requestFocus();
            Toasty.error(this, "Please enter hours between 0 to 24", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Minutes accept only 0 or 30.
        if(!minutesInput.equals("") && Integer.parseInt(minutesInput) != 0 && Integer.parseInt(minutesInput) != 30)
        {
            et_minutes.requestFocus();
            Toasty.error(this, "Please enter either 0 or 30 minutes", Toast.LENGTH_SHORT).show();
            return false;
        }

        /* Sets notification boolean to 1*/
        notification_event_before = 1 ;

        return true;
    }

    /**
     * Looks up all views, reads the token, role and user id from the "colegiovasconcelos"
     * preferences, and prepares the progress dialog. onCreate calls it before attaching any
     * listener.
     */
    private void getRef()
    {
        et_days = findViewById(R.id.et_days);
        et_minutes = findViewById(R.id.et_minutes);
        et_hours = findViewById(R.id.et_hours);
        cb_send = (CheckBox)findViewById(R.id.cb_send_now);
        tv_groups = findViewById(R.id.tv_groups);
        tv_location = findViewById(R.id.tv_location);

        preferences = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE);
        api_token = preferences.getString("accessToken",null);
        role_id = preferences.getString("role_id",null);
        cms_user_id = preferences.getString("cms_user_id",null);

        et_description = findViewById(R.id.et_description_add_events);
        et_title = findViewById(R.id.et_title_add_events);
        et_type = findViewById(R.id.et_type_add_events);
        et_start_date = findViewById(R.id.et_start_date_add_events);
        et_end_date = findViewById(R.id.et_end_date_add_events);
        et_end_time = findViewById(R.id.et_end_time_add_events);
        et_start_time = findViewById(R.id.et_start_time_add_events);
        et_location = findViewById(R.id.et_location_add_events);

        et_groups = findViewById(R.id.et_groups_add_events);
        btn_add_event = findViewById(R.id.btn_add_event);

        singleton = Singleton.getInstance();

        // Not cancelable, so the user cannot close the spinner while the add request is in flight.
        pd = new ProgressDialog(this,R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Builds an AddEventsRequestPojo from the fields, serialises it with Gson, and posts it with
     * the Authorization and Client-Id headers. Success finishes the activity. Both the button path
     * and the groups-list response reach it, and in both the two date strings have already parsed.
     */
    private void callAddEventsApi(final Context context)
    {
        final Map<String, String> params = new HashMap<String, String>();
        // Shown before any work. The error listener and parseNetworkResponse are the places that
        // dismiss it.
        pd.show();
        addEventsRequestPojo = new AddEventsRequestPojo();

        // Times are only sent when the type result had no code; each 12-hour string is converted
        // to 24-hour "HH:mm", so "02:05 PM" becomes "14:05", and an unset time is sent as "".
        if(type_code == null)
        {
            String str_start_time ="";
            try
            {
                if (time_String != null) {
                    SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    Date date = parseFormat.parse(time_String);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm",Locale.US);
                    str_start_time = displayFormat.format(date);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            String str_end_time ="";
            try
            {
                if (end_time_String!= null) {
                    SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    Date date = parseFormat.parse(end_time_String);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm",Locale.US);
                    str_end_time = displayFormat.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            addEventsRequestPojo.setEnd_time(str_end_time);
            addEventsRequestPojo.setStart_time(str_start_time);
        }

        // Server format; the dd-MM-yyyy fields stay as entered so a retry still validates
        String end_date_request = changeDatetoyyyyMMdd(end_date_String);
        // Both dates parsed during submit validation, so these conversions are non-null here.
        String start_date_request = changeDatetoyyyyMMdd(date_String);

        // Pairs each id with the name at the same index. When the ids came from the groups-list
        // call the name list is empty, so names stay unset.
        ArrayList<GroupsDataResponsePojo> groups = new ArrayList<>();
        if(group_id_array != null && group_name_array != null)
        {
            for (int i=0; i<group_id_array.size(); i++)
            {
                GroupsDataResponsePojo groupsDataResponsePojo = new GroupsDataResponsePojo();
                // Ids travel as strings in the lists but are sent as integers here; the raw string
                // list is also set below.
                groupsDataResponsePojo.setGroup_id(Integer.parseInt(group_id_array.get(i)));
                if (i < group_name_array.size())
                    groupsDataResponsePojo.setGroup_name(group_name_array.get(i));
                groups.add(groupsDataResponsePojo);
            }
        }

        addEventsRequestPojo.setGroups(groups);
        addEventsRequestPojo.setGroup_add_id(group_id_array);
        addEventsRequestPojo.setDesc(description);
        addEventsRequestPojo.setTitle(title);
        addEventsRequestPojo.setStart_date(start_date_request);
        addEventsRequestPojo.setEnd_date(end_date_request);
        addEventsRequestPojo.setEvent_type_id(type_id);
        addEventsRequestPojo.setCms_user_id(cms_user_id);
        addEventsRequestPojo.setLocation(location);

        System.out.println("Request is "+addEventsRequestPojo.toString());

        /*Appends the notification details if it is set true*/
        if (notification_event_before == 1)
        {
            if(!et_days.getText().toString().equals("")){
                addEventsRequestPojo.setDay(Integer.parseInt(et_days.getText().toString()));
            }
            if(!et_hours.getText().toString().equals("")){
                addEventsRequestPojo.setHour(Integer.parseInt(et_hours.getText().toString()));
            }
            if(!et_minutes.getText().toString().equals("")){
                addEventsRequestPojo.setMin(Integer.parseInt(et_minutes.getText().toString()));
            }
            addEventsRequestPojo.setNotification_event_before(1);
            addEventsRequestPojo.setSend_notification(send_notification);
        }

        Gson gson = new Gson();
        JSONObject postData = null;
        try
        {
            // If the Gson output cannot be parsed, postData stays null and the request is still
            // queued.
            postData = new JSONObject(gson.toJson(addEventsRequestPojo));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/api/event/add", postData,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Only logs; the success handling happens in parseNetworkResponse below.
                        if (response != null)
                            Log.d("Response", response.toString());
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only connection and timeout failures show a toast here; server error bodies are
                // shown by parseNetworkError.
                pd.dismiss();
                String errorMessage = "";
                if (error instanceof NoConnectionError)
                    errorMessage = getString(R.string.network_error_message);
                else if (error instanceof TimeoutError)
                    errorMessage = getString(R.string.network_error_message);

                if(!errorMessage.equalsIgnoreCase(""))
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                String parsed = "";
                if (response != null)
                {
                    System.out.println("Response code from parse Network response is "+response.statusCode+" and data is "+response.toString()+" and data is "+response.data.toString());
                    try
                    {
                        parsed = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is "+parsed);
                        if (response.statusCode == 200 || response.statusCode == 304)
                        {
                            //Success
                            ((AddEventsActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(AddEventsActivity.this,getString(R.string.add_event_success), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                        else
                        {
                            AddEventsActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                }
                            });
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError)
            {
                if (volleyError.networkResponse != null)
                {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String responseBody = "";
                    try {
                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + networkResponse.statusCode + responseBody);
                    try
                    {
                        JSONObject data = new JSONObject(responseBody);
                        final String error = data.getString("error");
                        ((AddEventsActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context,error,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                // The stored token is sent as it is, with no prefix added, and is null if the
                // preference was never saved.
                headers.put("Authorization", api_token);
                headers.put("Client-Id","YOUR_CLIENT_ID");
                return headers;
            }
        };

        // The tag names the request in the shared queue.
        singleton.addToRequestQueue(jsonObjReq, "Add Event api calling");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // Get String data from Intent
                Bundle bundle = data.getExtras();
                // Either list may be null. The label becomes "1 group selected" or "3 groups
                // selected", and is empty when no id list came back.
                group_id_array = bundle.getStringArrayList("group_ids");
                group_name_array = bundle.getStringArrayList("group_names");

                String groups_selected = "";
                if(group_id_array != null)
                {
                    if (group_id_array.size() == 1)
                        groups_selected = group_id_array.size() + " group selected";
                    else
                        groups_selected = group_id_array.size() + " groups selected";
                }
                et_groups.setText(groups_selected);
            }
        }
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                // Get String data from Intent
                Bundle bundle = data.getExtras();
                // Any of these may be null; a null type_code switches the form back to showing
                // times and location.
                type_name = bundle.getString("type_name");
                type_code = bundle.getString("type_code");
                type_id = bundle.getString("type_id");

                if (type_name != null)
                    et_type.setText(type_name);

                if(type_code != null)
                {
                    // "PH" hides the group picker and turns on the group fetch at submit. Any
                    // other non-null code shows the picker, and every non-null code hides the time
                    // and location inputs.
                    if(type_code.equalsIgnoreCase("PH")){
                        flag_groups_api_call = true;
                        et_groups.setVisibility(View.GONE);
                        tv_groups.setVisibility(View.GONE);
                    }
                    else{
                        flag_groups_api_call = false;
                        et_groups.setVisibility(View.VISIBLE);
                        tv_groups.setVisibility(View.VISIBLE);
                    }
                    et_start_time.setVisibility(View.GONE);
                    et_end_time.setVisibility(View.GONE);
                    et_location.setVisibility(View.GONE);
                    tv_location.setVisibility(View.GONE);
                }
                else
                {
                    flag_groups_api_call = false;
                    et_groups.setVisibility(View.VISIBLE);
                    tv_groups.setVisibility(View.VISIBLE);
                    tv_location.setVisibility(View.VISIBLE);
                    et_start_time.setVisibility(View.VISIBLE);
                    et_end_time.setVisibility(View.VISIBLE);
                    et_location.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reorders a dd-MM-yyyy string into yyyy-MM-dd using the default locale. A string that does
     * not parse gives null.
     */
    private String changeDatetoyyyyMMdd(String dateIn)
    {
        String dateOut = null;
        SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
        try
        {
            Date date = parser.parse(dateIn);
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateOut = displayFormat.format(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateOut != null)
            return dateOut;
        return null;
    }

    /**
     * Posts the stored role_id to the group-list endpoint, collects every returned group id, and
     * then runs callAddEventsApi with those ids. It is used only when the chosen type code is
     * "PH". No progress dialog is up during this call, and an empty group list ends the flow with
     * no request and no message.
     */
    private void callGroupsListsApi(final Context context)
    {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("role_id",role_id);

        Gson gson = new Gson();

        JSONObject postData = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/api/group/list", postData,
                new Response.Listener<JSONObject>()
                {
                    @Override

                    public void onResponse(JSONObject response)
                    {
                        if (response != null)
                            Log.d("Response", response.toString());
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The spinner is not yet showing on this path, so nothing is dismissed here.
                String errorMessage = "";
                if (error instanceof NoConnectionError)
                    errorMessage = getString(R.string.network_error_message);
                else if (error instanceof TimeoutError)
                    errorMessage = getString(R.string.network_error_message);

                if(!errorMessage.equalsIgnoreCase(""))
                    Toasty.error(context, errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                String parsed = "";
                if (response != null)
                {
                    System.out.println("Response code from parse Network response is "+response.statusCode+" and data is "+response.toString()+" and data is "+response.data.toString());
                    try
                    {
                        parsed = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is "+parsed);
                        // Only 200 and 304 replies are read as a group list; other statuses end
                        // the flow with only the log line.
                        if (response.statusCode == 200 || response.statusCode == 304)
                        {
                            GroupsPojo groupsPojo = new Gson().fromJson(parsed,GroupsPojo.class);

                            ((AddEventsActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(groupsPojo != null)
                                    {
                                        // Fresh lists replace any earlier popup selection. The
                                        // name list stays empty, so callAddEventsApi sends groups
                                        // without names.
                                        group_id_array = new ArrayList<>();
                                        group_name_array = new ArrayList<>();

                                        if(groupsPojo.getGroupsDataResponsePojoArrayList().size() != 0)
                                        {
                                            for (int k=0;k<groupsPojo.getGroupsDataResponsePojoArrayList().size();k++)
                                            {
                                                // Inserting at index 0 reverses the order, so
                                                // returned ids 4, 7, 9 become [9, 7, 4].
                                                group_id_array.add(0,groupsPojo.getGroupsDataResponsePojoArrayList().get(k).getGroup_id()+"");
                                            }

                                            if(group_id_array.size() != 0) {
                                                // Runs on the UI thread, which callAddEventsApi
                                                // needs in order to show its progress dialog.
                                                callAddEventsApi(AddEventsActivity.this);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError)
            {
                if (volleyError.networkResponse != null)
                {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String responseBody = "";
                    try {
                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + networkResponse.statusCode + responseBody);
                    try
                    {
                        JSONObject data = new JSONObject(responseBody);
                        // Unlike the add call, this endpoint's error is read as an array under
                        // "error", and only its first string is shown.
                        final String error = data.getJSONArray("error").getString(0);
                        ((AddEventsActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(context,error,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Authorization", api_token);
                headers.put("Client-Id","YOUR_CLIENT_ID");
                return headers;
            }
        };
        singleton.addToRequestQueue(jsonObjReq, "Groups List api calling in add events");
    }
}
