package com.belririo.crapplication.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.models.ApiGenericResponse;
import com.google.gson.Gson;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Builds the API service and keeps the session token, which every call carries as
 * "Authorization". The base address is the site's unless the system property
 * "crapplication.api" names another.
 */
public class ServiceHelper {

    public static final String API_URL_PROPERTY = "crapplication.api";

    private static final String PREFERENCES = "com.belririo.crapplication.session";

    private static final String TOKEN = "token";

    private static ServiceHelper _instance;

    private ApiService _service;

    public static synchronized ServiceHelper getInstance() {
        if (_instance == null)
            _instance = new ServiceHelper();
        return _instance;
    }

    public synchronized ApiService getService() {
        if (_service == null) {
            OkHttpClient client = new OkHttpClient();
            client.interceptors().add(new Interceptor() {
                @Override
                public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder().header("Authorization", getToken()).build());
                }
            });
            _service = new Retrofit.Builder()
                    .baseUrl(System.getProperty(API_URL_PROPERTY, "https://www.app-host.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return _service;
    }

    public String getToken() {
        return preferences().getString(TOKEN, "");
    }

    public void setToken(String token) {
        if (token == null)
            preferences().edit().remove(TOKEN).apply();
        else
            preferences().edit().putString(TOKEN, token).apply();
    }

    private SharedPreferences preferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The server's messages may hold HTML; this gives their plain text.
     */
    public static String parseApiMessage(String message) {
        return message == null ? "" : Html.fromHtml(message).toString().trim();
    }

    public static ApiGenericResponse parseApiError(ResponseBody errorBody) {
        ApiGenericResponse error = null;
        try {
            error = new Gson().fromJson(errorBody.string(), ApiGenericResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (error == null || error.message == null) {
            error = new ApiGenericResponse();
            error.message = Application.getInstance().getString(R.string.connection_error);
        } else {
            error.message = parseApiMessage(error.message);
        }
        return error;
    }
}
