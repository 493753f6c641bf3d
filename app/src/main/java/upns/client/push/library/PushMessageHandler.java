/*
 * Turns incoming FCM messages into in-app broadcasts. handleMessage filters, logs and parses the
 * data payload, drops batch messages and picks a sequence number, then dispatchPayload does the
 * rest on the main thread. A doze dummy payload, or an empty one, wakes the device and restarts
 * the UPNS connection through alarms, wake locks and the connect service. Any other payload is
 * deduplicated by sequence number, optionally decrypted, and sent as a GCM_MESSAGE_ARRIVED
 * broadcast. Delayed steps are chained with main-thread Handlers, so their timings count from when
 * the posted work runs.
 */
package upns.client.push.library;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import com.client.push.library.common.ClientConfig;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;

import app.client.push.library.utils.AesCipher;
import app.client.push.library.utils.PushUtils;
import client.push.library.service.PushMessagingService;
import client.push.library.service.UPNSConnectService;
import client.push.library.service.UPNSJobService;
import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.seed.PushCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    static PushMessageHandler instance;
    /**
     * Creates the shared handler on first call and returns that same object on later calls.
     */
    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    /**
     * Entry point for each FCM message: messages that fail isMorpheusMessage return at once, and a
     * config with force update switches PushLog on before anything is logged.
     */
    public void handleMessage(Context context, RemoteMessage remoteMessage) {

        if (!PushUtils.isMorpheusMessage(remoteMessage)) {
            Logger.info("is MPush : false");
            return;
        }

        ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
        if (pushConfig != null && pushConfig.isForceUpdate()) {
            PushLog.init(context, "Y", true);
        }

        if (remoteMessage != null) {
            // Each getter is logged inside one try, so an exception there only logs a short note
            // and handling continues.
            try {
                PushLog.logInfo("onMessageReceived", "data : " + remoteMessage.getData().toString());
                PushLog.logInfo("onMessageReceived", "collapsekey : " + remoteMessage.getCollapseKey());
                PushLog.logInfo("onMessageReceived", "from : " + remoteMessage.getFrom());
                PushLog.logInfo("onMessageReceived", "messageid : " + remoteMessage.getMessageId());
                PushLog.logInfo("onMessageReceived", "msg type : " + remoteMessage.getMessageType());
                PushLog.logInfo("onMessageReceived", "getTo : " + remoteMessage.getTo());
                PushLog.logInfo("onMessageReceived", "sentTime : " + remoteMessage.getSentTime());
                PushLog.logInfo("onMessageReceived", " Ttl : " + remoteMessage.getTtl());
            } catch (Exception e) {
                Logger.verbose("messsge is null");
            }

            // The payload is the message data entry. A missing or empty entry becomes DOZ_DUMMY,
            // so it is later treated as a doze wake-up rather than dropped. Payloads containing
            // DOZ_DUMMY are logged raw, and others are pretty-printed when they parse as JSON.
            String data = remoteMessage.getData().get("message");
            try {
                if (!TextUtils.isEmpty(data) && data.contains("DOZ_DUMMY") == false) {
                    JSONObject object = new JSONObject(data);
                    PushLog.logInfo("onMessageReceived", object.toString(1));
                } else {
                    if (TextUtils.isEmpty(data) == false) {
                        PushLog.logInfo("onMessageReceived", data);
                    } else {
                        data = "DOZ_DUMMY";
                    }
                }
            } catch (JSONException e) {
                if (TextUtils.isEmpty(data) == false) {
                    PushLog.logInfo("onMessageReceived", data.toString());
                } else {
                    PushLog.logInfo("onMessageReceived", "data is null");
                }
            }

            // A payload whose mps object has batch equal to the string 1 is not dispatched here;
            // non-JSON text such as the dummy fails to parse and counts as non-batch.
            boolean isBatch = false;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject aps = jsonObject.optJSONObject("aps");
                JSONObject mps = jsonObject.optJSONObject("mps");
                String batch = mps != null ? mps.optString("batch") : "";
                isBatch = batch.equals("1");
            } catch (JSONException e) {
                // not a JSON payload (e.g. the doze dummy), so not a batch message
            }

            if (isBatch) {
                return;
            }

            if (!TextUtils.isEmpty(data)) {
                // The sequence number is the collapse key when that is non-empty, else the SEQNO
                // data entry. The 0 default is overwritten by the collapse key even when that is
                // null, so seqno can reach dispatch as null.
                String seqno = "0";
                try {
                    seqno = remoteMessage.getCollapseKey();
                } catch (Exception e) {

                }

                if (TextUtils.isEmpty(seqno)) {
                    try {
                        seqno = remoteMessage.getData().get("SEQNO");
                    } catch (Exception e) {

                    }
                }

                dispatchPayload(context, data, seqno);
            }
        }
    }

    /**
     * Posts the work to the main looper, so every new Handler() created inside the runnable is
     * bound to the main thread, and the delayed steps run there too.
     */
    private void dispatchPayload(final Context context, final String payLoad, final String seqno) {
        PushLog.logInfo("notificatoin", payLoad);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(payLoad)) {
                        PushLog.logDebug("GCMIntentService", "JsonString::: " + payLoad);
                        return;
                    }

                    // Any payload containing DOZ_DUMMY takes this path, the empty-message case
                    // included. UPNS_STOP is cleared before the duplicate check, so even a
                    // repeated dummy sets it back to false.
                    if (payLoad.contains("DOZ_DUMMY")) {
                        Logger.info("UPNS START : true");
                        PushUtils.putBooleanToConfig("UPNS_STOP", false, context);

                        if (PushUtils.hasUpnsSeqno(context, seqno)) {
                            Logger.info("UPNS is already received ");
                            return;
                        }

                        PushLog.logDebug("GCM IntentService", "[IntentService] DOZ_DUMMY received.");

                        // Wake-up order: an alarm clock 500 ms out, an exact idle-allowed alarm
                        // 2000 ms out, a screen wake lock, then the connection restart. An
                        // exception skips the remaining steps, but the delayed tasks below are
                        // still posted.
                        try {
                            scheduleAlarmClock(context);
                            scheduleExactAlarm(context);

                            UPNSJobService.getInstance().setScreenWakeLock(true, context);

                            restartConnectService(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // At 100 ms the notification with tag .DOZE_DUMMY_STRING and id 0 is
                        // cancelled. When KEY_IS_DOZEMODE_DELAY_CONNECTION is on (default true),
                        // the main thread then sleeps 3000 ms before the final log line.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushLog.logInfo("GCM IntentService", "[IntentService] doze.");
                                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.cancel(".DOZE_DUMMY_STRING", 0);
                                PushLog.logDebug("GCM IntentService", "[IntentService] DOZE NOTIFICATION CANCEL");

                                boolean isDelay = PushUtils.getBooleanFromConfig("KEY_IS_DOZEMODE_DELAY_CONNECTION", context, true);
                                Logger.info("doze delay :" + isDelay);
                                if (isDelay) {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                PushLog.logDebug("GCM IntentService", "[IntentService] DOZE MODE GCM Received :: [UPNSCallback] connectionLost:: UPNSService Reconnect");
                            }
                        }, 100);

                        // At 5000 ms the wake lock is released and taken again, and a nested delay
                        // releases it at 5000 + 15000 = 20000 ms after this runnable ran.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UPNSJobService.getInstance().setScreenWakeLock(false, context);

                                UPNSJobService.getInstance().setScreenWakeLock(true, context);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UPNSJobService.getInstance().setScreenWakeLock(false, context);
                                    }
                                }, 15000);
                            }
                        }, 5000);

                    } else {
                        // A repeated seqno returns here. A new one is recorded before the payload
                        // is parsed, so it stays recorded even when the JSON below fails.
                        if (PushUtils.hasFcmSeqno(context, seqno)) {
                            PushLog.logDebug("fcm multi push", "============== multiple fcm message seqno [ " + seqno + "] exception =============");
                            return;
                        }

                        PushUtils.addFcmSeqno(context, seqno);

                        JSONObject transformed = new JSONObject(payLoad);
                        JSONObject aps = transformed.optJSONObject("aps");
                        JSONObject mps = transformed.optJSONObject("mps");

                        String msgKey = context.getPackageName() + ".GCM_MESSAGE_ARRIVED";
                        Intent intent = new Intent(msgKey);

                        // The enc value in mps picks the decryption. PBK uses a key derived
                        // through AesCipher, and PVK uses the stored push token GCM_PSID. Any
                        // other value, or a missing mps, leaves the payload as received.
                        String enc = PushUtils.getJsonOptString(mps, "enc", "");

                        if (enc.equals("PBK")) {
                            String alert = PushUtils.getJsonOptString(aps, "alert", "");
                            String ext = PushUtils.getJsonOptString(mps, "ext", "");

                            // key from the locally stored AES key, doubled when it has 16 characters
                            String seedKey = "";
                            // A 16-character result becomes 32 characters, keys of other lengths
                            // are used unchanged, and an exception leaves seedKey at its starting
                            // value.
                            try {
                                AesCipher aes = AesCipher.getInstance(context);
                                seedKey = aes.decryptString(aes.encryptStoredKey());
                                if (seedKey.length() == 16) {
                                    seedKey = seedKey + seedKey;
                                }
                            } catch (Exception e) {
                                // ignore exception
                            }

                            // alert and ext are decrypted separately, so a failure in one leaves
                            // only that field unchanged. On success the updated aps or mps is put
                            // back into transformed as a JSON string, not an object, so receivers
                            // of the JSON extra must parse that field again.
                            try {
                                byte[] uAlert = PushCipher.decrypt(alert, seedKey);
                                String strAlert = new String(uAlert);
                                aps.put("alert", strAlert);
                                transformed.put("aps", aps.toString());
                                Logger.debug(strAlert);
                            } catch (Exception e) {
                                Logger.verbose("[IntentService] alert decrypt error");
                            }
                            try {
                                byte[] uExt = PushCipher.decrypt(ext, seedKey);
                                String strExt = new String(uExt);
                                mps.put("ext", strExt);
                                transformed.put("mps", mps.toString());
                                Logger.debug(strExt);
                            } catch (Exception e) {
                                Logger.verbose("[IntentService] ext decrypt error");
                            }

                        } else if (enc.equals("PVK")) {
                            String alert = PushUtils.getJsonOptString(aps, "alert", "");
                            String ext = PushUtils.getJsonOptString(mps, "ext", "");
                            // PVK decrypts with the push token that the registration callbacks
                            // saved under GCM_PSID, handling each field the same way as PBK.
                            String psid = PushUtils.getStringValue("GCM_PSID", context);

                            try {
                                byte[] uAlert = PushCipher.decrypt(alert, psid);
                                String strAlert = new String(uAlert);
                                aps.put("alert", strAlert);
                                transformed.put("aps", aps.toString());
                                Logger.debug(strAlert);
                            } catch (Exception e) {
                                Logger.verbose("[IntentService] alert decrypt error");
                            }
                            try {
                                byte[] uExt = PushCipher.decrypt(ext, psid);
                                String strExt = new String(uExt);
                                mps.put("ext", strExt);
                                transformed.put("mps", mps.toString());
                                Logger.debug(strExt);
                            } catch (Exception e) {
                                Logger.verbose("[IntentService] ext decrypt error");
                            }
                        }

                        // Receivers get the transformed JSON, the current push token, and the
                        // untouched payload both as text and as bytes in the platform default
                        // charset.
                        intent.putExtra("JSON", transformed.toString());
                        intent.putExtra("PSID", PushUtils.getStringValue("GCM_PSID", context));
                        intent.putExtra("ORIGINAL_PAYLOAD_STRING", payLoad);
                        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", payLoad.getBytes());

                        // With KEY_USE_SCREEN_LOCK on (default true), the screen wake lock is held
                        // for 15000 ms around delivery.
                        boolean isUseScreenLock = PushUtils.getBooleanFromConfig("KEY_USE_SCREEN_LOCK", context, true);
                        if (isUseScreenLock) {
                            UPNSJobService.getInstance().setScreenWakeLock(true, context);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UPNSJobService.getInstance().setScreenWakeLock(false, context);
                                }
                            }, 15000);
                        }

                        // The intent's action is the package name plus .GCM_MESSAGE_ARRIVED, and
                        // the same suffix is passed to dispatchLocalBroadcast.
                        PushUtils.dispatchLocalBroadcast(context, ".GCM_MESSAGE_ARRIVED", intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the app's label string resource, or DUMMY when the app has no label resource
     * (labelRes 0) or the lookup throws.
     */
    private static String getAppLabel(Context context) {
        String label = "DUMMY";
        try {
            int labelRes = context.getApplicationInfo().labelRes;
            if (labelRes != 0) {
                label = context.getString(labelRes);
            }
        } catch (Exception e) {
            // ignore exception
        }
        return label;
    }

    /**
     * Points the given intent at PushMessagingService in this app's package, which changes the
     * caller's intent object, and starts that service with it.
     */
    public void onAppKilled(Context context, Intent intent) {
        Logger.verbose(" app is kill");
        context.startService(intent.setComponent(
                new ComponentName(
                        context.getPackageName(),
                        PushMessagingService.class.getName()
                ))
        );
    }

    /**
     * Re-runs push registration through PushUtils.registerGcmPush.
     */
    public void refreshConnection(Context context) {
        PushUtils.registerGcmPush(context);
    }

    // fires the action receiver shortly via an alarm clock
    void scheduleAlarmClock(Context context)
    {
        // Uses request code 0 and no action; this PendingIntent stays distinct from the one in
        // scheduleExactAlarm because their actions differ. Failures are ignored.
        try {
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, UpnsActionReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis()+500, null), pi);
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Sends the .ALARM_ON bundle to UpnsActionReceiver 2000 ms out, even while the device is idle.
     * FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent, and a
     * SecurityException where exact alarms are not allowed lands in the ignoring catch.
     */
    @SuppressLint("MissingPermission")
    private void scheduleExactAlarm(Context context) {
        try {
            Intent i2m = new Intent(context, UpnsActionReceiver.class);
            i2m.setAction(context.getPackageName() + ".ACTION_UPNS");
            i2m.putExtra("BUNDLE", ".ALARM_ON");
            PendingIntent pi2m = PendingIntent.getBroadcast(context, 0, i2m, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pi2m);
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * With KEY_IS_DUMMY_RECONNECT on (default false), it first asks UPNSJobService to reconnect.
     * If the service is still disconnected 100 ms later, it starts UPNSConnectService in the
     * foreground; with the key off, it starts that service at once. Both routes take the screen
     * wake lock after the start.
     */
    private void restartConnectService(Context appContext) {
        boolean isUseDummy = PushUtils.getBooleanFromConfig("KEY_IS_DUMMY_RECONNECT", appContext, false);
        if (isUseDummy) {
            UPNSJobService.getInstance().reconnect(appContext);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!UPNSJobService.getInstance().isConnected()) {
                        Intent intentConnectService;

                        intentConnectService = new Intent(appContext, UPNSConnectService.class);
                        intentConnectService.setAction(".RESTART_PUSHSERVICE");

                        ContextCompat.startForegroundService(appContext, intentConnectService);
                        UPNSJobService.getInstance().setScreenWakeLock(true, appContext);
                    }
                }
            }, 100);
        } else {
            Intent intentConnectService;
            intentConnectService = new Intent(appContext, UPNSConnectService.class);
            intentConnectService.setAction(".RESTART_PUSHSERVICE");

            ContextCompat.startForegroundService(appContext, intentConnectService);
            UPNSJobService.getInstance().setScreenWakeLock(true, appContext);
        }
    }


}
