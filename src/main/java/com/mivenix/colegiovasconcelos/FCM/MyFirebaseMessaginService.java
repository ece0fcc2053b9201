/*
 * Turns incoming Firebase data messages into tappable system notifications. onMessageReceived
 * reads "notification_type", parses the keys that type needs into instance fields, and passes the
 * title and description to sendNotification. sendNotification matches the same type to pick the
 * activity to open and fills its extras from those fields. Malformed JSON, or a required key
 * missing for the type, ends handling before anything is shown. On Android O and later a
 * notification channel is created before posting, and older versions use the compatibility
 * builder.
 */
package com.mivenix.colegiovasconcelos.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceParentViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.DocumentsFolderActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventDetailsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FormsListActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PhotoGridActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.CalendarMonthwiseDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.GroupsDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one system notification per FCM data message of a handled type. The fields carry parsed
 * payload values from onMessageReceived to sendNotification. Each type branch sets only its own
 * fields, so other fields keep values from earlier messages until they are overwritten.
 */
public class MyFirebaseMessaginService extends FirebaseMessagingService {

    /**
     * Overwritten with a fresh createID value at the start of each message.
     */
    public static int count = 0;
    private String type = "";
    private String attendance_status;
    /**
     * Serves both as the notification's ID and as the PendingIntent request code, so a later
     * message with the same value replaces the notification already shown.
     */
    private int notification_id;
    private CalendarMonthwiseDataResponsePojo calendarMonthwiseDataResponsePojo;
    /**
     * Starts at 0 and is set only by album messages.
     */
    private int album_id = 0;
    /**
     * When this is null, a document notification opens the home screen instead of a folder.
     */
    private String doc_folder_id;
    private int user_id;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        count = createID();

        System.out.println("on message received called");
        if (remoteMessage.getData() != null) {
            Log.w("fcm", "received notifications" + remoteMessage.getData().toString());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("fcm2", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("fcm title", "Message Notification : " + remoteMessage.getNotification().getTitle());
        }

        String title = "";
        String description = "";

        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            try {

                // Every value of the data map is a string, and getInt converts it, so
                // "notification_id":"42" still yields 42; nested arrays and objects arrive as JSON
                // text and are parsed separately.
                JSONObject jsonObject = new JSONObject(data);

                // getString throws when the key is missing, and execution jumps to the catch,
                // which drops the message.
                type = jsonObject.getString("notification_type");
                if (type != null) {

                    // Types are matched after trimming and ignoring case, so " Event " selects
                    // this branch; sendNotification repeats exactly this matching.
                    if (type.trim().equalsIgnoreCase("event")) {

                        calendarMonthwiseDataResponsePojo = new CalendarMonthwiseDataResponsePojo();
                        title = jsonObject.getString("title");
                        notification_id = jsonObject.getInt("notification_id");

                        JSONArray jsonArray = null;

                        // "groups" is optional and arrives as a JSON array encoded in a string;
                        // without it the event carries an empty group list.
                        if (jsonObject.has("groups")) {
                            String group_data = jsonObject.getString("groups");
                            jsonArray = new JSONArray(group_data);
                        }
                        calendarMonthwiseDataResponsePojo.setStart_date(jsonObject.getString("start_date"));
                        calendarMonthwiseDataResponsePojo.setEnd_date(jsonObject.getString("end_date"));

                        ArrayList<GroupsDataResponsePojo> groupsDataResponsePojoArrayList = new ArrayList<>();

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GroupsDataResponsePojo groupsDataResponsePojo = new GroupsDataResponsePojo();
                                JSONObject object = jsonArray.getJSONObject(i);
                                // group_id must parse as an int; a non-numeric value throws
                                // NumberFormatException, which the JSONException catch below does
                                // not handle, so the exception leaves this method.
                                groupsDataResponsePojo.setGroup_id(Integer.parseInt(object.getString("group_id")));
                                groupsDataResponsePojo.setGroup_name(object.getString("group_name"));
                                // add(i, …) appends, because the list grows by exactly one element
                                // per iteration.
                                groupsDataResponsePojoArrayList.add(i, groupsDataResponsePojo);
                            }
                        }

                        calendarMonthwiseDataResponsePojo.setGroupsDataResponsePojoArrayList(groupsDataResponsePojoArrayList);
                        description = jsonObject.getString("description");
                        calendarMonthwiseDataResponsePojo.setStart_time(jsonObject.getString("start_time"));
                        calendarMonthwiseDataResponsePojo.setEnd_time(jsonObject.getString("end_time"));

                        // Location is optional; when it is absent setLocation is skipped and the
                        // event intent gets whatever getLocation returns.
                        if (jsonObject.has("location")) {
                            calendarMonthwiseDataResponsePojo.setLocation(jsonObject.getString("location"));
                        }

                    } else if (type.trim().equalsIgnoreCase("message")) {

                        title = jsonObject.getString("title");
                        description = jsonObject.getString("description");
                        notification_id = jsonObject.getInt("notification_id");

                    } else if (type.trim().equalsIgnoreCase("link")) {
                        title = jsonObject.getString("title");
                        description = jsonObject.getString("description");
                        notification_id = jsonObject.getInt("notification_id");

                    } else if (type.trim().equalsIgnoreCase("album")) {

                        title = jsonObject.getString("title");
                        notification_id = jsonObject.getInt("notification_id");
                        // This is the only branch that sets album_id; sendNotification hands it to
                        // the photo grid screen.
                        album_id = jsonObject.getInt("album_id");
                        description = "";
                    } else if (type.trim().equalsIgnoreCase("document")) {
                        title = jsonObject.getString("title");
                        notification_id = jsonObject.getInt("notification_id");
                        // For documents, "description" is itself a JSON string holding "desc",
                        // which is the text shown, and "document_folder_id".
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("description"));
                        description = jsonObject1.getString("desc");
                        doc_folder_id = jsonObject1.getString("document_folder_id");
                        // A blank or whitespace-only folder ID becomes null, so sendNotification
                        // routes the tap to the home screen.
                        if (doc_folder_id != null && doc_folder_id.trim().equals("")) {
                            doc_folder_id = null;
                        }
                    } else if (type.trim().equalsIgnoreCase("video")) {
                        title = jsonObject.getString("title");
                        notification_id = jsonObject.getInt("notification_id");
                        description = jsonObject.getString("description");

                    } else if (type.trim().equalsIgnoreCase("attendance")) {
                        title = jsonObject.getString("title");
                        // Attendance and eform payloads are not read for a notification_id; a
                        // time-based ID from createID is used instead.
                        notification_id = createID();
                        description = jsonObject.getString("description");
                        user_id = jsonObject.getInt("user_id");
                        attendance_status = jsonObject.getString("status");
                    } else if (type.trim().equalsIgnoreCase("eform")){
                        title = jsonObject.getString("title");
                        notification_id = createID();
                        description = jsonObject.getString("description");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The message is dropped for any missing required key of its type, not only
                // notification_type; for example, an event without "end_time" shows nothing.
                return;
            }
        }
        // This runs even when no type matched; sendNotification then shows nothing.
        sendNotification(title, description);

    }

    /**
     * Builds the tap target from the type field and the fields that onMessageReceived filled for
     * the same message, wraps it in a PendingIntent and posts the notification; it relies on being
     * called right after that parsing.
     */
    private void sendNotification(String title, String description) {

        if (description == null) {
            description = "";
        }
        if (title == null) {
            title = "";
        }


        Intent intent = null;

        if (type != null) {
            if (type.trim().equalsIgnoreCase("event") && calendarMonthwiseDataResponsePojo != null) {

                // Only the group names travel in the intent, flattened into a string list; the
                // group IDs are not passed on.
                ArrayList<String> stringArrayList = new ArrayList<>();
                if (calendarMonthwiseDataResponsePojo.getGroupsDataResponsePojoArrayList() != null) {
                    for (int i = 0; i < calendarMonthwiseDataResponsePojo.getGroupsDataResponsePojoArrayList().size(); i++) {
                        // The "" + concatenation turns a null group name into the text "null".
                        stringArrayList.add("" + calendarMonthwiseDataResponsePojo.getGroupsDataResponsePojoArrayList().get(i).getGroup_name());
                    }
                }

                intent = new Intent(this, EventDetailsActivity.class);
                intent.putExtra("push", true);
                intent.putExtra("type", this.type);
                intent.putExtra("title", title);
                intent.putExtra("desc", description);
                intent.putExtra("start_date", calendarMonthwiseDataResponsePojo.getStart_date());
                intent.putExtra("start_time", calendarMonthwiseDataResponsePojo.getStart_time());
                intent.putExtra("end_date", calendarMonthwiseDataResponsePojo.getEnd_date());
                intent.putExtra("end_time", calendarMonthwiseDataResponsePojo.getEnd_time());
                intent.putExtra("location", calendarMonthwiseDataResponsePojo.getLocation());
                intent.putStringArrayListExtra("groups", stringArrayList);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            }

            // This chain is separate from the event check above; "event" matches none of its
            // branches, so the event intent stays as built.
            if (this.type.trim().equalsIgnoreCase("message")) {
                intent = new Intent(this, HomeScreenActivity.class);
                intent.putExtra("type", this.type);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (this.type.trim().equalsIgnoreCase("link")) {
                intent = new Intent(this, HomeScreenActivity.class);
                intent.putExtra("type", this.type);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (this.type.trim().equalsIgnoreCase("album")) {

                intent = new Intent(this, PhotoGridActivity.class);
                intent.putExtra("album_id", album_id);
                intent.putExtra("push", true);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (this.type.trim().equalsIgnoreCase("document")) {
                // The document branch of onMessageReceived sets this to null when the folder ID
                // was blank.
                if (doc_folder_id == null) {

                    intent = new Intent(this, HomeScreenActivity.class);
                    intent.putExtra("type", this.type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {

                    intent = new Intent(this, DocumentsFolderActivity.class);
                    intent.putExtra("type", this.type);
                    intent.putExtra("push", true);
                    intent.putExtra("folder_id", doc_folder_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

            } else if (this.type.trim().equalsIgnoreCase("video")) {
                intent = new Intent(this, HomeScreenActivity.class);
                intent.putExtra("type", this.type);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (this.type.trim().equalsIgnoreCase("attendance")) {
                intent = new Intent(this, AttendanceParentViewActivity.class);
                intent.putExtra("type", this.type);
                intent.putExtra("push", true);
                intent.putExtra("status", this.attendance_status);
                // The numeric user ID is sent as a String extra, so 57 becomes "57".
                intent.putExtra("user_id", "" + this.user_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (this.type.trim().equalsIgnoreCase("eform")){
                intent = new Intent(this, FormsListActivity.class);
                intent.putExtra("type", this.type);
                intent.putExtra("push", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

        }

        // A type that matched none of the above has no screen to open.
        if (intent == null) {
            return;
        }

        // FLAG_UPDATE_CURRENT gives this message's extras to an existing PendingIntent that has
        // the same request code and an equal intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // importance stays 0 below Android N, but it is only read when the channel is created on O
        // and later, where it is always IMPORTANCE_HIGH.
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        NotificationChannel mChannel = null;
        // mChannel is non-null only on O and later, which is why each later use of it sits behind
        // the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("my_channel_01", "emissio", importance);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setDescription("emissio desc");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.enableLights(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setLightColor(Color.RED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Vibration and the default notification sound are set on the channel, because on O
            // and later the channel rather than the notification decides them.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            mChannel.enableVibration(true);
            mChannel.setSound(defaultSoundUri, audioAttributes);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                // Calling this for an existing channel ID does not reset its importance, sound or
                // vibration, so changes to those settings above take effect only for a new channel
                // ID or a fresh install.
                notificationManager.createNotificationChannel(mChannel);
            }

            int color = ContextCompat.getColor(this, R.color.colorPrimary);

            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_mini_notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setChannelId("my_channel_01")
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setColor(color)
                    .setContentText(description)
                    .setContentIntent(pendingIntent)
                    .build();

            if (notificationManager != null) {
                notificationManager.notify(notification_id, notification);
            }

        } else {

            int color = ContextCompat.getColor(this, R.color.colorPrimary);

            // setAutoCancel is called twice and the later true wins, so tapping dismisses the
            // notification as it does on newer versions.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_mini_notification_icon)
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setColor(color)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentText(description)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).setSound(defaultSoundUri);

            notificationBuilder.setColor(color);

            NotificationManager notificationManager2 =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager2.notify(notification_id, notificationBuilder.build());
        }


    }


    /**
     * Builds an ID from the day of the month and the time of day; for example, the 25th at
     * 14:03:07 gives "25140307", which becomes 25140307. The largest possible value, 31235959,
     * fits in an int. The value repeats every month, and two calls within the same second return
     * the same number.
     */
    public int createID() {
        Date now = new Date();
        int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        return id;
    }
}
