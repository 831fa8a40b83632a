/*
 * Sends the device's refreshed messaging token to the backend: onTokenRefresh reads the current
 * token from FirebaseInstanceId and hands it to sendRegistrationToServer, which queues an
 * asynchronous Retrofit call.
 */
package com.belririo.crapplication.services;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.models.ApiGenericResponse;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";


    @Override
    public void onTokenRefresh() {
        sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
    }


    private void sendRegistrationToServer(String token) {
        // The token is sent only when getCurrentUser() is non-null. Otherwise this service does not
        // report it.
        if(Application.getInstance().getCurrentUser() != null) {
            // enqueue returns at once and runs the request off this thread; both callbacks are
            // empty, so success, error responses and failures are all ignored and nothing retries.
            ServiceHelper.getInstance().getService().updateFirebaseToken(token).enqueue(new Callback<ApiGenericResponse>() {
                @Override
                public void onResponse(Response<ApiGenericResponse> response, Retrofit retrofit) { }

                @Override
                public void onFailure(Throwable t) { }
            });
        }
    }
}
