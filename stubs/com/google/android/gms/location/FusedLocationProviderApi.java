// Stand-in for Google Play services' FusedLocationProviderApi: forwards LocationManager fixes
// from GPS (or network, when only that is on) to the app's listener.
package com.google.android.gms.location;

import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /**
     * No connection check is made here, unlike Play services, which throws IllegalStateException
     * when the client is not yet connected.
     */
    public void requestLocationUpdates(
            GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = client.getContext().getSystemService(LocationManager.class);
        String provider = !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        android.location.LocationListener forward = listener::onLocationChanged;
        android.location.LocationListener old = client.getLocationUpdates().put(listener, forward);
        if (old != null) {
            manager.removeUpdates(old);
        }
        manager.requestLocationUpdates(provider, request.interval, 0, forward,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = client.getLocationUpdates().remove(listener);
        if (forward != null) {
            client.getContext().getSystemService(LocationManager.class).removeUpdates(forward);
        }
    }
}
