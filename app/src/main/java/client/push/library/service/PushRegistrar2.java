package client.push.library.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import upns.client.push.library.PushManager;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushConstants;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.PushMessage;
import com.client.push.library.common.PushParams;
import client.push.library.network.NetworkManager;
import app.client.push.library.utils.DateTime;
import app.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base: subclasses supply the callbacks declared at the end and start work through
 * executeTask with one of the public type constants. The static members are shared by every
 * instance in the process, so the thread pool, registerTask and the auth retry counter are common
 * to all registrars, while task and authKey belong to a single instance.
 */
public abstract class PushRegistrar2 {

    private static final String TAG = "f";

    /**
     * Set by executeTask to the newest task of type 13 (REGISTER_SERVICE_AND_USER) started by any
     * instance, and set back to null when that task finishes: after onResult returns, or in
     * onPostExecute when the run started an auth rerun. Other code can test it to see whether a
     * combined registration is still pending.
     */
    public static AsyncTask<Void, Void, Void> registerTask;
    /**
     * Count of auth reruns started and not yet settled, shared by all instances and threads. A
     * task is rerun only while this is 0, and the next task that finishes with the count at 1
     * resets it to 0. Trace: a run returns 400 with the count at 0, schedules a rerun and raises
     * the count to 1; the rerun finishes, sees 1, resets it to 0, and its result is delivered
     * whatever its code.
     */
    static int authRetryCount;
    /**
     * Shared pool on which executeTask runs every task; it is assigned once, in the static block
     * below.
     */
    static Executor executor;

    static {
        // Core size 5, maximum 50, 60-second idle limit, unbounded queue. A ThreadPoolExecutor
        // adds threads beyond the core size only when its queue refuses a task, and a
        // LinkedBlockingQueue without a capacity never refuses, so at most 5 tasks run at the same
        // time and the rest wait in arrival order.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(5, 50, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even the 5 core threads end after 60 seconds without work, so the pool holds no
        // threads while no tasks arrive and creates new ones on demand.
        poolExecutor.allowCoreThreadTimeOut(true);
        executor = poolExecutor;
    }

    /**
     * Latest task started by executeTask on this instance. Each call overwrites it, and it is set
     * to null when a task completes.
     */
    private AsyncTask<Void, Void, Void> task;
    /**
     * Upper bound on posts in registerService: an exception on attempt 1 leads to a sleep and
     * attempt 2, and an exception on attempt 2 ends the loop with RESULT_CODE 600.
     */
    private final int maxRetries = 2;
    /**
     * Base of the first backoff. Both retry loops add random.nextInt(1000), so the first sleep
     * falls between 2000 and 2999 ms, for example 2300, and later sleeps double it to 4600, 9200
     * and so on.
     */
    private final int initialDelayMs = 2000;
    /**
     * Cap used only in registerServiceAndUser. Starting from 2300 the sleeps run 2300, 4600, 9200,
     * 18400, 36800, 73600, then 147200, which is cut to 120000, and every later sleep stays at
     * 120000.
     */
    private final int maxDelayMs = 120000;
    /**
     * Supplies the 0 to 999 ms jitter added to the first backoff, spreading out the retry times of
     * registrars that fail together.
     */
    private final Random random = new Random();
    /**
     * Key sent as AUTHKEY by the posting operations; each overwrites it with the auth request's
     * result first. registerUser, unregisterUser, getServerConfiguration and reallocateUpns carry
     * on after a failed auth request, so they post whatever this field held before, which starts
     * as the empty string. setAuthKey and getAuthKey expose it.
     */
    private String authKey = "";

    // 작업 종류 (executeTask 의 type 값)
    public final int CHECK_PUSH_SERVICE = 0;
    public final int REGISTER_PUSH_SERVICE = 1;
    public final int REREGISTER_PUSH_SERVICE = 2;
    public final int UNREGISTER_PUSH_SERVICE = 3;
    public final int REGISTER_USER = 4;
    public final int UNREGISTER_USER = 5;
    public final int SENT_ACK = 6;
    public final int SEND_RESULT = 7;
    public final int SEND_MESSAGE = 8;
    public final int SERVER_CONFIG = 9;
    public final int REGISTER_GROUP = 10;
    public final int UNREGISTER_GROUP = 11;
    /**
     * Runs no request at all; executeTask answers with a map holding only RESULT_CODE 200 and
     * RESULT_MSG SUCCESS.
     */
    public final int EMPTY_RESULT = 12;
    /**
     * executeTask compares type with the literal 13, not with this field, to decide when to set
     * and clear registerTask, so this value and that literal must stay equal.
     */
    public final int REGISTER_SERVICE_AND_USER = 13;
    public final int INIT_BADGE_NO = 14;
    public final int APP_ALIVE = 15;
    public final int REALLOCATE_UPNS = 16;

    public PushRegistrar2() {}

    /**
     * Asks reAllocateUpns.ctl for a UPNS server for this device and stores the answer as
     * UPNS_SERVER_URL. It reads RECEIVER_SERVER_URL, API_TYPE and CUID from storage, gets an auth
     * key, sends the currently stored UPNS IP and port, and on server code 0000 saves the returned
     * address. A failed auth request records 400 but the post still goes out, and any failure in
     * the post or its parsing records 600.
     */
    private Map<String, String> reallocateUpns(Context context) {

        String receiverServerUrl = PushUtils.getStringValue("RECEIVER_SERVER_URL", context);
        // The endpoint name is appended directly, so the stored RECEIVER_SERVER_URL must already
        // end with whatever separator the server path needs; the same holds for every endpoint URL
        // built by concatenation in this class.
        String receiverServerUrlUrl = receiverServerUrl + "reAllocateUpns.ctl";
        String pnsType = PushUtils.getStringValue("API_TYPE", context);
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        String cuid = PushUtils.getStringValue("CUID", context);
        // A missing or empty stored CUID is sent to the auth request as GUEST.
        if (TextUtils.isEmpty(cuid)) {
            cuid = "GUEST";
        }
        // With no API_TYPE stored the type is taken as UPNS, so UPNS_PSID is read and PNSID is
        // sent as UPNS below; only the exact value GCM selects GCM_PSID.
        if (TextUtils.isEmpty(pnsType)) {
            pnsType = "UPNS";
        }
        try {
            //Auth Key 구하기
            String psid = "";
            if (pnsType.equals("GCM")) {
                psid = PushUtils.getStringValue("GCM_PSID", context);
            } else {
                psid = PushUtils.getStringValue("UPNS_PSID", context);
            }
            authKey = requestAuthKey(context,
                    cuid,
                    psid,
                    PushUtils.getStringValue("RECEIVER_SERVER_URL", context),
                    pnsType);
        } catch (Exception e) {
            e.printStackTrace();
            // The auth failure is recorded but the method goes on to the post, and every later
            // path sets RESULT_CODE again: parseResult on a reply with a header, or the 600 branch
            // on any failure.
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
        }

        //파라미터 정의
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("AUTHKEY", authKey);
        paramMap.put("APP_ID", PushUtils.resolvePackageName(context));
        paramMap.put("DEVICE_ID", PushUtils.getDeviceId(context));
        paramMap.put("PNSID", pnsType);
        // Both keys are sent even when no UPNS server URL is stored, in which case they stay
        // empty.
        paramMap.put("UPNSIP", "");
        paramMap.put("PORT", "");

        //현재 UPNS,PORT 구하기
        try {
            String upnsServerUrl = PushUtils.getStringValue("UPNS_SERVER_URL", context);
            if (!TextUtils.isEmpty(upnsServerUrl)) {
                String serverUrlValue = upnsServerUrl.replaceAll("tcp://", "").replaceAll("tcp//", "");
                String[] tempServerUrl = serverUrlValue.split(":");
                paramMap.put("UPNSIP", tempServerUrl[0]);
                // A stored URL without a colon sends only UPNSIP and leaves PORT empty.
                if (tempServerUrl.length > 1) {
                    paramMap.put("PORT", tempServerUrl[1]);
                }
            }
        } catch (Exception ex) {
            // Any error while splitting puts both values back to empty, and the request still goes
            // out.
            PushLog.logError(TAG, ex.getMessage());
            paramMap.put("UPNSIP", "");
            paramMap.put("PORT", "");
        }
        //서버에 알리기

        try {
            NetworkManager networkManager = new NetworkManager();
            // Timeout comes from the KEY_RECEIVER_SERVER_TIMEOUT config value with 10000 as
            // default, as in every post of this class except registerSentAck.
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerUrlUrl, paramMap, context);
            // parseResult sets RESULT_CODE from the header, turning 0000 into 200, and copies BODY
            // when it is an object; the Gson parse below reads the same reply again to get the
            // address fields.
            parseResult(rtnMsg, resultMap);

            JsonParser parser = new JsonParser();
            JsonElement jElement = parser.parse(rtnMsg);
            JsonObject jObject = jElement.getAsJsonObject();
            JsonObject headObj = jObject.getAsJsonObject("HEADER");
            JsonObject bodyObj = jObject.getAsJsonObject("BODY");
            // A reply missing HEADER or RESULT_CODE throws here and ends in the 600 branch.
            String code = headObj.get("RESULT_CODE").getAsString().trim();

            if (code.equals("0000")) {
                String upnsIp = null;
                String upnsPort = null;
                if (bodyObj.has("UPNSIP")) {
                    upnsIp = bodyObj.get("UPNSIP").getAsString();
                }
                if (bodyObj.has("PORT")) {
                    upnsPort = bodyObj.get("PORT").getAsString();
                }

                PushLog.logInfo("UPNS IP", "tcp://" + upnsIp + ":" + upnsPort);

                // The new address is stored only when both IP and port are present and non-empty;
                // otherwise the previous UPNS_SERVER_URL is kept, while the log line above shows
                // null for any missing part.
                if (!TextUtils.isEmpty(upnsIp) && !TextUtils.isEmpty(upnsPort))
                    PushUtils.putStringToStorage("UPNS_SERVER_URL", "tcp://" + upnsIp + ":" + upnsPort, context);
            } else {
                // A refusal reports the trimmed server code and the JSON text of RESULT_BODY; for
                // a string body that text keeps its quotes, matching the quoted form of the local
                // 600 messages.
                resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString().trim());
                resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network errors, replies that are not JSON and missing fields all land here, since
            // this catch takes every Exception and there is no separate IOException branch.
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"서버 재할당 요청 오류\"");
        }
        return resultMap;
    }

    /**
     * Posts a send result for a received message to rcv_register_send_result.ctl. No auth key is
     * requested; the form is filled from PushParams getters, and when no RECEIVER_SERVER_URL is
     * stored the base falls back to pushParams.getSessionId(). The result holds what parseResult
     * extracts: RESULT_CODE 200 for 0000, otherwise the server's code, plus BODY when it is an
     * object.
     */
    private Map<String, String> registerSendResult(Context context, Object param) {
        PushParams pushParams = (PushParams) param;
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, pushParams.getSessionId());
        String receiverServerReceiverUrl = receiverServerUrl + "rcv_register_send_result.ctl";

        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        Map<String, String> paramMap = new HashMap<String, String>();
        // Each form key takes the getter on its own line; the getter names do not match the keys,
        // so go by this pairing when checking what is sent.
        paramMap.put("SEQNO", pushParams.getPackageName());
        paramMap.put("CUID", pushParams.getLoginType());
        paramMap.put("APP_ID", pushParams.getPlatform());
        paramMap.put("PSID", pushParams.getDeviceId());
        paramMap.put("PNSID", pushParams.getServiceName());
        paramMap.put("SENDDATE", pushParams.getKeepAliveFlag());
        paramMap.put("SENDERCODE", pushParams.getServerUrl());
        paramMap.put("MESSAGEUNIQUEKEY", pushParams.getAppKey());
        paramMap.put("STATUS_KIND", pushParams.getUserName());
        paramMap.put("DB_IN", pushParams.getRetryInterval());
        paramMap.put("DEVICE_ID", PushUtils.getDeviceId(context));
        paramMap.put("BADGENO", pushParams.getSdkVersion());				//배지번호
        paramMap.put("KEY_PUSH_KEY", pushParams.getPushToken());

        try {
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);

        } catch (IOException ex) {
            // An IOException from the post gives 300 with the raw, unquoted exception message; any
            // other exception gives 600 with a fixed quoted message.
            ex.printStackTrace();
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", ex.getMessage());

        } catch (Exception ex) {
            ex.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"읽음 확인 오류 발생\"");
        }
        return resultMap;
    }

    /**
     * Adds this device's user to the user group whose sequence arrives as a String param, through
     * rcv_register_usergroup_user.ctl. PSID and CUID come from storage according to API_TYPE, the
     * CUID through getCuidOrGuest. A failed auth request returns 400 at once without posting,
     * which lets executeTask's auth rerun apply.
     */
    private Map<String, String> registerUsergroupUser(Context context, final Object param) {
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, "");
        String receiverServerReceiverUrl = receiverServerUrl + "rcv_register_usergroup_user.ctl";
        // A param that is not a String throws ClassCastException out of this method; executeTask
        // catches it and ends up delivering an empty map.
        String groupseq = (String)param;
        String pnsType = PushUtils.getStringValue("API_TYPE", context);
        String psid = "";
        if (pnsType.equals("GCM")) {
            psid = PushUtils.getStringValue("GCM_PSID", context);
        } else {
            psid = PushUtils.getStringValue("UPNS_PSID", context);
        }
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        String cuid = "";
        cuid = PushUtils.getCuidOrGuest(context, cuid, pnsType);
        try {
            authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsType);
        } catch (Exception ex) {
            // Returning here keeps the 400, so executeTask clears the cached key and schedules one
            // rerun when the counter allows it.
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + ex.getMessage());
            return resultMap;
        }

        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("CUID", cuid);
            paramMap.put("PSID", psid);
            paramMap.put("GROUPSEQ", groupseq);
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
        } catch (IOException ex) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"그룹 등록 오류가 발생\"");
        }

        return resultMap;
    }


    /**
     * Registers the device with the push service at rcv_register_service.ctl. Here getServerUrl()
     * carries the PSID or token, getUserType() the CUID and getPushToken() the fallback receiver
     * base. A GCM request with an empty token fails at once with 600; otherwise an auth key is
     * obtained, and its failure returns 400. GCM requests and requests without a PSID are posted
     * with up to maxRetries attempts; a UPNS request that already has a PSID posts nothing and
     * only refreshes subscriptions.
     */
    private Map<String, String> registerService(Context context, final Object param) {
        final ClientInfo clientInfo = (ClientInfo) param;

        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        if (TextUtils.isEmpty(clientInfo.getServerUrl())
                && clientInfo.getServiceName().equals("GCM")) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"token is empty\"");
            return resultMap;
        }

        PushLog.logInfo(TAG, "registering device (regId = " + clientInfo.getServerUrl() + ")");
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, clientInfo.getPushToken());
        String receiverServerReceiverUrl = receiverServerUrl + "rcv_register_service.ctl";

        String cuid = clientInfo.getUserType();
        // A registration without a PSID goes out as GUEST even when a user type is set, and so
        // does one with an empty user type.
        if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(clientInfo.getServerUrl())) {
            cuid = "GUEST";
        }

        try {
            //Auth Key를 구한다.
            authKey = requestAuthKey(context,
                    cuid,
                    clientInfo.getServerUrl(),
                    receiverServerUrl,
                    clientInfo.getServiceName());
        } catch (Exception ex) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 오류: " + ex.getMessage());
            return resultMap;
        }

        // Posting branch: every GCM request and any request without a PSID. A request that has a
        // PSID and is not GCM goes to the else branch at the end instead.
        if (clientInfo.getServiceName().equals("GCM")
                || clientInfo.getServerUrl() == null
                || clientInfo.getServerUrl().equals("")) {
            //파라미터 정의
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("APP_ID", clientInfo.getUserId());
            paramMap.put("CUID", cuid);
            paramMap.put("DEVICE_ID", clientInfo.getAuthToken());
            paramMap.put("DEVICE_TYPE", clientInfo.getPlatform());
            paramMap.put("PNSID", clientInfo.getServiceName());
            paramMap.put("PSID", clientInfo.getServerUrl());
            paramMap.put("KEY_DUMY", clientInfo.getDeviceId());
            paramMap.put("CNAME", clientInfo.getLoginType());

            //디바이스 정보
            try {
                paramMap.put("DEVICE_MD", Build.MODEL);
                paramMap.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
                paramMap.put("APP_VER", PushUtils.getAppVersionName(context));
            } catch (Exception ex) {
                paramMap.put("DEVICE_MD", "UNKNOWN");
                paramMap.put("OS_VER", "UNKNOWN");
                paramMap.put("APP_VER", "UNKNOWN");
            }

            // Jittered first delay, for example 2000 + 412 = 2412 ms. It doubles after each failed
            // attempt, but with maxRetries at 2 only the first sleep is ever taken.
            long backoff = initialDelayMs + random.nextInt(1000);
            // Only exceptions lead to another attempt; any parsed server answer, success or
            // refusal, breaks out of the loop right after that post.
            for (int i = 1; i <= maxRetries; i++) {
                try {
                    PushLog.logDebug(TAG, "Attempt #" + i + " to register");
                    NetworkManager networkManager = new NetworkManager();
                    networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));

                    //응답 파싱
                    String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
                    PushLog.logDebug(TAG, "#### 푸쉬서비스 등록 요청 응답값:" + rtnMsg);
                    // parseResult fills RESULT_CODE first; the branches below then overwrite it,
                    // so the final code comes from them.
                    parseResult(rtnMsg, resultMap);

                    JsonParser parser = new JsonParser();
                    JsonElement jElement = parser.parse(rtnMsg);
                    JsonObject jObject = jElement.getAsJsonObject();
                    JsonObject headObj = jObject.getAsJsonObject("HEADER");
                    // BODY is read as an array here; on 0000 its first element must hold AUTHKEY
                    // and PSID, or the resulting exception counts as a failed attempt and is
                    // retried.
                    JsonArray bodyArr = jObject.getAsJsonArray("BODY");
                    String code = headObj.get("RESULT_CODE").getAsString().trim();

                    if (code.equals("0000")) {
                        JsonObject bodyObj = bodyArr.get(0).getAsJsonObject();
                        // This local shadows the authKey field: the key returned by the server
                        // goes only into the result map, while the field keeps the key that was
                        // used for the request.
                        String authKey = bodyObj.get("AUTHKEY").getAsString();
                        String pnsid = bodyObj.get("PSID").getAsString();
                        DateTime dt = new DateTime();

                        // GCM stores the token that was sent as its PSID, whereas UPNS stores the
                        // PSID the server returned.
                        if (clientInfo.getServiceName().equals("GCM")) {
                            PushUtils.putStringToStorage("GCM_PSID", clientInfo.getServerUrl(), context);
                            PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                        } else if (PushUtils.isUpnsType(clientInfo.getServiceName())) {

                            // The previous UPNS PSID is read before it is overwritten, so the
                            // reconnect choice below can tell whether the server issued a
                            // different one.
                            String prePsid = PushUtils.getStringWithDefault("UPNS_PSID", context.getApplicationContext(), null);
                            PushUtils.putStringToStorage("UPNS_PSID", pnsid, context.getApplicationContext());
                            PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);

                            String upnsIp = null;
                            String upnsPort = null;
                            if (bodyObj.has("UPNSIP")) {
                                upnsIp = bodyObj.get("UPNSIP").getAsString();
                            }
                            if (bodyObj.has("PORT")) {
                                upnsPort = bodyObj.get("PORT").getAsString();
                            }
                            String preUpnsIp = null;
                            String preUpnsPort = null;
                            if (bodyObj.has("PRE_UPNSIP")) {
                                preUpnsIp = bodyObj.get("PRE_UPNSIP").getAsString();
                            }

                            if (bodyObj.has("PRE_PORT")) {
                                preUpnsPort = bodyObj.get("PRE_PORT").getAsString();
                            }

                            PushLog.logInfo("UPNS IP", "upnServerUrl tcp://" + upnsIp + ":" + upnsPort);
                            PushLog.logInfo("UPNS IP", "preUpnServerUrl tcp://" + preUpnsIp + ":" + preUpnsPort);

                            if (upnsIp != null && upnsPort != null) {
                                String upServerUrl = upnsIp.replaceAll("tcp://", "").replaceAll("tcp//", "");
                                String oldupnServerUrl = PushUtils.getStringWithDefault("UPNS_SERVER_URL", context, null);
                                String newupnServerUrl = "tcp://" + upServerUrl + ":" + upnsPort;
                                PushUtils.putStringToStorage("UPNS_SERVER_URL", newupnServerUrl, context);

                                // Previous address passed to actionReconnect; a PRE_UPNSIP or
                                // PRE_PORT missing from the body appears as the text null inside
                                // it.
                                String prePort = "tcp://" + preUpnsIp + ":" + preUpnsPort;

                                if (TextUtils.isEmpty(oldupnServerUrl)) {
                                    //서버 할당자가 없는 처음 연결 이므로 pushService를 시작한다.
                                    PushLog.logError("UPNS IP", "#### call startPushService");
                                    PushManager.getInstance().refreshSubscriptions(context);
                                } else {
                                    //prePort로 접속
                                    if (!TextUtils.isEmpty(prePsid) && !prePsid.equals(pnsid)) {
                                        PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                                        UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", prePort);
                                    } else if (!oldupnServerUrl.equals(newupnServerUrl)) {
                                        //서버 할당 받은 경우
                                        PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                                        UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", prePort);
                                    } else {
                                        //연결만 재시도
                                        PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                                        UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", prePort);
                                    }
                                }
                            }
                        }

                        // CUID rule shared with registerUser and registerServiceAndUser: unless
                        // the configured CUID type is ALL, the user type is stored after a
                        // successful registration; with ALL, a GCM registration leaves the stored
                        // CUID unchanged.
                        if (!PushManager.getInstance().getPushConfig(context).getCuidType().equals("ALL")) {
                            PushUtils.putStringToStorage("CUID", clientInfo.getUserType(), context.getApplicationContext());
                        } else {
                            if (!clientInfo.getServiceName().equals("GCM")) {
                                PushUtils.putStringToStorage("CUID", clientInfo.getUserType(), context.getApplicationContext());
                            }
                        }

                        resultMap.put("RESULT_CODE", "200");
                        resultMap.put("RESULT_MSG", "SUCCESS");
                        resultMap.put("AUTHKEY", authKey);
                        break;
                    } else {
                        // A refused registration keeps the server's code untrimmed and is not
                        // retried.
                        resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString());
                        resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
                        break;
                    }
                } catch (Exception ex) {
                    // The last attempt's exception becomes 600 with its message, and no sleep
                    // follows it.
                    if (i == maxRetries) {
                        resultMap.put("RESULT_CODE", "600");
                        resultMap.put("RESULT_MSG", "\"푸시 등록 오류가 발생: " + ex.getMessage() + "\"");
                        break;
                    }
                    try {
                        // If this sleep is interrupted the flag is restored and 600 recorded, but
                        // the loop still makes the next attempt, whose outcome replaces these map
                        // entries.
                        Thread.sleep(backoff);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        resultMap.put("RESULT_CODE", "600");
                        resultMap.put("RESULT_MSG", "\"푸시 등록 오류가 발생\"");
                    }
                    backoff *= 2;
                }
            }
        } else {
            // A request that has a PSID and is not GCM: only the auth key is obtained, the cached
            // key is not cleared, and refreshSubscriptions restarts the subscriptions; the result
            // carries the key that was used.
            resultMap.put("RESULT_CODE", "200");
            resultMap.put("RESULT_MSG", "SUCCESS");
            resultMap.put("AUTHKEY", authKey);

            PushManager.getInstance().refreshSubscriptions(context);
            return resultMap;
        }

        //메모리에 저장한 AUTH KEY를 초기화 한다.
        PushUtils.putStringToMemory(context, clientInfo.getServiceName().equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY", "");
        // Reached only after the posting branch, with the cached key for the service type already
        // emptied, so the next auth request of that type asks the server again.
        return resultMap;
    }

    /**
     * Binds a user, getUserType() as CUID, to this device at rcv_register_user.ctl. A failed auth
     * request is only printed, and the post goes out with the field's previous key. On 0000 the
     * CUID is stored by the rule of registerService; when the CUID type is ALL and the service is
     * a UPNS type, PSID, server URL and reconnect are handled much as in registerService. A
     * refusal reports the server's code.
     */
    private Map<String, String> registerUser(final Context context, final Object param) {
        final ClientInfo clientInfo = (ClientInfo) param;
        String receiverServerUrl = "";
        String receiverServerReceiverUrl = "";
        String regPsid = clientInfo.getServerUrl();
        // Fallback order for the PSID: the stored UPNS_PSID, replaced by GCM_PSID when the service
        // is GCM.
        if (TextUtils.isEmpty(regPsid)) {
            regPsid = PushUtils.getStringValue("UPNS_PSID", context.getApplicationContext());
            if (clientInfo.getServiceName().equals("GCM"))
                regPsid = PushUtils.getStringValue("GCM_PSID", context.getApplicationContext());
        }

        receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, clientInfo.getPushToken());
        receiverServerReceiverUrl = receiverServerUrl + "rcv_register_user.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        try {
            // Passes the raw user type; requestAuthKey turns an empty one into GUEST, or into
            // TMP0GUEST when regPsid is empty.
            authKey = requestAuthKey(context, clientInfo.getUserType(), regPsid, receiverServerUrl, clientInfo.getServiceName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //파라미터 정의
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("AUTHKEY", authKey);
        paramMap.put("PSID", regPsid);
        paramMap.put("APP_ID", clientInfo.getUserId());
        paramMap.put("DEVICE_ID", clientInfo.getAuthToken());
        paramMap.put("DEVICE_TYPE", clientInfo.getPlatform());
        paramMap.put("PNSID", clientInfo.getServiceName());
        paramMap.put("KEY_DUMY", clientInfo.getDeviceId());
        try {
            // Name and CUID are URL-encoded as UTF-8, so a space becomes + and each non-ASCII byte
            // becomes %XX; if encoding throws, for example on a null value, both are sent raw
            // instead.
            paramMap.put("CNAME", URLEncoder.encode(clientInfo.getLoginType(), "utf-8"));
            paramMap.put("CUID", URLEncoder.encode(clientInfo.getUserType(), "utf-8"));
        } catch (Exception ex) {
            paramMap.put("CNAME", clientInfo.getLoginType());
            paramMap.put("CUID", clientInfo.getUserType());
        }
        try {
            //응답 파싱
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));

            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            PushLog.logDebug(TAG, "#### 사용자 등록:" + rtnMsg);

            JsonParser parser = new JsonParser();
            JsonElement jElement = parser.parse(rtnMsg);
            JsonObject jObject = jElement.getAsJsonObject();
            JsonObject headObj = jObject.getAsJsonObject("HEADER");
            JsonArray bodyArr = jObject.getAsJsonArray("BODY");
            String code = headObj.get("RESULT_CODE").getAsString().trim();

            // Success path. The body's first element is read only in the ALL, non-GCM case, so the
            // other cases succeed even with an empty BODY array.
            if (code.equals("0000")) {
                DateTime dt = new DateTime();
                if (!PushManager.getInstance().getPushConfig(context).getCuidType().equals("ALL")) {
                    PushUtils.putStringToStorage("CUID", clientInfo.getUserType(), context);
                } else {
                    if (!clientInfo.getServiceName().equals("GCM")) {
                        PushUtils.putStringToStorage("CUID", clientInfo.getUserType(), context);
                        JsonObject bodyObj = bodyArr.get(0).getAsJsonObject();
                        if (PushUtils.isUpnsType(clientInfo.getServiceName())) {
                            String prePsid = PushUtils.getStringWithDefault("UPNS_PSID", context.getApplicationContext(), null);
                            // Unlike registerService, the PSID stored here is the one that was
                            // sent, not one from the reply, so the CHANGED_PSID case compares the
                            // previously stored PSID with regPsid.
                            PushUtils.putStringToStorage("UPNS_PSID", regPsid, context.getApplicationContext());
                            PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);

                            String upnsIp = null, upnsPort = null;
                            if (bodyObj.has("UPNSIP")) {
                                upnsIp = bodyObj.get("UPNSIP").getAsString();
                            }
                            if (bodyObj.has("PORT")) {
                                upnsPort = bodyObj.get("PORT").getAsString();
                            }
                            String preUpnsIp = null;
                            String preUpnsPort = null;
                            if (bodyObj.has("PRE_UPNSIP")) {
                                preUpnsIp = bodyObj.get("PRE_UPNSIP").getAsString();
                            }

                            if (bodyObj.has("PRE_PORT")) {
                                preUpnsPort = bodyObj.get("PRE_PORT").getAsString();
                            }

                            PushLog.logInfo("UPNS IP", "upnServerUrl tcp://" + upnsIp + ":" + upnsPort);

                            if (upnsIp != null && upnsPort != null) {
                                String oldupnServerUrl = PushUtils.getStringWithDefault("UPNS_SERVER_URL", context, null);
                                String upnServerUrl = upnsIp.replaceAll("tcp://", "").replaceAll("tcp//", "");
                                String newupnServerUrl = "tcp://" + upnServerUrl + ":" + upnsPort;
                                PushUtils.putStringToStorage("UPNS_SERVER_URL", newupnServerUrl, context);
                                final String preupnServerUrl = "tcp://" + preUpnsIp + ":" + preUpnsPort;

                                if (TextUtils.isEmpty(oldupnServerUrl)) {
                                    //서버 할당자가 없는 처음 연결 이므로 pushService를 시작한다.
                                    PushLog.logError("UPNS IP", "#### call startPushService");
                                    PushManager.getInstance().refreshSubscriptions(context);
                                } else {
                                    //prePort로 접속
                                    if (!TextUtils.isEmpty(prePsid) && !prePsid.equals(regPsid)) {
                                        PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                                        UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", preupnServerUrl);
                                    } else if (!oldupnServerUrl.equals(newupnServerUrl)) {
                                        //서버 할당 받은 경우
                                        PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                                        UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", preupnServerUrl);
                                    } else {
                                        //연결만 재시도 (메인 스레드에서 100ms 후)
                                        PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                                        // Unlike the CHANGED_PSID and CHANGED_UPNS_URL cases,
                                        // which call actionReconnect directly on this pool thread,
                                        // this one is run by the main looper; context and
                                        // preupnServerUrl are final so the Runnable can use them.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", preupnServerUrl);
                                            }
                                        }, 100L);
                                    }
                                }
                            }
                        }
                    }
                }
                PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
            } else {
                resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString());
                resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
                PushUtils.putStringToStorage("0", "0", context);
                PushUtils.putStringToStorage("0", "0", context);
            }
        } catch (IOException ex) {
            // An IOException gives 300 with its message in escaped quotes; other errors, such as a
            // reply without HEADER, give 600.
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");
        } catch (Exception ex) {
            ex.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");
        }

        return resultMap;
    }

    /**
     * Registers service and user in one post to new_rcv_register_service_and_user.ctl, retrying on
     * exceptions. Each attempt gets its key through requestAuthKeyWithTempCuid, which clears the
     * cached key when it fails, so an auth failure is a failed attempt and the next one asks the
     * server again. A refused answer returns the server's code at once. On 0000 it stores PSID,
     * UPNS address and CUID, starts or restarts the connection as registerService does, and
     * returns 200 with the server's new AUTHKEY when one is given.
     */
    private Map<String, String> registerServiceAndUser(final Context context, Object param) {
        ClientInfo clientInfo = (ClientInfo) param;
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        // A GCM request without a token fails with 600 before any network call or retry.
        if (TextUtils.isEmpty(clientInfo.getServerUrl())
                && clientInfo.getServiceName().equals("GCM")) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"token is empty\"");
            return resultMap;
        }

        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, clientInfo.getPushToken());
        String receiverServerReceiverUrl = receiverServerUrl + "new_rcv_register_service_and_user.ctl";
        long backoff = initialDelayMs + random.nextInt(1000);

        // "auto" 이면 성공할 때까지 재시도
        int retryLimit;
        try {
            // RETRY_REGIST_COUNT auto allows Integer.MAX_VALUE attempts; a number such as 3 allows
            // three; any other text falls back to 2. A value of 0 or less skips the loop, and the
            // initial 200 SUCCESS map is returned without any post.
            retryLimit = "auto".equals(PushConstants.RETRY_REGIST_COUNT) ? Integer.MAX_VALUE
                    : Integer.parseInt(PushConstants.RETRY_REGIST_COUNT);
        } catch (NumberFormatException ex) {
            PushLog.logDebug(TAG, "retry-regist-count check!!");
            retryLimit = 2;
        }

        int attempt = 1;
        while (attempt <= retryLimit) {
            try {
                PushLog.logDebug(TAG, "Attempt registerServiceAndUser#" + attempt + " to register");
                // Inside the try, so an auth failure becomes an ordinary failed attempt with
                // backoff rather than an immediate 400.
                authKey = requestAuthKeyWithTempCuid(context, clientInfo.getUserType(), clientInfo.getServerUrl(),
                        receiverServerUrl, clientInfo.getServiceName());

                //파라미터 정의
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("AUTHKEY", authKey);
                paramMap.put("APP_ID", clientInfo.getUserId());
                paramMap.put("DEVICE_ID", clientInfo.getAuthToken());
                paramMap.put("DEVICE_TYPE", clientInfo.getPlatform());
                paramMap.put("PNSID", clientInfo.getServiceName());
                paramMap.put("PSID", clientInfo.getServerUrl());
                paramMap.put("KEY_DUMY", clientInfo.getDeviceId());
                paramMap.put("DEVICE_MD", Build.MODEL);
                paramMap.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
                paramMap.put("APP_VER", PushUtils.getAppVersionName(context));
                try {
                    // Same UTF-8 encoding and raw fallback as in registerUser.
                    paramMap.put("CNAME", URLEncoder.encode(clientInfo.getLoginType(), "utf-8"));
                    paramMap.put("CUID", URLEncoder.encode(clientInfo.getUserType(), "utf-8"));
                } catch (Exception ex) {
                    paramMap.put("CNAME", clientInfo.getLoginType());
                    paramMap.put("CUID", clientInfo.getUserType());
                }

                NetworkManager networkManager = new NetworkManager();
                networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
                String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
                parseResult(rtnMsg, resultMap);
                PushLog.logDebug(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답값:" + rtnMsg);

                JsonParser parser = new JsonParser();
                JsonElement jElement = parser.parse(rtnMsg);
                JsonObject jObject = jElement.getAsJsonObject();
                JsonObject headObj = jObject.getAsJsonObject("HEADER");
                JsonArray bodyArr = jObject.getAsJsonArray("BODY");
                // BODY is an array in this reply, and parseResult copies BODY only when it is an
                // object, so the array text is stored here and reaches onResult on success and on
                // refusal alike.
                resultMap.put("BODY", bodyArr.toString());

                // A refused registration returns at once without retry, with the untrimmed server
                // code.
                if (!headObj.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                    PushLog.logDebug(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" + clientInfo.getUserType());
                    resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString());
                    resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
                    return resultMap;
                }

                JsonObject bodyObj = bodyArr.get(0).getAsJsonObject();
                // A missing AUTHKEY or PSID throws and, like a network failure, leads to another
                // attempt.
                String newAuthKey = bodyObj.get("AUTHKEY").getAsString();
                String pnsid = bodyObj.get("PSID").getAsString();
                DateTime dt = new DateTime();

                if (clientInfo.getServiceName().equals("GCM")) {
                    PushUtils.putStringToStorage("GCM_PSID", clientInfo.getServerUrl(), context);
                    PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                } else if (PushUtils.isUpnsType(clientInfo.getServiceName())) {
                    String prePsid = PushUtils.getStringWithDefault("UPNS_PSID", context.getApplicationContext(), null);
                    // UPNS_PSID takes the server's PSID only after the previous one was read into
                    // prePsid for the CHANGED_PSID check.
                    PushUtils.putStringToStorage("UPNS_PSID", pnsid, context.getApplicationContext());
                    PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);

                    String upnsIp = null;
                    String upnsPort = null;
                    if (bodyObj.has("UPNSIP")) {
                        upnsIp = bodyObj.get("UPNSIP").getAsString();
                    }
                    if (bodyObj.has("PORT")) {
                        upnsPort = bodyObj.get("PORT").getAsString();
                    }
                    String preUpnsIp = bodyObj.has("PRE_UPNSIP") ? bodyObj.get("PRE_UPNSIP").getAsString() : null;
                    String preUpnsPort = bodyObj.has("PRE_PORT") ? bodyObj.get("PRE_PORT").getAsString() : null;

                    PushLog.logInfo("UPNS IP", "upnServerUrl tcp://" + upnsIp + ":" + upnsPort);

                    // Same reconnect choice as in registerService, with the unchanged case run 100
                    // ms later on the main looper as in registerUser.
                    if (upnsIp != null && upnsPort != null) {
                        String oldupnServerUrl = PushUtils.getStringWithDefault("UPNS_SERVER_URL", context, null);
                        String newupnServerUrl = "tcp://" + upnsIp.replaceAll("tcp://", "").replaceAll("tcp//", "")
                                + ":" + upnsPort;
                        PushUtils.putStringToStorage("UPNS_SERVER_URL", newupnServerUrl, context);
                        final String preupnServerUrl = "tcp://" + preUpnsIp + ":" + preUpnsPort;

                        if (TextUtils.isEmpty(oldupnServerUrl)) {
                            //서버 할당자가 없는 처음 연결 이므로 pushService를 시작한다.
                            PushLog.logError("UPNS IP", "#### call startPushService");
                            PushManager.getInstance().refreshSubscriptions(context);
                        } else if (!TextUtils.isEmpty(prePsid) && !prePsid.equals(pnsid)) {
                            PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                            UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", preupnServerUrl);
                        } else if (!oldupnServerUrl.equals(newupnServerUrl)) {
                            //서버 할당 받은 경우
                            PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                            UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", preupnServerUrl);
                        } else {
                            //연결만 재시도 (메인 스레드에서 100ms 후)
                            PushLog.logError("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", preupnServerUrl);
                                }
                            }, 100L);
                        }
                    }
                }

                if (!PushManager.getInstance().getPushConfig(context).getCuidType().equals("ALL")) {
                    PushUtils.putStringToStorage("CUID", clientInfo.getUserType(), context.getApplicationContext());
                } else if (!clientInfo.getServiceName().equals("GCM")) {
                    PushUtils.putStringToStorage("CUID", clientInfo.getUserType(), context.getApplicationContext());
                }

                PushLog.logDebug(TAG, "#### regServiceAndUser: 정상등록 등록아이디:" + clientInfo.getUserType());
                resultMap.put("RESULT_CODE", "200");
                resultMap.put("RESULT_MSG", "SUCCESS");
                // The new key is added only when non-empty; the authKey field still holds the key
                // used for the request.
                if (!TextUtils.isEmpty(newAuthKey)) {
                    resultMap.put("AUTHKEY", newAuthKey);
                }
                return resultMap;
            } catch (IllegalArgumentException ex) {
                // 재시도 없이 종료
                ex.printStackTrace();
                // NumberFormatException is a subclass of IllegalArgumentException, so it ends the
                // loop here too; after the break the 600 map is returned below.
                resultMap.put("RESULT_CODE", "600");
                resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + ex.getMessage() + "\"");
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Only the final allowed attempt reports 600; earlier failures sleep and try
                // again.
                if (attempt == retryLimit) {
                    resultMap.put("RESULT_CODE", "600");
                    resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + ex.getMessage() + "\"");
                    return resultMap;
                }
                try {
                    // An interrupt restores the flag and records 600; with the flag set, each
                    // later Thread.sleep throws again at once, so further attempts follow without
                    // waiting.
                    Thread.sleep(backoff);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    resultMap.put("RESULT_CODE", "600");
                    resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생\"");
                }
                backoff *= 2;
                // Keeps every later sleep at or below 120000 ms.
                if (backoff >= maxDelayMs) {
                    backoff = maxDelayMs;
                }
                attempt++;
            }
        }
        return resultMap;
    }

    /**
     * Reports to rcv_appAlive.ctl that the app is alive. The service type comes from the PNSID
     * entry of a JSONObject param and is empty when missing or unreadable; an empty type selects
     * UPNS_PSID. An auth failure returns 600 rather than 400, so executeTask does not rerun this
     * task for it, and every later failure is 600 as well.
     */
    private Map<String, String> appAlive(Context context, Object param) {
        JSONObject params = (JSONObject) param;
        String deviceId = PushUtils.getDeviceId(context);
        String pnsType;
        try {
            if (params.has("PNSID")) {
                pnsType = params.getString("PNSID");
            } else {
                pnsType = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pnsType = "";
        }
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, "");
        String cuid = PushUtils.getCuidOrGuest(context, "", pnsType);
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        String psid = pnsType.equals("GCM") ? PushUtils.getStringValue("GCM_PSID", context)
                : PushUtils.getStringValue("UPNS_PSID", context);
        try {
            authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsType);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
        try {
            String receiverServerReceiverUrl = receiverServerUrl + "rcv_appAlive.ctl";
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("APP_ID", PushUtils.resolvePackageName(context));
            paramMap.put("PSID", psid);
            paramMap.put("CUID", cuid);
            paramMap.put("DEVICE_ID", deviceId);
            paramMap.put("PNSID", pnsType);
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            PushLog.logDebug(TAG, "### appalive result : " + rtnMsg);
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
    }

    /**
     * Sends a push message to rcv_register_message.ctl, with the receiver base, CUID and message
     * fields taken from the PushMessage. When the message has no PSID, the stored UPNS_PSID, or
     * GCM_PSID for GCM, is used for the auth request only; the form's PSID is the message's own
     * value. The reply's BODY comes back as RESULT_BODY text next to the parsed RESULT_CODE.
     */
    private Map<String, String> sendMessage(Context context, Object param) {
        PushMessage message = (PushMessage) param;
        String receiverServerReceiverUrl = message.getReceiverServerUrl() + "rcv_register_message.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        String psid = message.getPsid();
        if (TextUtils.isEmpty(psid)) {
            psid = PushUtils.getStringValue("UPNS_PSID", context);
            if (message.getPnsId().equals("GCM")) {
                psid = PushUtils.getStringValue("GCM_PSID", context);
            }
        }
        try {
            authKey = requestAuthKey(context, message.getCuid(), psid, message.getReceiverServerUrl(), message.getPnsId());
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("CUID", message.getCuid());
            paramMap.put("PSID", message.getPsid());
            paramMap.put("APP_ID", message.getAppId());
            // Only the message text is URL-encoded as UTF-8; the other fields are sent as given.
            paramMap.put("MESSAGE", URLEncoder.encode(message.getMessage(), "UTF-8"));
            paramMap.put("SOUNDFILE", message.getSoundFile());
            paramMap.put("BADGENO", message.getBadgeNo());
            paramMap.put("PRIORITY", message.getPriority());
            paramMap.put("RESERVEDATE", message.getReserveDate());
            paramMap.put("TYPE", message.getType());
            paramMap.put("EXT", message.getExt());
            paramMap.put("SENDERCODE", message.getSenderCode());
            paramMap.put("ISPUBLICPUSH", message.getPublicPush());
            paramMap.put("SERVICECODE", message.getServiceCode());
            // DB_IN and TARGET are fixed for every message sent from here.
            paramMap.put("DB_IN", "Y");
            paramMap.put("TARGET", "CUID");
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            // optString returns BODY as text, or an empty string when absent; a reply that is not
            // JSON throws JSONException here and ends in the 600 branch before parseResult runs.
            resultMap.put("RESULT_BODY", new JSONObject(rtnMsg).optString("BODY"));
            parseResult(rtnMsg, resultMap);
            return resultMap;
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
    }

    /**
     * Confirms receipt of a message to rcv_register_sent_ack.ctl from PushParams fields, without
     * an auth key. The receiver base falls back to getSessionId() when none is stored. No timeout
     * is set on this NetworkManager, so its own default applies.
     */
    private Map<String, String> registerSentAck(Context context, Object param) {
        PushParams pushParams = (PushParams) param;
        String receiverServerReceiverUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, pushParams.getSessionId())
                + "rcv_register_sent_ack.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        Map<String, String> paramMap = new HashMap<String, String>();
        // Same key-to-getter pairing as in registerSendResult, minus MESSAGEUNIQUEKEY, BADGENO and
        // KEY_PUSH_KEY.
        paramMap.put("SEQNO", pushParams.getPackageName());
        paramMap.put("CUID", pushParams.getLoginType());
        paramMap.put("APP_ID", pushParams.getPlatform());
        paramMap.put("PSID", pushParams.getDeviceId());
        paramMap.put("PNSID", pushParams.getServiceName());
        paramMap.put("SENDDATE", pushParams.getKeepAliveFlag());
        paramMap.put("SENDERCODE", pushParams.getServerUrl());
        paramMap.put("STATUS_KIND", pushParams.getUserName());
        paramMap.put("DB_IN", pushParams.getRetryInterval());
        paramMap.put("DEVICE_ID", PushUtils.getDeviceId(context));
        try {
            String rtnMsg = new NetworkManager().postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            PushLog.logDebug(TAG, "###수신확인 응답: " + rtnMsg);
            return resultMap;
        } catch (IOException e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"수신 확인 오류 발생\"");
            return resultMap;
        }
    }

    /**
     * Removes the device's user from the group whose sequence arrives as a String, through
     * rcv_delete_usergroup_user.ctl; inputs, the 400 return without a post on auth failure, and
     * the result codes follow registerUsergroupUser.
     */
    private Map<String, String> deleteUsergroupUser(Context context, Object param) {
        String groupseq = (String) param;
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, "");
        String receiverServerReceiverUrl = receiverServerUrl + "rcv_delete_usergroup_user.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        String pnsType = PushUtils.getStringValue("API_TYPE", context);
        // API_TYPE GCM picks GCM_PSID; any other value picks UPNS_PSID.
        String psid = PushUtils.getStringValue(pnsType.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
        String cuid = PushUtils.getCuidOrGuest(context, "", pnsType);
        try {
            authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsType);
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
            return resultMap;
        }
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("CUID", cuid);
            paramMap.put("PSID", psid);
            paramMap.put("GROUPSEQ", groupseq);
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            parseResult(networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context), resultMap);
            return resultMap;
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", e.getMessage());
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"사용자 그룹 해제 오류 발생\"");
            return resultMap;
        }
    }

    /**
     * Unregisters the device's push service at rcv_delete_service.ctl and, on 0000, clears the
     * stored PSID of that service type. With no PSID given or stored there is nothing to delete:
     * 200 SUCCESS comes back without an auth request or post. DEVICE_TYPE is sent as the fixed
     * value A.
     */
    private Map<String, String> deleteService(Context context, Object param) {
        ClientInfo clientInfo = (ClientInfo) param;
        String regPsid = clientInfo.getServerUrl();
        if (TextUtils.isEmpty(regPsid)) {
            regPsid = PushUtils.getStringValue("UPNS_PSID", context);
            if (clientInfo.getServiceName().equals("GCM")) {
                regPsid = PushUtils.getStringValue("GCM_PSID", context);
            }
        }
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, clientInfo.getPushToken());
        String receiverServerReceiverUrl = receiverServerUrl + "rcv_delete_service.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        if (TextUtils.isEmpty(regPsid)) {
            return resultMap;
        }
        try {
            authKey = requestAuthKey(context, clientInfo.getUserType(), regPsid, receiverServerUrl, clientInfo.getServiceName());
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
            return resultMap;
        }
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("PSID", regPsid);
            paramMap.put("APP_ID", clientInfo.getUserId());
            paramMap.put("CUID", clientInfo.getUserType());
            paramMap.put("DEVICE_ID", clientInfo.getAuthToken());
            paramMap.put("DEVICE_TYPE", "A");
            paramMap.put("PNSID", clientInfo.getServiceName());
            paramMap.put("KEY_DUMY", clientInfo.getDeviceId());
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            JsonObject headObj = new JsonParser().parse(rtnMsg).getAsJsonObject().getAsJsonObject("HEADER");
            // On success the stored CUID is cleared only when the other service's PSID is also
            // empty. Example: deleting UPNS while GCM_PSID is stored keeps the CUID; deleting it
            // with GCM_PSID empty sets CUID to the empty string.
            if (headObj.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                if (clientInfo.getServiceName().equals("GCM")) {
                    PushUtils.putStringToStorage("0", "0", context);
                    PushUtils.putStringToStorage("GCM_PSID", "", context);
                    if (PushUtils.getStringValue("UPNS_PSID", context).equals("")) {
                        PushUtils.putStringToStorage("CUID", "", context);
                    }
                } else {
                    PushUtils.putStringToStorage("0", "0", context);
                    PushUtils.putStringToStorage("UPNS_PSID", "", context);
                    if (PushUtils.getStringValue("GCM_PSID", context).equals("")) {
                        PushUtils.putStringToStorage("CUID", "", context);
                    }
                }
            } else {
                // A refused deletion reports the untrimmed server code and RESULT_BODY text, and
                // the stored PSIDs stay as they are.
                resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString());
                resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
            }
            return resultMap;
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
    }

    /**
     * Detaches the user by posting to the same rcv_register_user.ctl as registerUser, with CUID
     * fixed to GUEST and empty KEY_DUMY and GROUPSEQ. The receiver base is
     * clientInfo.getPushToken() as is, with no stored fallback, and a failed auth request is only
     * printed. On 0000 the stored CUID becomes GUEST; a refusal reports the trimmed server code.
     */
    private Map<String, String> unregisterUser(Context context, Object param) {
        ClientInfo clientInfo = (ClientInfo) param;
        String regPsid = clientInfo.getServerUrl();
        if (TextUtils.isEmpty(regPsid)) {
            regPsid = PushUtils.getStringValue("UPNS_PSID", context);
            if (clientInfo.getServiceName().equals("GCM")) {
                regPsid = PushUtils.getStringValue("GCM_PSID", context);
            }
        }
        String receiverServerReceiverUrl = clientInfo.getPushToken() + "rcv_register_user.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        try {
            authKey = requestAuthKey(context, clientInfo.getUserType(), regPsid, clientInfo.getPushToken(), clientInfo.getServiceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("PSID", regPsid);
            paramMap.put("APP_ID", clientInfo.getUserId());
            paramMap.put("CUID", "GUEST");
            paramMap.put("DEVICE_ID", clientInfo.getAuthToken());
            paramMap.put("DEVICE_TYPE", clientInfo.getPlatform());
            paramMap.put("PNSID", clientInfo.getServiceName());
            paramMap.put("KEY_DUMY", "");
            paramMap.put("GROUPSEQ", "");
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            JsonObject headObj = new JsonParser().parse(rtnMsg).getAsJsonObject().getAsJsonObject("HEADER");
            if (headObj.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                DateTime dt = new DateTime();
                PushUtils.putStringToStorage("CUID", "GUEST", context);
                PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
            } else {
                resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString().trim());
                resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
            }
            PushLog.logDebug(TAG, "########## unreg user success.");
            return resultMap;
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
    }

    // 응답의 HEADER.RESULT_CODE ("0000" 이면 "200") 와 BODY 를 결과 맵에 넣는다.
    private void parseResult(String rtnMsg, Map<String, String> resultMap) {
        // A reply that is not JSON raises JSONException, which is swallowed, leaving the map as it
        // was. A JSON reply without HEADER makes optJSONObject return null and the next call throw
        // NullPointerException, which is not caught here and reaches the caller's catch.
        try {
            JSONObject response = new JSONObject(rtnMsg);
            // Example: RESULT_CODE " 0000 " is trimmed to 0000 and stored as 200; 40100 is stored
            // as is; an absent code is stored as the empty string.
            String code = response.optJSONObject("HEADER").optString("RESULT_CODE").trim();
            resultMap.put("RESULT_CODE", code);
            if (code.equals("0000")) {
                resultMap.put("RESULT_CODE", "200");
            }
            // Only an object BODY is copied; an array BODY, as in the registration replies, leaves
            // any earlier BODY entry untouched.
            JSONObject body = response.optJSONObject("BODY");
            if (body != null) {
                resultMap.put("BODY", body.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks rcv_get_service.ctl whether the device is registered and reports it in ISREGISTER. On
     * 0000 the body's ISREGISTERED decides: Y keeps ISREGISTER Y and stores the PSID again, C does
     * the same and sets ISREGISTER to C, and any other value clears the stored PSID of the service
     * type and sets N. executeTask turns N into a fresh registerService call and C into
     * RESULT_CODE 500.
     */
    private Map<String, String> checkService(Context context, Object param) {
        ClientInfo clientInfo = (ClientInfo) param;
        String receiverServerReceiverUrl = clientInfo.getPushToken() + "rcv_get_service.ctl";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        // Starts as Y and is changed only by the 0000 branch below.
        resultMap.put("ISREGISTER", "Y");
        try {
            authKey = requestAuthKey(context, clientInfo.getUserType(), clientInfo.getServerUrl(), clientInfo.getPushToken(),
                    clientInfo.getServiceName());
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 오류: " + e.getMessage());
            return resultMap;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("AUTHKEY", authKey);
        paramMap.put("PSID", clientInfo.getServerUrl());
        paramMap.put("APP_ID", clientInfo.getUserId());
        paramMap.put("CUID", clientInfo.getUserType());
        paramMap.put("DEVICE_ID", clientInfo.getAuthToken());
        paramMap.put("DEVICE_TYPE", clientInfo.getPlatform());
        paramMap.put("PNSID", clientInfo.getServiceName());
        paramMap.put("KEY_DUMY", clientInfo.getDeviceId());
        try {
            paramMap.put("DEVICE_MD", Build.MODEL);
            paramMap.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
            paramMap.put("APP_VER", PushUtils.getAppVersionName(context));
            paramMap.put("APNS_MODE", "UNKNOWN");
        } catch (Exception e) {
            paramMap.put("DEVICE_MD", "UNKNOWN");
            paramMap.put("OS_VER", "UNKNOWN");
            paramMap.put("APP_VER", "UNKNOWN");
        }
        try {
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            JsonObject jObject = new JsonParser().parse(rtnMsg).getAsJsonObject();
            JsonObject headObj = jObject.getAsJsonObject("HEADER");
            JsonArray bodyArr = jObject.getAsJsonArray("BODY");
            DateTime dt = new DateTime();
            if (headObj.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                JsonObject bodyObj = bodyArr.get(0).getAsJsonObject();
                // A missing ISREGISTERED throws NullPointerException and ends in the 600 branch.
                if (bodyObj.get("ISREGISTERED").getAsString().equals("Y")) {
                    // The PSID stored back is the one sent, or, when that was empty, the stored
                    // one of the service type, so this branch rewrites the current value.
                    String regPsid = clientInfo.getServerUrl();
                    if (TextUtils.isEmpty(regPsid)) {
                        regPsid = PushUtils.getStringValue("UPNS_PSID", context);
                        if (clientInfo.getServiceName().equals("GCM")) {
                            regPsid = PushUtils.getStringValue("GCM_PSID", context);
                        }
                    }
                    if (clientInfo.getServiceName().equals("GCM")) {
                        PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                        PushUtils.putStringToStorage("GCM_PSID", regPsid, context);
                        return resultMap;
                    }
                    PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                    PushUtils.putStringToStorage("UPNS_PSID", regPsid, context);
                    return resultMap;
                }
                if (bodyObj.get("ISREGISTERED").getAsString().equals("C")) {
                    String regPsid = clientInfo.getServerUrl();
                    if (TextUtils.isEmpty(regPsid)) {
                        regPsid = PushUtils.getStringValue("UPNS_PSID", context);
                        if (clientInfo.getServiceName().equals("GCM")) {
                            regPsid = PushUtils.getStringValue("GCM_PSID", context);
                        }
                    }
                    if (clientInfo.getServiceName().equals("GCM")) {
                        PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                        PushUtils.putStringToStorage("GCM_PSID", regPsid, context);
                    } else {
                        PushUtils.putStringToStorage("0", dt.getCompactDateTime().substring(0, 8), context);
                        PushUtils.putStringToStorage("UPNS_PSID", regPsid, context);
                    }
                    resultMap.put("ISREGISTER", "C");
                    return resultMap;
                }
                if (clientInfo.getServiceName().equals("GCM")) {
                    PushUtils.putStringToStorage("0", "0", context);
                    PushUtils.putStringToStorage("GCM_PSID", "", context);
                } else {
                    PushUtils.putStringToStorage("0", "0", context);
                    PushUtils.putStringToStorage("UPNS_PSID", "", context);
                }
                resultMap.put("ISREGISTER", "N");
                return resultMap;
            }
            // A refusal keeps the untrimmed server code; ISREGISTER stays Y, and executeTask stops
            // at codes other than 200 and 0000 before reading it.
            resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString());
            resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
            return resultMap;
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", e.getMessage());
            return resultMap;
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", e.getMessage());
            return resultMap;
        }
    }

    // 메모리에 저장된 인증키가 있으면 그대로 쓰고, 없으면 서버에 요청한다.
    private String requestAuthKey(Context context, String cuid, String psid, String serverUrl, String pnsType) throws Exception {
        // The CUID sent is TMP0GUEST whenever psid is empty, whatever cuid was given, and GUEST
        // when cuid is null or blank. The cache slot is GCM_AUTHKEY for pnsType GCM and
        // UPNS_AUTHKEY otherwise; a cached non-empty key is returned without comparing cuid or
        // psid, so one key serves every request of that type until a slot is cleared.
        String authUrl = serverUrl + "asking_authorization.ctl";
        if (TextUtils.isEmpty(psid)) {
            cuid = "TMP0GUEST";
        } else if (cuid == null || cuid.trim().equals("")) {
            cuid = "GUEST";
        }
        String requestCuid = !TextUtils.isEmpty(cuid) ? cuid : "GUEST";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("CUID", requestCuid);
        paramMap.put("PSID", psid);
        paramMap.put("APP_ID", PushUtils.resolvePackageName(context));
        String authKeyName;
        if (pnsType.equals("GCM")) {
            authKeyName = "GCM_AUTHKEY";
        } else {
            authKeyName = "UPNS_AUTHKEY";
        }
        String savedAuthKey = PushUtils.getCachedString(context, authKeyName, "");
        try {
            if (savedAuthKey != null && !savedAuthKey.equals("")) {
                return savedAuthKey;
            }
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            // The network call happens only when the cache slot is empty; the reply must carry
            // HEADER and a BODY array whose first element holds AUTHKEY.
            String rtnMsg = networkManager.postFormWithSsl(authUrl, paramMap, context);
            JsonObject jObject = new JsonParser().parse(rtnMsg).getAsJsonObject();
            JsonObject headObj = jObject.getAsJsonObject("HEADER");
            // The first body element is taken before the header is checked, so a refusal with an
            // empty BODY throws an index error here, and the caller sees that message instead of
            // RESULT_BODY.
            JsonObject bodyObj = jObject.getAsJsonArray("BODY").get(0).getAsJsonObject();
            if (!headObj.get("RESULT_CODE").getAsString().equals("0000")) {
                PushUtils.putStringToMemory(context, authKeyName, "");
                throw new Exception(headObj.get("RESULT_BODY").toString());
            }
            // The key is cached as received but returned trimmed.
            PushUtils.putStringToMemory(context, authKeyName, bodyObj.get("AUTHKEY").getAsString());
            return bodyObj.get("AUTHKEY").getAsString().trim();
        } catch (Exception e) {
            // Every failure, a refusal included, empties the slot and is rethrown as a plain
            // Exception carrying only the message, so callers cannot tell an IOException from
            // other causes; each caller maps the failure itself, to 400 in several methods and to
            // 600 in appAlive, sendMessage and initBadgeNo.
            PushUtils.putStringToMemory(context, authKeyName, "");
            throw new Exception(e.getMessage());
        }
    }

    // PSID 가 없으면 CUID 앞에 "TMP0" 를 붙여 요청한다.
    private String requestAuthKeyWithTempCuid(Context context, String cuid, String psid, String serverUrl, String pnsType) throws Exception {
        // Same cache, request and failure handling as requestAuthKey, sharing its GCM_AUTHKEY and
        // UPNS_AUTHKEY slots, so a key cached by either is reused by the other. Only the CUID for
        // an empty psid differs: TMP0 followed by the given CUID, so user1 becomes TMP0user1, an
        // empty CUID becomes TMP0 and a null one TMP0null through string concatenation. With a
        // psid, a null or blank CUID becomes GUEST.
        String authUrl = serverUrl + "asking_authorization.ctl";
        if (TextUtils.isEmpty(psid)) {
            cuid = "TMP0" + cuid;
        } else if (cuid == null || cuid.trim().equals("")) {
            cuid = "GUEST";
        }
        String requestCuid = !TextUtils.isEmpty(cuid) ? cuid : "GUEST";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("CUID", requestCuid);
        paramMap.put("PSID", psid);
        paramMap.put("APP_ID", PushUtils.resolvePackageName(context));
        String authKeyName;
        if (pnsType.equals("GCM")) {
            authKeyName = "GCM_AUTHKEY";
        } else {
            authKeyName = "UPNS_AUTHKEY";
        }
        String savedAuthKey = PushUtils.getCachedString(context, authKeyName, "");
        try {
            if (savedAuthKey != null && !savedAuthKey.equals("")) {
                return savedAuthKey;
            }
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(authUrl, paramMap, context);
            JsonObject jObject = new JsonParser().parse(rtnMsg).getAsJsonObject();
            JsonObject headObj = jObject.getAsJsonObject("HEADER");
            JsonObject bodyObj = jObject.getAsJsonArray("BODY").get(0).getAsJsonObject();
            if (!headObj.get("RESULT_CODE").getAsString().equals("0000")) {
                PushUtils.putStringToMemory(context, authKeyName, "");
                throw new Exception(headObj.get("RESULT_BODY").toString());
            }
            PushUtils.putStringToMemory(context, authKeyName, bodyObj.get("AUTHKEY").getAsString());
            return bodyObj.get("AUTHKEY").getAsString().trim();
        } catch (Exception e) {
            PushUtils.putStringToMemory(context, authKeyName, "");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Fetches the push configuration from rcv_comm_configuration.ctl and applies it: reconnect
     * period, keep-alive interval, UPNS server address, version and the service-stop flag, then
     * starts a reconnect or stop through UPNSJobService when needed. It returns null without any
     * request when PushUtils.hasRequiredIds fails for the stored API_TYPE, and executeTask then
     * delivers an empty map. A failed auth request is only printed, and the post uses the previous
     * key.
     */
    private Map<String, String> getServerConfiguration(Context context) {
        String receiverServerReceiverUrl = PushUtils.getStringValue("RECEIVER_SERVER_URL", context) + "rcv_comm_configuration.ctl";
        String pnsType = PushUtils.getStringValue("API_TYPE", context);
        if (!PushUtils.hasRequiredIds(context, pnsType)) {
            return null;
        }
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        String cuid = PushUtils.getStringValue("CUID", context);
        if (TextUtils.isEmpty(cuid)) {
            cuid = "GUEST";
        }
        try {
            String psid = PushUtils.getStringValue(pnsType.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
            String receiverServerUrl = PushUtils.getStringValue("RECEIVER_SERVER_URL", context);
            authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pnsId = TextUtils.isEmpty(pnsType) ? "UPNS" : pnsType;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("AUTHKEY", authKey);
        paramMap.put("PNSID", pnsId);
        // The PSID sent is the stored UPNS_PSID even when API_TYPE is GCM; only the auth request
        // uses the PSID of the configured type.
        paramMap.put("PSID", PushUtils.getStringValue("UPNS_PSID", context));
        paramMap.put("DEVICE_ID", PushUtils.getDeviceId(context));
        paramMap.put("APP_ID", PushUtils.resolvePackageName(context));
        try {
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            JsonObject jObject = new JsonParser().parse(rtnMsg).getAsJsonObject();
            JsonObject headObj = jObject.getAsJsonObject("HEADER");
            JsonObject bodyObj = jObject.getAsJsonObject("BODY");
            if (headObj.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // RECONNECT_PERIOD, KEEPALIVE_PERIOD and SERVICE_STOP must be present; a missing
                // one throws and gives 600 before anything is stored, though UPNS_SERVER_URL is
                // not yet touched at that point either.
                long reconnectPeriod = bodyObj.get("RECONNECT_PERIOD").getAsLong();
                long keepAlivePeriod = bodyObj.get("KEEPALIVE_PERIOD").getAsLong();
                // Keep-alive period capped at 3: a server value of 10 becomes 3, while 2 stays 2.
                if (keepAlivePeriod >= 3L) {
                    keepAlivePeriod = 3L;
                }
                String serviceStop = bodyObj.get("SERVICE_STOP").getAsString();
                if (bodyObj.has("VERSION")) {
                    versionName = bodyObj.get("VERSION").getAsString();
                }
                String connectIp;
                if (bodyObj.has("CONNECT_IP")) {
                    connectIp = bodyObj.get("CONNECT_IP").getAsString();
                } else {
                    connectIp = null;
                }
                String connectPort = bodyObj.has("CONNECT_PORT") ? bodyObj.get("CONNECT_PORT").getAsString() : null;
                PushLog.logInfo("UPNS IP", "tcp://" + connectIp + ":" + connectPort);
                if (connectIp != null && connectPort != null) {
                    PushUtils.putStringToStorage("UPNS_SERVER_URL", "tcp://" + connectIp + ":" + connectPort, context);
                }
                // Example: period 3 gives keepAlive 180; 180 is not above 60000, so it becomes
                // newKeepAlive and is stored. RECONNECT_PERIOD is multiplied by 60000, so a value
                // of 5 is stored as 300000.
                long keepAlive = keepAlivePeriod * 60L;
                long oldKeepAlive = PushUtils.getKeepAliveInterval(context);
                long newKeepAlive = 60000L;
                PushUtils.setReconnectPeriod(reconnectPeriod * 60000L, context);
                if (keepAlive <= 60000L) {
                    newKeepAlive = keepAlive;
                }
                PushUtils.setKeepAliveInterval(newKeepAlive, context);
                boolean reconnected;
                // A changed keep-alive interval reconnects unless a connect task is already
                // running; reconnected becomes true in both cases, which also keeps the
                // first-config reconnect below from running.
                if (newKeepAlive != oldKeepAlive) {
                    if (UPNSJobService.getInstance().connectTask == null
                            || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
                        PushLog.logDebug(TAG, "########## 이곳이 실행됨 다시 Reconnect");
                        UPNSJobService.getInstance().reconnect(context);
                    }
                    reconnected = true;
                } else {
                    reconnected = false;
                }
                PushUtils.putStringToStorage("VERSION", versionName, context);
                // SERVICE_STOP Y records UPNS_STOP true and stops the service unless a connect
                // task is running; any other value records false.
                if (TextUtils.equals(serviceStop, "Y")) {
                    Logger.debug("UPNS STOP : TRUE");
                    PushUtils.putBooleanToConfig("UPNS_STOP", true, context);
                    if (UPNSJobService.getInstance().connectTask == null
                            || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
                        PushLog.logDebug(TAG, "########## 이곳이 실행됨 다시 STOP");
                        UPNSJobService.actionStop();
                    }
                } else {
                    PushUtils.putBooleanToConfig("UPNS_STOP", false, context);
                }
                // While UPNS_CONFIG is still false, a reconnect starts here if none was triggered
                // above and no connect task runs; UPNS_CONFIG is then set to true, so later
                // configs skip this step.
                if (!reconnected && !PushUtils.getBooleanFromConfig("UPNS_CONFIG", context, false)
                        && (UPNSJobService.getInstance().connectTask == null
                        || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    PushLog.logDebug(TAG, "########## 이곳이 실행됨 다시 Reconnect");
                    UPNSJobService.getInstance().reconnect(context);
                }
                PushUtils.putBooleanToConfig("UPNS_CONFIG", true, context);
            } else {
                resultMap.put("RESULT_CODE", headObj.get("RESULT_CODE").getAsString().trim());
                resultMap.put("RESULT_MSG", headObj.get("RESULT_BODY").toString());
            }
            PushLog.logDebug(TAG, "########## get server config!");
            return resultMap;
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
    }

    /**
     * Resets the badge number on the server through rcv_init_badgeNo.ctl. PNSID and BADGENO come
     * from a JSONObject param, BADGENO defaulting to 0 when absent and to empty when reading
     * fails; PSID and CUID come from storage. An auth failure returns 600, so executeTask does not
     * rerun this task for it.
     */
    private Map<String, String> initBadgeNo(Context context, Object param) {
        JSONObject params = (JSONObject) param;
        String deviceId = PushUtils.getDeviceId(context);
        String pnsType = "";
        String badgeNo;
        try {
            pnsType = params.has("PNSID") ? params.getString("PNSID") : "";
            badgeNo = params.has("BADGENO") ? params.getString("BADGENO") : "0";
        } catch (JSONException e) {
            e.printStackTrace();
            // pnsType keeps whatever was read before the failure: a PNSID read successfully is
            // still used when only BADGENO fails.
            badgeNo = "";
        }
        String receiverServerUrl = PushUtils.getStringWithDefault("RECEIVER_SERVER_URL", context, "");
        String psid = PushUtils.getStringValue(pnsType.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
        String cuid = PushUtils.getCuidOrGuest(context, "", pnsType);
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        try {
            authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsType);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
        try {
            String receiverServerReceiverUrl = receiverServerUrl + "rcv_init_badgeNo.ctl";
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("AUTHKEY", authKey);
            paramMap.put("DEVICE_ID", deviceId);
            paramMap.put("PNSID", pnsType);
            paramMap.put("APP_ID", PushUtils.resolvePackageName(context));
            paramMap.put("BADGENO", badgeNo);
            paramMap.put("PSID", psid);
            paramMap.put("CUID", cuid);
            NetworkManager networkManager = new NetworkManager();
            networkManager.setTimeout(PushUtils.getIntFromConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String rtnMsg = networkManager.postFormWithSsl(receiverServerReceiverUrl, paramMap, context);
            parseResult(rtnMsg, resultMap);
            PushLog.logDebug(TAG, "###badge count 초기화 : " + rtnMsg);
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }
    }

    /**
     * Starts the operation selected by type on the shared pool and returns at once. The AsyncTask
     * dispatches to the private method, takes RESULT_CODE and RESULT_MSG from its map, and on 400
     * or 40100 with the retry counter at 0 clears the cached auth key and calls executeTask again
     * with the same arguments. onPostExecute then hands a copy of the map to onResult on a new
     * thread, unless this run started a rerun. The new task becomes this.task, and for type 13
     * also registerTask.
     */
    protected void executeTask(final Context context, final Object param, final int type) {
        try {
            AsyncTask<Void, Void, Void> newTask = new AsyncTask<Void, Void, Void>() {
                // resultCode starts as 200, so a run whose result stays null, from an unknown
                // type, an exception before assignment or getServerConfiguration returning null,
                // never triggers an auth rerun.
                String resultCode = "200";
                String resultMsg = "";
                Map<String, String> result = null;
                // Set when this run scheduled a rerun; onPostExecute then skips delivery and only
                // clears the task references.
                boolean authRerun = false;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // The cases are the public type constants, CHECK_PUSH_SERVICE (0) to
                        // REALLOCATE_UPNS (16). Unknown types only log and deliver an empty result.
                        switch (type) {
                            case CHECK_PUSH_SERVICE:
                                result = checkService(context, param);
                                // Failed checks, local or from the server, are delivered without a
                                // follow-up; only 200 or 0000 goes on to the ISREGISTER value.
                                if (!result.get("RESULT_CODE").equals("200")
                                        && !result.get("RESULT_CODE").equals("0000")) {
                                    break;
                                }
                                if (result.get("ISREGISTER").equals("N")) {
                                    Logger.debug("is register : N ==> re register push service");
                                    ClientInfo clientInfo = (ClientInfo) param;
                                    // Clears the PSID on the caller's ClientInfo, which is changed
                                    // in place, so a UPNS request enters registerService's posting
                                    // branch and obtains a new PSID from the server.
                                    clientInfo.setServerUrl("");
                                    result = registerService(context, clientInfo);
                                    break;
                                }
                                if (result.get("ISREGISTER").equals("C")) {
                                    Logger.warn("사용자 재등록 필요 ");
                                    // C keeps ISREGISTER C and turns the code into 500, so
                                    // onResult sees a non-success code; no registration is
                                    // attempted here.
                                    result.put("RESULT_CODE", "500");
                                }
                                break;
                            case REGISTER_PUSH_SERVICE:
                                Logger.info("REGISTER_PUSHSERVICE");
                                result = registerService(context, param);
                                break;
                            case REREGISTER_PUSH_SERVICE:
                                {
                                    ClientInfo clientInfo = (ClientInfo) param;
                                    // Copies the server URL into the app key of the caller's
                                    // ClientInfo, changed in place, before running the same
                                    // registerService path as REGISTER_PUSH_SERVICE.
                                    clientInfo.setAppKey(clientInfo.getServerUrl());
                                    result = registerService(context, clientInfo);
                                    break;
                                }
                            case UNREGISTER_PUSH_SERVICE:
                                result = deleteService(context, param);
                                break;
                            case REGISTER_USER:
                                result = registerUser(context, param);
                                break;
                            case UNREGISTER_USER:
                                result = unregisterUser(context, param);
                                break;
                            case SENT_ACK:
                                result = registerSentAck(context, param);
                                break;
                            case SEND_RESULT:
                                result = registerSendResult(context, param);
                                break;
                            case SEND_MESSAGE:
                                result = sendMessage(context, param);
                                break;
                            case SERVER_CONFIG:
                                result = getServerConfiguration(context);
                                break;
                            case REGISTER_GROUP:
                                result = registerUsergroupUser(context, param);
                                break;
                            case UNREGISTER_GROUP:
                                result = deleteUsergroupUser(context, param);
                                break;
                            case EMPTY_RESULT:
                                {
                                    // result is still null at this point of a fresh task, so a new
                                    // map with only the two success entries is delivered.
                                    if (result == null) {
                                        result = new HashMap<>();
                                    }
                                    result.put("RESULT_CODE", "200");
                                    result.put("RESULT_MSG", "SUCCESS");
                                    break;
                                }
                            case REGISTER_SERVICE_AND_USER:
                                result = registerServiceAndUser(context, param);
                                break;
                            case INIT_BADGE_NO:
                                result = initBadgeNo(context, param);
                                break;
                            case APP_ALIVE:
                                result = appAlive(context, param);
                                break;
                            case REALLOCATE_UPNS:
                                result = reallocateUpns(context);
                                break;
                            default:
                                Logger.debug(":::::::::::::" + type);
                                break;
                        }
                    } catch (Exception ex) {
                        // Exceptions escaping an operation, such as a ClassCastException from a
                        // param of the wrong type, leave result as it was; the stack trace is
                        // uploaded only while PushUtils.debugLogging is on.
                        Logger.debug("error : network fail");
                        if (PushUtils.debugLogging) {
                            PushLogUploader.getInstance(context).logError(Logger.getStackTraceString(ex));
                        }
                    }
                    Map<String, String> currentResult = result;
                    if (currentResult != null) {
                        // A result map without RESULT_CODE leaves resultCode null, which the null
                        // check below treats as no auth error.
                        resultCode = currentResult.get("RESULT_CODE");
                        resultMsg = result.get("RESULT_MSG");
                    }
                    // 인증키 오류이면 저장된 인증키를 지우고 한 번 더 실행한다.
                    if (authRetryCount < 1) {
                        String code = resultCode;
                        // 400 is the local auth-failure code of several operations; 40100 can come
                        // only from a server reply passed through unchanged.
                        if (code != null && (code.equals("400") || resultCode.equals("40100"))) {
                            authRerun = true;
                            try {
                                // Only ClientInfo params name a service type; a String,
                                // JSONObject, PushParams or PushMessage param throws
                                // ClassCastException here, and the catch empties both cache slots
                                // before the rerun. A ClientInfo without a service name also
                                // empties both.
                                ClientInfo clientInfo = (ClientInfo) param;
                                if (clientInfo.getServiceName() != null) {
                                    String authKeyName = clientInfo.getServiceName().equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
                                    PushUtils.putStringToMemory(context, authKeyName, "");
                                } else {
                                    PushUtils.putStringToMemory(context, "GCM_AUTHKEY", "");
                                    PushUtils.putStringToMemory(context, "UPNS_AUTHKEY", "");
                                }
                                // The rerun is a separate task with the same context, param and
                                // type and replaces this.task; the counter is raised only after
                                // the rerun has been scheduled.
                                executeTask(context, param, type);
                                authRetryCount++;
                            } catch (Exception ex) {
                                PushUtils.putStringToMemory(context, "GCM_AUTHKEY", "");
                                PushUtils.putStringToMemory(context, "UPNS_AUTHKEY", "");
                                executeTask(context, param, type);
                                authRetryCount++;
                            }
                        }
                    } else {
                        // A run that finishes with the counter at 1 resets it whatever its own
                        // code, so a later auth failure can be rerun again.
                        authRetryCount = 0;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // Auth failures that started a rerun are not delivered; the rerun's outcome
                    // reaches onResult instead. If the rerun also ends with 400 or 40100, that
                    // code is delivered.
                    if (!authRerun) {
                        // A null result, as from an unknown type or a failed operation, is
                        // delivered as an empty map.
                        if (result == null) {
                            result = new HashMap<>();
                        }
                        final Map<String, String> resultCopy = new HashMap<>();
                        resultCopy.putAll(result);
                        // onResult runs on a new plain thread, not the main thread, so subclass
                        // code must switch threads itself before touching views.
                        new Thread() {
                            @Override
                            public void run() {
                                onResult(resultCopy);
                                // task, and for type 13 registerTask, are cleared only after
                                // onResult has returned.
                                PushRegistrar2.this.task = null;
                                if (type == 13) {
                                    PushRegistrar2.registerTask = null;
                                }
                            }
                        }.start();
                        return;
                    }
                    PushRegistrar2.this.task = null;
                    if (type == 13) {
                        PushRegistrar2.registerTask = null;
                    }
                }
            };
            // Stored before execution starts, so callers can see the pending task at once.
            this.task = newTask;
            if (type == 13) {
                registerTask = newTask;
            }
            // executeOnExecutor with the shared pool lets tasks run in parallel, up to the pool's
            // 5 threads, instead of one after another.
            newTask.executeOnExecutor(executor, new Void[0]);
        } catch (Exception ex) {
            // A failure while creating or starting the task is not reported to onResult.
            Logger.getStackTraceString(ex);
        }
    }

    /**
     * A value set here lasts only until the next operation's auth request replaces it; the
     * operations that carry on after a failed auth request post it as is.
     */
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    /**
     * Returns the key from the latest auth request of any operation on this instance, or the value
     * last set.
     */
    public String getAuthKey() {
        return authKey;
    }

    /**
     * Of the abstract callbacks, only onResult is called from this class; when the others are
     * called is up to subclasses and their callers.
     */
    public abstract void onPushMessage(Context context, JSONObject params);

    public abstract void onTokenUpdate(Context context, String groupSeq);

    public abstract void onRegisterFailed(Context context, ClientInfo clientInfo);

    public abstract void onRegistered(Context context, ClientInfo clientInfo);

    public abstract void onUnregistered(Context context, ClientInfo clientInfo);

    public abstract void onBadgeChanged(Context context, JSONObject params);

    public abstract void onMessageSent(Context context, PushMessage message);

    public abstract void onReadFailed(Context context, PushParams params);

    public abstract void onReadConfirmed(Context context, PushParams params);

    /**
     * Called on a background thread with a copy of the result map. An auth failure code is
     * delivered only when no rerun was started for it.
     */
    public abstract void onResult(Map<String, String> result);

    public abstract void onReset(Context context);

    public abstract void onGroupChanged(Context context, String groupSeq);

    public abstract void onConfigChanged(Context context);

    public abstract void onServiceDeleted(Context context, ClientInfo clientInfo);

    public abstract void onServiceRegistered(Context context, ClientInfo clientInfo);

    public abstract void onServerConfig(Context context);

    public abstract void onServiceUpdated(Context context, ClientInfo clientInfo);
}
