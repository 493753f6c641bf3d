package upns.client.push.library;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;

import com.client.push.library.common.ClientConfig;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.Logger;
import com.client.push.library.common.PushMessage;
import com.client.push.library.common.PushParams;

import app.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The singleton behind PushManager. It reads the library's manifest asset into the ClientConfig,
 * and turns each call into an ACTION_UPNS (or, for GCM/FCM, ACTION_GCM) broadcast whose receiver
 * runs the request against the receiver server; results come back as ACTION_COMPLETED.
 */
@SuppressWarnings("deprecation")
public class PushRegistrar {

    public static final int MODE_DEFAULT = 0;
    /** MODE_DEFAULT registers the FCM token as a service; any other mode registers service and user. */
    public static int mode = MODE_DEFAULT;
    public static ClientConfig pushConfig;

    private static PushRegistrar instance;

    public static PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    /**
     * Reads the manifest asset (KEY_MANIFEST_FILE, default res/Manifest.xml) once. The receiver
     * server's base URL is the system property "ssamplus.push" when set, else the asset's.
     */
    public void initConfig(Context context) {
        if (pushConfig != null) {
            return;
        }
        String path = PushUtils.getStringFromUserConfig("KEY_MANIFEST_FILE", context, "res/Manifest.xml");
        try (InputStream is = context.getAssets().open(path)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            String pushType = PushUtils.getStringWithDefault("API_TYPE", context, tag(doc, "push-type", "UPNS"));
            pushConfig = new ClientConfig(pushType, tag(doc, "push-host", pushType), tag(doc, "policy", "user"),
                    tag(doc, "cuid-type", ""), tag(doc, "device-type", "mobile"),
                    System.getProperty("ssamplus.push", tag(doc, "receiver-server-url", "")), tag(doc, "language", "ko"),
                    tag(doc, "restart-interval", ""), tag(doc, "version", "4.1"), tag(doc, "manufacturer", ""),
                    tag(doc, "app-id", context.getPackageName()), tag(doc, "token", ""),
                    "Y".equals(tag(doc, "update-available", "N")), "Y".equals(tag(doc, "force-update", "N")),
                    tag(doc, "server-type", pushType));
            PushUtils.putStringToStorage("API_TYPE", pushType, context);
        } catch (Exception e) {
            Logger.warn("[PushRegistrar] manifest " + path + ": " + e.getMessage());
        }
    }

    private static String tag(Document doc, String name, String defValue) {
        NodeList list = doc.getElementsByTagName(name);
        if (list.getLength() == 0 || TextUtils.isEmpty(list.item(0).getTextContent())) {
            return defValue;
        }
        return list.item(0).getTextContent().trim();
    }

    public ClientConfig getPushConfig(Context context) {
        if (pushConfig == null) {
            initConfig(context);
        }
        return pushConfig;
    }

    /**
     * Stores the server URLs from the configuration; a custom receiver or UPNS URL given in the
     * settings (PushManager.initPushServerWithSettings) is kept.
     */
    public void loadManifest(Context context, JSONObject settings) {
        ClientConfig config = getPushConfig(context);
        if (config == null) {
            return;
        }
        String base = System.getProperty("ssamplus.push", config.getModel());
        if (TextUtils.isEmpty(PushUtils.getStringValue("CUSTOM_RECEIVER_SERVER_URL", context))) {
            PushUtils.putStringToStorage("RECEIVER_SERVER_URL", config.getModel(), context);
        }
        String customUpns = PushUtils.getStringValue("CUSTOM_UPNS_SERVER_URL", context);
        if (!TextUtils.isEmpty(customUpns)) {
            PushUtils.putStringToStorage("UPNS_SERVER_URL", customUpns, context);
        }
        PushUtils.putStringToStorage("LOG_SERVER_URL", base, context);
        PushUtils.putStringToStorage("UMPC_SERVER_URL", base, context);
    }

    private boolean isGcm(Context context) {
        String type = getPushConfig(context).getServerUrl();
        return "GCM".equals(type) || "FCM".equals(type);
    }

    /** Sends one request to the action receiver of the configured push type. */
    private void send(Context context, String bundle, String extraName, Serializable extra) {
        String type = isGcm(context) ? "GCM" : "UPNS";
        Intent intent = new Intent(context.getPackageName() + ".ACTION_" + type);
        intent.putExtra("BUNDLE", "." + type + "_" + bundle);
        if (extraName != null) {
            intent.putExtra(extraName, extra);
        }
        PushUtils.sendPushBroadcast(context, intent);
    }

    private ClientInfo clientInfo(Context context, String cuid, String cname) {
        ClientConfig config = getPushConfig(context);
        ClientInfo info = new ClientInfo();
        info.setUserId(PushUtils.resolvePackageName(context));
        info.setUserType(cuid);
        info.setLoginType(cname);
        info.setAuthToken(PushUtils.getDeviceId(context));
        info.setPlatform("A");
        info.setServiceName(config.getServerUrl());
        info.setServerUrl(PushUtils.getStringValue(isGcm(context) ? "GCM_PSID" : "UPNS_PSID", context));
        info.setDeviceId(PushUtils.getStringValue("KEY_DUMY", context));
        info.setPushToken(config.getModel());
        info.setSessionId(config.getLanguage());
        info.setPackageName(config.getSdkVersion());
        info.setSdkVersion(config.getVersion());
        return info;
    }

    private ClientInfo storedClientInfo(Context context) {
        return clientInfo(context, PushUtils.getStringWithDefault("CUID", context, "GUEST"),
                PushUtils.getStringWithDefault("CNAME", context, "GUEST"));
    }

    /** Registers the device as a service (under the stored user, or GUEST). */
    public void registerPushWithPermission(Context context) {
        if (isGcm(context)) {
            new FcmRegisterTask(this, context, PushUtils.getStringWithDefault("CUID", context, "GUEST"),
                    PushUtils.getStringWithDefault("CNAME", context, "GUEST")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            send(context, "REG_PUSHSERVICE", "regist_push_info", storedClientInfo(context));
        }
    }

    /** Registers the service and the user cuid/cname in one request. */
    public void registerUserWithIdsPermission(Context context, String cuid, String cname) {
        if (isGcm(context)) {
            new FcmRegisterTask(this, context, cuid, cname).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            send(context, "REG_SERVICE_AND_USER", "regist_push_info", clientInfo(context, cuid, cname));
        }
    }

    /** Registers the user on the already registered service. */
    public void registerWithIds(Context context, String cuid, String cname) {
        send(context, "REG_USER", "regist_push_info", clientInfo(context, cuid, cname));
    }

    /** Moves the registration to another user (PushManager.updateUserInfo). */
    public void unregisterUserWithIds(Context context, String cuid, String cname) {
        if (isGcm(context)) {
            new FcmChangeTask(this, context, cuid, cname).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            send(context, "REG_SERVICE_AND_USER_FOR_CHANGE", "regist_push_info", clientInfo(context, cuid, cname));
        }
    }

    /** Removes the service registration; the receiver also closes the UPNS connection. */
    public void unregisterPushService(Context context) {
        send(context, "UNREG_PUSHSERVICE", null, null);
    }

    /** Checks the registration with the server (PushManager.refreshRegistration). */
    public void loadUserInfo(Context context) {
        send(context, "IS_REGISTERED_SERVICE", "upns_checkon_info", storedClientInfo(context));
    }

    public void registerGcmGroup(Context context, String groupSeq) {
        send(context, "REG_GROUP", "group_info", groupSeq);
    }

    public void unregisterGroup(Context context, String groupSeq) {
        send(context, "UNREG_GROUP", "group_info", groupSeq);
    }

    public void registerAppAlive(Context context) {
        if (!isGcm(context)) {
            send(context, "APPALIVE", "app_alive_info", "{\"PNSID\":\"" + getPushConfig(context).getServerUrl() + "\"}");
        }
    }

    public void requestAppAlive(Context context) {
        if (isGcm(context) || "ALL".equals(getPushConfig(context).getHost())) {
            Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
            intent.putExtra("BUNDLE", ".GCM_APPALIVE");
            intent.putExtra("app_alive_info", "{\"PNSID\":\"GCM\"}");
            PushUtils.sendPushBroadcast(context, intent);
        }
    }

    public void initBadgeNo(Context context, String badgeNo) {
        try {
            JSONObject badge = new JSONObject().put("BADGENO", badgeNo).put("PNSID", getPushConfig(context).getServerUrl());
            send(context, "INITBADGENO", "badge_info", badge.toString());
        } catch (JSONException e) {
            Logger.formatException(e);
        }
    }

    public void sendMessage(Context context, String cuid, String packageName, String msg, String alf, String ntel,
                            String custType, String item, String servName, String method, String gubun, String messageType) {
        sendMessageWithType(context, cuid, packageName, msg, alf, ntel, custType, item, servName, method, gubun, messageType, "");
    }

    /** Sends msg to the user cuid through the receiver server; sendTime reserves it for later. */
    public void sendMessageWithType(Context context, String cuid, String packageName, String msg, String alf, String ntel,
                                    String custType, String item, String servName, String method, String gubun,
                                    String messageType, String sendTime) {
        PushMessage message = new PushMessage(getPushConfig(context).getModel(), ntel, getPushConfig(context).getServerUrl(),
                cuid, packageName, msg, alf, "0", method, sendTime, messageType, item, custType, gubun, servName);
        send(context, "SEND_MESSAGE", "send_msg_info", message);
    }

    public void sendReadConfirm(Context context, PushParams params) {
        send(context, "READ_CONFIRM", "read_msg_info", params);
    }

    public void sendReceiveConfirm(Context context, PushParams params) {
        send(context, "RECEIVE_CONFIRM", "receive_msg_info", params);
    }

    /** Connects to the UPNS server (ServiceHandleReceiver starts UPNSJobService). */
    public void startUpnsService(Context context) {
        PushUtils.putBooleanToConfig("UPNS_STOP", false, context);
        PushUtils.sendPushBroadcast(context, new Intent(context.getPackageName() + ".START_PUSHSERVICE"));
    }

    public void stopUpnsService(Context context) {
        PushUtils.sendPushBroadcast(context, new Intent(context.getPackageName() + ".STOP_PUSHSERVICE"));
    }

    /** Registers when not registered yet, else connects. */
    public void startPushService(Context context) {
        if (PushUtils.isRegistered(context)) {
            startUpnsService(context);
        } else {
            registerPushWithPermission(context);
        }
    }

    public void stopPushService(Context context) {
        stopUpnsService(context);
        PushUtils.putBooleanToConfig("UPNS_STOP", true, context);
    }

    public void clearJsonData(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void setCallback(Context context, String tags) {
        registerGcmGroup(context, tags);
    }

    public String getCallback(Context context) {
        return PushUtils.getStringValue("GCM_PSID", context);
    }

    public void setJsonData(Context context, String pushType) {
        PushUtils.putStringToStorage("API_TYPE", pushType, context);
    }

    public String getJsonData(Context context) {
        return PushUtils.getStringValue("GCM_PSID", context);
    }

    public String getJsonStatus(Context context) {
        return PushUtils.getStringValue("CUID", context);
    }

    public void changePushType(Context context, JSONObject changePushType) {
        String type = changePushType.optString("EDIT_PUSH_TYPE");
        if (!TextUtils.isEmpty(type)) {
            setJsonData(context, type);
            pushConfig = null;
        }
    }

    public void saveUserInfo(Context context, String cuid, String cname, String extraInfo) {
        PushUtils.putStringToStorage("CUID", cuid, context);
        PushUtils.putStringToStorage("CNAME", cname, context);
    }

    public void setRestartInterval(Context context, long interval) {
        PushUtils.setReconnectPeriod(interval, context);
    }

    public void setRetryInterval(Context context, long interval) {
        PushUtils.setKeepAliveInterval(interval, context);
    }

    /** Registers a changed FCM token again, then tells the handler. */
    public void checkGcmTokenChanged(Context context, Handler handler) {
        PushUtils.registerGcmPush(context);
        handler.sendEmptyMessage(0);
    }

    public JSONObject getClientInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            for (String key : new String[]{"CUID", "CNAME", "UPNS_PSID", "GCM_PSID", "DEVICE_ID", "RECEIVER_SERVER_URL", "UPNS_SERVER_URL"}) {
                json.put(key, PushUtils.getStringValue(key, context));
            }
        } catch (JSONException e) {
            Logger.formatException(e);
        }
        return json;
    }

    public String getCuid(Context context) {
        return PushUtils.getStringValue("CUID", context);
    }

    public String getPsid(Context context) {
        return PushUtils.getStringValue("UPNS_PSID", context);
    }

    public void reset() {
        pushConfig = null;
    }
}
