// Stand-in for com.google.firebase.messaging.RemoteMessage: a push message's data map. The
// messages handed in carry data only, so getNotification() answers null.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /**
     * An interface with two getters here; in the library, Notification is a static nested class
     * with more fields.
     */
    public interface Notification {
        String getTitle();

        String getBody();
    }
}
