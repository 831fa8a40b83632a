// Stands in for Firebase's FirebaseInstanceId: a random push token made once per install and kept
// in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    /** Used only when no application is running to hold the preferences. */
    private String memoryToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        Context app = currentApplication();
        if (app == null) {
            if (memoryToken == null) {
                memoryToken = UUID.randomUUID().toString();
            }
            return memoryToken;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The token is a random UUID made on the device, unlike Firebase, which gets it from
            // its servers and can return null until that finishes.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
