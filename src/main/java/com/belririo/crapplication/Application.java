package com.belririo.crapplication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belririo.crapplication.models.UserModel;

import java.io.File;

/**
 * Holds the signed-in profile and the activity in front, and shows toasts from any thread.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    private static Application _instance;
    private static Activity _currentActivity;
    private UserModel _user;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static Application getInstance() {
        return _instance;
    }

    public UserModel getCurrentUser() {
        return _user;
    }

    public void setUser(UserModel user) {
        _user = user;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showToast(int messageId) {
        showToast(_instance.getString(messageId));
    }

    public static void hideSoftKeyBoard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Deletes the files in the folder, and in its subfolders, that are older than the given days.
     */
    public static void clearCacheFolder(File dir, int days) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null)
            return;
        long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (File file : files) {
            if (file.isDirectory())
                clearCacheFolder(file, days);
            else if (file.lastModified() <= limit)
                file.delete();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (_currentActivity == activity)
            _currentActivity = null;
    }
}
