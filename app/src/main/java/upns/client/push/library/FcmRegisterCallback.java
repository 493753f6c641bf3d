/*
 * Handles the FCM token obtained for a first registration. It stores the token and builds a
 * ClientInfo from the token, the device id, the package name, the FcmRegisterTask's user id and
 * name, and the static PushRegistrar config. It then broadcasts that ClientInfo to the app's own
 * ACTION_GCM receivers. It differs from the change callback in always using the task's user id as
 * user type and in its BUNDLE value.
 */
package upns.client.push.library;

import android.content.Intent;
import android.text.TextUtils;

import callback.TokenCallback;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;

import app.client.push.library.utils.PushUtils;
import client.push.library.service.PushLogUploader;

class FcmRegisterCallback implements TokenCallback {

	private final FcmRegisterTask task;


	FcmRegisterCallback(FcmRegisterTask task) {
		this.task = task;
	}

	@Override
	public void onToken(String gcmToken) {

		PushLog.logDebug("PushHandler", "[registerGcmServiceAndUser] regId: " + gcmToken);

		// A missing token is only logged; storage and the broadcast still go ahead with it.
		if (TextUtils.isEmpty(gcmToken)) {

			if (PushUtils.debugLogging) {
				PushLogUploader.getInstance(task.appContext).logError(Logger.formatLocation("gcm token is null"));
			}

			Logger.verbose("fcm token is null");
		}

		if (PushRegistrar.pushConfig.getServerUrl().equals("GCM")) {
			PushUtils.putStringToStorage("CUID", task.cuid, task.appContext);
			PushUtils.putStringToStorage("CNAME", task.cname, task.appContext);
		}

		// The token is stored under GCM_PSID, which PushMessageHandler later reads as the key for
		// PVK payloads and as the PSID extra.
		PushUtils.putStringToStorage("GCM_PSID", gcmToken, task.appContext);

		ClientInfo client = new ClientInfo();
		client.setUserId(PushUtils.resolvePackageName(task.appContext));
		client.setUserType(task.cuid);
		client.setLoginType(task.cname);
		client.setAuthToken(PushUtils.getDeviceId(task.appContext));
		client.setServerUrl(gcmToken);
		client.setServiceName("GCM");
		client.setPushToken(PushRegistrar.pushConfig.getModel());
		client.setSessionId(PushRegistrar.pushConfig.getLanguage());
		client.setPackageName(PushRegistrar.pushConfig.getSdkVersion());
		client.setSdkVersion(PushRegistrar.pushConfig.getVersion());

		Intent regIntent = new Intent(task.appContext.getPackageName() + ".ACTION_GCM");
		regIntent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
		regIntent.putExtra("regist_push_info", client);
		PushUtils.sendPushBroadcast(task.appContext, regIntent);
	}

}
