/*
 * Background job for changing the user tied to this device's push registration. It loads the
 * shared config if it is absent and stops when there is no network. It then requests the FCM token
 * with an FcmChangeCallback, which reads this task's fields. Any exception is printed, uploaded
 * when debug logging is on and shown as a token failure toast, and the result is always null.
 */
package upns.client.push.library;

import android.content.Context;
import android.os.AsyncTask;

import com.client.push.library.common.Logger;

import app.client.push.library.utils.PushUtils;
import client.push.library.service.PushLogUploader;

class FcmChangeTask extends AsyncTask<Void, Void, String> {

	final Context appContext;
	final String cuid;
	final String cname;
	final PushRegistrar registrar;

	FcmChangeTask(PushRegistrar registrar, Context context, String userId, String userName) {
		this.registrar = registrar;
		this.appContext = context;
		this.cuid = userId;
		this.cname = userName;
	}

	@Override
	protected String doInBackground(Void... params) {

		try {

			if (PushRegistrar.pushConfig == null) {
				registrar.initConfig(appContext);
			}

			if (PushUtils.checkNetwork(appContext) == false) {
				Logger.verbose("Network is Not Support");
				return null;
			}

			PushUtils.fetchFcmToken(appContext, new FcmChangeCallback(this));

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
