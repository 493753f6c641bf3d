/*
 * Receives a wakeful broadcast, scans every extra and, for each key matching "registration_id"
 * (case-insensitive), starts a background task that builds a ClientInfo from stored config,
 * package name, device id and that id, then hands it to an anonymous
 * client.push.library.service.PushRegistrar. PushRegistrar.mode picks both the method called and
 * the BUNDLE tag of the completion broadcast. Whatever the extras hold, the same intent is then
 * pointed at PushMessagingService, started as a wakeful service, and the broadcast result is set
 * to RESULT_OK.
 */
package m.client.push.library.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import upns.client.push.library.PushRegistrar;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.Logger;
import app.client.push.library.utils.PushUtils;
import client.push.library.service.PushLogUploader;
import client.push.library.service.PushMessagingService;

public class GcmRegistrationReceiver extends WakefulBroadcastReceiver{
	String className = GcmRegistrationReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();

		// Every extra is visited, so the registration branch runs once for each key that matches,
		// for example both "registration_id" and "REGISTRATION_ID" if both were present.
		Set<String> keySet = extras.keySet();
		Iterator<String> keys = keySet.iterator();
		while(keys.hasNext()){
			String actionRegister = "|";
			String key = keys.next();
			Object value = extras.get(key);

			actionRegister += String.format("%s : %s (%s)", key, value.toString(), value.getClass().getName());
			actionRegister +="|";

			if (key.equalsIgnoreCase("registration_id")){

				String regId = extras.getString(key);
				// The work runs on an AsyncTask, so onReceive does not wait for it and the service
				// start below happens before the task finishes.
				new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... params) {
						try {
							// Mapping used here: CUID (default "GUEST") into user type, CNAME
							// (default "GUEST") into login type, package name into user id, device
							// id into auth token, "GCM" as service name and the registration id
							// into server URL.
							ClientInfo clientInfo = new ClientInfo();

							//GCM RegId 전송
							clientInfo.setUserType(PushUtils.getStringWithDefault("CUID", context, "GUEST"));
							clientInfo.setLoginType(PushUtils.getStringWithDefault("CNAME", context, "GUEST"));
							clientInfo.setUserId(PushUtils.resolvePackageName(context));
							clientInfo.setAuthToken(PushUtils.getDeviceId(context));
							clientInfo.setServiceName("GCM");
							clientInfo.setServerUrl(regId);

							// Default mode calls onRegisterFailed and reports ".REG_PUSHSERVICE";
							// any other mode calls onUnregistered and reports
							// ".REG_SERVICE_AND_USER".
							if (PushRegistrar.mode == PushRegistrar.MODE_DEFAULT)
							{
								client.push.library.service.PushRegistrar action = new client.push.library.service.PushRegistrar() {
									@Override
									public void onResult(Map<String,String> result){
										String message = "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString();
										// The action is the package name plus ".ACTION_COMPLETED",
										// so for package a.b it is "a.b.ACTION_COMPLETED".
										// API_TYPE "GCM" lets listeners tell this apart from the
										// same BUNDLE tags sent with API_TYPE "UPNS".
										Intent gcmIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
										gcmIntent.putExtra("API_TYPE", "GCM");
										gcmIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
										gcmIntent.putExtra("RESULT", result.toString());
										PushUtils.sendPushBroadcast(context, gcmIntent);
									}
								};

								action.onRegisterFailed(context, clientInfo);
							}else{
								client.push.library.service.PushRegistrar action = new client.push.library.service.PushRegistrar() {
									@Override
									public void onResult(Map<String,String> result){
										String message = "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString();
										Intent gcmIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
										gcmIntent.putExtra("API_TYPE", "GCM");
										gcmIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");// 서비스도 등록하고 유저 등록한다.
										gcmIntent.putExtra("RESULT", result.toString());
										PushUtils.sendPushBroadcast(context, gcmIntent);
									}
								};

								action.onUnregistered(context, clientInfo);
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (PushUtils.debugLogging){
								PushLogUploader.getInstance(context).logError(Logger.formatException(e));
							}
						}
						return null;
					}

				}.execute(null, null, null);

			}
		}


		// setComponent changes and returns the received intent itself, so the service gets the
		// original extras, including the registration id.
		Intent serviceIntent = intent.setComponent(new ComponentName(context.getPackageName(), PushMessagingService.class.getName()));
		startWakefulService(context, serviceIntent);
		setResultCode(android.app.Activity.RESULT_OK);
	}
}
