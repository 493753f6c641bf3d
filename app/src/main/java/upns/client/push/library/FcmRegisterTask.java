/*
 * Background job that starts FCM registration. After a network check it initializes Firebase. When
 * a token refresh is registered and an old token is stored, it drops the existing FCM token. It
 * then fetches a token, and FcmRegisterCallback handles its arrival. Failures are printed,
 * uploaded in debug mode and reported by a toast, and the task always returns null.
 */
package upns.client.push.library;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;

import app.client.push.library.utils.PushUtils;
import client.push.library.service.PushLogUploader;

class FcmRegisterTask extends AsyncTask<Void, Void, String> {

	final Context appContext;
	final String cuid;
	final String cname;
	final PushRegistrar registrar;

	FcmRegisterTask(PushRegistrar registrar, Context context, String userId, String userName) {
		this.registrar = registrar;
		this.appContext = context;
		this.cuid = userId;
		this.cname = userName;
	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			// Without a network the task ends before touching Firebase, so no token request is
			// made.
			if (PushUtils.checkNetwork(appContext) == false) {
				Logger.verbose("Network is Not Support");
				return null;
			}

			PushLog.logDebug("PushHandler", "Firebase App Init");

			FirebaseApp.initializeApp(appContext);

			boolean isRefresh = PushUtils.isRefreshTokenRegistered(appContext);

			if (isRefresh) {
				Logger.info("delete fcm token");
				String oldToken = PushUtils.getStringWithDefault("GCM_PSID", appContext, "");
				// The delete runs only when GCM_PSID holds a stored token, so a device with
				// nothing stored skips it even when a refresh is registered.
				if (!TextUtils.isEmpty(oldToken)) {
					Logger.info("old token : " + oldToken);
					FirebaseMessaging.getInstance().deleteToken();
				}
			}

			PushLog.logDebug("PushHandler", "Firebase App Init end ");

			PushUtils.fetchFcmToken(appContext, new FcmRegisterCallback(this));

		} catch (Exception ex) {
			ex.printStackTrace();

			if (PushUtils.debugLogging) {
				PushLogUploader.getInstance(appContext).logError(Logger.formatException(ex));
			}

			PushUtils.showTokenFailureToast(appContext);
		}

		return null;
	}
}
