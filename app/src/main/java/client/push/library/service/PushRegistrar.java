/*
 * Turns each registrar callback into an executeTask call with a payload and a task constant, both
 * inherited from PushRegistrar2. Most callbacks map one to one. onRegisterFailed chooses a task by
 * comparing the locally stored GCM_PSID with the ClientInfo's server URL. onServiceRegistered and
 * onServiceUpdated compare a stored date value with the date a configured number of days back to
 * decide whether CHECK_PUSH_SERVICE is due. onServerConfig and onReset do nothing.
 */
package client.push.library.service;

import android.content.Context;

import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.PushMessage;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.PushParams;

import app.client.push.library.utils.DateTime;
import app.client.push.library.utils.PushUtils;

import org.json.JSONObject;

/**
 * Maps registrar callbacks to numbered push tasks.
 */
public abstract class PushRegistrar extends PushRegistrar2
{
    private static final String TAG2 = "b";

    public PushRegistrar() {
        super();
    }

    @Override
    public void onPushMessage(Context context, JSONObject pushMessage) {
        executeTask(context, pushMessage, INIT_BADGE_NO);
    }

    @Override
    public void onServerConfig(Context context) {
    }

    @Override
    public void onTokenUpdate(Context context, String registId) {
        executeTask(context,  registId, REGISTER_GROUP);
    }

    @Override
    public void onRegistered(Context context, ClientInfo clientInfo) {
        executeTask(context, clientInfo, REGISTER_USER);
    }

    /**
     * Chooses one of three paths depending on the stored GCM_PSID: empty, different from the
     * ClientInfo's server URL, or equal to it.
     */
    @Override
    public void onRegisterFailed(Context context, ClientInfo clientInfo) {
        // 로컬에 GCM_PSID가 없으면 디바이스가 최초섭생인것으로 인식함
        String pid = PushUtils.getStringValue("GCM_PSID", context);

        if(pid.equals("")) { // 단말에 pid정보가 없으므로 단말을 등록 mode ==1
            executeTask(context, clientInfo, REGISTER_PUSH_SERVICE);

            PushLog.logDebug(TAG2, "[registService] REGISTER_PUSHSERVICE 1");
        } else if(!pid.equals(clientInfo.getServerUrl())) { // 단말에 저장된 pid와 UPNS서버에 등록된 pid가 다르면 단말에 pid를 갱신함 mode==2
            // Puts the stored pid into the ClientInfo as its app key before reregistering.
            clientInfo.setAppKey(pid);
            clientInfo.setServerUrl(clientInfo.getServerUrl());
            executeTask(context, clientInfo, REREGISTER_PUSH_SERVICE);
            PushLog.logDebug(TAG2, "[registService] UPDATE_PUSHSERVICE 2");
        } else {
            // On this path the dates are only computed and logged; REGISTER_PUSH_SERVICE runs
            // whatever they hold.
            DateTime dt = new DateTime();
            String formatStr = "";
            int checkPushServiceTime = PushUtils.getIntFromConfig("1", context, 1);
            String localUpdateDate = PushUtils.getStringWithDefault("0", context, "0");
            // Integer.parseInt throws if the stored value is not numeric, and the exception is
            // raised before any task runs.
            int endDate = Integer.parseInt(localUpdateDate);
            // The configured day count is negated so that dateAfterDays looks back that many days.
            // The result must be parseable as an int.
            int checkDate = Integer.parseInt(dt.dateAfterDays(checkPushServiceTime * -1, formatStr));

            PushLog.logDebug(TAG2, "[registService] localUpdateDate:" + localUpdateDate + ", chkDate:" + checkDate);

            clientInfo.setAppKey(pid);
            clientInfo.setServerUrl(clientInfo.getServerUrl());

            executeTask(context, clientInfo, REGISTER_PUSH_SERVICE);
            PushLog.logDebug(TAG2, "[registService] REGISTER_PUSHSERVICE 6");
        }
    }

    @Override
    public void onUnregistered(Context context, ClientInfo clientInfo) {
        executeTask(context, clientInfo, REGISTER_SERVICE_AND_USER);
    }

    @Override
    public void onReset(Context context) {
    }

    /**
     * Schedules CHECK_PUSH_SERVICE only when due and otherwise does nothing. Its day count comes
     * from config key "2", while the other two date checks read key "1".
     */
    @Override
    public void onServiceRegistered(Context context, ClientInfo clientInfo) {
        int checkPushServiceTime = PushUtils.getIntFromConfig("2", context, 2);
        String localUpdateDate = PushUtils.getStringWithDefault("0", context, "0");
        DateTime dt = new DateTime();

        int endDate = Integer.parseInt(localUpdateDate);

        // With a configured value of 2, this gives the date two days back. A stored value below it
        // means the last update is older than two days.
        int checkDate = Integer.parseInt(dt.dateAfterDays(checkPushServiceTime * -1, ""));

        // A stored "0" counts as never updated and is always due.
        if("0".equals(localUpdateDate) || endDate < checkDate) { //업데이트 주기가 된 사용자일시 UPNS서버에서 확인함
            executeTask(context, clientInfo, CHECK_PUSH_SERVICE);
            PushLog.logDebug(TAG2, "#### registService ~~! CHECK_ON_PUSHSERVICE");
        }
    }

    @Override
    public void onBadgeChanged(Context context, JSONObject pushParams) {
        executeTask(context, pushParams, APP_ALIVE);
    }

    @Override
    public void onMessageSent(Context context, PushMessage devInfo) {
        executeTask(context, devInfo, SEND_MESSAGE);
    }

    @Override
    public void onReadConfirmed(Context context, PushParams pushParams) {
        executeTask(context, pushParams, SEND_RESULT);
    }

    @Override
    public void onReadFailed(Context context, PushParams pushParams) {
        executeTask(context, pushParams, SENT_ACK);
    }

    /**
     * Builds a ClientInfo purely from local state: package name as user id, stored DEVICE_ID as
     * auth token, service name "GCM", CUID or guest as user type, and stored GCM_PSID as server
     * URL. Then it requests UNREGISTER_PUSH_SERVICE.
     */
    @Override
    public void onConfigChanged(Context context) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setUserId(PushUtils.resolvePackageName(context));
        clientInfo.setAuthToken(PushUtils.getStringValue(("DEVICE_ID"), context));
        clientInfo.setServiceName("GCM");
        clientInfo.setUserType(PushUtils.getCuidOrGuest(context, "GUEST", "GCM"));
        clientInfo.setServerUrl(PushUtils.getStringValue("GCM_PSID", context));

        executeTask(context, clientInfo, UNREGISTER_PUSH_SERVICE);

    }

    @Override
    public void onGroupChanged(Context context, String group) {
        executeTask(context, group, UNREGISTER_GROUP);
    }

    @Override
    public void onServiceDeleted(Context context, ClientInfo clientInfo) {
        executeTask(context, clientInfo, UNREGISTER_USER);
    }

    /**
     * Unlike onServiceRegistered, this always runs a task: CHECK_PUSH_SERVICE when due, otherwise
     * REGISTER_PUSH_SERVICE.
     */
    @Override
    public void onServiceUpdated(Context context, ClientInfo clientInfo) {
        PushLog.logDebug(TAG2, "##### upPushServiceDate call");

        DateTime dt = new DateTime();
        String formatStr = "";
        int checkPushServiceTime = PushUtils.getIntFromConfig("1", context, 1);
        String localUpdateDate = PushUtils.getStringWithDefault("0", context, "0");

        int endDate = Integer.parseInt(localUpdateDate);
        int checkDate = Integer.parseInt(dt.dateAfterDays(checkPushServiceTime * -1, formatStr));
        PushLog.logDebug(TAG2, "######### checkLocalUpdateDate:" + localUpdateDate + " ::: checkDate:" + checkDate);

        if("0".equals(localUpdateDate) || endDate < checkDate) {
            executeTask(context, clientInfo, CHECK_PUSH_SERVICE);
        }else {
            executeTask(context, clientInfo, REGISTER_PUSH_SERVICE);
        }
    }
}
