/*
 * Turns each incoming push message into a system notification that opens LoginActivity.
 * onMessageReceived passes the notification's title and body plus the data map to
 * sendNotification, which fills the launch intent's extras from fetchType, builds the notification
 * and posts it. fetchType reads the data map's type key to tag the push as chat or normal and
 * attaches either a profile string or a FriendModel built from the payload.
 */
package com.belririo.crapplication.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.belririo.crapplication.R;
import com.belririo.crapplication.activities.LoginActivity;
import com.belririo.crapplication.models.FriendModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CRFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "CRMessagingService";
    public static final String NOTIFICATION_TYPE = "tipo";
    public static final String CHAT_TYPE        = "chat";
    public static final String NORMAL_TYPE      = "normal";
    public static final String PROFILE_CHAT     = "perfil_para";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
    }


    private void sendNotification(String title, String messageBody, @Nullable Map<String, String> data) {

        Intent intent = new Intent(this, LoginActivity.class);

        // With no data or an empty map the intent gets no extras at all, so it carries no type,
        // not even NORMAL_TYPE.
        if(data != null && !data.isEmpty())
            intent.putExtras(fetchType(data));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The previous push's PendingIntent is cancelled, or this one would carry its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        // A null or empty title falls back to the app name; the body is passed on as it is.
        String finalTitle    = (title == null || title.equals(""))       ? getString(R.string.app_name) : title;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(finalTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new push replaces the notification still showing rather than
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    private Bundle fetchType(Map<String, String> data) {
        Bundle b = new Bundle();

        // Only the exact value "chat" takes this branch; a missing key or any other value, such as
        // "Chat", gives NORMAL_TYPE.
        if(data.containsKey(NOTIFICATION_TYPE) && data.get(NOTIFICATION_TYPE).equals(CHAT_TYPE)) {

            b.putString(NOTIFICATION_TYPE, CHAT_TYPE);

            // When the payload names a profile under PROFILE_CHAT only that string is passed on;
            // otherwise the friend record is rebuilt from the profile keys and stored as a
            // Parcelable under "extraFriend".
            if(data.containsKey(PROFILE_CHAT))
                b.putString(PROFILE_CHAT, data.get(PROFILE_CHAT));
            else {
                FriendModel friendModel = new FriendModel();
                friendModel.id = data.get("cod_perfil");
                friendModel.name = data.get("nme_perfil");
                friendModel.relativeImagePath = data.get("foto_perfil");
                friendModel.imagePath = data.get("foto_perfil_full_path");
                friendModel.chatId = data.get("chat_id");
                // This branch needs "dispositivo" to hold a decimal integer, since
                // Integer.parseInt throws NumberFormatException on null or non-numeric text.
                friendModel.device = Integer.parseInt(data.get("dispositivo"));

                b.putParcelable("extraFriend", friendModel);
            }
        } else {
            b.putString(NOTIFICATION_TYPE, NORMAL_TYPE);
        }

        return b;
    }


    private int getNotificationIcon() {
        // API 21 and up get the ic_notification drawable as small icon; older releases reuse the
        // launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }
}
