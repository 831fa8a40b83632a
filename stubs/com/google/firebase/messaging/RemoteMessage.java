// Stands in for Firebase's RemoteMessage: a push message read from intent extras
// ("gcm.notification.title"/"gcm.notification.body" make the notification, other String extras
// not starting with "gcm." or "google." are the data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    @SuppressWarnings("deprecation") // Bundle.get(String): extras of any type are looked at
    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        if (extras != null) {
            title = extras.getString("gcm.notification.title");
            body = extras.getString("gcm.notification.body");
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                    data.put(key, (String) value);
                }
            }
        }
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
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
