/*
 * Receives events from the push connection and turns them into app-level actions. a restarts the
 * connection through UPNSJobService unless its connectTask is running, and d records the
 * ping-response time that isPingTimeout checks. b and e turn each payload into UTF-8 text, route
 * "#SYSMSG_" commands to handleSystemMessage, URL-decode other payloads unless the server type is
 * "UPNC", and pass them to handleMessage, which for SENDMSG decrypts when needed, broadcasts the
 * body and toggles the service's foreground state. The static lastPingTime and lastSeqNo are
 * shared by all instances.
 */
package m.client.push.library.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.net.URLDecoder;

import upns.client.push.library.PushManager;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;
import m.client.push.library.seed.PushCipher;
import client.push.library.service.UPNSConnectService;
import client.push.library.service.UPNSJobService;
import app.client.push.library.utils.PushUtils;

import mpush.eclipse.paho.client.mqttv3.a_2;
import mpush.eclipse.paho.client.mqttv3.f_2;
import mpush.eclipse.paho.client.mqttv3.h_2;
import mpush.eclipse.paho.client.mqttv3.l_2;

import org.json.JSONException;
import org.json.JSONObject;

public class UPNSCallback implements a_2 {
	private static final String TAG = "a";
	private Context context;
	/**
	 * Set at class load and refreshed by d and by each SENDMSG, so a delivered message counts as
	 * recent activity just like a ping response.
	 */
	public static long lastPingTime = System.currentTimeMillis();
	/**
	 * Sequence number of the last non-UPNC message seen by b; only an immediate repeat is dropped,
	 * since just one value is kept.
	 */
	static String lastSeqNo = "";

	public UPNSCallback(Context context) {
		this.context = context;
	}
	
	/**
	 * Inclusive comparison: with lastPingTime 1000 and now 61000, a timeout of 60000 gives a
	 * difference of 60000 and returns true.
	 */
	public static boolean isPingTimeout(long timeout){
		PushLog.logDebug(TAG, "[UPNSCallback] checkPingTime!" + lastPingTime);
		
		long diffTime = System.currentTimeMillis() - lastPingTime; 
		
		if(diffTime >= timeout) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The throwable is not used. Reconnection is skipped while connectTask is RUNNING, so a
	 * connect attempt already in progress is not doubled; a null task or any other status triggers
	 * reconnect.
	 */
	@Override
	public void a(Throwable throwable) {
		PushLog.logInfo(TAG, "[UPNSCallback] connectionLost:: 서버 연결 끊김 (1.클라이언트 네트웍이 끊겼을경우, 2.서버가 죽었을경우 ");

		if (UPNSJobService.getInstance().connectTask != null) {
			try {
				PushLog.logDebug(TAG, "[UPNSCallback] connectionLost:: 테스크 상태: " + UPNSJobService.getInstance().connectTask.getStatus());
			} catch (Exception e) {
				PushLog.logDebug(TAG, "[UPNSCallback] connectionLost:: 테스크 상태: " + "UNKNOWN");
			}
		}

		if (UPNSJobService.getInstance().connectTask == null || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
			PushLog.logDebug(TAG, "[UPNSCallback] connectionLost:: UPNSService Reconnect");
			UPNSJobService.getInstance().reconnect(context);
		}
	}

	/**
	 * Unlike e, forwards messageId to handleMessage and filters repeated sequence numbers.
	 */
	@Override
	public void b(l_2 topic, h_2 message, String messageId) throws Exception {
		try {
			byte[] messageBytes = message.c();
			String data = new String(messageBytes, "UTF-8");

			try {
				JSONObject jsonBody = new JSONObject(data);
				String rawData = jsonBody.toString(2);
				Logger.warn("[UPNSCallback] messageArrived with id: raw data: \n" + rawData);
			} catch (JSONException e) {
				Logger.warn("[UPNSCallback] messageArrived with id: raw data: " + data);
			}

			if (!TextUtils.isEmpty(data) && data.startsWith("#SYSMSG_")) {
				handleSystemMessage(data);
				return;
			}

			String decodedData = data;

			try {
				String mpcVersion = PushManager
						.getInstance()
						.getPushConfig(context)
						.getServerType();

				// UPNC payloads go straight to handleMessage undecoded, and the return skips the
				// sequence-number check below.
				if ("UPNC".equals(mpcVersion)) {
					decodedData = data;
					handleMessage(data, messageId, messageBytes);
					return;
				} else {
					decodedData = URLDecoder.decode(data, "UTF-8");
					Logger.warn("[UPNSCallback] messageArrived_2 decoded data: " + decodedData);
				}

				//중복 발송 검사
				try {
					// If BODY is missing, body is null and the dereference throws; the empty catch
					// then leaves lastSeqNo unchanged and the message still proceeds.
					JSONObject inComingData = new JSONObject(decodedData);
					JSONObject body = inComingData.optJSONObject("BODY");
					String seqNo = body.optString("SEQNO");
					seqNo = seqNo.trim();
					// Empty or "0" sequence numbers never count as duplicates yet still overwrite
					// lastSeqNo; for example SEQNO 7, then 0, then 7 delivers all three.
					if (!TextUtils.isEmpty(seqNo) && !seqNo.equals("0")) {
						if (lastSeqNo.equals(seqNo)) {
							return;
						}
					}
					lastSeqNo = seqNo;
				} catch (Exception e) {
				}

				if (decodedData != null && !decodedData.equals("$session_check"))
					handleMessage(decodedData, messageId, messageBytes);

			} catch (Exception e) {
				// Any failure in the block above, such as from getPushConfig or URLDecoder, lands
				// here and the text is still passed on, raw if decoding had not yet replaced it.
				Logger.warn("[UPNSCallback] messageArrived_2 decoded data: " + decodedData);

				if (decodedData != null && !decodedData.equals("$session_check"))
					handleMessage(decodedData, messageId, messageBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void c(f_2 token) {
		//메시지를 전송한 후 메시지 flow가 완료되었을 때 콜백.
		PushLog.logDebug(TAG, "[UPNSCallback] deliveryComplete!");
	}

	@Override
	public void d() {

		//pingreq 호출 후 pingresp 수신이 완료된 경우 콜백.
		PushLog.logDebug(TAG, "[UPNSCallback] pingResponse!");
		lastPingTime = System.currentTimeMillis();
	}

	/**
	 * Same flow as b but with an empty message ID and no duplicate-sequence check; UPNC payloads
	 * also go to handleMessage undecoded.
	 */
	@Override
	public void e(l_2 topic, h_2 message) throws Exception {
		try {
			byte[] messageBytes = message.c();
			String data = new String(messageBytes, "UTF-8");
			PushLog.logDebug(TAG, "[UPNSCallback] messageArrived raw data: " + data);

			if (!TextUtils.isEmpty(data) && data.startsWith("#SYSMSG_")) {
				handleSystemMessage(data);
				return;
			}

			String decodedData = data;

			try {
				String mpcVersion = PushManager
						.getInstance()
						.getPushConfig(context)
						.getServerType();

				if ("UPNC".equals(mpcVersion)) {
					decodedData = data;
					handleMessage(data, "", messageBytes);

				} else {
					decodedData = URLDecoder.decode(data, "UTF-8");
					PushLog.logDebug(TAG, "[UPNSCallback] messageArrived_1 decoded data: " + decodedData);

					if (decodedData != null && !decodedData.equals("$session_check"))
						handleMessage(decodedData, "", messageBytes);
				}

			} catch (Exception e) {
				PushLog.logDebug(TAG, "[UPNSCallback] messageArrived_1 decoded data: " + decodedData);
				if (decodedData != null && !decodedData.equals("$session_check"))
					handleMessage(decodedData, "", messageBytes);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleSystemMessage(String action){
		if (TextUtils.isEmpty(action)) {
			PushLog.logError(TAG, "action is null.");
			return;
		}

		final String CHANGE_UPNS_URL = "#SYSMSG_04";
		final String SERVICE_SHUTDOWN = "#SYSMSG_01";

		// Prefix match, checked before the URL-change case; any other "#SYSMSG_" prefix falls to
		// the last branch and is only logged.
		if (action.startsWith(SERVICE_SHUTDOWN)) {
			PushLog.logError(TAG, "action: " + action);
			UPNSJobService.getInstance().shutdown(context);

		} else if (action.startsWith(CHANGE_UPNS_URL)) {
			// The pipe is escaped because split takes a regex, where a bare pipe would split
			// between every character.
			String SPLIT = "\\|";

			try {
				String[] sysMsgParams = action.split(SPLIT);

				if (sysMsgParams != null && sysMsgParams.length > 3) {
					String host = sysMsgParams[1];
					String port = sysMsgParams[2];
					String rollbackCon = sysMsgParams[3];

					String serverUrl =  "tcp://" + host + ":" + port;

					PushUtils.putStringToStorage("UPNS_SERVER_URL", serverUrl, context);
					PushUtils.putStringToStorage("ROLLBACK_CON", rollbackCon, context);

					UPNSJobService.getInstance().restart(context, "CHANGED_UPNS_URL", null); //Change Server

				} else {
					PushLog.logError(TAG, "#SYSMSG PARAMS ERROR: " + action);
				}
			} catch (Exception e){
				PushLog.logError(TAG, "#SYSMSG PARAMS ERROR: " + e.getLocalizedMessage());
			}

		} else {
			PushLog.logError(TAG, "Undefined action: " + action);
		}
	}


	/**
	 * Requires HEADER, HEADER.ACTION and BODY, plus BODY.APPID and BODY.PSID for SENDMSG; a
	 * missing key makes getJSONObject or getString throw JSONException to the caller. The
	 * self-stop step at the end runs for every action, not only SENDMSG.
	 */
	private void handleMessage(String data, String UPNSMessageID, byte[] originalPayloadBytes) throws Exception {
		JSONObject jsonBody = new JSONObject(data);

		//Handler
		JSONObject header = jsonBody.getJSONObject("HEADER");
		String action = header.getString("ACTION");
		JSONObject body = jsonBody.getJSONObject("BODY");

		if (TextUtils.equals(action, "SENDMSG")) {
			String appId = body.getString("APPID");
			String psid = body.getString("PSID");
			String seqNo = body.optString("SEQNO");

			// PSID 저장.
			PushUtils.putStringToStorage("UPNS_PSID", psid, this.context.getApplicationContext());
			// Broadcast to apps
			String BROADCAST_ACTION = context.getPackageName() + ".UPNS_MESSAGE_ARRIVED";

			Intent notifyIntent = new Intent(BROADCAST_ACTION);

			notifyIntent.putExtra("PSID", psid);
			notifyIntent.putExtra("UPNSMESSAGEID", UPNSMessageID);
			notifyIntent.putExtra("ORIGINAL_PAYLOAD_STRING", data);
			notifyIntent.putExtra("ORIGINAL_PAYLOAD_BYTES", originalPayloadBytes);

			String mpcVersion = PushManager
					.getInstance()
					.getPushConfig(this.context)
					.getServerType();

			// In UPNC mode MESSAGE and EXT are decrypted with the PSID as key and written back
			// into body, so the JSON extras below carry plaintext; if decryption fails the
			// original string is put back.
			if ("UPNC".equals(mpcVersion)) {
				String pushString = null;

				try {
					pushString = body.getString("MESSAGE");
					pushString = new String(PushCipher.decrypt(pushString, psid));
					PushLog.logInfo("MQTT", "pushString: " + pushString);
				} catch (Exception e) {
					// If MESSAGE is absent this second getString throws too and handleMessage
					// exits with the exception; EXT below behaves the same way.
					pushString = body.getString("MESSAGE");
					e.printStackTrace();
				}
				body.put("MESSAGE", pushString);

				String ext = null;
				try {
					ext = body.getString("EXT");
					ext = new String(PushCipher.decrypt(ext, psid));
					PushLog.logInfo("MQTT", "ext: " + ext);
				} catch (Exception e) {
					ext = body.getString("EXT");
					e.printStackTrace();
				}
				body.put("EXT", ext);
			}

			if (PushUtils.isAndroidVersionAtLeast31()) {
				notifyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			
			notifyIntent.putExtra("JSON", body.toString());
			notifyIntent.putExtra("JSON_DECRYPT", PushUtils.unescapeJson(body.toString()));
			PushUtils.dispatchLocalBroadcast(context, ".UPNS_MESSAGE_ARRIVED", notifyIntent);
			PushLog.logDebug(TAG, "[UPNSCallback] sendBroadcast");
			lastPingTime = System.currentTimeMillis();


			// 메시지 수신 시 포그라운드 상태를 다시 설정
			UPNSJobService.getInstance().setForeground(false, context);
			UPNSJobService.getInstance().setForeground(true, context);

			// SEQNO comes from optString, so an absent value is recorded as the empty string.
			PushUtils.addUpnsSeqno(context, seqNo);

			boolean hasBroadCastReceivers = false;

			// With local receivers registered the foreground state is dropped after 10 s,
			// otherwise after 15 s.
			if (	PushUtils.getLocalReceivers(".UPNS_MESSAGE_ARRIVED") != null &&
					PushUtils.getLocalReceivers(".UPNS_MESSAGE_ARRIVED").size() > 0) {

				hasBroadCastReceivers = true;
			}

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					UPNSJobService.getInstance().setForeground(false, context);
				}
			}, hasBroadCastReceivers ? 10000L : 15000L);
		}

		boolean killSelf = true;
		try {
			// Defaults to true, and a failing config read also leaves it true.
			killSelf = PushUtils.getBooleanFromConfig("KEY_IS_LIB_SELF_STOP", context, true);
		} catch (Exception e) {
		}
		//Stop UPNSService
		Handler handler = new Handler(Looper.getMainLooper());
		if (killSelf) {
			// Three seconds later, if the job service still reports foreground, UPNSConnectService
			// is started with ".ACTION_FOREGROUND_STOP"; this fires before the 10 or 15 s callback
			// above.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UPNSJobService.getInstance().isForeground()) {
						Intent service = new Intent(UPNSCallback.this.context, UPNSConnectService.class);
						service.setAction(".ACTION_FOREGROUND_STOP");
						ContextCompat.startForegroundService(UPNSCallback.this.context, service);
					}
				}
			}, 3000L);
		}
	}
}
