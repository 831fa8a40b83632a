// Stands in for Firebase's FirebaseCrash: reported exceptions go to the device log instead of a server.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported exception", throwable);
    }
}
