/*
 * Runs a popup video player as a foreground service. start() stores the play data in static fields
 * and calls startService. onStartCommand then posts work to the main looper. That work copies the
 * stored url, title and subtitle back into the data, swaps in a fresh PopupPlayerView2, registers
 * a screen broadcast receiver, and calls startForeground with an ongoing notification. Shutdown
 * goes through stop() or the system. onDestroy drops any pending start work and releases the
 * player and receiver.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.PlayData;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

public class PopupPlayerService extends Service {

    /**
     * On the main looper: the system builds the service there, and the players build throwaway
     * instances for start/stop on other threads too (timer tasks), which have no looper.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * These are static so the values written by start() on one instance are read by the instance
     * the system creates for onStartCommand.
     */
    static PlayData popupData;
    static String url;
    static String title;
    static String subtitle;


    /**
     * The string named notification_channel_id is the channel ID (held in the variable named
     * description). It must match the ID used by the builder in onStartCommand. Creating a channel
     * whose ID already exists does not make a second one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String name = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_id);
        int importance = NotificationManager.IMPORTANCE_NONE;

        NotificationChannel channel = new NotificationChannel(description, name, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs before each new player and again on destroy, so at most one player window exists at a
     * time.
     */
    private void releasePlayers() {
        if (modernPlayer != null){
            modernPlayer.release();
            modernPlayer = null;
        }
        if (legacyPlayer != null){
            legacyPlayer.release();
            legacyPlayer = null;
        }
        unregisterScreenReceiver();
    }

    /**
     * The flags overload of registerReceiver is used from API 26 onward; older releases use the
     * two-argument form.
     */
    private void registerScreenReceiver(){
        screenReceiver = new ScreenReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(screenReceiver, iFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenReceiver, iFilter);
        }
    }

    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // hasText guards the switch, since switching on a null String throws
            // NullPointerException.
            if (StringUtils.hasText(action)) {
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                        break;

                    case Intent.ACTION_SCREEN_ON:
                        break;

                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        break;

                }
            }
        }
    }

    /**
     * After startPlayer, only the field matching the window-player setting holds a player; the
     * other one is null.
     */
    PopupPlayerView2 legacyPlayer;
    PopupPlayerView2 modernPlayer;
    ScreenReceiver screenReceiver;


    /**
     * Releasing first keeps repeated start commands from stacking windows, and it unregisters the
     * old receiver before a new one replaces it.
     */
    private void startPlayer(){
        releasePlayers();
        if (PlayerPrefs.isWindowPlayer(getApplicationContext())){
            modernPlayer = new PopupPlayerView2(this, popupData);
            modernPlayer.show();
        }
        else {
            legacyPlayer = new PopupPlayerView2(this, popupData);
            legacyPlayer.show();
        }
        registerScreenReceiver();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The reference is not cleared afterwards, so a second release lands in this catch.
     */
    private void unregisterScreenReceiver(){
        try {
            if (screenReceiver != null)
                unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public PopupPlayerService() {

    }

    /**
     * pdat must be non-null. The static fields must be set before startService, because the posted
     * start work reads them.
     */
    public void start(Context context, PlayData pdat){
        Intent serviceIntent = new Intent(context, PopupPlayerService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        popupData = pdat;
        url = pdat.mrl;
        title = pdat.playTitle;
        subtitle = pdat.subtitle;
        context.startService(serviceIntent);
    }

    public void stop(Context context){
        Intent serviceIntent = new Intent(context, PopupPlayerService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Removing callbacks drops a start that is posted but not yet run, so no player is created
     * after the service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        releasePlayers();
    }

    /**
     * startId is passed as the notification ID. It starts at 1, which satisfies startForeground's
     * rule that the ID be non-zero.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is on the main looper, so the player and startForeground run there after
        // this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Copies the values that start() saved back into the shared data object before the
                // view is built from it.
                popupData.mrl = PopupPlayerService.url;
                popupData.playTitle = PopupPlayerService.title;
                popupData.subtitle = PopupPlayerService.subtitle;

                startPlayer();
                Notification notification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel();
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(getString(R.string.popup_notification_title))
                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                            .setCategory(Notification.CATEGORY_SERVICE);

                    notification = notificationBuilder.build();
                }
                else {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(getString(R.string.popup_notification_title))
                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                            .setCategory(Notification.CATEGORY_SERVICE);

                    notification = notificationBuilder.build();
                }

                // The three-argument startForeground with a service type exists from API 29
                // onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(startId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(startId, notification);
                }
            }
        });

        // START_STICKY_COMPATIBILITY lets the system recreate the service after it is killed,
        // without promising another onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
