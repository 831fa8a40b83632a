// Stand-in for Google Play services' ConnectionResult: the reason a client failed to connect
// (connecting can't fail here, so nothing makes one).
package com.google.android.gms.common;

public class ConnectionResult {
}
