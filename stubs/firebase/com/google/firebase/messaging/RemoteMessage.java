/* Stand-in for Firebase Cloud Messaging's RemoteMessage: only AndroidX-era versions are served and
 * FCM needs Google's servers. Built by the FirebaseMessagingService stand-in from a delivered
 * Intent's extras (see the reserved keys there). */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the title, body and "from" keys are kept out of getData here, so any other "gcm." or
 * "google." extras reach the data map, which FCM strips out; the Notification carries only a title
 * and body.
 */
public class RemoteMessage {
    static final String TITLE = "gcm.notification.title";
    static final String BODY = "gcm.notification.body";
    static final String FROM = "from";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;
    private final String from;

    RemoteMessage(Bundle extras) {
        Bundle b = extras != null ? extras : new Bundle();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof String && !key.equals(TITLE) && !key.equals(BODY) && !key.equals(FROM)) {
                data.put(key, (String) value);
            }
        }
        String title = b.getString(TITLE);
        String body = b.getString(BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
        from = b.getString(FROM);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getFrom() {
        return from;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
