// Stand-in for Google Play services' LocationServices: entry points of the location API.
package com.google.android.gms.location;

public final class LocationServices {
    public static final Object API = new Object();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
