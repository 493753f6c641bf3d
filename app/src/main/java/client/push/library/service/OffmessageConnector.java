/*
 * Opens a short-lived push connection on a background thread, turns each arriving payload into an
 * app broadcast, and then stops the connection service. start2 launches ConnectThread, which
 * builds the b_2 client from upnsUrl and subscribeId, registers an a_2 callback, calls c with
 * configured d_2 options and then s, and finally schedules WHAT_DISCONNECT on handler after
 * PushConstants.THREE_MINUTES_MS. Both payload callbacks URL-decode the bytes and post them to
 * handler, so dispatchMessage always runs on the handler's looper thread rather than on the
 * callback's thread. The client field is shared: ConnectThread assigns it and handler clears it.
 */
package client.push.library.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.net.URLDecoder;

import com.client.push.library.common.Logger;
import com.client.push.library.common.PushConstants;
import com.client.push.library.common.PushLog;
import m.client.push.library.seed.PushCipher;
import app.client.push.library.utils.PushUtils;

import mpush.eclipse.paho.client.mqttv3.a_2;
import mpush.eclipse.paho.client.mqttv3.b_2;
import mpush.eclipse.paho.client.mqttv3.d_2;
import mpush.eclipse.paho.client.mqttv3.f_2;
import mpush.eclipse.paho.client.mqttv3.g_2;
import mpush.eclipse.paho.client.mqttv3.h_2;
import mpush.eclipse.paho.client.mqttv3.internal.n_2;
import mpush.eclipse.paho.client.mqttv3.l_2;

import org.json.JSONObject;

public class OffmessageConnector {

    /**
     * Message codes that handler switches on; only WHAT_DISCONNECT is matched exactly, and every
     * other code falls through to message dispatch.
     */
    private static final int WHAT_MESSAGE         = 1;
    private static final int WHAT_DISCONNECT      = 2;

    /**
     * Bundle keys shared by the two payload callbacks, which write them, and handler, which reads
     * them back.
     */
    private static final String PAYLOAD_KEY       = "PAYLOAD_KEY";
    private static final String ENCODED_DATA_KEY  = "ENCODED_DATA_KEY";
    private static final String MESSAGEID_KEY     = "MESSAGEID_KEY";

    private String upnsUrl = null;
    private String subscribeId = null;
    private Context context = null;
    /**
     * Assigned on ConnectThread and cleared by the WHAT_DISCONNECT branch on the handler's thread;
     * it stays null until a thread started by start2 reaches construction.
     */
    private b_2 client = null; // mqtt client

    public OffmessageConnector(Context context, String offmessageUpnsUrl, String clientId) {
        // Keeps the application context, which the later broadcast and service start use, so the
        // connector does not hold onto a shorter-lived caller context.
        this.context = context.getApplicationContext();
        this.upnsUrl = offmessageUpnsUrl;
        this.subscribeId = clientId;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this connector, so
     * construction must happen on a thread that has a Looper; the callbacks post here from another
     * thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PushLog.logDebug("OffmessageConnectThread", "### [Handler] action: " + msg.what);

            Bundle bundle = msg.getData();

            switch (msg.what) {
                case WHAT_DISCONNECT:
                    // Calls e only when a client exists and m returns true; if e throws g_2, the
                    // field stays set, and a client for which m is false is left untouched.
                    if((client != null) && (client.m())){
                        try {
                            client.e();
                            client = null;
                        } catch (g_2 e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case WHAT_MESSAGE:
                // Any code other than WHAT_DISCONNECT is handled as a message; failures in
                // dispatchMessage, such as malformed JSON, are only printed, so the handler keeps
                // processing later messages.
                default:
                    String encodedData = bundle.getString(ENCODED_DATA_KEY);
                    String base64MessageIdValue = bundle.getString(MESSAGEID_KEY);
                    byte[] originalPayload = bundle.getByteArray(PAYLOAD_KEY);
                    try {
                        OffmessageConnector.this.dispatchMessage( encodedData, base64MessageIdValue, originalPayload );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    class ConnectThread extends Thread {

        @Override
        public void run() {
            // Every setup failure is caught below, so if construction, c or s throws, the
            // automatic disconnect is never scheduled.
            try {
                // 접속 스레드에게 사용할 접속 주소가 있는지 판단
                if (!TextUtils.isEmpty(upnsUrl)) {
                    // Each run replaces the shared client, so calling start2 twice leaves only the
                    // latest instance reachable from handler.
                    client = new b_2(upnsUrl, subscribeId, new n_2());

                    client.q(new a_2() {

                        @Override
                        public void a(Throwable cause) {
                            PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] connectionLost");
                        }

                        // This payload callback receives nid and forwards it as the message id; e
                        // below does the same work but sends an empty id.
                        @Override
                        public void b(l_2 topic,
                                                   h_2 message, String nid) throws Exception {
                            PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] messageArrived #1");
                            try {
                                byte[] payload = message.c();
                                String recvValueWithNid = new String(payload, "UTF-8");
                                PushLog.logDebug("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived with id: raw data: " + recvValueWithNid);

                                // base64 can returned string contains '+' char.
                                // but, URLDecoder.decode(...) don't treat '+' char as '+' char.
                                // it returns ' ' char.
                                String notiData = URLDecoder.decode(recvValueWithNid, "UTF-8");
                                PushLog.logDebug("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived_2 decoded data: " + notiData);

                                // Drops the "$session_check" payload, so only real notifications
                                // reach dispatchMessage.
                                if (notiData != null && !notiData.equals("$session_check")) {
                                    Message msg = handler.obtainMessage(WHAT_MESSAGE);
                                    msg.what = WHAT_MESSAGE;

                                    //핸들러로 메시지를 보내기 위해 사용하는 번들 데이터
                                    Bundle bundle = new Bundle();
                                    bundle.putString(ENCODED_DATA_KEY, notiData);
                                    bundle.putString(MESSAGEID_KEY, nid);
                                    // The raw bytes travel alongside the decoded string, so the
                                    // broadcast can carry both forms.
                                    bundle.putByteArray(PAYLOAD_KEY, payload);

                                    //번들을 메세지 객체에 넣어서 전달
                                    msg.setData(bundle);

                                    //핸들러로 메시지 전달
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void c(f_2 token) {
                            PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] deliveryComplete");
                        }

                        @Override
                        public void d() {
                            PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] pingResponse");
                        }

                        @Override
                        public void e(l_2 topic, h_2 message) throws Exception {
                            PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] messageArrived #2");
                            try {
                                byte[] payload = message.c();
                                String recvValue = new String(payload, "UTF-8");

                                PushLog.logDebug("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived raw data: " + recvValue);

                                // base64 can returned string contains '+' char.
                                // but, URLDecoder.decode(...) don't treat '+' char as '+' char.
                                // it returns ' ' char.
                                String notiData = URLDecoder.decode(recvValue, "UTF-8");
                                PushLog.logDebug("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived_1 decoded data: " + notiData);

                                if (notiData != null && !notiData.equals("$session_check")) {
                                    Message msg = handler.obtainMessage(WHAT_MESSAGE);
                                    msg.what = WHAT_MESSAGE;

                                    //핸들러로 메시지를 보내기 위해 사용하는 번들 데이터
                                    Bundle bundle = new Bundle();
                                    bundle.putString(ENCODED_DATA_KEY, notiData);
                                    // This path has no id to forward, so receivers get an empty
                                    // UPNSMESSAGEID instead of null.
                                    bundle.putString(MESSAGEID_KEY, "");
                                    bundle.putByteArray(PAYLOAD_KEY, payload);

                                    //번들을 메세지 객체에 넣어서 전달
                                    msg.setData(bundle);

                                    //핸들러로 메시지 전달
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    d_2 options = new d_2();
                    options.k(false);
                    //MQTT TIMEOUT
                    int timeout = 10;
                    // A missing or unreadable KEY_MQTT_TIMEOUT leaves the default of 10, because
                    // the exception is swallowed.
                    try {
                        timeout = PushUtils.getIntFromConfig("KEY_MQTT_TIMEOUT", context, 10);
                        Logger.info("mqtt timeout : " + timeout);
                    } catch( Exception ex){
                    }
                    options.l(timeout);
                    // 300*60 evaluates to 18000.
                    options.m(300*60);
                    options.n(1000);
                    // The hex form of subscribeId's hash is passed to o as a char array, while
                    // subscribeId itself goes to r; for example, "a" hashes to 97, which gives
                    // "61".
                    String clientid = Integer.toHexString(subscribeId.hashCode());
                    options.r(subscribeId);
                    options.o(clientid.toCharArray());
                    client.c(options);

                    // Runs only after c returns without throwing; subscribeId serves both as the
                    // constructor's id and as the argument to s, along with 1.
                    client.s(subscribeId, 1);
                    PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] 접속 성공!! OffmessageUpnsUrl:" + upnsUrl);
                    PushLog.logDebug("OffmessageConnectThread", "### [OffmessageConnectThread] 접속 성공!! 접속아이디:" + subscribeId +" ::: 구독정보:" + subscribeId);

                    // 3분 후 자동 DISCONNECT
                    Message disconnMsg = handler.obtainMessage(WHAT_DISCONNECT);
                    disconnMsg.what = WHAT_DISCONNECT;
                    // The delayed message lands in handler's WHAT_DISCONNECT branch, which bounds
                    // how long this connection stays open even if no message arrives.
                    handler.sendMessageDelayed(disconnMsg, PushConstants.THREE_MINUTES_MS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Expects a JSON object with HEADER.ACTION and BODY; both are read before the action check, so
     * a payload missing either one throws JSONException to the handler, and any action other than
     * "SENDMSG" is ignored.
     */
    private void dispatchMessage(String encodedData, String base64MessageIdValue, byte[] originalPayload ) throws Exception{

        JSONObject payloadJson = new JSONObject(encodedData);

        String action = payloadJson.getJSONObject("HEADER").getString("ACTION");
        JSONObject bodyJson = payloadJson.getJSONObject("BODY");

        if (TextUtils.equals(action, "SENDMSG")) {

            String psid = bodyJson.getString("PSID");
            // The PSID is stored under UPNS_PSID before decryption, so the stored value updates
            // even if a later step throws.
            PushUtils.putStringToStorage("UPNS_PSID", psid, context.getApplicationContext());

            String action2 = context.getPackageName() + ".UPNS_MESSAGE_ARRIVED";
            Intent intent = new Intent(action2);
            // JSON is captured here from the body before MESSAGE is replaced; only JSON_DECRYPT,
            // added after decryption, carries the decrypted MESSAGE.
            intent.putExtra("JSON", bodyJson.toString());
            intent.putExtra("PSID", psid);
            intent.putExtra("UPNSMESSAGEID", base64MessageIdValue);
            intent.putExtra("ORIGINAL_PAYLOAD_STRING", encodedData);
            intent.putExtra("ORIGINAL_PAYLOAD_BYTES", originalPayload);


            // decrypt
            String msg = null;
            try {
                // PSID doubles as the key for PushCipher.decrypt; if decryption throws, MESSAGE is
                // kept as received.
                msg = new String(PushCipher.decrypt(bodyJson.getString("MESSAGE"), psid));
            }catch (Exception e){
                msg = bodyJson.getString("MESSAGE");
            }
            bodyJson.put("MESSAGE", msg);


            if( PushUtils.isAndroidVersionAtLeast31() ) {
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach packages in the
                // stopped state; it is added only when PushUtils reports API 31 or later.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            intent.putExtra("JSON_DECRYPT", PushUtils.unescapeJson(bodyJson.toString()));
            PushLog.logDebug("OffmessageConnectThread", "[OffmessageConnectThread] sendBroadcast message: " + PushUtils.unescapeJson(bodyJson.toString()));

            PushUtils.sendPushBroadcast(context, intent);

            //MQTT를 종료한다.
            Intent serviceIntent2 = new Intent(context, UPNSConnectService.class);
            // After a SENDMSG broadcast, ACTION_UPNS_STOP goes to UPNSConnectService through
            // startForegroundService, which on Android 8 and later requires that service to call
            // startForeground soon after it starts.
            serviceIntent2.setAction("ACTION_UPNS_STOP");
            ContextCompat.startForegroundService(context, serviceIntent2);
        }
    }

    /**
     * Returns at once, because connecting and subscribing happen on a new ConnectThread; each call
     * starts another thread.
     */
    public void start2() {

        ConnectThread connectThread = new ConnectThread();
        connectThread.start();
    }

}
