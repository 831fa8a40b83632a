// Stand-in for Google Play services' PendingResult: hands a result to a callback on the main
// thread.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<? super R> callback);
}
