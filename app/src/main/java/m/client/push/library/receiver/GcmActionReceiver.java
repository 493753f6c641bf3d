/*
 * Translates push-command broadcasts into calls on client.push.library.service.PushRegistrar and
 * reports each outcome back as a new broadcast. onReceive reads the BUNDLE string extra and picks
 * a branch by its value. Each branch pulls its payload extra, which is a ClientInfo, PushMessage,
 * PushParams, JSON string or group string, and hands it to a new anonymous PushRegistrar whose
 * onResult override builds the reply. A reply is an intent with action packageName +
 * ".ACTION_COMPLETED", API_TYPE "GCM", a BUNDLE naming the finished step and RESULT holding the
 * result map as text, sent through PushUtils.sendPushBroadcast. Several replies are withheld when
 * the configured host is "ALL".
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import upns.client.push.library.PushRegistrar;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.PushMessage;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.PushParams;
import app.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmActionReceiver extends BroadcastReceiver {

	private static final String TAG = "GcmActionReceiver";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Runs on every broadcast, ahead of the BUNDLE check, so even a broadcast that is dropped
		// below still initialises the registrar configuration for this context.
		PushRegistrar.getInstance().initConfig(context);
		
		try {
			String bundle = intent.getStringExtra("BUNDLE");
			// Without a BUNDLE value there is no branch to pick, so the broadcast is logged and
			// dropped before any other extra is read.
			if(bundle == null) { 
		    	Logger.info("[GcmActionReceiver] Empty Bundle !!");
		    	return;
			}

			Logger.error(intent.getStringExtra("LOCAL_BROADCAST"));
			Logger.warn(intent.getAction().toString());
			Logger.info(intent.getExtras().toString());
			
			if(!intent.getAction().equals(context.getPackageName()+".ACTION_GCM") ) {
		    	Logger.info("[GcmActionReceiver] Not Support Action : "+context.getPackageName()+".ACTION_GCM" );
			}
			// Each BUNDLE value maps to one registrar call. The reply BUNDLE is usually the same
			// name with the ".GCM" prefix removed: ".GCM_REG_USER" is answered with ".REG_USER".
			if(bundle.equals(".GCM_IS_REGISTERED_SERVICE")) {
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("upns_checkon_info");
				
				// The anonymous subclass overrides only onResult. The method invoked at the end of
				// the block receives the payload, and the outcome is reported back through that
				// override.
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
						// This new intent shadows the received one inside the callback, so every
						// putExtra below writes to the outgoing reply, not to the broadcast being
						// handled.
						Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
						
						intent.putExtra("API_TYPE", "GCM");
						
						try {
							Map<String, String> map = new HashMap<String, String>();
							// The result is copied into a HashMap whose toString becomes the
							// RESULT text, so a result holding key a with value 1 is sent as
							// "{a=1}". Any exception while building or sending the reply is caught
							// and logged here.
							map.putAll(result);
							PushLog.logDebug(TAG, "[GCMActionReceiver] ACTION_GCM_CHECKON_SERVICE task Completed! taskNo: "+ map.toString());

							intent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);

						} catch (Exception e) {
							Logger.formatException(e);
						}
					}
				}.onServiceRegistered(context, info);

			}else if(bundle.equals(".GCM_REG_PUSHSERVICE")){
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("regist_push_info");				
			
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
				    	// When the configured host is "ALL" this callback sends nothing; the
				    	// ".REG_PUSHSERVICE" reply is broadcast only for any other host.
				    	if("ALL".equals(PushRegistrar.getInstance().getPushConfig(context).getHost())){
				    	} else {
				    	
							try {
								Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
								intent.putExtra("API_TYPE", "GCM");
								
								Map<String, String> map = new HashMap<String, String>();
								map.putAll(result);
													 
								Logger.warn(map.toString()); 
								
								intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
								intent.putExtra("RESULT", map.toString());
								PushUtils.sendPushBroadcast(context, intent);

							} catch (Exception e) {
								Logger.formatException(e);					
							}
				    	}
					}
				}.onRegisterFailed(context, info);

			}else if(bundle.equals(".GCM_REG_SERVICE_AND_USER")){
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("regist_push_info");
				
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							Logger.warn(map.toString()); 
							
				        	try {
								// With host "ALL" the reply goes out only if the KEY_BROADCAST_FCM
								// config flag is true, and that flag defaults to false when unset.
								// With any other host the reply always goes out. Exceptions in
								// this block are swallowed without logging.
								if("ALL".equals(PushRegistrar.getInstance().getPushConfig(context).getHost())){
									if( PushUtils.getBooleanFromConfig("KEY_BROADCAST_FCM", context, false) ){
										intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
										intent.putExtra("RESULT", map.toString());
										PushUtils.sendPushBroadcast(context, intent);

										Logger.info( map.toString() );							
									}
								} else {
									intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
									intent.putExtra("RESULT", map.toString());
									PushUtils.sendPushBroadcast(context, intent);
				    			}
				        	} catch (Exception e) {
				        	}
					}
				}.onUnregistered(context, info);
				
  			}else if(bundle.equals(".GCM_REG_SERVICE_AND_USER_FOR_CHANGE")){
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("regist_push_info");
				
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! map.toString(): "+ map.toString());
							 										    		
				    		// Uses the same host rule as the registration branch: nothing is
				    		// broadcast for host "ALL", only the debug log above.
				    		if("ALL".equals(PushRegistrar.getInstance().getPushConfig(context).getHost())){
				    		} else {
								intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
								intent.putExtra("RESULT", map.toString());
								PushUtils.sendPushBroadcast(context, intent);
				   	    	}
					}
				}.onUnregistered(context, info);
				
  			}else if(bundle.equals(".GCM_UPDATE_PUSHSERVICE_DATE")){
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("regist_push_info");
				
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! map.toString(): "+ map.toString());
							 

							// This branch answers with ".REG_PUSHSERVICE" rather than a name
							// derived from its own BUNDLE value, so receivers see its result as a
							// registration reply.
							intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);

					}
				}.onServiceUpdated(context, info);
				

  			}else if(bundle.equals(".GCM_UNREG_PUSHSERVICE")){
				
				// Unlike the other branches, no payload extra is read here; the registrar call at
				// the end receives only the context.
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! map.toString(): "+ map.toString());
							 										    		
				    		// For host "ALL" the unregistration result is only logged; no
				    		// broadcast is sent.
				    		if("ALL".equals(PushRegistrar.getInstance().getPushConfig(context).getHost())){
							} else {
								intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
								intent.putExtra("RESULT", map.toString());
								PushUtils.sendPushBroadcast(context, intent);
			    			}
					}
				}.onConfigChanged(context);			
				
			}else if(bundle.equals(".GCM_REG_USER")){
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("regist_push_info");
				
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_REG_USER task Completed! map.toString(): "+ map.toString());
							 										    		
				    		if("ALL".equals(PushRegistrar.getInstance().getPushConfig(context).getHost())){
							} else {
								intent.putExtra("BUNDLE", ".REG_USER");
								intent.putExtra("RESULT", map.toString());
								PushUtils.sendPushBroadcast(context, intent);
			    			}
					}
				}.onRegistered(context, info);			
				
  			}else if(bundle.equals(".GCM_UNREG_USER")){
			 	ClientInfo info = (ClientInfo) intent.getSerializableExtra("regist_push_info");
				
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_UNREG_USER task Completed! map.toString(): "+ map.toString());
							 
							intent.putExtra("BUNDLE", ".UNREG_USER");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);
					}
				}.onServiceDeleted(context, info);
				
			}else if(bundle.equals(".GCM_SEND_MESSAGE")){
			 	// A missing extra yields null, which is passed on as is. An extra of another
			 	// Serializable type makes the cast throw, and the outer catch logs that exception.
			 	PushMessage info = (PushMessage) intent.getSerializableExtra("send_msg_info");

				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! map.toString(): "+ map.toString());
							 
							intent.putExtra("BUNDLE", ".SEND_MESSAGE");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);
					}
				}.onMessageSent(context, info);				
				
  			}else if(bundle.equals(".GCM_READ_CONFIRM")){
			 	PushParams info = (PushParams) intent.getSerializableExtra("read_msg_info");

				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
							
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! map.toString(): "+ map.toString());
							 
							intent.putExtra("BUNDLE", ".READ_CONFIRM");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);

					}
				}.onReadConfirmed(context, info);				
				
  			}else if(bundle.equals(".GCM_RECEIVE_CONFIRM")){
			 	// Uses the same PushParams type as the read-confirm branch, but the payload is
			 	// taken from the receive_msg_info key.
			 	PushParams info = (PushParams) intent.getSerializableExtra("receive_msg_info");

				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! map.toString(): "+ map.toString());
							 
							intent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);
					}
				}.onReadFailed(context, info);				
				
  			}else if(bundle.equals(".GCM_INITBADGENO")){
			 	// If badge_info is not valid JSON, the stack trace is printed and info stays null.
			 	// The registrar call below still runs with that null.
			 	JSONObject info = null;
				try {
					info = new JSONObject( intent.getStringExtra("badge_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}


				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
							
							PushLog.logDebug(TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! map.toString(): "+ map.toString());
							
							intent.putExtra("BUNDLE", ".INITBADGENO");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);


					}
				}.onPushMessage(context, info);	
				
  			}else if(bundle.equals(".GCM_APPALIVE")){


				JSONObject info = null;
				try {
					info = new JSONObject( intent.getStringExtra("app_alive_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}


				// This is the only callback that sends no reply. On completion it logs the result
				// and stores the current time under GCM_APPALIVE_UPDATE through
				// PushUtils.saveCurrentTime.
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");

							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);

							Logger.warn(" [GcmActionReceiver] ACTION_GCM_APPALIVE task Completed! taskNo: " + map.toString());

							PushUtils.saveCurrentTime(context, "GCM_APPALIVE_UPDATE");
					}
				}.onBadgeChanged(context, info);	
				
  			}else if(bundle.equals(".GCM_REG_GROUP")){
			 	// Both group branches pass the raw group_info string on without parsing it.
			 	String groupInfo = intent.getStringExtra("group_info");
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult( Map<String, String> result ) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: "+ map.toString());

							intent.putExtra("BUNDLE", ".REG_GROUP");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);

					}
				}.onTokenUpdate(context, groupInfo);	
				
  			}else if(bundle.equals(".GCM_UNREG_GROUP")){
			 	String groupInfo = intent.getStringExtra("group_info");
				new client.push.library.service.PushRegistrar() {
					@Override
					public void onResult(Map<String, String> result) {
							Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(result);
												 
							PushLog.logDebug(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: "+ map.toString());
							intent.putExtra("BUNDLE", ".UNREG_GROUP");
							intent.putExtra("RESULT", map.toString());
							PushUtils.sendPushBroadcast(context, intent);

					}
				}.onGroupChanged(context, groupInfo );	
			}else{
				// Unknown BUNDLE values are logged at debug level and otherwise ignored.
				PushLog.logDebug(TAG, "[GcmActionReceiver] Not supported GCM action!");
			}
 		}catch(Exception e){
 			// An exception thrown anywhere in the dispatch above is logged here instead of
 			// escaping the receiver.
 			Logger.formatException(e);
 		}
	}
}
