package client.push.library.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.WakeLockHelper;

import app.client.push.library.utils.PushUtils;
import m.client.push.library.mqtt.UPNSCallback;

import mpush.eclipse.paho.client.mqttv3.b_2;
import mpush.eclipse.paho.client.mqttv3.d_2;
import mpush.eclipse.paho.client.mqttv3.g_2;
import mpush.eclipse.paho.client.mqttv3.internal.n_2;

/**
 * Holds the MQTT connection to the UPNS server (UPNS_SERVER_URL): it connects under the stored
 * UPNS_PSID and subscribes to the PSID's topic, whose messages UPNSCallback broadcasts. Used as a
 * process-wide singleton by the receivers and services; the scheduler also runs it as the push job
 * that ServiceHandleReceiver schedules, which only (re)connects.
 */
@SuppressWarnings("deprecation")
public class UPNSJobService extends JobService {

    private static final String TAG = "UPNSJobService";

    private static UPNSJobService instance;
    private static b_2 client;

    /** The running connect, if any; callers skip a reconnect while it runs. A disconnect cancels it. */
    public AsyncTask<Void, Void, Boolean> connectTask;
    /** Connects run one at a time: one asked for after a disconnect waits for the cancelled one to end. */
    private static final Executor CONNECT_EXECUTOR = Executors.newSingleThreadExecutor();

    private boolean serviceRunning;
    private boolean foreground;
    private boolean foregroundStarted;
    private boolean screenOn;

    public static synchronized UPNSJobService getInstance() {
        if (instance == null) {
            instance = new UPNSJobService();
        }
        return instance;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        getInstance().start(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    /** Connects unless UPNS is stopped or already connected. */
    public void start(Context context) {
        if (PushUtils.getBooleanFromConfig("UPNS_STOP", context, false)) {
            Logger.info("[UPNSJobService] upns stopped");
            return;
        }
        if (isConnected() || (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING && !connectTask.isCancelled())) {
            return;
        }
        connect(context.getApplicationContext());
    }

    /** Asks ServiceHandleReceiver to start the connection and schedule the push job. */
    public void startPushJob(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".START_PUSHSERVICE");
        PushUtils.sendPushBroadcast(context, intent);
    }

    public void reconnect(Context context) {
        try {
            disconnectMqtt();
        } catch (g_2 e) {
            Logger.formatException(e);
        }
        start(context);
    }

    /**
     * Reconnects after a registration. A changed PSID or server always reconnects; otherwise only
     * a lost connection does.
     */
    public void actionReconnect(Context context, String cause, String preUrl) {
        PushLog.logDebug(TAG, "[actionReconnect] " + cause + " previous server: " + preUrl);
        if ("RECONNECT_IF_NECESSARY".equals(cause) && isConnected()) {
            return;
        }
        reconnect(context);
    }

    /** The server moved this device (#SYSMSG_04): connect to the stored UPNS_SERVER_URL. */
    public void restart(Context context, String cause, String url) {
        PushLog.logDebug(TAG, "[restart] " + cause);
        reconnect(context);
    }

    public void restartService(Context context, boolean force) {
        if (force || !isConnected()) {
            reconnect(context);
        }
    }

    /** Asks the receiver server for another UPNS server, then connects to it. */
    public void reallocate(final Context context) {
        new PushRegistrar3() {
            @Override
            public void onResult(java.util.Map<String, String> result) {
                Logger.info("[UPNSJobService] reallocate: " + result);
                reconnect(context);
            }
        }.onServerConfig(context);
    }

    /** The server shut this service down (#SYSMSG_01). */
    public void shutdown(Context context) {
        PushUtils.putBooleanToConfig("UPNS_STOP", true, context);
        actionStop();
    }

    public void onBootCompleted(Context context, Intent intent) {
        start(context);
    }

    /** Confirms a received message over the receiver server (receive confirmation, task 6). */
    public void sendReceiveConfirm(Context context, String messageKey) {
        com.client.push.library.common.PushParams params = new com.client.push.library.common.PushParams();
        params.setProtocolVersion("2");
        params.setAppKey(messageKey);
        params.setServiceName("UPNS");
        params.setDeviceId(PushUtils.getStringValue("UPNS_PSID", context));
        params.setLoginType(PushUtils.getStringValue("CUID", context));
        params.setPlatform(PushUtils.resolvePackageName(context));
        new PushRegistrar3() {
            @Override
            public void onResult(java.util.Map<String, String> result) {
                Logger.info("[UPNSJobService] receive confirm: " + result);
            }
        }.onReadFailed(context, params);
    }

    public boolean isConnected() {
        b_2 current = client;
        return current != null && current.m();
    }

    public static void stop() throws g_2 {
        disconnectMqtt();
    }

    public static void actionStop() {
        try {
            disconnectMqtt();
        } catch (g_2 e) {
            Logger.formatException(e);
        }
    }

    public static synchronized void disconnectMqtt() throws g_2 {
        b_2 current = client;
        client = null;
        if (instance != null && instance.connectTask != null) {
            instance.connectTask.cancel(false);
        }
        if (current != null && current.m()) {
            current.e();
        }
    }

    private synchronized void connect(final Context context) {
        connectTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                String serverUrl = PushUtils.getStringValue("UPNS_SERVER_URL", context);
                String psid = PushUtils.getStringValue("UPNS_PSID", context);
                if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(psid)) {
                    Logger.info("[UPNSJobService] not registered, no connection");
                    return false;
                }
                try {
                    b_2 mqtt = new b_2(serverUrl, psid, new n_2());
                    mqtt.q(new UPNSCallback(context));
                    d_2 options = new d_2();
                    options.k(false);
                    options.l(PushUtils.getIntFromConfig("KEY_MQTT_TIMEOUT", context, 10));
                    options.m((int) PushUtils.getKeepAliveInterval(context));
                    options.n(1000);
                    options.r(psid);
                    options.o(Integer.toHexString(psid.hashCode()).toCharArray());
                    mqtt.c(options);
                    mqtt.s(psid, 1);
                    synchronized (UPNSJobService.class) {
                        // disconnected while connecting: this connection is dropped
                        if (isCancelled()) {
                            mqtt.e();
                            return false;
                        }
                        client = mqtt;
                    }
                    PushLog.logDebug(TAG, "[UPNSJobService] connected " + serverUrl + " topic " + psid);
                    return true;
                } catch (Exception e) {
                    Logger.warn("[UPNSJobService] connect failed: " + e.getMessage());
                    return false;
                }
            }
        };
        connectTask.executeOnExecutor(CONNECT_EXECUTOR);
    }

    public void setScreenWakeLock(boolean on, Context context) {
        if (on) {
            WakeLockHelper.acquireWakeLock(context);
        } else {
            WakeLockHelper.releaseWakeLock();
        }
    }

    public void setScreenOn(boolean on, Context context) {
        screenOn = on;
        setScreenWakeLock(on, context);
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void setForeground(boolean foreground, Context context) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForegroundStarted(boolean started) {
        foregroundStarted = started;
    }

    public void setServiceRunning(boolean running, Context context) {
        serviceRunning = running;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }
}
