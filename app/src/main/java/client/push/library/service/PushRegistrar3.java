/*
 * Maps each registrar callback onto one executeTask call with a fixed task constant from
 * PushRegistrar2, so the task logic lives there and the choice of constant decides what runs. Most
 * callbacks forward their argument unchanged; a few first read stored values through PushUtils to
 * pick the task or to build a ClientInfo. onRegisterFailed chooses between registering and
 * re-registering by comparing the stored UPNS_PSID with the ClientInfo's server URL.
 * onServiceRegistered runs a check only when the stored update date is older than a configured
 * margin. onServerConfig and onReset pass a null payload, so their tasks must not need one.
 */
package client.push.library.service;

import android.content.Context;

import upns.client.push.library.PushRegistrar;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.PushMessage;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.PushParams;
import app.client.push.library.utils.DateTime;
import app.client.push.library.utils.PushUtils;

import mpush.eclipse.paho.client.mqttv3.g_2;

import org.json.JSONObject;

public abstract class PushRegistrar3 extends PushRegistrar2 {
    private final static String TAG3 = "g";

    @Override
    public void onPushMessage(Context context, JSONObject jsonObject) {
        // Routes pushed JSON to INIT_BADGE_NO; changing a constant in these one-line callbacks
        // changes which base-class task runs.
        executeTask(context, jsonObject, INIT_BADGE_NO);
    }

    @Override
    public void onTokenUpdate(Context context, String tokenUpdate) {
        executeTask(context, tokenUpdate, REGISTER_GROUP);
    }

    @Override
    public void onRegistered(Context context, ClientInfo clientInfo) {
        executeTask(context, clientInfo, REGISTER_USER);
    }

    @Override
    public void onRegisterFailed(Context context, ClientInfo clientInfo) {
        String psid = PushUtils.getStringValue("UPNS_PSID", context);
        // An empty stored PSID means none has been saved yet, so a fresh REGISTER_PUSH_SERVICE
        // runs.
        if (psid.equals("")) {    // 준비 미 완료: Config에 PSID가 없으므로 추가(login)
            // 푸시 단말 등록(REGISTER_PUSHSERVICE)
            executeTask(context, clientInfo, REGISTER_PUSH_SERVICE);
            PushLog.logDebug(TAG3, "[registService] REGISTER_PUSHSERVICE 1");

        } else { // 준비 완료: Config에 PSID가 있는 경우
            // The stored PSID is compared with getServerUrl; on a mismatch, the PSID becomes the
            // app key before REREGISTER_PUSH_SERVICE, and setServerUrl writes back the same value,
            // leaving it unchanged.
            if (!psid.equals(clientInfo.getServerUrl())) {  // 단말번호 불일치
                clientInfo.setAppKey(psid);
                clientInfo.setServerUrl(clientInfo.getServerUrl());
                // 푸시 단말 정보 변경(UPDATE_PUSHSERVICE)
                executeTask(context, clientInfo, REREGISTER_PUSH_SERVICE);
                PushLog.logDebug(TAG3, "[registService] UPDATE_PUSHSERVICE 2");
            } else {    // 단말번호 일치

                // marginDate, localDate and chkDate feed only the log line, and registration below
                // runs either way; parseInt still throws NumberFormatException if the stored date
                // is not numeric.
                int marginDate = PushUtils.getIntFromConfig(
                        "1", context, 1);
                String localUpdateDate = PushUtils.getStringWithDefault(
                        "0", context, "0");
                DateTime base = new DateTime();
                int localDate = Integer.parseInt(localUpdateDate);
                int chkDate = Integer.parseInt(base.dateAfterDays(
                        -1 * marginDate, ""));

                PushLog.logDebug(TAG3, "[registService] localUpdateDate:" + localUpdateDate + ", chkDate:" + chkDate);
                clientInfo.setAppKey(psid);
                clientInfo.setServerUrl(clientInfo.getServerUrl());

                executeTask(context, clientInfo, REGISTER_PUSH_SERVICE);
                PushLog.logDebug(TAG3, "[registService] REGISTER_PUSHSERVICE 6");

            }
        }
    }



    @Override
    public void onUnregistered(Context context, ClientInfo clientInfo) {
        executeTask(context, clientInfo, REGISTER_SERVICE_AND_USER);
    }

    @Override
    public void onBadgeChanged(Context context, JSONObject jsonObject) {
        executeTask(context, jsonObject, APP_ALIVE);
    }

    @Override
    public void onMessageSent(Context context, PushMessage deviceInfo) {
        executeTask(context, deviceInfo, SEND_MESSAGE);
    }

    @Override
    public void onReadConfirmed(Context context, PushParams message) {
        executeTask(context, message, SEND_RESULT);
    }

    @Override
    public void onReadFailed(Context context, PushParams message) {
        executeTask(context, message, SENT_ACK);
    }

    @Override
    public void onConfigChanged(Context context) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setUserId(PushUtils.resolvePackageName(context));
        // The ClientInfo is rebuilt from storage: the package name as user id, DEVICE_ID as auth
        // token, CUID as user type with GUEST as its default, and UPNS_PSID as server URL.
        clientInfo.setAuthToken(PushUtils.getStringValue("DEVICE_ID", context));
        clientInfo.setServiceName(PushRegistrar.getInstance().getPushConfig(context).getServiceName());
        clientInfo.setUserType(PushUtils.getStringWithDefault("CUID", context, "GUEST"));
        clientInfo.setServerUrl(PushUtils.getStringValue("UPNS_PSID", context));

        executeTask(context, clientInfo, UNREGISTER_PUSH_SERVICE);

        PushLog.logDebug(TAG3, "[unRegistService]");
        try {
            // Runs after the unregister task is queued; a g_2 from UPNSJobService.disconnectMqtt
            // is only printed, so this callback never fails.
            UPNSJobService.disconnectMqtt();
        } catch (g_2 e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupChanged(Context context, String group) {
        executeTask(context, group, UNREGISTER_GROUP);
    }

    @Override
    public void onServiceDeleted(Context context, ClientInfo clientInfo) {
        executeTask(context, clientInfo, UNREGISTER_USER);
    }

    @Override
    public void onServiceUpdated(Context context, ClientInfo clientInfo) {
        // Only logs; no task runs for this callback.
        PushLog.logDebug(TAG3, "[updatePushServiceDate] Not supported UPNS.");
    }

    @Override
    public void onServiceRegistered(Context context, ClientInfo clientInfo) {
        int marginDate = PushUtils.getIntFromConfig(
                "2", context,
                2);
        String localUpdateDate = PushUtils.getStringWithDefault(
                "0", context, "0");
        DateTime base = new DateTime();
        int localDate = Integer.parseInt(localUpdateDate);
        int chkDate = Integer.parseInt(base.dateAfterDays(-1 * marginDate, ""));
        // A stored "0" means no update was recorded and forces the check; otherwise the check runs
        // only when the stored date, read as an integer, is below the date marginDate days back.
        // For example, with a margin of 2, a value from three days ago triggers
        // CHECK_PUSH_SERVICE, but one from yesterday does not.
        if (localUpdateDate.equals("0") || localDate < chkDate) {
            executeTask(context, clientInfo, CHECK_PUSH_SERVICE);
            PushLog.logDebug(TAG3, "[checkOnService] CHECK_ON_PUSHSERVICE 79");
        }
    }

    @Override
    public void onServerConfig(Context context) {
        // Passes null as the payload, so REALLOCATE_UPNS must rely on the context alone.
        executeTask(context, null, REALLOCATE_UPNS);
    }

    @Override
    public void onReset(Context context){
        executeTask(context, null, SERVER_CONFIG);
    }
}
