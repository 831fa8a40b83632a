// Stand-in for Google Play services' GoogleApiClient: connect() posts onConnected to the main
// thread; disconnect() cancels that and drops the location updates the client holds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        /**
         * The api argument is ignored here, while Play services rejects any call to an API that
         * was never added to the builder.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        /** Connecting over LocationManager cannot fail, so this listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<>();
    private Runnable pendingConnect;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The app's listeners and their LocationManager listeners, kept by FusedLocationApi. */
    public Map<LocationListener, android.location.LocationListener> getLocationUpdates() {
        return updates;
    }

    public void connect() {
        if (connected || pendingConnect != null) {
            return;
        }
        pendingConnect = () -> {
            pendingConnect = null;
            connected = true;
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        };
        handler.post(pendingConnect);
    }

    public void disconnect() {
        handler.removeCallbacks(pendingConnect);
        pendingConnect = null;
        connected = false;
        LocationManager manager = context.getSystemService(LocationManager.class);
        for (android.location.LocationListener l : updates.values()) {
            manager.removeUpdates(l);
        }
        updates.clear();
    }
}
