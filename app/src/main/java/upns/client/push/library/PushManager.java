/*
 * A singleton facade for the push client: it forwards registration, messaging, configuration and
 * status calls to the PushRegistrar singleton and to PushUtils storage. Most entry points first
 * check the shared `initialized` flag and run initCore once. The stop and unregister methods clear
 * that flag, so the next call loads the configuration again. Incoming message JSON, in either a
 * flat upper-case shape or a nested "mps" shape, is copied into PushParams and sent as read or
 * receive confirmations. Purchase and last-session requests are posted by the inner AsyncTask
 * JsonPostTask, which answers through a ResponseHandler and keeps a stored comma-separated list of
 * recent campaign ids.
 */
package upns.client.push.library;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.client.push.library.common.ApkInstaller;
import com.client.push.library.common.ClientConfig;
import com.client.push.library.common.PushLog;
import com.client.push.library.common.PushParams;
import client.push.library.network.NetworkManager;
import client.push.library.network.ResponseHandler;
import client.push.library.service.PushRegistrar2;
import app.client.push.library.utils.PushUtils;
import com.zalvedor.permission.MCorePermission;
import com.zalvedor.permission.PermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PushManager {

	/**
	 * Created lazily by getInstance and never reassigned afterwards.
	 */
	private static PushManager instance;
	private static final String TAG = "d";

	/**
	 * Set to true by initCore and cleared by stopService, stopServiceWithSettings and
	 * unregisterPushServiceForStb, so the first call after a stop runs initConfig again.
	 */
	private boolean initialized = false;

	/**
	 * Returns the shared instance and creates it on the first call; no locking is applied.
	 */
	public static PushManager getInstance() {
		if (instance == null)
			instance = new PushManager();

		return instance;
	}

    /**
     * Loads the configuration into the registrar before setting the flag, so if initConfig throws,
     * the flag stays false and the next guarded call retries.
     */
    private void initCore(Context context) {
        PushRegistrar instance = PushRegistrar.getInstance();
        instance.initConfig(context);
        initialized = true;
    }

	/**
	 * Does nothing but logging when settings is null; otherwise both custom URL keys are written
	 * to storage on every call, and a missing key overwrites the earlier value with an empty
	 * string.
	 */
	private void applyCustomSettings(Context context, JSONObject settings) {
		if(settings != null ){
            PushLog.logInfo("SERVER_INFO [PARAMS]", settings.toString());
			try {
				String customReceiverUrl = "";
				String customUpnsUrl = "";
				boolean customUrl = settings.has("CUSTOM_RECEIVER_SERVER_URL");
				if(customUrl){
					customReceiverUrl = settings.getString("CUSTOM_RECEIVER_SERVER_URL");
				}
				// The same boolean is reused for the second key check; its value from the first
				// key has no effect here.
				customUrl = settings.has("CUSTOM_UPNS_SERVER_URL");
				if(customUrl){
					customUpnsUrl = settings.getString("CUSTOM_UPNS_SERVER_URL");
				}

				// Both getString calls come before these writes, so a JSONException from either
				// one leaves storage unchanged.
				PushUtils.putStringToStorage("CUSTOM_RECEIVER_SERVER_URL", customReceiverUrl, context);
				PushUtils.putStringToStorage("CUSTOM_UPNS_SERVER_URL", customUpnsUrl, context);
				if(!TextUtils.isEmpty(customReceiverUrl)){
					// Only the copy used for the config and for RECEIVER_SERVER_URL gets a
					// trailing slash; CUSTOM_RECEIVER_SERVER_URL keeps the value as given. For
					// example, "a/b" becomes "a/b/".
					if(!customReceiverUrl.endsWith("/")){
						customReceiverUrl += "/";
					}
					ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
					if(pushConfig!=null){
                        PushLog.logInfo("SERVER_INFO", "UPMC SET [" + customReceiverUrl + "]");
						// The receiver URL is stored as the config's model;
						// receiveMessageWithBadge later reads getModel() into the confirmation's
						// session id.
						pushConfig.setModel(customReceiverUrl);
						PushUtils.putStringToStorage("RECEIVER_SERVER_URL", customReceiverUrl, context);
					}
                } else {
                    PushLog.logInfo("SERVER_INFO", "UPMC CUSTOM URL is NULL");
                }


			} catch (JSONException e) {
                PushLog.logError("PushHandler", "[initPushConfigInfo] Check user settings.");
            }
		}
		// Logs the settings again, pretty-printed with an indent of 2, whether or not the URL
		// handling above succeeded.
		try {
			if (settings != null) {
				PushLog.logInfo("custom setting info", settings.toString(2));
			}
			else
				PushLog.logInfo("custom setting info", "null");
        } catch (JSONException e) {
            e.printStackTrace();
		}

    }
	/**
	 * Passes the settings, which are null on the initPushServer path, to the registrar's
	 * loadManifest.
	 */
	private void applyServerSettings(Context context, JSONObject settings) {
		PushRegistrar.getInstance().loadManifest(context, settings);
	}

    /**
     * Used by registerPushService once the device is already registered; it registers first and
     * then issues the request.
     */
    private void initServices(Context context) {
        PushRegistrar.getInstance().registerAppAlive(context);
        PushRegistrar.getInstance().requestAppAlive(context);
    }

	/**
	 *  PUSH SERVICE 초기화 (permission check)
	 * @param context
	 */
	public void registerPushService(Context context) {
		// Returns silently when offline. Otherwise it initializes and then branches: if PushUtils
		// reports no registration, it starts the permission-checked registration; if it does, it
		// only restarts the app-alive services.
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerPushService] network is not connected.");
            return;
        }
		if(!initialized){
			initCore(context);
		}
		if(!PushUtils.isRegistered(context)){
            PushRegistrar.getInstance().registerPushWithPermission(context);
        }else{
			PushManager.getInstance().initServices(context);
		}
	}

	/**
	 * PUSH SERVICE 초기화 with stbId (permission check)
	 * @param context
	 * @param stbId
	 */
	@Deprecated
	public void registerPushServiceForStb(Context context, String stbId) {
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerPushService] network is not connected.");
            return;
        }
		if(!initialized){
			initCore(context);
		}
		// An empty or null id is only logged; registration continues with any STB_ID stored
		// earlier.
		if (!TextUtils.isEmpty(stbId)) {
			PushUtils.putStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
            PushLog.logError(TAG, "[registerPushService] stbId is null.");
		}
		// The delegate repeats the network check, but skips initCore because the flag is already
		// set.
		registerPushService(context);
	}

	/**
	 * PUSH SERVICE 초기화 with stbId (permission check)
	 * @param context
	 * @param stbMaker
	 * @param stbId
	 */
	@Deprecated
	public void registerStbWithPushService(Context context, String stbMaker, String stbId) {
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerPushService] network is not connected.");
            return;
        }
		if(!initialized){
			initCore(context);
		}
		// stbMaker is written under STB_ID here, and registerPushServiceForStb then overwrites it
		// with stbId when stbId is non-empty. The maker value survives only when stbId is empty.
		if (!TextUtils.isEmpty(stbMaker)) {
			PushUtils.putStringToStorage("STB_ID", stbMaker, context);
			PushUtils.setStbId(stbMaker);
		}else{
            PushLog.logError(TAG, "[registerPushService] stbId is null.");
		}
		registerPushServiceForStb(context, stbId);
	}

	/**
	 *서비스등록 with custom 설정
	 * @param context
	 * @param customSettings
	 */
	public void registerPushServiceWithSettings(Context context, JSONObject customSettings) {
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerPushService] network is not connected.");
            return;
        }
		if(!initialized){
			initCore(context);
		}
		// Unlike registerPushService, this does not check isRegistered: it saves the settings and
		// then always starts the permission-checked registration.
		PushUtils.saveRegistrationInfo(context, customSettings);
		PushRegistrar.getInstance().registerPushWithPermission(context);
	}

	/**
	 * 서비스등록
	 * @param context
	 * @param cuid
	 * @param cname
	 */
	@Deprecated
	public void registerUser(Context context, String cuid, String cname) {
		// Does no network check; it initializes if needed and registers the two ids directly.
		if(!initialized){
			initCore(context);
		}
		PushRegistrar.getInstance().registerWithIds(context, cuid, cname);
	}

	public void registerUserFromSettings(Context context, JSONObject customSettings) {
		if(!initialized){
			initCore(context);
		}

		try {
			// A null customSettings reaches customSettings.has, which throws NullPointerException;
			// the JSONException catch below does not handle it.
			PushUtils.saveRegistrationInfo(context, customSettings);
			String cuid = "";
			// A missing CUID or CNAME is sent as an empty string.
			if (customSettings.has("CUID"))
				cuid = customSettings.getString("CUID");

			String cname = "";
			if (customSettings.has("CNAME"))
				cname = customSettings.getString("CNAME");

			PushRegistrar.getInstance().registerWithIds(context, cuid, cname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 서비스 및 사용자 등록 (permission check)
	 * @param context
	 * @param cuid
	 * @param cname
	 */
	public void registerServiceAndUser(Context context, String cuid, String cname) {
		// Same guard and init order as registerPushService, then a permission-checked registration
		// of the user ids.
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerServiceAndUser] network is not connected.");
            return;
        }
		if(!initialized){
			initCore(context);
		}
		PushRegistrar.getInstance().registerUserWithIdsPermission(context, cuid, cname);
	}

	/**
	 * 서비스 및 사용자 stbId 등록 (permission check)
	 * @param context
	 * @param cuid
	 * @param cname
	 * @param stbId
	 */
	@Deprecated
	public void registerServiceAndUserForStb(Context context, String cuid, String cname, String stbId) {
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerServiceAndUser] network is not connected.");
            return;
        }
		if(!initialized){
			initCore(context);
		}
		// The STB id is stored before delegating, so registerServiceAndUser runs with it in place;
		// an empty id is only logged.
		if (!TextUtils.isEmpty(stbId)) {
			PushUtils.putStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
            PushLog.logError(TAG, "[registerServiceAndUser] stbId is null.");
		}
		registerServiceAndUser(context, cuid, cname);
	}

	/**
	 * 서비스 및 사용자 등록 with 설정 (permission check)
	 * @param context
	 * @param customSettings
	 * 	CUID : 사용자 계정 아이디<br>
	 *	CNAME : 사용자 계정 이름<br>
	 */
	public void registerServiceAndUserWithSettings(Context context, JSONObject customSettings) {
		boolean bNetworkConnected = PushUtils.checkNetwork(context);
		if(!bNetworkConnected){
            PushLog.logError(TAG, "[registerServiceAndUser] network is not connected.");
            return;
        }
		try {
			if (customSettings != null) {
				PushLog.logInfo("custom setting info", customSettings.toString(2));
			}
			else
				PushLog.logInfo("custom setting info", "null");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!initialized){
			initCore(context);
		}
		try{
			// Custom URLs are applied and the settings saved before the registration call, so the
			// stored URLs and the config model are already updated when
			// registerUserWithIdsPermission runs.
			applyCustomSettings(context, customSettings);
			PushUtils.saveRegistrationInfo(context, customSettings);
			String cuid = "";
			// These null checks let a null settings object register with an empty cuid and cname
			// instead of throwing.
			if (customSettings != null && customSettings.has("CUID"))
				cuid = customSettings.getString("CUID");

			String cname = "";
			if (customSettings != null && customSettings.has("CNAME"))
				cname = customSettings.getString("CNAME");
			PushRegistrar.getInstance().registerUserWithIdsPermission(context, cuid, cname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 사용자 태그 처리
	 * @param context
	 * @param tags
	 */
    public void setTags(Context context, String tags) {
        if(!initialized){
			initCore(context);
		}
    	// The tag string is passed unchanged to registerGcmGroup after initialization.
    	PushRegistrar.getInstance().registerGcmGroup(context, tags);
    }

    public void clearNotifications(Context context) {
    	// Does no init check; it delegates straight to the registrar.
    	PushRegistrar.getInstance().clearJsonData(context);
	}

	public void refreshRegistration(Context context) {
		PushRegistrar.getInstance().loadUserInfo(context);
	}

    public void checkRegistration(Context context){
		if(!initialized){
			initCore(context);
		}
        // Initializes if needed and then asks the registrar to start the push service.
        PushRegistrar.getInstance().startPushService(context);
    }


	/**
	 * Push 메시지 전송
	 * @param context
	 * @param msg
	 * @param servName
	 * @param cuid
	 */
    @Deprecated
    public void sendAlert(Context context, String msg, String servName, String cuid) {
		if(!initialized){
			initCore(context);
		}

    	// Fixed message attributes shared by the three alert variants. sendAlert passes its reqNo
    	// "0002" in the position where the other variants pass messageType.
    	String alf = "alert.aif";
		String ntel = "";
		String custType = "E";
		String item = "device-android";
		String method = "3";
		String gubun = "N";
        String reqNo = "0002";

        // A null or empty cuid falls back to the CUID value kept in storage.
        if(TextUtils.isEmpty(cuid)){
            cuid = PushUtils.getStringValue("CUID", context);
        }
		PushRegistrar.getInstance().sendMessage(context, cuid, context.getPackageName(), msg, alf, ntel, custType, item, servName, method, gubun, reqNo);
    }

	/**
	 * Push 메시지 전송
	 * @param context
	 * @param msg
	 * @param servName
	 * @param cuid
	 * @param messageType
	 */
	public void sendAlertWithCuid(Context context, String msg, String servName, String cuid, String messageType) {
		if(!initialized){
			initCore(context);
		}

		String alf = "alert.aif";
		String ntel = "";
		String custType = "E";
		String item = "device-android";
		String method = "3";
		String gubun = "N";

		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringValue("CUID", context);
		}
		// Same fixed attributes as sendAlert, with the caller's messageType in the last position.
		PushRegistrar.getInstance().sendMessage(context, cuid, context.getPackageName(), msg, alf, ntel, custType, item, servName, method, gubun, messageType);
	}

	/**
	 * Push 메시지 전송 사용자 cuid
	 * @param context
	 * @param msg
	 * @param servName
	 * @param cuid
	 * @param messageType
	 * @param option
	 * 			not used
	 */
	public void sendAlertToUser(Context context, String msg, String servName, String cuid, String messageType, String option) {
		if(!initialized){
			initCore(context);
		}

		String alf = "alert.aif";
		String ntel = "";
		String custType = "E";
		String item = "device-android";
		String method = "3";
		String gubun = "N";

		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringValue("CUID", context);
		}
		// Forwards exactly the same arguments as sendAlertWithCuid.
		PushRegistrar.getInstance().sendMessage(context, cuid, context.getPackageName(), msg, alf, ntel, custType, item, servName, method, gubun, messageType);
	}

	/**
	 * PUSH 메시지 전송
	 * @param context
	 * @param cuid
	 * @param packageName
	 * @param msg
	 * @param alf
	 * @param ntel
	 * @param custType
	 * @param item
	 * @param servName
	 * @param method
	 * @param gubun
	 * @param messageType
	 */
	public void sendMessage(Context context,  String cuid, String packageName, String msg, String alf, String ntel, String custType, String item, String servName, String method, String gubun, String messageType) {
		if(!initialized){
			initCore(context);
		}
		// Every message field comes from the caller; only cuid has a stored fallback.
		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringValue("CUID", context);
		}
		PushRegistrar.getInstance().sendMessage(context, cuid, packageName, msg, alf, ntel, custType, item, servName, method, gubun, messageType);
	}

	/**
	 * PUSH 메시지 전송
	 * @param context
	 * @param cuid
	 * @param packageName
	 * @param msg
	 * @param alf
	 * @param ntel
	 * @param custType
	 * @param item
	 * @param servName
	 * @param method
	 * @param gubun
	 * @param messageType
	 * @param sendTime
	 */
	public void sendMessageWithId(Context context,  String cuid, String packageName, String msg, String alf, String ntel, String custType, String item, String servName, String method, String gubun, String messageType, String sendTime) {
		if(!initialized){
			initCore(context);
		}
		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringValue("CUID", context);
		}
		// Same as sendMessage, but it uses sendMessageWithType so that sendTime is passed on as
		// well.
		PushRegistrar.getInstance().sendMessageWithType(context, cuid, packageName, msg, alf, ntel, custType, item, servName, method, gubun, messageType, sendTime);
	}

	public void updateTags(Context context, String register) {
		PushRegistrar.getInstance().setCallback(context, register);
	}

	public void updateBadgeCount(Context context, String badge) {
		if (!initialized) {
			initCore(context);
		}
		// Broadcasts the badge count with the package name and the launcher activity name as
		// extras.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", PushUtils.getLauncherActivityName(context));
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, and the
		// exception reaches the caller; for example, "5" is sent as 5.
		intent.putExtra("badge_count", Integer.parseInt(badge));
		context.sendBroadcast(intent);
	}

	public void setUpdateInterval(Context context, long interval) {
		PushRegistrar.getInstance().setRestartInterval(context, interval);
	}

	public void setManifestFile(Context context, String manifestFile) {
		if (!initialized) {
			initCore(context);
		}

	    // Prefixes the name with "res/", so "push.xml" is stored as "res/push.xml" under
	    // KEY_MANIFEST_FILE in the user config.
	    PushUtils.putStringToUserConfig("KEY_MANIFEST_FILE", "res/" + manifestFile, context);
	}

	public void setSyncInterval(Context context, long interval) {
		PushRegistrar.getInstance().setRetryInterval(context, interval);
	}

	public void setLogEnabled(boolean enabled) {
		// Sets PushLog's enabled state directly; it does not initialize anything.
		PushLog.setEnabled(enabled);
	}

	public void changePushService(Context context, JSONObject changePushType) {
		try {
            // A missing EDIT_PUSH_TYPE only fails this log line; the exception is caught and the
            // type change still proceeds. A null object throws NullPointerException instead.
            PushLog.logError(TAG, "[changePushService] " + changePushType.getString("EDIT_PUSH_TYPE"));
        } catch (JSONException e) {
            e.printStackTrace();
		}
		PushRegistrar.getInstance().changePushType(context, changePushType);
	}

	public void setPushType(Context context, String pushTypes) {
		PushRegistrar.getInstance().setJsonData(context, pushTypes);

	}

	public void setUserInfo(Context context, String cuid, String cname, String extraInfo) {
		PushRegistrar.getInstance().saveUserInfo(context, cuid, cname, extraInfo);
	}

	/**
	 * Server 와의 연동 여부 확인 (check UPNS PSID)
	 * @param context
	 * @return boolean
	 */
    public boolean isRegistered(Context context) {
		if(!initialized){
			initCore(context);
		}
        // Counts as registered only when a non-empty UPNS_PSID is stored locally; no server is
        // contacted.
        return !TextUtils.isEmpty(PushUtils.getStringValue("UPNS_PSID", context));
    }

	/**
	 * upns 수신서버 재구독
	 * @param context
	 */
    public void refreshSubscriptions(Context context){
    	// Same registrar call as resumeService; neither method checks the initialized flag.
    	PushRegistrar.getInstance().startUpnsService(context);
    }

    public String getRegistrationId(Context context) {
		return PushRegistrar.getInstance().getCallback(context);
    }

	/**
	 * 서비스 중지 상태인지 확인
	 * @param context
	 * @return true: 서비스 중지 상태
	 */
    public boolean isUpnsStopped(Context context) {
    	if(!initialized){
			initCore(context);
		}
    	// Returns false when UPNS_STOP has never been written.
    	return PushUtils.getBooleanFromConfig("UPNS_STOP", context, false);
	}

	/**
	 * 서비스 중지 및 종료
	 * @param context
	 */
	public void startSync(Context context) {
		if(!initialized){
			initCore(context);
		}
        // Calls stopPushService on the registrar and leaves the initialized flag set.
        PushRegistrar.getInstance().stopPushService(context);
	}

	public void resumeService(Context context) {
		PushRegistrar.getInstance().startUpnsService(context);
	}

	/**
	 * PUSH SERVICE 중지
	 * @param context
	 */
	public void stopService(Context context) {
		if(!initialized){
			initCore(context);
		}
		// The registrar unregisters first, then the flag is cleared so the next guarded call runs
		// initCore again.
		PushRegistrar.getInstance().unregisterPushService(context);
		initialized=false;
	}

	/**
	 * PUSH SERVICE 중지 with 설정
	 * @param context
	 * @param customSettings
	 */
	public void stopServiceWithSettings(Context context, JSONObject customSettings) {
		if(!initialized){
			initCore(context);
		}
		// The settings are saved before unregistering, so the unregister step runs with them
		// already stored.
		PushUtils.saveRegistrationInfo(context, customSettings);
		PushRegistrar.getInstance().unregisterPushService(context);
		initialized=false;
	}

	@Override
	protected void finalize() throws Throwable {
		PushRegistrar registrar = PushRegistrar.getInstance();
		// Resets the registrar singleton before the superclass finalizer runs.
		registrar.reset();
		super.finalize();
	}


	/**
	 * Other methods call this partly for its side effect: when the flag is false, it runs initCore
	 * before reading the config.
	 */
	public ClientConfig getPushConfig(Context context) {
		if (!initialized) {
			initCore(context);
		}
		ClientConfig config = PushRegistrar.getInstance().getPushConfig(context);
		return config;
		
	}

	/**
	 * PUSH SERVICE 중지 [stbId 포함]
	 * @param context
	 * @param stbId
	 */
	@Deprecated
	public void unregisterPushServiceForStb(Context context, String stbId) {
		if(!initialized){
			initCore(context);
		}
		if (!TextUtils.isEmpty(stbId)) {
			PushUtils.putStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
            PushLog.logError(TAG, "[unregisterPushService] stbId is null.");
		}
		PushRegistrar.getInstance().unregisterPushService(context);
		initialized=false;
	}

	/**
	 * 푸시 서버 등록 정보 초기화
	 * @param context
	 */
	public void initPushServer(Context context) {
		// With null settings, applyCustomSettings only logs, and loadManifest and
		// saveRegistrationInfo receive null.
		initPushServerWithSettings(context, null);
	}

	/**
	 * 푸시 서버 등록 정보 초기화 및 등록
	 * @param context
	 * @param customSettings
	 *  CUSTOM_RECEIVER_SERVER_URL: upmc server url<br>
     *  CUSTOM_UPNS_SERVER_URL: upns server url
	 */
	public void initPushServerWithSettings(Context context, JSONObject customSettings) {
		// Custom URLs are applied even when already initialized, so server URLs can change later;
		// everything after the guard runs only while the flag is false.
		applyCustomSettings(context, customSettings);
        if(initialized){
            PushLog.logDebug(TAG, "[initPushServer] Already Registered.");
            return;
        }
		// The returned config is discarded; the call is made so that initCore runs and sets the
		// flag before migration and manifest loading.
		PushManager.getInstance().getPushConfig(context);
		PushUtils.migrateEncryptedPrefs(context);
		applyServerSettings(context, customSettings);
		PushUtils.saveRegistrationInfo(context, customSettings);

	}

	/**
	 * 수신서버 이용에 대한 정보 전달
	 * @param context
	 */
	public void subscribeUpns(Context context) {
		if(!initialized){
			initCore(context);
		}
		// The action is the package name plus ".ACTION_UPNS", for example "a.b.ACTION_UPNS". The
		// BUNDLE extra names the operation, and the UPNS service is started after the broadcast.
		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_SUBSCRIBE");
		PushUtils.sendPushBroadcast(context, intent);
		PushRegistrar.getInstance().startUpnsService(context);
	}

	@Deprecated
	public void initPushServerForStb(Context context, JSONObject customSettings, String stbId) {
		// Stores the STB id before checking the initialized flag, so it is saved even when the
		// init path below returns early.
		if (!TextUtils.isEmpty(stbId)) {
			PushUtils.putStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
            PushLog.logError(TAG, "[initPushServer] stbId is null.");
		}
		initPushServerWithSettings(context, customSettings);
	}

	public void saveDeviceInfo(Context context) {
		PushRegistrar registrar = PushRegistrar.getInstance();
		ClientConfig config = registrar.getPushConfig(context);
		// Reads the config directly from the registrar without an init check and passes its app id
		// to installFromAssets.
		new ApkInstaller(context).installFromAssets(config.getAppId());
	}

	public void setMessageHandler(Context context, Handler messageHandler) {
		if (!initialized) {
			initCore(context);
	    }
		
		// Hands the caller's Handler to checkGcmTokenChanged after initialization.
		PushRegistrar.getInstance().checkGcmTokenChanged(context, messageHandler);
	}


	public boolean checkPushPermission(Context context) {
		// Returns whether ApkInstaller reports the config's token as installed; no runtime
		// permission API is queried.
		return new ApkInstaller(context).isInstalled(PushRegistrar.getInstance().getPushConfig(context).getToken());
	}
	
	public boolean isNotificationEnabled(Context context){

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationManager.areNotificationsEnabled is available from API level 24.
		boolean notificationEnabled = notificationManager.areNotificationsEnabled();
		return notificationEnabled;
	}

    public void receiveMessage(Context context, String jsonData) {
		if (!initialized) {
			initCore(context);
		}
        // Passing "-1" means the payload's badge number is never read; "-1" goes through unchanged
        // into the confirmation.
        receiveMessageWithBadge(context, jsonData, "-1");
    }

    /**
	 * PUSH 메시지 확인 전송
	 * @param context
	 * @param jsonData
	 * @param badgeCount
	 */
	public void receiveMessageWithBadge(Context context, String jsonData, String badgeCount) {
        if (!initialized) {
            // Uses the full initPushServer path (config, migration, manifest, registration info
            // with null settings), not just initCore.
            PushManager.getInstance().initPushServer(context);
        }

        PushParams msgInfo = new PushParams();

		try {
			JSONObject object = new JSONObject(jsonData);

			String cuid, psid, messageKey, seqno, sender, senddate, db_in;

			// Flat payloads take CUID and PSID from the message itself. Payloads with an "mps"
			// object use lower-case keys and take psid and cuid from the stored GCM_PSID and CUID
			// values.
			if (!object.has("mps")) {

				cuid = PushUtils.getJsonString(object, "CUID");
				psid = PushUtils.getJsonString(object, "PSID");
				messageKey = PushUtils.getJsonString(object, "MESSAGEID");
				seqno = PushUtils.getJsonString(object, "SEQNO");
				sender = PushUtils.getJsonString(object, "SENDERCODE");
				senddate = PushUtils.getJsonString(object, "SENDDATE");
				db_in = PushUtils.getJsonString(object, "DB_IN");

				// Only a caller value of "1" means "read the badge from the payload", with "0"
				// when it is absent. For example, "1" with BADGENO "7" gives "7", and any other
				// value such as "-1" is kept.
				if (badgeCount.equals("1")) {
					badgeCount = PushUtils.getJsonStringOrDefault(object, "BADGENO", "0");
				}

				msgInfo.setServiceName("UPNS");

			} else {
				JSONObject mps = object.getJSONObject("mps");
				psid = PushUtils.getStringValue("GCM_PSID", context);
				cuid = PushUtils.getStringValue("CUID", context);
				messageKey = PushUtils.getJsonString(mps, "messageuniquekey");
				seqno = PushUtils.getJsonString(mps, "seqno");
				sender = PushUtils.getJsonString(mps, "sender");
				senddate = PushUtils.getJsonString(mps, "senddate");
				db_in = PushUtils.getJsonString(mps, "db_in");

				String pushKey = PushUtils.getJsonString(mps, "pushkey");
				msgInfo.setExtraInfo(pushKey);

				if (badgeCount.equals("1")) {
					badgeCount = PushUtils.getJsonStringOrDefault(mps, "badgeno", "0");
				}

				msgInfo.setServiceName("GCM");
			}
			// The fields go into PushParams slots whose names differ from their contents: cuid
			// goes to loginType, seqno to packageName, sender to serverUrl, senddate to userToken
			// and the badge to retryInterval. handleUpnsMessage uses the same slots for the fields
			// they share, so keep both methods in step.
			msgInfo.setLoginType(cuid);
			msgInfo.setDeviceId(psid);
			msgInfo.setPackageName(seqno);
			msgInfo.setPlatform(PushUtils.resolvePackageName(context));
			msgInfo.setServerUrl(sender);
			msgInfo.setUserToken(senddate);
			msgInfo.setKeepAliveFlag(db_in);
			// Protocol "3" marks this read confirmation; handleUpnsMessage sends "2" and
			// confirmUpnsMessage sends "1".
			msgInfo.setProtocolVersion("3");
			msgInfo.setRetryInterval(badgeCount);
			msgInfo.setAppKey(messageKey);
			// The config is looked up three times: its model (the receiver URL), language and SDK
			// version fill the session id, push token and user name.
			msgInfo.setSessionId(PushRegistrar.getInstance().getPushConfig(context).getModel());
			msgInfo.setPushToken(PushRegistrar.getInstance().getPushConfig(context).getLanguage());
			msgInfo.setUserName(PushRegistrar.getInstance().getPushConfig(context).getSdkVersion());

			PushRegistrar.getInstance().sendReadConfirm(context, msgInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNotificationPermissionRequest(Context context, PermissionListener listener) {
		// Builds a POST_NOTIFICATIONS request (a permission added in API level 33) with the
		// deny-dialog title, message and settings-button text taken from string resources.
		MCorePermission.Builder builder = MCorePermission.builder();

		builder.setPermissionListener2(listener)
				.setPermissions2(Manifest.permission.POST_NOTIFICATIONS);

		builder.setDenyTitle(context.getString(R.string.msg_notification_deny_title))
				.setDenyMessage(context.getString(R.string.msg_notification_deny_message))
				.setSettingButtonText(context.getString(R.string.msg_notification_deny_btn));

		builder.request();
	}


	public void handleUpnsMessage(Context context, String jsonData){

        // Initializes with initCore only, unlike receiveMessageWithBadge, which runs the full
        // initPushServer path.
        if(!initialized){
            initCore(context);
        }

		String cuid, psid, msgKey, seqno, sender, senddate, db_in;

		try {
			JSONObject object = new JSONObject(jsonData);
            PushParams msgInfo = new PushParams();

			// The shapes are checked in the opposite order from receiveMessageWithBadge but parsed
			// the same way, except that DB_IN has an explicit empty default in the flat shape.
			if(object.has("mps")){
				JSONObject mps = object.getJSONObject("mps");
				psid = PushUtils.getStringValue("GCM_PSID",context);
				cuid = PushUtils.getStringValue("CUID",context);
				msgKey = PushUtils.getJsonString(mps,"messageuniquekey");
				seqno = PushUtils.getJsonString(mps,"seqno");
				sender = PushUtils.getJsonString(mps,"sender");
				senddate = PushUtils.getJsonString(mps,"senddate");
				db_in = PushUtils.getJsonString(mps,"db_in");
                msgInfo.setServiceName("GCM");

			}else{

				cuid = PushUtils.getJsonString(object,"CUID");
				psid = PushUtils.getJsonString(object,"PSID");
				msgKey = PushUtils.getJsonString(object,"MESSAGEID");
				seqno = PushUtils.getJsonString(object,"SEQNO");
				sender = PushUtils.getJsonString(object,"SENDERCODE");
				senddate = PushUtils.getJsonString(object,"SENDDATE");
				db_in = PushUtils.getJsonStringOrDefault(object,"DB_IN", "");
                msgInfo.setServiceName("UPNS");
			}


            // No badge, keep-alive or session fields are set here; protocol "2" and the config
            // version mark this receive confirmation.
            msgInfo.setPlatform(PushUtils.resolvePackageName(context));
			msgInfo.setProtocolVersion("2");

			msgInfo.setPackageName(seqno);
			msgInfo.setServerUrl(sender);
			msgInfo.setUserToken(senddate);
			msgInfo.setAppKey(msgKey);
			msgInfo.setDeviceId(psid);
			msgInfo.setLoginType(cuid);
			msgInfo.setSdkVersion(PushRegistrar.getInstance().getPushConfig(context).getVersion());

			PushRegistrar.getInstance().sendReceiveConfirm(context, msgInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * upns message 확인 전송 [confirm only.]
	 * @param context
	 * @param msgKey
	 */
    public void confirmUpnsMessage(Context context, String msgKey){

		if(!initialized){
			initCore(context);
		}

		ClientConfig clientConfig = getPushConfig(context);

		String manufacturer = clientConfig.getManufacturer();
		// Returns without sending anything when the config's manufacturer is empty or "auto".
		if(TextUtils.isEmpty(manufacturer) || "auto".equals(manufacturer)){
            PushLog.logDebug(TAG,"[upnsMessageReceiveConfirm] Not Supported type.");
			return;
		}

		PushParams msgInfo = new PushParams();

        msgInfo.setProtocolVersion("1");
        msgInfo.setAppKey(msgKey);
        msgInfo.setServiceName("UPNS");

        Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
        // putExtra accepts PushParams here, so PushParams must be Parcelable or Serializable; it
        // travels in the broadcast under receive_msg_info.
        intent.putExtra("receive_msg_info", msgInfo);

		PushUtils.sendPushBroadcast(context, intent);

	}

	public JSONObject getServiceInfo(Context context) {
		// Delegates straight to the registrar without an init check.
		return PushRegistrar.getInstance().getClientInfoJson(context);
	}

	public void requestPurchase(Context context, String requestId, String userId, ResponseHandler responseHandler) {

		if(!initialized){
            initCore(context);
        }
		try {

			// The timeout falls back to 10000 when the config has no value, and an empty server
			// URL makes the method return without calling responseHandler.
			int timeout = PushUtils.getIntFromConfig("UMPC_UMPC_TIMEOUT", context, 10000);
			String serverUrl = PushUtils.getStringWithDefault("UMPC_SERVER_URL", context, "");
			if(TextUtils.isEmpty(serverUrl)) return;

			Map<String, String> data = new HashMap<>();
			// The path is appended directly, so the stored URL must end with "/"; for example,
			// "a/" gives "a/mobile/purchase".
			data.put("url",serverUrl+"mobile/purchase");
			data.put("timeout", ""+timeout);
			data.put("appId", PushUtils.resolvePackageName(context));
			data.put("cuid", userId);
			data.put("id", requestId);
            // Stored ids are comma-separated. If requestId is already among them, the handler gets
            // code 201 synchronously on the calling thread and no request is sent; for example,
            // stored "11,12" and id "12" give 201.
            String ids = PushUtils.getStringWithDefault("UMPC_CAMPAIN_IDS", context, "");
			if(!TextUtils.isEmpty(ids)){
				String[] array = ids.split(",");
				List<String> list = new ArrayList<String>(Arrays.asList(array));
				boolean contains = list.contains(requestId);
				if(contains){
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code",201);
						jsonObject.put("message", "campain id "+ requestId + " is already purchase" );
						responseHandler.onResponse(jsonObject);
                        return;
					} catch (JSONException e) {
					}

				}
			}

			// The post runs on the shared thread pool, and the result reaches the handler through
			// onPostExecute on the main thread.
			JsonPostTask jsonPostTask = new JsonPostTask(context);
			jsonPostTask.setCallback(responseHandler);
			jsonPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

		} catch (Exception e) {
		}

	}

	/**
	 * Posts a JSON body built from the map. The "url" and "timeout" entries are control values and
	 * are removed before the rest (appId, cuid, id) is serialized.
	 */
	class JsonPostTask extends AsyncTask<Map<String,String>, Integer, JSONObject>  {

		Context context;
		ResponseHandler callback;
		public JsonPostTask(Context context) {
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(Map<String, String>... jsonMaps) {

			NetworkManager networkManager = new NetworkManager();

			// The cast holds for this class's callers, which all build a HashMap.
			HashMap<String,String> dataMap = (HashMap<String, String>) jsonMaps[0];
			String url = dataMap.get("url");

			// The default of 30000 applies only if "timeout" is missing; every caller here sets
			// it.
			networkManager.setTimeout(Integer.parseInt(dataMap.getOrDefault("timeout", "30000")));

			// dataMap and jsonMaps[0] are the same map, so url is read before removal, while "id"
			// stays in the map and is still readable after the post.
			jsonMaps[0].remove("url");
			jsonMaps[0].remove("timeout");
			JSONObject jsonObject = null;

			try {
				String response = networkManager.postJson(url, new JSONObject(jsonMaps[0]), context, "application/json; charset=utf-8");
				jsonObject = new JSONObject(response);

				// url and id are added to the response so that onPostExecute can tell purchase
				// replies from last-session replies; last-session requests have no id and get
				// "-1".
				jsonObject.put("url", url);
				jsonObject.put("id",dataMap.getOrDefault("id", "-1"));

			} catch (IOException e) {
				// The error object has no "url" key, so onPostExecute skips the campaign
				// bookkeeping and passes code 9999 with the exception message to the handler.
				try {
					// no response was parsed, so the error goes into a new object
					jsonObject = new JSONObject();
					jsonObject.put("code", 9999);
					jsonObject.put("message", e.getMessage());
				} catch (Exception ignored) {
				}
				e.printStackTrace();
			}
			catch (JSONException e) {
				// A response body that is not JSON leaves jsonObject null, and the handler is then
				// never called.
				e.printStackTrace();
			}

			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {

			if(jsonObject==null) return;

			String url = jsonObject.optString("url");
			// Purchase replies record the campaign id whatever code the server returned.
			if(url.contains("mobile/purchase")){

				String id = jsonObject.optString("id");
                String ids = PushUtils.getStringWithDefault("UMPC_CAMPAIN_IDS", context, "");

                StringBuffer sb = new StringBuffer();
				// Example: with ten stored ids "1,...,10" and a new id "11", the list reaches 11
				// entries, the oldest is dropped, and "2,...,11" is stored. An id that is already
				// present leaves the list unchanged.
				if(TextUtils.isEmpty(ids)){
					sb.append(id);
				}else{
                    String[] array = ids.split(",");
					List<String> list = new ArrayList<String>(Arrays.asList(array));
                    boolean contains = list.contains(id);
                    // keep at most the 10 most recent campaign ids
                    if(!contains) {
                        list.add(id);
						if(list.size() > 10){
							list.remove(0);
						}
					}
					// The list holds at least one element here, because the id was either already
					// in it or was just added. This loop joins all entries but the last with
					// commas.
					for(int i=0; i < list.size()-1; i++){
						sb.append(list.get(i)).append(",");
					}
					sb.append(list.get(list.size()-1));
				}
                PushUtils.putStringToStorage("UMPC_CAMPAIN_IDS", sb.toString(), context);
			}

			try {
				jsonObject.remove("url");
				jsonObject.remove("id");
			} catch (Exception ignored) {
			}

			// setCallback must be called before execute, since callback is dereferenced here;
			// every caller in this class does so.
			callback.onResponse(jsonObject);
		}

		public void setCallback(ResponseHandler responseHandler) {
			this.callback = responseHandler;
		}
	}

	public String getStoredCuid(Context context) {
		// Returns the registrar's getJsonStatus value, without an init check.
		return PushRegistrar.getInstance().getJsonStatus(context);
	}

	public void requestPurchaseWithParams(Context context, JSONObject requestParams, ResponseHandler responseHandler) {
		if(!initialized){
			initCore(context);
		}

		Map<String, String> data = new HashMap<>();

		// optString returns "" and optInt returns 0 for missing keys; those values trigger the
		// stored fallbacks below.
		String url = requestParams.optString("url");
		int timeout = requestParams.optInt("timeout");
		String cuid = requestParams.optString("cuid");
		String campaignId = requestParams.optString("id");

		String ids = PushUtils.getStringWithDefault("UMPC_CAMPAIN_IDS", context, "");
		if(!TextUtils.isEmpty(ids)){
			String[] array = ids.split(",");
			List<String> list = new ArrayList<String>(Arrays.asList(array));
			boolean contains = list.contains(campaignId);
			// The same already-purchased check as in requestPurchase: a match answers 201
			// immediately and sends nothing.
			if(contains){
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code",201);
					jsonObject.put("message", "campain id "+ campaignId + " is already purchase" );
					responseHandler.onResponse(jsonObject);
					return;
				} catch (JSONException e) {
				}

			}
		}

		// An empty url falls back to UMPC_SERVER_URL, and a timeout of 0 or below falls back to
		// UMPC_UMPC_TIMEOUT or 10000.
		url = TextUtils.isEmpty(url)?PushUtils.getStringWithDefault("UMPC_SERVER_URL", context, ""):url;
		timeout = timeout > 0 ? timeout : PushUtils.getIntFromConfig("UMPC_UMPC_TIMEOUT", context, 10000);

		data.put("url",url+"mobile/purchase");
		data.put("timeout", ""+timeout);
		data.put("appId", PushUtils.resolvePackageName(context));
		data.put("cuid", cuid);
		data.put("id", campaignId);

		JsonPostTask jsonPostTask = new JsonPostTask(context);
		jsonPostTask.setCallback(responseHandler);
		jsonPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);


	}

	public void setBadgeLimit(Context context, String badgeCount) {
		if(!initialized){
			initCore(context);
		}

		try {

			// Clamps the value: "-5" becomes "0", "1500" becomes "1000", and "999" is kept.
			// Non-numeric text is logged and passed on unchanged.
			int limit = Integer.valueOf(badgeCount);

			if(limit < 0) badgeCount="0";

			if(limit > 999) badgeCount = "1000";

		} catch (Exception e) {
			e.printStackTrace();
		}

		PushRegistrar.getInstance().initBadgeNo(context, badgeCount);

	}

	public void requestLastSession(Context context, String userId, ResponseHandler responseHandler) {
		if(!initialized){
			initCore(context);
		}
		try {

			int timeout = PushUtils.getIntFromConfig("UMPC_UMPC_TIMEOUT", context, 10000);
			String serverUrl = PushUtils.getStringWithDefault("UMPC_SERVER_URL", context, "");

			// Returns silently, without calling responseHandler, when no server URL is stored. The
			// body carries no id, so the reply gets id "-1".
			if(TextUtils.isEmpty(serverUrl)) return;

			Map<String, String> data = new HashMap<>();
			data.put("url",serverUrl+"mobile/last-session");
			data.put("timeout", ""+timeout);
			data.put("appId", PushUtils.resolvePackageName(context));
			data.put("cuid", userId);

			JsonPostTask jsonPostTask = new JsonPostTask(context);
			jsonPostTask.setCallback(responseHandler);
			jsonPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

		} catch (Exception e) {
		}
	}

	public void requestLastSessionWithParams(Context context, JSONObject requestParams, ResponseHandler responseHandler) {

		if(!initialized){
			initCore(context);
		}

		Map<String, String> data = new HashMap<>();

		String url = requestParams.optString("url");
		int timeout = requestParams.optInt("timeout");
		String cuid = requestParams.optString("cuid");

		// Same fallbacks as requestPurchaseWithParams, but with no campaign-id check.
		url = TextUtils.isEmpty(url)?PushUtils.getStringWithDefault("UMPC_SERVER_URL", context, ""):url;
		timeout = timeout > 0 ? timeout : PushUtils.getIntFromConfig("UMPC_UMPC_TIMEOUT", context, 10000);

		data.put("url",url+"mobile/last-session");
		data.put("timeout", ""+timeout);
		data.put("appId", PushUtils.resolvePackageName(context));
		data.put("cuid", cuid);

		JsonPostTask jsonPostTask = new JsonPostTask(context);
		jsonPostTask.setCallback(responseHandler);
		jsonPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

	}

	public String getPushSessionId(Context context) {

		if (!initialized) {
			// Runs the full initPushServer path when uninitialized, then returns the registrar's
			// getCuid value.
			PushManager.getInstance().initPushServer(context);
		}

		PushRegistrar registrar = PushRegistrar.getInstance();
		return registrar.getCuid(context);

	}

	/**
	 * Upns PSID 확인
	 * @param context
	 * @return String
	 */
	public String getUpnsPsid(Context context) {

		if (!initialized) {
			// Runs the full initPushServer path when uninitialized, then returns the registrar's
			// PSID.
			PushManager.getInstance().initPushServer(context);
		}

		PushRegistrar registrar = PushRegistrar.getInstance();
		return registrar.getPsid(context);

	}

	public String getDeviceToken(Context context) {

		PushRegistrar registrar = PushRegistrar.getInstance();
		// Returns the registrar's getJsonData value, without an init check.
		return registrar.getJsonData(context);

	}

	public void updateUserInfo(Context context, String cuid, String cname) {
		if (!initialized) {
			initCore(context);
		}
		// Passes both ids to the registrar's unregisterUserWithIds after initialization.
		PushRegistrar.getInstance().unregisterUserWithIds(context, cuid, cname);
	}

	public void updateUserWithSettings(Context context, JSONObject customSettings) {

		if (!initialized) {
			initCore(context);
		}
		try {
			String cuid = "";
			// A null customSettings throws NullPointerException here, which the JSONException
			// catch does not handle; missing keys become empty strings.
			if (customSettings.has("CUID"))
				cuid = customSettings.getString("CUID");

			String cname = "";
			if (customSettings.has("CNAME"))
				cname = customSettings.getString("CNAME");
			PushRegistrar.getInstance().unregisterUserWithIds(context, cuid, cname);
	   	} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getPushStatus(Context context) {
        if (!initialized) {
            initCore(context);
		}

		String psid = PushUtils.getStringValue("UPNS_PSID", context);
		AsyncTask<Void, Void, Void> registerTask = PushRegistrar2.registerTask;

		//  0 = 등록 상태 (PSID 가져올 수 있는 상태)
		//  1 = 등록 중 (등록을 진행하고 있음, PSID 등록 중으로 아직 가져올 수 없는 상태)
		//  2 = 미등록 상태
		final int result;

		// A running registration task takes precedence, so the status is 1 even if a PSID is
		// already stored; the task comes from PushRegistrar2's static field.
		if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
			result = 1;
		}
		else if (TextUtils.isEmpty(psid)) {
			result = 2;
		}
		else {
			result = 0;
		}

		return result;

	}

	public void setPushOption(Context context, String json) {
		if(!initialized){
			initCore(context);
		}
		// Passes the JSON string to the registrar's unregisterGroup after initialization.
		PushRegistrar.getInstance().unregisterGroup(context, json);
	}


}
