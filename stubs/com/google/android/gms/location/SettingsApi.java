// Stand-in for Google Play services' SettingsApi: succeeds if LocationManager has GPS or network
// on, else offers the location settings screen as the resolution.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    /**
     * The request is ignored; only whether GPS or network is on decides, while Play services
     * checks settings against the request's priority.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(
            GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = client.getContext().getSystemService(LocationManager.class);
        Status status = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        LocationSettingsResult result = new LocationSettingsResult(status);
        Handler handler = new Handler(Looper.getMainLooper());
        return callback -> handler.post(() -> callback.onResult(result));
    }
}
