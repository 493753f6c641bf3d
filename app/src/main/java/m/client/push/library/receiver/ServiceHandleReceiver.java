/*
 * Starts, stops and reschedules UPNSJobService in response to boot, package-replaced, screen and
 * user-present broadcasts, and to package-scoped START, STOP and RESTART actions. A persisted
 * UPNS_STOP flag records whether the service was stopped and gates the boot, screen and restart
 * handling. A static FirebaseJobDispatcher, shared by all broadcasts in the process, schedules the
 * recurring job tagged "UPNS" and is cleared on every stop. The start paths schedule that job with
 * an execution window derived from the client config.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.C_2;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

import upns.client.push.library.PushRegistrar;
import com.client.push.library.common.ClientConfig;
import com.client.push.library.common.PushConstants;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;
import client.push.library.service.UPNSJobService;
import app.client.push.library.utils.PushUtils;

public class ServiceHandleReceiver extends BroadcastReceiver {

	static final String JOB_TAG = "UPNS";

	static	long restartTime ;

	/**
	 * Shared by all receiver instances. It stays null until a start or stop path creates it, and
	 * every stop path resets it to null; the RESTART branch checks this.
	 */
	private static FirebaseJobDispatcher jobDispatcher;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final ClientConfig info = PushRegistrar.getInstance().getPushConfig(context);
		// Read once here, before the stop block below may write true, so this broadcast still acts
		// on the earlier value.
		final boolean isStop = PushUtils.getBooleanFromConfig("UPNS_STOP", context, false);



		Logger.error(intent.getStringExtra("LOCAL_BROADCAST"));
		try {
			Logger.info("ServiceHandleReceiver, intent.getAction()::"+ intent.getAction());
		} catch(Exception e) {
			Logger.info("[ServiceHandleReceiver] error Intent Bundle : "+e);
		}

		// UPNS Stop
		if (info == null
				|| TextUtils.isEmpty(info.getServerUrl())
				|| info.getServerUrl().equals("GCM")
				) {
			// A missing config, an empty server URL or the URL "GCM" marks the service stopped.
			// Only a STOP action is finished inside this block; any other action falls through to
			// the start handling below.
			try{
				Logger.info(info == null ?  "info null" : "info : not null");
				Logger.info(info.getServerUrl());
				
				PushUtils.putBooleanToConfig("UPNS_STOP", true, context);
			}catch(Exception e){}



			if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")){
				Logger.info("[ServiceHandleReceiver] Stop Intent received!");
				
				try {
					UPNSJobService.stop();
				} catch (mpush.eclipse.paho.client.mqttv3.g_2 e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				// A dispatcher is created here only so the call below has a target. It is then set
				// to null, so RESTART broadcasts return early until a start path runs again.
				if (jobDispatcher == null) {
					Logger.verbose("stop");
					jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
				}
				jobDispatcher.b();
				jobDispatcher = null;
				
				PushUtils.putBooleanToConfig("UPNS_STOP", true, context);
				
				
				return;
			}
		}

		// UPNS Start
		int interval = PushConstants.DEFAULT_INTERVAL_MS;
		// The interval is getSdkVersion parsed as an integer. Any failure, including a null
		// config, falls back to DEFAULT_INTERVAL_MS.
		try {
			interval = Integer.parseInt(info.getSdkVersion());
		}catch(Exception e) {
			interval = PushConstants.DEFAULT_INTERVAL_MS;
		}
		
		// Trigger.executionWindow takes seconds, so a parsed value of 300 gives a window of 300 to
		// 360 seconds.
		int maxInterval = interval + 60;
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
		 || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)
		 ) {
			PushLog.logInfo("ServiceHandleReceiver", "[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");
			
			 // A stopped service is not restarted on boot or on a package update.
			 if (isStop) {
				 return;
			 }

			 UPNSJobService.getInstance().onBootCompleted(context, intent);


			 
			 if (jobDispatcher != null) {
				 jobDispatcher.b();
			 } else {
				 jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
			 }

			 // Only the boot job carries the ".START_PUSHSERVICE" ACTION extra; the job built for
			 // START_PUSHSERVICE has none.
			 Bundle extras = new Bundle();
			 extras.putString("ACTION", ".START_PUSHSERVICE");

			 Job myJob = jobDispatcher.newJobBuilder()
					 	.setTag(ServiceHandleReceiver.JOB_TAG)
					 	.x(true)
			 			.setService(UPNSJobService.class)
			 			.w(2)
			 			.setTrigger(Trigger.executionWindow(interval, maxInterval))
			 			.y(true)
			 			.z(C_2.f)
			 			.u(2, 4)
			 
			 			.setExtras(extras)
			 			.build();

			 jobDispatcher.d(myJob);

			 // Scheduling clears the stop flag, so later screen and restart broadcasts act again.
			 PushUtils.putBooleanToConfig("UPNS_STOP", false, context);
			 
				Logger.info("restart interval : " + interval);
				Logger.info("max restart interval : " + maxInterval);
			 


		}else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)
				|| intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)
				){
			if (isStop) {
				Logger.verbose("service stop");
				return;
			}

			Bundle extras = new Bundle();
			extras.putString("ACTION", ".RESTART_PUSHSERVICE");

			// Screen and user-present events only start the service directly; they schedule no job
			// and leave the dispatcher as it is.
			UPNSJobService.getInstance().start(context);
		}else if (intent.getAction().equals(context.getPackageName() + ".START_PUSHSERVICE")){



			UPNSJobService.getInstance().start(context);
			
			if (jobDispatcher != null) {
				jobDispatcher.b();
			} else {
				jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
			}

			Job myJob = jobDispatcher.newJobBuilder()
					.setTag(ServiceHandleReceiver.JOB_TAG)
					.x(true)
					.w(2)
					.setService(UPNSJobService.class)
					.setTrigger(Trigger.executionWindow(interval, maxInterval))
					.y(true)
					.z(C_2.f)
					.u(2, 4)

					.build();

			jobDispatcher.d(myJob);
			
			Logger.info("restart interval : " + interval);
			Logger.info("max restart interval : " + maxInterval);

			PushUtils.putBooleanToConfig("UPNS_STOP", false, context);


			return;

		}else if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")){
			Logger.info("[ServiceHandleReceiver] Stop Intent received!");
			

			try {
				UPNSJobService.stop();
				Logger.info("UPNSJobSerive stop");
			} catch (mpush.eclipse.paho.client.mqttv3.g_2 e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			if (jobDispatcher == null) {
				Logger.verbose("stop");
				jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
			}
			jobDispatcher.b();
			jobDispatcher = null;
			
			Logger.info(".STOP_PUSHSERVICE");
			
			PushUtils.putBooleanToConfig("UPNS_STOP", true, context);

			Logger.info("UPNSJobSerive stop");
			
			return;
		}else if (intent.getAction().equals(context.getPackageName() + ".RESTART_PUSHSERVICE")){
			Logger.info("[ServiceHandleReceiver] Reconnect Intent received!");
			// A null dispatcher means no start path has run in this process since it loaded or
			// since the last stop, so the restart request is ignored.
			if (jobDispatcher == null){
				return;
			}
			if (isStop) {
				Logger.error("upns_stop");
				return;
			}

			// The ACTION extra selects the work: ".RESTART_PUSHSERVICE" starts the service and
			// ".REALLOCATE_PUSHSERVICE" calls reallocate. ".KEEPALIVE_PUSHSERVICE", any other
			// value and an empty value do nothing.
			String action = intent.getExtras().getString("ACTION");
			if(!TextUtils.isEmpty(action)) {
				PushLog.logInfo("ServiceHandleReceiver","[extra] "+ action);

				if (action.equals(".RESTART_PUSHSERVICE")) {
					UPNSJobService.getInstance().start(context);
				} else if (action.equals(".KEEPALIVE_PUSHSERVICE")) {
					// keep-alive needs no action here
				} else if (action.equals(".REALLOCATE_PUSHSERVICE")) {
					UPNSJobService.getInstance().reallocate(context);
				}
			}
		}
	}
}
