/*
 * Forwards Firebase Cloud Messaging callbacks to PushMessageHandler. Incoming messages that pass
 * PushUtils.isMorpheusMessage are handed on, a new token triggers refreshConnection, and removal
 * of the app's task is reported through onAppKilled.
 */
package client.push.library.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.client.push.library.common.PushLog;

import upns.client.push.library.PushMessageHandler;

import app.client.push.library.utils.PushUtils;

/**
 * Receives FCM callbacks and forwards them to the push message handler.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        PushMessageHandler.getInstance().onAppKilled(getApplicationContext(), rootIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages that fail this check are ignored after the superclass call.
        if (PushUtils.isMorpheusMessage(remoteMessage)) {
            PushMessageHandler.getInstance().handleMessage(getApplicationContext(), remoteMessage);
        }
    }

    @Override
    public void onMessageSent(String s) {
        // Only logs the id of the upstream message.
        PushLog.logInfo("GCMIntentService", "Upstream message sent. Id=" + s);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        PushMessageHandler.getInstance().refreshConnection(getApplicationContext());
    }
}
