/*
 * Android service that keeps the push library in the foreground for a limited time and stops on
 * request. Running state lives in the UPNSJobService singleton. onCreate and the restart action
 * set it and mark the foreground as started, onDestroy clears both, and the stop actions act only
 * while it reports running. Every onStartCommand first calls startForeground with notification id
 * 1, then dispatches on the intent action. The restart action schedules leaving the foreground
 * after a configured delay and asks UPNSJobService to restart.
 */
package client.push.library.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.RestrictTo;

import com.client.push.library.common.Logger;

import app.client.push.library.utils.PushUtils;

public class UPNSConnectService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * On API 26 and later, the notification is removed before stopSelf ends the service. Earlier
     * versions only call stopSelf.
     */
    private void stopForegroundService()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }else {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        Logger.verbose("Inside onCreate() API");
        // The flag lives in the singleton rather than in this instance, so setup is skipped
        // whenever it already reports running.
        if(!UPNSJobService.getInstance().isServiceRunning())
        {
            Logger.info("start service");
            UPNSJobService.getInstance().setServiceRunning(true, this);

            // KEY_USE_CHANNEL defaults to true; API 26 and later always need a channel, so only
            // older versions take the channel-less builder path below.
            boolean useChannel = PushUtils.getBooleanFromConfig("KEY_USE_CHANNEL", this, true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ForegroundHelper.startForegroundCompat(this);
            }else {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                }
                // Uses id 1, the same id as ForegroundHelper, so every path replaces a single
                // foreground notification.
                startForeground(1, builder.getNotification());
            }
            UPNSJobService.getInstance().setForegroundStarted(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.warn("inside onDestroy() API");
        UPNSJobService.getInstance().setServiceRunning(false,this);
        UPNSJobService.getInstance().setForegroundStarted(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Needs a non-null intent with a non-null action; both are used without checks here and
        // below.
        Logger.warn(intent.getAction());

        // Runs before the action is examined, so even a stop request enters the foreground before
        // the service may stop itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundHelper.startForegroundCompat(this);
        }else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            startForeground(1, builder.getNotification());
        }

        // The stop action is matched as a substring, so any action containing
        // ".ACTION_FOREGROUND_STOP" qualifies. The other two actions need an exact match.
        if(intent.getAction().contains(".ACTION_FOREGROUND_STOP"))
        {
            if(UPNSJobService.getInstance().isServiceRunning())
            {
                stopForegroundService();
            }
        }else if(intent.getAction().equals(".RESTART_PUSHSERVICE"))
        {
            if(!UPNSJobService.getInstance().isServiceRunning()) {
                Logger.info("start service");
                UPNSJobService.getInstance().setServiceRunning(true,  this);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundHelper.startForegroundCompat(this);
                }else {
                    Notification.Builder builder = new Notification.Builder(this);
                    builder.setContentTitle("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                    }
                    startForeground(1, builder.getNotification());
                }
                UPNSJobService.getInstance().setForegroundStarted(true);
            }

            // Defaults to 15000 ms, and any exception while reading the config keeps that value.
            int stopTime = 15000;

            try {
                stopTime = PushUtils.getIntFromConfig("KEY_FOREGROUND_SERVICE_RUN_TIME", this, 15000);
            }catch (Exception e){}

            // leave the foreground state again after the configured run time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task checks the flag again, so nothing happens if the service
                    // was already marked stopped in the meantime.
                    if(UPNSJobService.getInstance().isServiceRunning())
                    {
                        stopForegroundService();
                    }
                }
            }, stopTime);

            if( intent.getAction().equals(".RESTART_PUSHSERVICE") )
            {
                UPNSJobService.getInstance().restartService(this, false);
            }
        }else if(intent.getAction().equals("ACTION_UPNS_STOP"))
        {
            if(UPNSJobService.getInstance().isServiceRunning())
            {
                ((NotificationManager) this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(".DOZE_DUMMY_STRING", 1);
                stopForegroundService();
            }
        }
        // If the process is killed, the system does not recreate the service unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Starts a service in the foreground with a minimal notification on a channel named after the app.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static class ForegroundHelper
    {
        /**
         * A transparent 1×1 bitmap serves as the small icon, which a foreground notification must
         * have. No title or text is set.
         */
        private static Notification buildNotification(Service service, String channelId)
        {
            final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Notification.Builder builder = new Notification.Builder(service, channelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and later, shows the notification at once instead of letting the
                // system delay it.
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            builder.setSmallIcon(Icon.createWithBitmap(bitmap));

            return builder.build();
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        private static String createChannel(Service service)
        {
            // The package name stays as the channel id if the label lookup fails.
            String channelId = service.getPackageName();

            try {
                PackageManager packageManager = service.getPackageManager();
                ApplicationInfo applicationInfo;

                applicationInfo = packageManager.getApplicationInfo(service.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                // The label is used as both the channel id and the channel name. The cast requires
                // getApplicationLabel to return a String.
                channelId = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists only updates its name and keeps the
            // user's settings, so repeating this on each start has no further effect.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_MIN);

            notificationChannel.setVibrationPattern(new long[]{0L});
            notificationManager.createNotificationChannel(notificationChannel);

            return channelId;
        }

        public static void startForegroundCompat(Service service)
        {
            // Uses id 1, as the older-API branches do, so later calls update the same
            // notification.
            service.startForeground(1, buildNotification(service, createChannel(service)));
        }
    }
}
