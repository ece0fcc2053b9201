/*
 * Wraps the notifications answer, mapping its "data" array to NotificationResponsePojo objects.
 * The list is null if the answer lacks that key.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Answer of POST api/notification. */
public class NotificationPojo {
    @SerializedName("data")
    private ArrayList<NotificationResponsePojo> notificationResponsePojoArrayList;

    public ArrayList<NotificationResponsePojo> getNotificationResponsePojoArrayList() {
        return notificationResponsePojoArrayList;
    }
}
