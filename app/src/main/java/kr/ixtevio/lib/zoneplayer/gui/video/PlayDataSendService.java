/*
 * Bound and started service that forwards play-data strings from clients to broadcast receivers in
 * this app, and keeps itself in the foreground. A client binds, gets the Messenger binder from
 * onBind, and sends MSG_PLAY_DATA messages whose Bundle holds the string under
 * EXTRA_DATA_LATEST_PLAY. IncomingHandler logs the string in debug mode, then rebroadcasts it as
 * ACTION_RECEIVE_PLAY_DATA limited to this package. Both onBind and onStartCommand post the same
 * notification setup to the handler, which creates the channel on Android O and later and then
 * calls startForeground.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.util.Logger;

public class PlayDataSendService extends Service {
	/**
	 * Action of the broadcast sent for each play-data message that has a string under the key.
	 */
	public static final String ACTION_RECEIVE_PLAY_DATA = "action_receive_play_data";
	/**
	 * Bundle key used both in the incoming Message data and in the outgoing broadcast extra, so
	 * senders and receivers must agree on it.
	 */
	public static final String EXTRA_DATA_LATEST_PLAY = "data_latest_play";
	
	/**
	 * The only Message.what code the handler acts on; any other code goes to the default Handler
	 * behavior.
	 */
	public static final int MSG_PLAY_DATA = 1;
	
	/**
	 * Uses the Looper of the thread that creates the service and runs the notification setup
	 * posted from onBind and onStartCommand.
	 */
	Handler handler = new Handler();
	
	/**
	 * Its binder is what onBind returns, so every message a bound client sends is delivered to
	 * IncomingHandler.
	 */
	final Messenger messenger = new Messenger(new IncomingHandler());
	
	/**
	 * Declared as an inner, non-static class so it can call the service's getApplicationContext,
	 * getPackageName and sendBroadcast.
	 */
	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_PLAY_DATA:
					// A message without a bundle, or without a string under the key, is dropped
					// and produces no broadcast.
					if(msg.getData() == null || msg.getData().getString(EXTRA_DATA_LATEST_PLAY) == null) return;
					
					// The file log and log output happen only in debug mode; the broadcast below
					// is sent in either case.
					if(kr.ixtevio.lib.zoneplayer.util.PlayerPrefs.isDebug(getApplicationContext())) {
						Logger.writeLog(getApplicationContext(), msg.getData().getString(EXTRA_DATA_LATEST_PLAY));
						
						Logger.log(msg.getData().getString(EXTRA_DATA_LATEST_PLAY));
					}
					
					Intent intent = new Intent(ACTION_RECEIVE_PLAY_DATA);
					intent.putExtra(EXTRA_DATA_LATEST_PLAY, msg.getData().getString(EXTRA_DATA_LATEST_PLAY));
					// Setting the package keeps the broadcast inside this app.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				break;
				
				default:
					super.handleMessage(msg);
				
			}
		}
	}
	
	/**
	 * Registers the channel the foreground notification uses, which notifications need from
	 * Android O. Creating a channel with an ID that already exists does not duplicate it, so
	 * running this on every bind or start is harmless.
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	private void createNotificationChannel() {
		String description = getString(R.string.notification_channel_name);
		
		// On O and later the channel's importance decides how the notification is shown, not the
		// priority set on the builder.
		int importance = NotificationManager.IMPORTANCE_NONE;
		NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), description, importance);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// getSystemService may return null; in that case no channel is created.
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Posted rather than run inline, so the foreground setup runs after onBind has returned
		// the binder.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Notification notification;
				
				// Both branches build the same notification; only the O-and-later branch first
				// creates the channel that the ID refers to.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					createNotificationChannel();
					
					notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(getString(R.string.play_data_notification_title))
					.setPriority(4)
					.setCategory(Notification.CATEGORY_SERVICE)
					.build();
				} else {
					notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(getString(R.string.play_data_notification_title))
					.setPriority(4)
					.setCategory(Notification.CATEGORY_SERVICE)
					.build();
				}
				
				// From Android Q the three-argument form declares the data-sync service type;
				// older versions use the two-argument form.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// The bound path always uses the fixed notification ID 20000.
					startForeground(20000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
				} else {
					startForeground(20000, notification);
				}
			}
		});
		
		return messenger.getBinder();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// Same foreground setup as onBind, posted so that onStartCommand returns at once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Notification notification;
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					createNotificationChannel();
					
					notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(getString(R.string.play_data_notification_title))
					.setPriority(4)
					.setCategory(Notification.CATEGORY_SERVICE)
					.build();
				} else {
					notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(getString(R.string.play_data_notification_title))
					.setPriority(4)
					.setCategory(Notification.CATEGORY_SERVICE)
					.build();
				}
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// Here the notification ID is this request's startId, so the first start uses
					// ID 1 and a second start uses ID 2.
					startForeground(startId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
				} else {
					startForeground(startId, notification);
				}
			}
		});
		
		// Asks the system to recreate the service after it is killed, with no guarantee that
		// onStartCommand is called again.
		return START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
}
