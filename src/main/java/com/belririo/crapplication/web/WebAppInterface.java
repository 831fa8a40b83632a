/*
 * Exposes native actions to JavaScript in a WebView, where each @JavascriptInterface method can be
 * called from the page. They show toasts and dialogs, start the video and seek screens through
 * _context, update the current user's name and image, and forward image picking to the current
 * activity when it is HomeActivity or HomeLockedActivity.
 */
package com.belririo.crapplication.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.JavascriptInterface;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.activities.HomeActivity;
import com.belririo.crapplication.activities.HomeLockedActivity;
import com.belririo.crapplication.activities.SeekActivity;
import com.belririo.crapplication.activities.VideoActivity;

public class WebAppInterface {
    
    public static final String HOOK = "Android";
    private Context _context;


    public WebAppInterface(Context context) {
        _context = context;
    }


    @JavascriptInterface
    public void showToast(String toast) {
        Application.showToast(toast);
    }


    @JavascriptInterface
    public void showAlert(final String msg) {
        // The dialog needs _context to be an Activity in order to show. Page calls come on a
        // background thread, so it is built on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context, R.style.Base_Theme_AppCompat_Light_Dialog);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }


    @JavascriptInterface
    public void watchVideo(String url) {
        Intent i = new Intent(_context, VideoActivity.class);
        // The page's URL string goes unchanged into the "extraVideo" extra for VideoActivity to
        // read.
        i.putExtra("extraVideo", url);

        _context.startActivity(i);
    }


    @JavascriptInterface
    public void startSeek() {
        Intent i = new Intent(_context, SeekActivity.class);

        _context.startActivity(i);
    }


    @JavascriptInterface
    public void updateUser(String name, String imagePath) {
        // Each null argument leaves that field as it is, so the page can update just the name or
        // just the image; getCurrentUser() must be non-null here.
        if(name != null)
            Application.getInstance().getCurrentUser().name = name;

        if(imagePath != null)
            Application.getInstance().getCurrentUser().imagePath = imagePath;

        // Only when HomeActivity is current is fillUserInfo called to show the new values.
        if(Application.getCurrentActivity() instanceof HomeActivity)
            ((HomeActivity)Application.getCurrentActivity()).fillUserInfo();
    }


    @JavascriptInterface
    public void chooseImage(boolean circleCrop) {
        // The crop flag is handed to whichever of the two home activities is current; with any
        // other activity the call does nothing.
        if(Application.getCurrentActivity() instanceof HomeActivity)
            ((HomeActivity)Application.getCurrentActivity()).chooseImage(circleCrop);

        else if(Application.getCurrentActivity() instanceof HomeLockedActivity)
            ((HomeLockedActivity)Application.getCurrentActivity()).chooseImage(circleCrop);
    }


    @JavascriptInterface
    public void chooseImage() {
        // The no-argument form lets the page pick an image with circleCrop set to false.
        chooseImage(false);
    }
}
