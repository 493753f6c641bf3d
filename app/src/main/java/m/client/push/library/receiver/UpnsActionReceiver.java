/*
 * Dispatches control broadcasts by their "BUNDLE" string extra. After config is loaded, a missing
 * BUNDLE only starts the push job and a wrong action is ignored. Each known BUNDLE value reads its
 * payload extra (ClientInfo, PushMessage, PushParams, a group name or a JSON string), creates an
 * anonymous PushRegistrar3 and calls one of its methods. Most onResult callbacks broadcast package
 * name + ".ACTION_COMPLETED" with API_TYPE "UPNS", a BUNDLE tag equal to the request minus its
 * "UPNS_" prefix, and RESULT as the result map's text. Any exception anywhere in the dispatch is
 * caught at the end and only formatted.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Map;

import upns.client.push.library.PushRegistrar;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.PushMessage;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.PushParams;
import app.client.push.library.utils.PushUtils;
import client.push.library.service.PushRegistrar3;
import client.push.library.service.UPNSJobService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 유피에스  컨트롤 브로드 케스트 수신 리시버
 * register. un-register
 * send message etc.
 *
 */
public class UpnsActionReceiver extends BroadcastReceiver {

	/**
	 * Tag passed to every PushLog.logDebug call in the callbacks.
	 */
	private static final String TAG = "UpnsActionReceiver";
	/**
	 * Overwritten on each onReceive. The callbacks read it through UpnsActionReceiver.this, so
	 * they use the context of the latest onReceive on this instance.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Set first, before any callback is built, because every onResult that broadcasts reads
		// this field.
		this.context = context;
		try {
			// Config is loaded before any check, so even the empty-bundle path below runs with it.
			PushRegistrar.getInstance().initConfig(context);

			String actionBundle = intent.getStringExtra("BUNDLE");

			// Checked before the action test, so an intent with any action but no BUNDLE still
			// starts the push job.
			if (actionBundle == null) {
				Logger.info("[UpnsActionReceiver] Empty Bundle !!");
				UPNSJobService.getInstance().startPushJob(context);
				return;
			}

			String activityCheck = intent.getStringExtra("LOCAL_BROADCAST");
			Logger.error(activityCheck);
			// getAction() and getExtras() are dereferenced here; if either is null, the
			// NullPointerException goes to the outer catch and nothing is dispatched.
			Logger.info(intent.getAction().toString());
			Logger.info(intent.getExtras().toString());

			// Only an exact match passes; for package a.b the action must be "a.b.ACTION_UPNS".
			if (!intent.getAction().equals(context.getPackageName() + ".ACTION_UPNS"))
			{
				// not supported action
				Logger.info("[UpnsActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_UPNS");
				return;
			}

			// BUNDLE values are compared with case-sensitive equals and are all distinct, so the
			// order of this chain does not change which branch runs.
			if(actionBundle.equals(".UPNS_IS_REGISTERED_SERVICE")){  // api check
				// The cast payload may be null if the extra is absent; it is passed on as is.
				ClientInfo clientInfo = (ClientInfo) intent.getSerializableExtra("upns_checkon_info");

				PushRegistrar3 registActionUPNSService = new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						Logger.debug(result.toString());
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");

						uPNSintent.putExtra("API_TYPE", "UPNS");
						uPNSintent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				registActionUPNSService.onServiceRegistered(context, clientInfo);
			}else if(actionBundle.equals(".UPNS_REG_PUSHSERVICE")){
				ClientInfo uPNSCheckClientInfo = (ClientInfo) intent.getSerializableExtra("regist_push_info");

				PushRegistrar3 registUPNSService = new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! taskNo: " + result.toString());

						uPNSintent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				// Reports ".REG_PUSHSERVICE", the same tag that GcmRegistrationReceiver sends in
				// default mode; only API_TYPE differs.
				registUPNSService.onRegisterFailed(context, uPNSCheckClientInfo);
			}else if(actionBundle.equals(".UPNS_UNREG_PUSHSERVICE")){
				PushRegistrar3 unregUPNSService =  new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");

						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				// Unregistering takes no payload, only the context.
				unregUPNSService.onConfigChanged(context);
			}else if(actionBundle.equals(".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE")){
				PushRegistrar3 changeCnameUnregUPNSService =  new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
					}
				};

				// Calls the same method as plain unregister, but this onResult only logs, so no
				// completion broadcast is sent for the change flow.
				changeCnameUnregUPNSService.onConfigChanged(context);
			}else if(actionBundle.equals(".UPNS_REG_SERVICE_AND_USER")){
				ClientInfo uPNSCheckClientInfo = (ClientInfo) intent.getSerializableExtra("regist_push_info");

				PushRegistrar3 registServiceAndUserAction = new PushRegistrar3() {
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				// This branch and the next both call onUnregistered with "regist_push_info". They
				// differ only in the reported tag, ".REG_SERVICE_AND_USER" or
				// ".REG_SERVICE_AND_USER_FOR_CHANGE", which lets a listener tell the two flows
				// apart.
				registServiceAndUserAction.onUnregistered(context, uPNSCheckClientInfo);
			}else if(actionBundle.equals(".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE")){
				ClientInfo uPNSCheckClientInfo = (ClientInfo) intent.getSerializableExtra("regist_push_info");

				PushRegistrar3 registServiceAndUserAction = new PushRegistrar3() {
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				registServiceAndUserAction.onUnregistered(context, uPNSCheckClientInfo);
			}else if(actionBundle.equals(".UPNS_REG_USER")){
				ClientInfo uPNSCheckClientInfo = (ClientInfo) intent.getSerializableExtra("regist_push_info");

				PushRegistrar3 registUserAction = new PushRegistrar3() {
					@Override
					public void onResult(Map<String, String> result) {

						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						// Unlike the other callbacks, this log line leaves out the result.
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: ");
						uPNSintent.putExtra("BUNDLE", ".REG_USER");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				registUserAction.onRegistered(context, uPNSCheckClientInfo);
			}else if(actionBundle.equals(".UPNS_UNREG_USER")){
				ClientInfo uPNSCheckClientInfo = (ClientInfo) intent.getSerializableExtra("regist_push_info");

				PushRegistrar3 unRegistUserAction = new PushRegistrar3() {
					@Override
					public void onResult(Map<String, String> result) {
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".UNREG_USER");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				// User removal calls onServiceDeleted and reports ".UNREG_USER".
				unRegistUserAction.onServiceDeleted(context, uPNSCheckClientInfo);
			}else if(actionBundle.equals(".UPNS_SEND_MESSAGE")){
				PushMessage sendMessageInfo = (PushMessage) intent.getSerializableExtra("send_msg_info");

				PushRegistrar3 sendMsgAction = new PushRegistrar3(){
					@Override
					public void onResult(Map<String, String> result) {
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".SEND_MESSAGE");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);

					}
				};

				// The PushMessage from "send_msg_info" is passed unchanged, including null if the
				// extra is absent.
				sendMsgAction.onMessageSent(context, sendMessageInfo);
			}else if(actionBundle.equals(".UPNS_READ_CONFIRM")){
				PushParams params = (PushParams) intent.getSerializableExtra("read_msg_info");
				PushRegistrar3 readConfirmAction = new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".READ_CONFIRM");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				readConfirmAction.onReadConfirmed(context, params);
			}else if(actionBundle.equals(".UPNS_RECEIVE_CONFIRM")){
				PushParams params = (PushParams) intent.getSerializableExtra("receive_msg_info");
				// A null params throws here and ends in the outer catch.
				String jobMode = params.getProtocolVersion();
				// Protocol version "1" goes to UPNSJobService with the app key and sends no
				// completion broadcast. Any other value, including null (because "1".equals(null)
				// is false), uses onReadFailed and reports ".RECEIVE_CONFIRM".
				if ("1".equals(jobMode))
				{
					UPNSJobService.getInstance().sendReceiveConfirm(this.context, params.getAppKey());

				}else
				{
					PushRegistrar3 recvConfirmAction = new PushRegistrar3(){
						@Override
						public void onResult(Map<String,String> result){
							Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
							uPNSintent.putExtra("API_TYPE", "UPNS");

							PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! taskNo: " + result.toString());
							uPNSintent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
							uPNSintent.putExtra("RESULT", result.toString());
							PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
						}
					};
					recvConfirmAction.onReadFailed(context , params);
				}

			}else if(actionBundle.equals(".UPNS_REG_GROUP")){
				// The group name is a plain string extra. Adding a group uses onTokenUpdate; the
				// removal branch below uses onGroupChanged with the same extra key.
				String groupName = intent.getStringExtra("group_info");

				PushRegistrar3 groupRegiAction = new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".REG_GROUP");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				groupRegiAction.onTokenUpdate(context, groupName);
			}else if(actionBundle.equals(".UPNS_UNREG_GROUP")){
				String groupName= intent.getStringExtra("group_info");

				PushRegistrar3 groupRemoveAction = new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result){
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".UNREG_GROUP");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);
					}
				};

				groupRemoveAction.onGroupChanged(context, groupName);
			}else if(actionBundle.equals(".UPNS_SUBSCRIBE")){

				// The stop flag is cleared before the job starts, so the job sees "UPNS_STOP" as
				// false.
				PushUtils.putBooleanToConfig("UPNS_STOP", false, context);

				UPNSJobService.getInstance().startPushJob(this.context);

			}else if(actionBundle.equals(".UPNS_INITBADGENO")){
				
				// If parsing fails, the error is only printed and onPushMessage receives null.
				JSONObject initBadgeNo = null;
				try {
					initBadgeNo =new JSONObject(intent.getStringExtra("badge_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				PushRegistrar3 initBadgeCompletedAction = new PushRegistrar3() {
					@Override
					public void onResult(Map<String, String> result) {
						Intent uPNSintent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
						uPNSintent.putExtra("API_TYPE", "UPNS");
						PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + result.toString());
						uPNSintent.putExtra("BUNDLE", ".INITBADGENO");
						uPNSintent.putExtra("RESULT", result.toString());
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, uPNSintent);

					}
				};

				initBadgeCompletedAction.onPushMessage(context, initBadgeNo);
			}else if(actionBundle.equals(".UPNS_APPALIVE")){
				// Same pattern as the badge branch: a parse failure leaves appAliveInfo null and
				// it is still passed on.
				JSONObject appAliveInfo = null;
				try {
					appAliveInfo =new JSONObject(intent.getStringExtra("app_alive_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PushRegistrar3 serviceAliveCheckAction = new PushRegistrar3(){
					@Override
					public void onResult(Map<String,String> result) {
						Logger.warn("[UpnsActionReceiver] ACTION_UPNS_APPALIVE task Completed! taskNo: " + result.toString());
						// This callback sends no broadcast; it stores the current time under
						// "UPNS_APPALIVE_UPDATE". It uses the onReceive parameter captured by the
						// anonymous class rather than the field.
						PushUtils.saveCurrentTime(context, "UPNS_APPALIVE_UPDATE");

					}
				};

				serviceAliveCheckAction.onBadgeChanged(context, appAliveInfo);
			}else if(actionBundle.equals(".ALARM_ON")) {
				// Screen state is switched on only if it is off, and the delayed task switches it
				// off only if it is still on, so repeated ALARM_ON broadcasts do not toggle it
				// twice.
				if (!UPNSJobService.getInstance().isScreenOn())
				{
					UPNSJobService.getInstance().setScreenOn(true, context);
					Logger.info("SCREEN ON");
				}

				
				// 1초 후 스크린을 끈다.
				Handler handler = new Handler();
                   // new Handler() binds to the looper of the thread running onReceive, so the off
                   // step runs on that thread after 1000 ms.
                   handler.postDelayed(new Runnable() {
                        public void run() {
                        	if (UPNSJobService.getInstance().isScreenOn()) { 
                        		UPNSJobService.getInstance().setScreenOn(false, context); 
                        		Logger.info("SCREEN OFF");
                        	}
                    }
               }, 1000);
			}else{
				// not supported action
				PushLog.logDebug(TAG, "[UpnsActionReceiver] Not supported UPNS action!");
			}
		}catch (Exception e ){
			// The exception is only formatted; no completion broadcast is sent and the caller gets
			// no signal of failure.
			Logger.formatException(e);
		}
	}
}
