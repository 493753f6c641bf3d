/*
 * Turns every incoming Firebase message into a system notification that opens ClassMainActivity.
 * On Android O and later it first creates or updates a high-importance channel with lights and
 * vibration, and the notification is posted on that channel. The text comes from the message's
 * notification body when present, otherwise from the data field "message".
 */
package com.renvevex.ssamplusapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseTokenService {
    private static final String TAG = "MyFirebaseMsgService";
    Bitmap bigPicture;

    boolean isAppRunning = false;

    String c2dm_msg = "";
    String send_nextidx = "";
    String send_idx = "";
    String send_kind = "";
    String send_url = "";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.d("NEW_TOKEN",s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG,"onMessageReceived");

        Map<String, String> data = remoteMessage.getData();
        // The data payload is copied into a JSON object only to log it.
        JSONObject object = new JSONObject(data);
        Log.d("JSON_OBJECT", object.toString());

        NotificationChannel mChannel;
        // Vibration pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
        long[] blong = {0, 1000, 500, 1000};
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every message; creating a channel with an existing id updates
        // it and does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("Nilesh_channel", "Your Notifications", NotificationManager.IMPORTANCE_HIGH);
            Intent intent = new Intent(this, ClassMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // to push the activity to the old one at top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Configure the notification channel.
            mChannel.setDescription("");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(blong);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.getNotificationChannel("Nilesh_channel").canBypassDnd();
        }

        // The channel id must match the one created above, or the notification on Android O and
        // later has no channel to post to.
        NotificationCompat.Builder newNotification = new NotificationCompat.Builder(this, "Nilesh_channel");

        Intent intent = new Intent(this, ClassMainActivity.class);
        // setFlags replaces all flags, so after the next line the intent carries only
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // to push the activity to the old one at top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newNotification.setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : data.get("message"))
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true);
        // The id is fixed at 1000, so each new message replaces the notification still showing
        // from the previous one.
        notificationManager.notify(1000, newNotification.build());


    }

}
