/*
 * Static helpers for a push-messaging client: they keep its settings in per-package
 * SharedPreferences files, derive device identifiers, drop repeated message sequence numbers, and
 * route result intents to local or system-wide broadcast receivers. The ...FromConfig/...ToConfig
 * methods and the string storage pair first read KEY_IS_ENCRYPTION from the .USER_PUSH_CONFIG
 * file. When that flag is false, everything uses that file. Otherwise values are written to
 * .PUSH_CONFIG_40 and read from there, with .PUSH_CONFIG as a read-only fallback, and strings also
 * pass through AesCipher while KEY_IS_SECURITY is on. Static maps shared by the whole process hold
 * receiver class names and the receivers already registered with LocalBroadcastManager;
 * sendPushBroadcast fills them lazily and later calls reuse them. registerGcmPush builds on all of
 * this: it fetches a Firebase token, stores it and reports the server result as an
 * ACTION_COMPLETED intent through sendPushBroadcast.
 */
package app.client.push.library.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import callback.TokenCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import upns.client.push.library.PushManager;
import upns.client.push.library.PushRegistrar;
import com.client.push.library.common.ClientInfo;
import com.client.push.library.common.Logger;
import com.client.push.library.common.ClientConfig;
import com.client.push.library.common.PushConstants;
import com.client.push.library.common.PushLog;
import client.push.library.network.NetworkMonitor;
import m.client.push.library.receiver.GcmActionReceiver;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.receiver.UpnsActionReceiver;
import client.push.library.service.PushLogUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PushUtils {

    /**
     * Key names used in each JSON entry of the KEY_FCM_SEQNOS list; addFcmSeqno writes the same
     * strings as literals, so the two must stay equal.
     */
    static final String ID_KEY = "id";
    static final String TIME_KEY = "time";
    /**
     * STB identifier shared by the whole process; createStbDeviceUuid prefers it over the stored
     * STB_ID, and saveRegistrationInfo sets it alongside storage. Being static, it is lost when
     * the process dies and only the stored copy survives.
     */
    public static String stbId;
    /**
     * Device id returned for the "stb" device type by getDeviceId; it is null until
     * saveRegistrationInfo or setStbDeviceId sets it.
     */
    public static String stbDeviceId;
    /**
     * In-memory string cache for putStringToMemory and getCachedString. While KEY_IS_SECURITY is
     * on, entries are keyed by the AesCipher-encrypted key, so a value put under one security
     * setting is not found after the setting changes. Access is not synchronized.
     */
    public static HashMap<String, String> memoryCache = new HashMap();
    /**
     * Maps a receiver path key such as "upns-action-receiver-path" to the receiver instance
     * already registered with LocalBroadcastManager; a present key means registration is skipped
     * and only a broadcast is sent.
     */
    private static final HashMap<String, BroadcastReceiver> localReceiverMap = new HashMap();
    /**
     * Maps receiver path keys to fully qualified BroadcastReceiver class names that
     * sendLocalReceiverBroadcast instantiates by reflection. registerReceiverPaths only adds
     * missing keys, so names put here earlier take precedence over the built-in receivers.
     */
    private static final HashMap<String, String> receiverPathMap = new HashMap();
    static String upnsActionSuffix = ".UPNS_";
    static String gcmActionSuffix = ".GCM_";
    /**
     * Maps an action suffix such as ".ACTION_COMPLETED" to receiver class names; within this class
     * only putLocalPaths writes it.
     */
    static HashMap<String, ArrayList<String>> localPathMap = new HashMap();
    /**
     * Receivers already registered per action by dispatchLocalBroadcast, so later dispatches for
     * the same action reuse them instead of creating and registering new instances.
     */
    static HashMap<String, List<BroadcastReceiver>> localReceiverListMap = new HashMap();
    public static boolean initialized = false;
    /**
     * When true, token failures in registerGcmPush are also sent to PushLogUploader.
     */
    public static boolean debugLogging = false;

    public static String getPlaceholderValue(Context context) {
        return "";
    }

    /**
     * Compares against a timestamp stored by saveCurrentTime under the same key. A missing key
     * reads as 0, so a key that was never saved always counts as expired. 86400000 ms is 24 hours:
     * a time saved at 10:00 expires just after 10:00 the next day. A null context returns false,
     * meaning not expired.
     */
    public static boolean isExpiredOneDay(Context context, String key) {
        if(context == null) {
            return false;
        } else {
            long lastTime = getLongFromConfig(key, context, 0L);
            return System.currentTimeMillis() > lastTime + 86400000L;
        }
    }

    public static void saveCurrentTime(Context context, String key) {
        if(context != null) {
            putLongToConfig(key, System.currentTimeMillis(), context);
        }
    }

    /**
     * Returns 0 both for a missing key and for any exception, so callers cannot tell an unset
     * value from a stored 0.
     */
    public static long getLongSetting(String key, Context context) {
        try {
            return getLongFromConfig(key, context, 0L);
        } catch (Exception e) {
            Logger.formatException(e);
            return 0L;
        }
    }

    /**
     * Routing shared by the ...FromConfig getters. KEY_IS_ENCRYPTION in .USER_PUSH_CONFIG (default
     * true) selects the store, and when it is false only .USER_PUSH_CONFIG is read. Otherwise
     * .PUSH_CONFIG_40 is tried first and, if it lacks the key, the legacy .PUSH_CONFIG file is
     * read. Any exception, such as a null context or a stored value of another type, returns the
     * default.
     */
    public static long getLongFromConfig(String key, Context context, long defalutValue) {
        long val = defalutValue;
        if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            return getLongFromUserConfig(key, context, defalutValue);
        } else {
            try {
                // MODE_MULTI_PROCESS asks the platform to re-check the file on each
                // getSharedPreferences call, so writes made by another process of the app can be
                // seen.
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                if(pref.contains(key)) {
                    val = pref.getLong(key, defalutValue);
                } else {
                    pref = getConfigPrefs(context);
                    val = pref.getLong(key, defalutValue);
                }
            } catch (Exception e) {
                Logger.formatException(e);
            }

            return val;
        }
    }

    /**
     * Int counterpart of getLongSetting: 0 for missing keys and for failures.
     */
    public static int getIntSafe(String key, Context context) {
        try {
            return getIntFromConfig(key, context, 0);
        } catch (Exception e) {
            Logger.formatException(e);
            return 0;
        }
    }

    public static int getIntFromConfig(String key, Context context, int defaultValue) {
        int val = defaultValue;
        if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            return getIntFromUserConfig(key, context, defaultValue);
        } else {
            try {
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                // Only .PUSH_CONFIG_40 is tested with contains; the legacy file is read without a
                // test, so the default comes from that read when neither file has the key.
                if(pref.contains(key)) {
                    val = pref.getInt(key, defaultValue);
                } else {
                    pref = getConfigPrefs(context);
                    val = pref.getInt(key, defaultValue);
                }
            } catch (Exception e) {
                Logger.formatException(e);
            }

            return val;
        }
    }

    /**
     * Writes go only to .PUSH_CONFIG_40, or to .USER_PUSH_CONFIG when encryption is off. The
     * legacy .PUSH_CONFIG file is never written, so a new value here shadows an old one there on
     * the next read.
     */
    public static void putIntToConfig(String key, int value, Context context) {
        if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            putIntToUserConfig(key, value, context);
        } else {
            try {
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(key, value);
                // commit writes synchronously before returning, so another process that reloads
                // the file sees the value at once; its boolean result is ignored.
                editor.commit();
            } catch (Exception e) {
                Logger.formatException(e);
            }

        }
    }

    public static void putLongToConfig(String key, long value, Context context) {
        if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            putLongToUserConfig(key, value, context);
        } else {
            try {
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong(key, value);
                editor.commit();
            } catch (Exception e) {
                Logger.formatException(e);
            }

        }
    }

    /**
     * Replaces the whole receiver list for the key and returns the previous list, or null if there
     * was none.
     */
    public static List<BroadcastReceiver> putLocalReceivers(String key, List<BroadcastReceiver> receivers) {
        return (List)localReceiverListMap.put(key, receivers);
    }

    public static List<BroadcastReceiver> getLocalReceivers(String key) {
        return (List)localReceiverListMap.get(key);
    }

    /**
     * Returns the live static map, not a copy; class names that callers add here are left alone by
     * registerReceiverPaths.
     */
    public static HashMap<String, String> getReceiverPaths() {
        return receiverPathMap;
    }

    public static HashMap<String, BroadcastReceiver> getLocalReceiverMap() {
        return localReceiverMap;
    }

    /**
     * Stores the list by reference, so later changes to the caller's list are seen by
     * dispatchLocalBroadcast and sendLocalReceiverBroadcast.
     */
    public static void putLocalPaths(String key, ArrayList<String> paths) {
        localPathMap.put(key, paths);
    }

    public static ArrayList<String> getLocalPaths(String key) {
        return (ArrayList)localPathMap.get(key);
    }

    /**
     * A stored 0 counts as unset and yields PushConstants.DEFAULT_KEEPALIVE_INTERVAL, so 0 cannot
     * be configured as an interval.
     */
    public static long getKeepAliveInterval(Context context) {
        long retVal = getLongSetting("KEEPALIVE_INTERVAL", context);
        if(retVal == 0L) {
            retVal = PushConstants.DEFAULT_KEEPALIVE_INTERVAL;
        }

        return retVal;
    }

    /**
     * Setters store the raw value; the getters' rule that 0 means unset applies only on read.
     */
    public static void setKeepAliveInterval(long value, Context context) {
        putLongToConfig("KEEPALIVE_INTERVAL", value, context);
    }

    public static void setReconnectPeriod(long value, Context context) {
        putLongToConfig("RESTART_INTERVAL", value, context);
    }

    public static void setCbsLastConnectionInterval(long value, Context context) {
        putLongToConfig("CBS_LASTCONNECTION_INTERVAL", value, context);
    }

    /**
     * Same rule that 0 means unset as the other keep-alive getter, with 180 as the fallback.
     */
    public static long getMqttKeepAliveInterval(Context context) {
        long retVal = getLongSetting("KEY_MQTT_KEEPALIVE_INTERVAL", context);
        if(retVal == 0L) {
            retVal = 180L;
        }

        return retVal;
    }

    public static void setMqttKeepAliveInterval(long value, Context context) {
        putLongToConfig("KEY_MQTT_KEEPALIVE_INTERVAL", value, context);
    }

    /**
     * A missing or stored 0 value yields 10.
     */
    public static long getMqttKeepAliveWaitSecs(Context context) {
        long retVal = getLongSetting("KEY_MQTT_KEEPALIVE_WAITSECS", context);
        if(retVal == 0L) {
            retVal = 10L;
        }

        return retVal;
    }

    public static void setMqttKeepAliveWaitSecs(long value, Context context) {
        putLongToConfig("KEY_MQTT_KEEPALIVE_WAITSECS", value, context);
    }

    /**
     * Scans at most 100 running services and matches this app's package with a class named exactly
     * "UPNSService" or ending in ".UPNSService"; "com.x.UPNSService" matches but
     * "com.x.MyUPNSService" does not. Only this package is matched, so the platform limiting the
     * list to the caller's own services does not change the answer. Any exception reads as not
     * running.
     */
    public static boolean isUpnsServiceRunningByName(Context context) {
        try {
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(100);
            int i = 0;

            for(int size = runningServices.size(); i < size; ++i) {
                ActivityManager.RunningServiceInfo service = runningServices.get(i);
                if(service.service.getPackageName().equals(context.getPackageName())) {
                    String serviceName = service.service.getClassName();
                    if(serviceName.equals("UPNSService") || serviceName.endsWith(".UPNSService")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return false;
    }

    /**
     * Defaults to true both for a missing key and on failure, unlike the long and int variants,
     * which fall back to 0.
     */
    public static boolean getBooleanSafe(String key, Context context) {
        try {
            return getBooleanFromConfig(key, context, true);
        } catch (Exception e) {
            Logger.formatException(e);
            return true;
        }
    }

    public static boolean getBooleanFromConfig(String key, Context context, boolean defaultValue) {
        boolean val = defaultValue;
        if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            return getBooleanFromUserConfig(key, context, defaultValue);
        } else {
            try {
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                if(pref.contains(key)) {
                    val = pref.getBoolean(key, defaultValue);
                } else {
                    pref = getConfigPrefs(context);
                    val = pref.getBoolean(key, defaultValue);
                }
            } catch (Exception e) {
                Logger.formatException(e);
            }

            return val;
        }
    }

    public static void putBooleanToConfig(String key, boolean value, Context context) {
        if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            putBooleanToUserConfig(key, value, context);
        } else {
            try {
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(key, value);
                editor.commit();
            } catch (Exception e) {
                Logger.formatException(e);
            }

        }
    }

    /**
     * Legacy settings file, read only as a fallback by the getters; returns null for a null
     * context.
     */
    private static SharedPreferences getConfigPrefs(Context context) {
        return context == null ? null : context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Reading "KEY_DUMY" is allowed only while isUseDummy is true: with USE_DUMY stored as false
     * the call returns "" even if a value is stored. Every other key, including an empty one, goes
     * straight to getStringWithDefault with "" as default.
     */
    public static String getStringValue(String key, Context context) {
        try {
            return TextUtils.isEmpty(key) || !key.equals("KEY_DUMY") || isUseDummy(context)?getStringWithDefault(key, context, ""):"";
        } catch (Exception e) {
            Logger.formatException(e);
            return "";
        }
    }

    /**
     * A null context and a missing USE_DUMY key both count as true.
     */
    public static boolean isUseDummy(Context context) {
        return context == null?true:getBooleanFromConfig("USE_DUMY", context, true);
    }

    public static void setUseDummy(Context context, boolean useDummy) {
        if(context == null) {
            return;
        }

        putBooleanToConfig("USE_DUMY", useDummy, context);
    }

    /**
     * String reads add a second switch. With KEY_IS_SECURITY on (the default), the key is passed
     * through AesCipher.encrypt and the stored value through decrypt. The lookup only finds an
     * entry if encrypt maps the same key to the same string every time, because putStringToStorage
     * and migrateEncryptedPrefs write under that mapped key. A null context returns defValue
     * without touching storage.
     */
    public static String getStringWithDefault(String key, Context context, String defValue) {
        if(context == null) {
            return defValue;
        } else if(!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
            return getStringFromUserConfig(key, context, defValue);
        } else {
            String strVal = defValue;

            try {
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                if(!isSecurityEnabled(context)) {
                    if(pref.contains(key)) {
                        strVal = pref.getString(key, defValue);
                    } else {
                        SharedPreferences configPref = getConfigPrefs(context);
                        strVal = configPref.getString(key, defValue);
                    }

                    return strVal;
                } else {
                    try {
                        AesCipher simpleCrypto = AesCipher.getInstance(context);
                        String hashKey = simpleCrypto.encrypt(key);
                        if(pref.contains(hashKey)) {
                            strVal = simpleCrypto.decrypt(pref.getString(hashKey, defValue));
                        } else {
                            SharedPreferences configPref = getConfigPrefs(context);
                            strVal = simpleCrypto.decrypt(configPref.getString(hashKey, defValue));
                        }
                    } catch (Exception ex) {
                        PushLog.logDebug("getStringFromStorage", "getStringFromStorage packge: " + context.getPackageName() + " - key: " + key + " - value: " + strVal);
                        // Fallback for entries stored before encryption or whose decryption fails:
                        // the plain key is read from .PUSH_CONFIG_40, then from the legacy file.
                        if(pref.contains(key)) {
                            strVal = pref.getString(key, defValue);
                        } else {
                            SharedPreferences configPref = getConfigPrefs(context);
                            strVal = configPref.getString(key, defValue);
                        }
                    }

                    return strVal;
                }
            } catch (Exception e) {
                Logger.formatException(e);
                return strVal;
            }
        }
    }

    /**
     * The .USER_PUSH_CONFIG accessors bypass both switches and always use plain keys and values.
     * KEY_IS_ENCRYPTION itself is read from this file, which is why that flag cannot live in the
     * switched stores.
     */
    public static long getLongFromUserConfig(String key, Context context, long defalutValue) {
        long l = defalutValue;

        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            l = pref.getLong(key, defalutValue);
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return l;
    }

    public static void putLongToUserConfig(String key, long value, Context context) {
        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.formatException(e);
        }

    }

    public static int getIntFromUserConfig(String key, Context context, int defaultValue) {
        int val = defaultValue;

        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            val = pref.getInt(key, defaultValue);
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return val;
    }

    public static void putIntToUserConfig(String key, int value, Context context) {
        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.formatException(e);
        }

    }

    /**
     * Also reads KEY_IS_ENCRYPTION for every switched accessor. A null context throws inside the
     * try and yields the default, true, so such calls take the .PUSH_CONFIG_40 path.
     */
    public static boolean getBooleanFromUserConfig(String key, Context context, boolean defalutValue) {
        boolean isEnc = defalutValue;

        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            isEnc = pref.getBoolean(key, defalutValue);
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return isEnc;
    }

    public static void putBooleanToUserConfig(String key, boolean value, Context context) {
        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.formatException(e);
        }

    }

    public static String getStringFromUserConfig(String key, Context context, String defValue) {
        String strVal = defValue;

        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            strVal = pref.getString(key, defValue);
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return strVal;
    }

    public static void putStringToUserConfig(String key, String value, Context context) {
        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.formatException(e);
        }

    }

    /**
     * Counterpart of getStringWithDefault: with security on, both key and value are encrypted
     * before the write to .PUSH_CONFIG_40. If encryption throws, the write still goes ahead with
     * the key and value as they stand at that point.
     */
    public static void putStringToStorage(String key, String value, Context context) {
            if (!getBooleanFromUserConfig("KEY_IS_ENCRYPTION", context, true)) {
                putStringToUserConfig(key, value, context);
            } else {
                try {
                    SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = pref.edit();
                    if (isSecurityEnabled(context)) {
                        AesCipher simpleCrypto = AesCipher.getInstance(context);

                        try {
                            key = simpleCrypto.encrypt(key);
                            value = simpleCrypto.encrypt(value);
                        } catch (Exception ex) {
                            PushLog.logDebug("setStringToStorage", "setStringToStorage packge: " + " - key: " + key + " - value: " + value);
                        }
                    }

                    editor.putString(key, value);
                    editor.commit();
                } catch (Exception e) {
                    Logger.formatException(e);
                }

            }
    }

    /**
     * Returns "" for a null context rather than defValue. A cache miss or a decrypt failure
     * returns defValue.
     */
    public static String getCachedString(Context context, String key, String defValue) {
        String strVal = defValue;
        if(context == null) {
            return "";
        } else if(isSecurityEnabled(context)) {
            AesCipher cipher = AesCipher.getInstance(context);
            try {
                String hashKey = cipher.encrypt(key);
                if(memoryCache != null && memoryCache.containsKey(hashKey)) {
                    strVal = cipher.decrypt((String)memoryCache.get(hashKey));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strVal;
        } else {
            if(memoryCache != null && memoryCache.containsKey(key)) {
                strVal = memoryCache.get(key);
            }

            return strVal;
        }
    }

    /**
     * Applies the same key and value encryption as putStringToStorage but keeps the pair only in
     * memoryCache. The cache is recreated if it was set to null, and a null context does nothing.
     */
    public static void putStringToMemory(Context context, String key, String value) {
        if(context == null) {
        } else {
            if(isSecurityEnabled(context)) {
                AesCipher simpleCrypto = AesCipher.getInstance(context);

                try {
                    key = simpleCrypto.encrypt(key);
                    value = simpleCrypto.encrypt(value);
                } catch (Exception e) {
                    PushLog.logDebug("setStringToStorage", "setStringToStorage packge: " + " - key: " + key + " - value: " + value);
                }
            }

            if(memoryCache == null) {
                memoryCache = new HashMap();
            }

            memoryCache.put(key, value);
        }
    }

    /**
     * A missing key yields "".
     */
    public static String getJsonString(JSONObject json, String key) {
        return getJsonStringOrDefault(json, key, "");
    }

    /**
     * Only JSONException is caught, so a null json throws NullPointerException to the caller;
     * getJsonOptString suits an object that may be null. A missing key returns defaultValue.
     */
    public static String getJsonStringOrDefault(JSONObject json, String key, String defaultValue) {
        String retVal = defaultValue;

        try {
            if(json.has(key)) {
                retVal = json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public static String getJsonOptString(JSONObject json, String key, String defaultValue) {
        String retVal = defaultValue;
        if(json != null && json.has(key)) {
            try {
                retVal = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Returns "GUEST" only when the host is "ALL", the user type is anything but "user", and the
     * service type is "GCM" or "FCM"; host "ALL", type "device" and service "FCM" give "GUEST".
     * Otherwise the stored CUID is read, with cuidInput as the default. The config, its host and
     * user type, and serviceType must all be non-null.
     */
    public static String getCuidOrGuest(Context context, String cuidInput, String serviceType) {
        ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
        String cuid = "";
        if(pushConfig.getHost().equals("ALL") && !pushConfig.getUserType().equals("user") && (serviceType.equals("GCM") || serviceType.equals("FCM"))) {
            cuid = "GUEST";
        } else {
            cuid = getStringWithDefault("CUID", context, cuidInput);
        }

        return cuid;
    }

    /**
     * UUID.nameUUIDFromBytes is a deterministic name-based (MD5, version 3) UUID, so the same
     * ANDROID_ID always yields the same value. This variant has no null-context guard.
     */
    public static String createDeviceUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String ret = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        return ret;
    }

    /**
     * Gives the same value as createDeviceUuid for the same ANDROID_ID, adds a null-context guard
     * that returns "", and logs the result.
     */
    public static String createMobileDeviceUuid(Context context) {
        if (null==context) {
            return "";
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        Logger.info("createMobileDeviceUUID: " + deviceUuid);
        return deviceUuid;
    }

    /**
     * Same result and logging as createMobileDeviceUuid; getDeviceId uses it for kids mode.
     */
    public static String createMobileDeviceUuidLogged(Context context) {
        if (null==context) {
            return "";
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        Logger.info("createMobileDeviceUUID: " + deviceUuid);
        return deviceUuid;
    }

    /**
     * Returns "" unless an STB id is known, taking the static stbId first and the stored STB_ID
     * second. The STB id only decides whether a value is produced; the UUID itself is derived from
     * ANDROID_ID, the same way as in createDeviceUuid.
     */
    public static String createStbDeviceUuid(Context context) {
        if (null==context) {
            return "";
        }

        String deviceUuid = "";
        String baseStbId = stbId;
        String stbIdReal = "";
        if(TextUtils.isEmpty(baseStbId)) {
            stbIdReal = getStringValue("STB_ID", context);
        } else {
            stbIdReal = baseStbId;
        }

        if(!TextUtils.isEmpty(stbIdReal)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            Logger.info("#######################################################");
            Logger.info("createStbDeviceUUID: androidId:: " + androidId);
            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            Logger.info("createStbDeviceUUID: deviceUuid+stbId:: " + deviceUuid);
            Logger.info("#######################################################");
        }

        return deviceUuid;
    }

    /**
     * Returns the raw ANDROID_ID without hashing; getDeviceId uses it for the "mobile_old" device
     * type.
     */
    public static String createMobileDeviceUuidOld(Context context) {
        if (null==context) {
            return "";
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        Logger.info("createMobileDeviceUUID_OLD: " + androidId);
        return androidId;
    }

    public static String getStbDeviceId() {
        PushLog.logDebug("mStbDeviceId", "getStbDeviceId: " + stbDeviceId);
        return stbDeviceId;
    }

    public static void setStbDeviceId(String mobileDeviceId) {
        stbDeviceId = mobileDeviceId;
    }

    /**
     * Only for device type "stb": reads the eth0 MAC address from sysfs, lower-cases it and keeps
     * the first 17 characters, the length of "aa:bb:cc:dd:ee:ff", which drops any trailing
     * newline. A missing file, or content shorter than 17 characters, throws and yields "". Other
     * device types also get "".
     */
    public static String getStbMacAddress(Context context) {

        if (null==context) {
            return "";
        }

        ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
        String deviceType = pushConfig.getDeviceType();

        if(deviceType.equals("stb")) {
            try {
                String macAddress = readFileToString("/sys/class/net/eth0/address").toLowerCase().substring(0, 17);
                return macAddress;
            } catch(Exception e) {
                PushLog.logDebug("getStbDeviceMacAddress", "/sys/class/net/eth0/address not found.");
                return "";
            }
        }

        return "";

    }

    /* Reads the whole text file at the given path
     */
    private static String readFileToString(String filePath) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));

        char[] buf = new char[1024];
        int numRead=0;
        // read returns -1 at end of file. Only numRead characters are appended, so a short last
        // chunk does not carry stale buffer contents.
        while((numRead=reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();

        return fileData.toString();
    }

    public static void setStbId(String stbIdParam) {
        PushLog.logDebug("setStbId", "setStbId: " + stbIdParam);
        stbId = stbIdParam;
    }

    public static String getStbId() {
        return stbId;
    }

    /**
     * In kids mode a fresh ANDROID_ID-based UUID is returned on every call and never stored.
     * Otherwise a stored DEVICE_ID wins; when it is empty, one is derived by device type and
     * persisted, so later calls return the stored value even if the device type changes. Both SDK
     * branches give the same UUID and differ only in logging. For "stb" the static stbDeviceId is
     * used, which saveRegistrationInfo fills.
     */
    public static String getDeviceId(Context context) {
        if(context == null) {
            return "";
        } else if(isForKids(context)) {
            return createMobileDeviceUuidLogged(context);
        } else {
            String deviceId = "";
            ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
            String devType = pushConfig.getDeviceType();
            deviceId = getStringValue("DEVICE_ID", context);
            if(TextUtils.isEmpty(deviceId)) {
                if(devType.equals("mobile")) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        deviceId = createMobileDeviceUuid(context);
                    } else {
                        deviceId = createDeviceUuid(context);
                    }
                } else if(devType.equals("mobile_old")) {
                    deviceId = createMobileDeviceUuidOld(context);
                } else if(devType.equals("stb")) {
                    deviceId = getStbDeviceId();
                } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    deviceId = createMobileDeviceUuid(context);
                } else {
                    deviceId = createDeviceUuid(context);
                }

                putStringToStorage("DEVICE_ID", deviceId, context);
            }

            Logger.info("getDeviceId: " + deviceId);
            return deviceId;
        }
    }

    /**
     * Copies CUID, CNAME, STB_ID and DEVICE_ID from a registration response into storage, skipping
     * any that are absent or empty, so a partial response does not erase stored ids. STB_ID and
     * DEVICE_ID also update the static fields used by getDeviceId and createStbDeviceUuid. A
     * JSONException stops at that field and leaves the later fields unsaved.
     */
    public static void saveRegistrationInfo(Context context, JSONObject resultBundle) {
        if(resultBundle != null && context != null) {
            try {
                String cuid = "";
                if(resultBundle.has("CUID")) {
                    cuid = resultBundle.getString("CUID");
                }

                if(!TextUtils.isEmpty(cuid)) {
                    putStringToStorage("CUID", cuid, context);
                }

                String cname = "";
                if(resultBundle.has("CNAME")) {
                    cname = resultBundle.getString("CNAME");
                }

                if(!TextUtils.isEmpty(cname)) {
                    putStringToStorage("CNAME", cname, context);
                }

                String stbId = "";
                if(resultBundle.has("STB_ID")) {
                    stbId = resultBundle.getString("STB_ID");
                }

                if(!TextUtils.isEmpty(stbId)) {
                    putStringToStorage("STB_ID", stbId, context);
                    setStbId(stbId);
                }

                String stbDeviceId = "";
                if(resultBundle.has("DEVICE_ID")) {
                    stbDeviceId = resultBundle.getString("DEVICE_ID");
                }

                if(!TextUtils.isEmpty(stbDeviceId)) {
                    putStringToStorage("DEVICE_ID", stbDeviceId, context);
                    setStbDeviceId(stbDeviceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * With host "ALL" all three ids must be present. Otherwise serviceType "GCM" checks CUID and
     * GCM_PSID, and any other value, "FCM" included, checks CUID and UPNS_PSID. For example, host
     * "UPNS" with service "GCM" and both CUID and GCM_PSID set gives true. A null context gives
     * false.
     */
    public static boolean hasRequiredIds(Context context, String serviceType) {
        boolean hasIds = false;
        if(context == null) {
            return hasIds;
        } else {
            String cuid = getStringWithDefault("CUID", context, "");
            String upnsPsid = getStringWithDefault("UPNS_PSID", context, "");
            String gcmPsid = getStringWithDefault("GCM_PSID", context, "");

            if(PushRegistrar.getInstance().getPushConfig(context).getHost().equals("ALL")) {
                hasIds = !cuid.equals("") && !upnsPsid.equals("") && !gcmPsid.equals("");
            } else if(serviceType.equals("GCM")) {
                hasIds = !cuid.equals("") && !gcmPsid.equals("");
            } else {
                hasIds = !cuid.equals("") && !upnsPsid.equals("");
            }

            return hasIds;
        }
    }

    /**
     * Accepts a result intent only if its API_TYPE extra equals the configured server type ("UPNC"
     * is treated as "UPNS"), a BUNDLE extra is present and the action contains
     * ".ACTION_COMPLETED". The intent is used before the null-context check, and its extras must
     * be non-null.
     */
    public static boolean isValidCompletedIntent(Intent intent, Context context) {
        PushLog.logDebug("MainActivity", "[MainActivity] register action:: " + intent.getAction());
        if(context == null) {
            return false;
        } else {
            Logger.warn(PushRegistrar.getInstance().getPushConfig(context).getServerUrl());
            String apiType = intent.getExtras().getString("API_TYPE");
            String eventType = PushRegistrar.getInstance().getPushConfig(context).getServerUrl();
            if(!TextUtils.isEmpty(eventType) && "UPNC".equals(eventType)) {
                eventType = "UPNS";
            }

            if(apiType != null && apiType.equals(eventType)) {
                if(intent.getStringExtra("BUNDLE") == null) {
                    Logger.info("Not Support Bundle ");
                    return false;
                } else if(!intent.getAction().contains(".ACTION_COMPLETED")) {
                    Logger.info("worng packege name");
                    return false;
                } else {
                    return true;
                }
            } else {
                Logger.info("worng push type");
                return false;
            }
        }
    }

    /**
     * The platform limits getRunningTasks to tasks the caller may see, which still covers this
     * app's own package. An empty task list or any failure leaves "", which isAppForeground reads
     * as background.
     */
    public static String getTopPackageName(Context context) {
        String topPackageName = "";
        try {
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List taskInfo = manager.getRunningTasks(1);
            ComponentName componentInfo = ((ActivityManager.RunningTaskInfo)taskInfo.get(0)).topActivity;
            topPackageName = componentInfo.getPackageName();
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return topPackageName;
    }

    public static boolean isAppForeground(Context context) {
        boolean isForeground = false;

        try {
            String topPackageName = getTopPackageName(context);
            isForeground = topPackageName.equals(context.getPackageName());
        } catch (Exception e) {
            ;
        }

        return isForeground;
    }

    /**
     * Delivers intent to the local receiver for receiverPathKey. If localPathMap has class names
     * for paths[0], each is instantiated with a filter for the package name plus every suffix in
     * paths, the first is registered under the key, and the intent is sent. Otherwise an already
     * registered receiver just gets the broadcast, or the class named in receiverPaths is
     * instantiated and registered first. With neither a registration nor a path, nothing is sent.
     * Exceptions are logged here, not propagated.
     */
    public static void sendLocalReceiverBroadcast(Context context, Intent intent, String receiverPathKey, String[] paths) throws Exception {
        try {
            PushManager.getInstance().getPushConfig(context);
            String path = getReceiverPaths().get(receiverPathKey);
            Logger.error(receiverPathKey + " path: " + path);
            // Marks the intent so receivers can tell a local delivery from a system broadcast.
            intent.putExtra("LOCAL_BROADCAST", "TRUE");
            ArrayList localPaths = getLocalPaths(paths[0]);
            if(localPaths != null && localPaths.size() > 0) {
                Iterator pathIterator = localPaths.iterator();

                while(pathIterator.hasNext()) {
                    String className = (String)pathIterator.next();
                    // Reflection needs a public no-argument constructor; a class that fails here
                    // throws and ends the whole delivery through the outer catch.
                    BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(className).newInstance();
                    IntentFilter filter = new IntentFilter();

                    for(int j = 0; j < paths.length; ++j) {
                        filter.addAction(context.getPackageName() + paths[j]);
                    }

                    // Because of the key check, only one receiver per path key is registered;
                    // repeated calls reuse it instead of piling up registrations.
                    if(!getLocalReceiverMap().containsKey(receiverPathKey)) {
                        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                        getLocalReceiverMap().put(receiverPathKey, receiver);
                    }

                    Logger.error(receiver.getClass().getName());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                return;
            }

            if(getLocalReceiverMap().containsKey(receiverPathKey)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if(!TextUtils.isEmpty(path)) {
                BroadcastReceiver receiver = getLocalReceiverMap().get(receiverPathKey);
                IntentFilter filter = new IntentFilter();

                for(int j = 0; j < paths.length; ++j) {
                    filter.addAction(context.getPackageName() + paths[j]);
                }

                if(receiver == null) {
                    receiver = (BroadcastReceiver)Class.forName(path).newInstance();
                    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                    Logger.error(receiver.getClass().getName());
                    getLocalReceiverMap().put(receiverPathKey, receiver);
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logger.formatException(e);
        }

    }

    /**
     * Returns true when at least one local receiver for the action exists and the intent was sent
     * through LocalBroadcastManager. Receivers are created once per action from localPathMap and
     * cached in localReceiverListMap. With none available, ACTION_COMPLETED returns false at once,
     * because sendPushBroadcast calls back here for that action and would otherwise loop; other
     * actions go on to sendPushBroadcast. A missing class list throws and returns false.
     */
    public static boolean dispatchLocalBroadcast(Context context, String action, Intent intent) {
        if(context == null) {
            return false;
        } else {
            try {
                PushManager.getInstance().getPushConfig(context);
                ArrayList localPath = getLocalPaths(action);
                List receivers = getLocalReceivers(action);
                if(receivers == null) {
                    receivers = new ArrayList();
                }

                Logger.error("localpath : " + localPath);
                Logger.error("action : " + action);
                if(receivers.size() <= 0) {
                    Iterator pathIterator = localPath.iterator();

                    while(pathIterator.hasNext()) {
                        String className = (String)pathIterator.next();

                        try {
                            BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(className).newInstance();
                            if(!receivers.contains(receiver)) {
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(context.getPackageName() + action);
                                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                                Logger.info(receiver.getClass().getName());
                                receivers.add(receiver);
                                putLocalReceivers(action, (List<BroadcastReceiver>)receivers);
                            }
                        } catch (ClassNotFoundException e) {
                            Logger.verbose("wrong localpath & fail : " + className);
                        }
                    }
                }

                if(receivers.size() > 0) {
                    Logger.info("send localbroadcast data");
                    intent.putExtra("LOCAL_BROADCAST", "TRUE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return true;
                } else if(action.contains(".ACTION_COMPLETED")) {
                    return false;
                } else {
                    sendPushBroadcast(context, intent);
                    return false;
                }
            } catch (Exception e) {
                Logger.formatException(e);
                return false;
            }
        }
    }

    /**
     * Routes push intents by a substring of the action. ".ACTION_UPNS" and ".ACTION_GCM" go to
     * their local action receivers, ".ACTION_COMPLETED" goes both to local receivers and
     * system-wide, and anything else goes to the service handler when one is configured. Receiver
     * paths are filled first, with only the FCM receiver when the server type is "GCM" or "FCM".
     * Any exception during routing falls back to a system broadcast.
     */
    public static void sendPushBroadcast(Context context, Intent intent) {
        if(context == null) {
        } else {
            try {
                // For logging only; a missing extras bundle throws here and is ignored.
                Bundle extras = intent.getExtras();
                String bundle = extras.getString("BUNDLE");
                Logger.warn("action : [" + intent.getAction() + "] bundle [" + bundle + "]event type [" + intent.getExtras().getString("API_TYPE") + "]");
            } catch (Exception e) {
                ;
            }

            ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
            registerReceiverPaths(context, pushConfig.getServerUrl().equals("GCM") || pushConfig.getServerUrl().equals("FCM"));

            try {
                boolean handled;
                // The action is matched with contains, checked in this order, and the first suffix
                // that matches decides the route.
                if(intent.getAction().contains(".ACTION_UPNS")) {
                    sendLocalReceiverBroadcast(context, intent, "upns-action-receiver-path", new String[]{".ACTION_UPNS"});
                } else if(intent.getAction().contains(".ACTION_GCM")) {
                    sendLocalReceiverBroadcast(context, intent, "fcm-action-receiver-path", new String[]{".ACTION_GCM"});
                } else if(intent.getAction().contains(".ACTION_COMPLETED")) {
                    handled = dispatchLocalBroadcast(context, ".ACTION_COMPLETED", intent);
                    // When isUpdateAvailable is true, the system broadcast is ordered and limited
                    // to holders of the package's MPUSH_PERMISSION; otherwise it is a plain
                    // broadcast. If no local receiver took the intent, it is also sent through
                    // LocalBroadcastManager.
                    if(pushConfig.isUpdateAvailable()) {
                        context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
                    } else {
                        context.sendBroadcast(intent);
                    }

                    if(!handled) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                } else if(!TextUtils.isEmpty(getReceiverPaths().get("service-handler-path"))) {
                    sendLocalReceiverBroadcast(context, intent, "service-handler-path", new String[]{".START_PUSHSERVICE", ".STOP_PUSHSERVICE", ".STOP_PUSHSERVICE"});
                }

            } catch (Exception e) {
                if(pushConfig.isUpdateAvailable()) {
                    try {
                        context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
                    } catch (Exception ex) {
                        Logger.formatException(ex);
                    }
                } else {
                    try {
                        context.sendBroadcast(intent);
                    } catch (Exception ex) {
                        Logger.formatException(ex);
                    }
                }

            }
        }
    }

    /**
     * Parses the configured version as a double and requires it to exceed 4.0. "4.0EE" becomes
     * "4.0" and gives false, "4.1" gives true, and a string with two dots such as "4.0.1" fails to
     * parse and gives false.
     */
    public static boolean isVersionAbove4(Context context) {
        if(context == null) {
            return false;
        } else {
            try {
                ClientConfig pushConfig = PushRegistrar.getInstance().getPushConfig(context);
                String version = pushConfig.getVersion();
                if("4.0EE".equals(version)) {
                    version = "4.0";
                }

                double convertVersion = Double.parseDouble(version);
                return convertVersion > 4.0D;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns "UNKNOWN" when the package cannot be found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "UNKNOWN";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Case-sensitive, and a null argument throws.
     */
    public static boolean isUpnsType(String upnsType) {
        return upnsType.equals("UPNS") || upnsType.equals("UPNC");
    }

    /**
     * Resolution order: PACKAGE_NAME_REPLACE, then the stored PACKAGE_NAME, then
     * LicenseFile.getApplicationId, then the project id from the asset manifest. A freshly
     * resolved value is stored under PACKAGE_NAME; an empty result is stored too, so the chain
     * runs again on the next call. PACKAGE_NAME_REPLACE is never stored here.
     */
    public static String resolvePackageName(Context context) {
        String pkgName = getStringValue("PACKAGE_NAME_REPLACE", context);

        if(TextUtils.isEmpty(pkgName)) {
            pkgName = getStringValue("PACKAGE_NAME", context);
            if(TextUtils.isEmpty(pkgName)) {
                pkgName = LicenseFile.getApplicationId(context);
                if(TextUtils.isEmpty(pkgName)) {
                    pkgName = readProjectId(context);
                }

                putStringToStorage("PACKAGE_NAME", pkgName, context);
            }
        }

        return pkgName;
    }

    /**
     * Reads the id from an XML manifest in assets, "res/Manifest.xml" by default or the path held
     * in KEY_MANIFEST_FILE. An encrypted copy is decrypted when a KEY_INDEX is held in the secure
     * store; with no index the plain file is used. The text of the first project-id element is
     * returned, else that of the first app-id element, and any failure yields "".
     */
    public static String readProjectId(final Context context) {
        String pid = "";
        InputStream is = null;

        try {
            String manifestPath = "res/Manifest.xml";
            // An empty configured path keeps the default, so clearing KEY_MANIFEST_FILE brings
            // back "res/Manifest.xml".
            String configuredPath = getStringFromUserConfig("KEY_MANIFEST_FILE", context, "res/Manifest.xml");
            if(!TextUtils.isEmpty(configuredPath)) {
                manifestPath = configuredPath;
            }

            // The .enc variant is chosen when that asset can be opened.
            if(!canOpenAsset(context, manifestPath + ".enc")) {
                is = context.getAssets().open(manifestPath);
            } else {
                is = context.getAssets().open(manifestPath + ".enc", AssetManager.ACCESS_STREAMING);
                // getSecureString rethrows security and I/O errors as RuntimeException; here it
                // lands in the generic catch and the method returns "".
                String indexKey = getSecureString("KEY_INDEX", context);
                if(indexKey.equals("")) {
                    is = context.getAssets().open(manifestPath);
                } else {
                    AesCipher decryptCrypto = new AesCipher(context, indexKey);
                    // The decrypted manifest is held in memory and parsed from a byte stream, so
                    // the DOM code below is the same for both sources.
                    byte[] decrypted = AesCipher.decryptStream(is);
                    if(is != null) {
                        is.close();
                    }

                    is = new ByteArrayInputStream(decrypted);
                }
            }

            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = dBuilder.parse(new InputSource(is));
            // normalize merges adjacent text nodes, so the first child read below holds the whole
            // id text.
            document.getDocumentElement().normalize();
            NodeList tagList = null;

            try {
                tagList = document.getElementsByTagName("project-id");
                if(tagList != null && tagList.item(0) != null) {
                    // An element with no child nodes makes item(0) null and throws. The catch
                    // posts a toast to the main looper after 100 ms, because this method may run
                    // off the main thread.
                    pid = tagList.item(0).getChildNodes().item(0).getNodeValue();
                    Logger.info("project id : " + tagList);
                }
            } catch (Exception e) {
                Logger.verbose("project number is empty");
                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "project number is empty", Toast.LENGTH_LONG).show();
                    }
                }, 100L);
            }

            // fall back to app-id when no project-id is present
            if(TextUtils.isEmpty(pid)) {
                // app-id is consulted only when project-id produced nothing.
                try {
                    tagList = document.getElementsByTagName("app-id");
                    if(tagList != null && tagList.item(0) != null) {
                        pid = tagList.item(0).getChildNodes().item(0).getNodeValue();
                        Logger.info("app id : " + tagList);
                    }
                } catch (Exception e) {
                    Logger.verbose("app-id is empty");
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "app-id is empty", Toast.LENGTH_LONG).show();
                        }
                    }, 100L);
                }
            }
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream is current at this point, either the decrypted byte stream
            // or the asset stream.
            try {
                if(is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pid;
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isRefreshTokenRegistered(Context context) {
        return getBooleanFromConfig("KEY_REFRESH_TOKEN_REGIST", context, false);
    }

    public static void setRefreshTokenRegistered(Context context, boolean isRegistered) {
        Logger.info("refresh token : " + isRegistered);
        putBooleanToConfig("KEY_REFRESH_TOKEN_REGIST", isRegistered, context);
    }

    /**
     * Runs on the shared AsyncTask thread pool and does nothing without a stored CUID. The token
     * callback saves and re-registers only when a GCM_PSID is already stored and the new token
     * differs from it. An empty token, the same token or no stored token ends the callback without
     * saving. Re-registration builds a ClientInfo and reports the server response through
     * sendPushBroadcast as an ACTION_COMPLETED intent with API_TYPE "GCM".
     */
    public static void registerGcmPush(final Context context) {
        if (null == context) {
            return;
        }

        (new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    PushRegistrar.getInstance().initConfig(context);
                    if(TextUtils.isEmpty(getStringValue("CUID", context))) {
                        Logger.verbose("CUID IS NULL");
                        return null;
                    }

                    FirebaseApp.initializeApp(context);

                    // fetchFcmToken adds its Task listener without an executor, so this callback
                    // runs on the main thread; the storage reads and manifest parsing it triggers
                    // run there too.
                    fetchFcmToken(context, new TokenCallback() {
                        @Override
                        public void onToken(String gcmPsid) {
                            if(TextUtils.isEmpty(gcmPsid)) {
                                if(debugLogging) {
                                    PushLogUploader.getInstance(context).logError(Logger.formatLocation("gcm token is null"));
                                }

                                Logger.warn("Refreshed token: " + gcmPsid);
                            } else {
                                Logger.warn("Refreshed token: " + gcmPsid);
                                String oldPsid = getStringWithDefault("GCM_PSID", context, "");
                                // An unchanged token needs no re-registration.
                                if(!TextUtils.isEmpty(oldPsid) && oldPsid.equals(gcmPsid)) {
                                    Logger.verbose("TOKEN IS SAME");
                                } else {
                                    ClientConfig pushConfig = PushManager.getInstance().getPushConfig(context);
                                    if(pushConfig == null) {
                                        return;
                                    }

                                    if(TextUtils.isEmpty(gcmPsid)) {
                                        if(debugLogging) {
                                            PushLogUploader.getInstance(context).logError(Logger.formatLocation("gcm goken is null"));
                                        }
                                    } else if(TextUtils.isEmpty(getStringValue("GCM_PSID", context))) {
                                        Logger.info("old psid : " + getStringValue("GCM_PSID", context));
                                        return;
                                    }

                                    putStringToStorage("GCM_PSID", gcmPsid, context);
                                    ClientInfo clientInfo = new ClientInfo();
                                    // CUID and CNAME default to "GUEST"; with host "ALL" and a
                                    // trimmed user type of "device", both are forced to "GUEST".
                                    clientInfo.setUserType(getStringWithDefault("CUID", context, "GUEST"));
                                    clientInfo.setLoginType(getStringWithDefault("CNAME", context, "GUEST"));
                                    if(PushManager.getInstance().getPushConfig(context).getHost().equals("ALL") && pushConfig.getUserType().trim().equals("device")) {
                                        clientInfo.setUserType("GUEST");
                                        clientInfo.setLoginType("GUEST");
                                    }

                                    // The request names the app with resolvePackageName and the
                                    // device with getDeviceId, and carries the new token in the
                                    // server-URL field.
                                    clientInfo.setUserId(resolvePackageName(context));
                                    clientInfo.setAuthToken(getDeviceId(context));
                                    clientInfo.setServiceName("GCM");
                                    clientInfo.setServerUrl(gcmPsid);
                                    // PushRegistrar.mode chooses which registrar call is made and
                                    // which BUNDLE tag the completion intent carries:
                                    // ".REG_PUSHSERVICE" in MODE_DEFAULT, ".REG_SERVICE_AND_USER"
                                    // otherwise.
                                    if(PushRegistrar.mode == PushRegistrar.MODE_DEFAULT) {
                                        (new client.push.library.service.PushRegistrar() {
                                            @Override
                                            public void onResult(Map<String, String> response) {
                                                PushLog.logDebug("GCMInstanceIDListenerService", "[GCMInstanceIDListenerService] task Completed! taskNo : " + response.toString());
                                                Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                                intent.putExtra("API_TYPE", "GCM");
                                                intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                                intent.putExtra("RESULT", response.toString());
                                                sendPushBroadcast(context, intent);
                                            }
                                        }).onRegisterFailed(context, clientInfo);
                                    } else {
                                        (new client.push.library.service.PushRegistrar() {
                                            @Override
                                            public void onResult(Map<String, String> response) {
                                                Logger.info("GCMInstanceIDListenerService[GCMInstanceIDListenerService] task Completed! taskNo : " + response.toString());
                                                Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                                intent.putExtra("API_TYPE", "GCM");
                                                intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                                intent.putExtra("RESULT", response.toString());
                                                sendPushBroadcast(context, intent);
                                            }
                                        }).onUnregistered(context, clientInfo);
                                    }

                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure before the token request, such as in config loading, is uploaded
                    // when debugLogging is on and then reported with a toast.
                    if (debugLogging) {
                        PushLogUploader.getInstance(context).logError(Logger.formatException(e));
                    }

                    showTokenFailureToast(context);

                }

                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }

    /**
     * Always answers through the callback: the token on success, and "" on task failure or when
     * getInstance throws, so callers treat "" as failure. Task results arrive later on the main
     * thread; the exception answer comes at once on the caller's thread.
     */
    public static void fetchFcmToken(final Context context, final TokenCallback fcmTokenCallback) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        Logger.warn(task.getResult());
                        fcmTokenCallback.onToken(task.getResult());
                    } else {
                        fcmTokenCallback.onToken("");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            fcmTokenCallback.onToken("");
        }
    }

    /**
     * Shown only when KEY_IS_TOKEN_ACQUIRE_INFO is true. registerGcmPush calls this from an
     * AsyncTask worker, a thread without a Looper, and Looper.prepare lets the Toast be created
     * there.
     */
    public static void showTokenFailureToast(Context context) {
        if(context == null) {
        } else {
            if(getBooleanFromConfig("KEY_IS_TOKEN_ACQUIRE_INFO", context, false)) {
                try {
                    Looper.prepare();
                    Toast.makeText(context, "Failed to acquire fcm token", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                } catch (Exception e) {
                    Logger.formatException(e);
                }

            }
        }
    }

    /**
     * Lists only the top level of assets, so a name inside a folder, such as "res/Manifest.xml",
     * never matches; canOpenAsset handles paths. A listing failure gives false.
     */
    public static boolean assetExists(Context context, String fileName) {
        if(context == null) {
            return false;
        } else {
            AssetManager mg = context.getAssets();

            List assets;
            try {
                assets = Arrays.asList(mg.list(""));
            } catch (IOException e) {
                e.printStackTrace();
                assets = null;
            }

            return assets != null && assets.contains(fileName);
        }
    }

    /**
     * Unlike assetExists, the context must not be null.
     */
    public static boolean canOpenAsset(Context context, String fileName) {
        AssetManager mg = context.getAssets();

        try {
            // Opening and closing the stream is the whole existence test; any exception, not only
            // a missing file, reports false.
            InputStream stream = mg.open(fileName, AssetManager.ACCESS_BUFFER);
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the config first if none is loaded yet. With host "ALL" all three ids are required.
     * Otherwise the configured server type is passed to hasRequiredIds as the service type, so
     * "GCM" checks CUID and GCM_PSID.
     */
    public static boolean isRegistered(Context context) {
        if(context == null) {
            return false;
        } else {
            if(PushRegistrar.getInstance().getPushConfig(context) == null) {
                PushRegistrar.getInstance().initConfig(context);
            }

            boolean mobileOldType = !PushRegistrar.getInstance().getPushConfig(context).getHost().equals("ALL");
            return hasRequiredIds(context, mobileOldType?PushRegistrar.getInstance().getPushConfig(context).getServerUrl():"ALL");
        }
    }

    /**
     * Returns false only when NetworkMonitor reports no connection. Before that, it broadcasts an
     * ACTION_COMPLETED result with RESULT_CODE "600" and BUNDLE ".NETWORK_CHECK" so listeners see
     * the failure. If the check itself throws, the result is true and the caller proceeds as if
     * connected.
     */
    public static boolean checkNetwork(Context context) {
        try {
            NetworkMonitor monitor = new NetworkMonitor(context);
            if(!monitor.hasConnectedNetwork(context)) {
                PushLog.logDebug("checkNetwork", "Network Error: Not connected.");
                JSONObject result = new JSONObject();

                try {
                    result.put("RESULT_CODE", "600");
                    result.put("RESULT_MSG", "\"Network Error : Not Connected\"");
                    Intent intent2 = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                    intent2.putExtra("BUNDLE", ".NETWORK_CHECK");
                    intent2.putExtra("RESULT", result.toString());
                    intent2.putExtra("API_TYPE", PushRegistrar.getInstance().getPushConfig(context).getServerUrl());
                    sendPushBroadcast(context, intent2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        } catch (Exception e) {
            Logger.formatException(e);
        }

        return true;
    }

    /**
     * One-time conversion of plaintext .PUSH_CONFIG_40 entries into the encrypted form that
     * getStringWithDefault reads. It runs only with security on, a non-empty file and an
     * ENCRYPT_VERSION below 1. Each of the eight listed keys with a non-empty value is rewritten
     * as an encrypted pair and its plain key removed, then ENCRYPT_VERSION becomes 1. Because
     * there is a single commit at the end, an encryption failure leaves the file untouched and the
     * migration is retried on the next call.
     */
    public static void migrateEncryptedPrefs(Context context) {
        if(context == null) {
        } else if(!isSecurityEnabled(context)) {
        } else {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            AesCipher crypto = AesCipher.getInstance(context);
            Map masterMap = pref.getAll();
            String[] keys = new String[]{"CUID", "CNAME", "UPNS_PSID", "GCM_PSID", "DEVICE_ID", "KEY_DUMY", "RECEIVER_SERVER_URL", "UPNS_SERVER_URL"};

            try {
                int encryptVersion = pref.getInt("ENCRYPT_VERSION", 0);
                if(encryptVersion < 1 && masterMap != null && masterMap.size() > 0) {
                    SharedPreferences.Editor editor = pref.edit();

                    for(int i = 0; i < keys.length; ++i) {
                        String key = keys[i];
                        String value = pref.getString(key, "");
                        if(!TextUtils.isEmpty(value)) {
                            String encryptedKey = crypto.encrypt(key);
                            String encryptedValue = crypto.encrypt(value);
                            editor.putString(encryptedKey, encryptedValue);
                            editor.remove(key);
                        }
                    }

                    editor.putInt("ENCRYPT_VERSION", 1);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * KEY_FCM_SEQNOS holds a JSON array of objects with "id" and "time", maintained by
     * addFcmSeqno. An empty seqno or "0" is never reported as seen, so such messages are not
     * suppressed; malformed stored JSON also gives false.
     */
    public static boolean hasFcmSeqno(Context context, String seqno) {
        if(context == null) {
            return false;
        } else {
            boolean hasSeqno = false;
            if(TextUtils.isEmpty(seqno)) {
                return false;
            } else if(seqno.equals("0")) {
                return false;
            } else {
                String seqnos = getStringWithDefault("KEY_FCM_SEQNOS", context, "");

                try {
                    if(TextUtils.isEmpty(seqnos)) {
                        return false;
                    } else {
                        JSONArray array = new JSONArray(seqnos);

                        for(int i = 0; i < array.length(); ++i) {
                            JSONObject seqnoObj = array.optJSONObject(i);
                            if(seqnoObj != null) {
                                String id = seqnoObj.optString("id");
                                if(seqno.equals(id)) {
                                    hasSeqno = true;
                                    break;
                                }
                            }
                        }

                        return hasSeqno;
                    }
                } catch (Exception e) {
                    Logger.formatException(e);
                    return false;
                }
            }
        }
    }

    /**
     * Rebuilds the list with the new entry first and keeps older entries only when younger than 24
     * hours, with a non-empty id different from the new one. An entry added 25 hours ago counts as
     * 25, which is not below 24, so it is dropped. Adding an existing id moves it to the front
     * with a fresh time. Only age limits the list; there is no size limit.
     */
    public static void addFcmSeqno(Context context, String seqno) {
        if(context == null) {
        } else {
            JSONObject newObj = new JSONObject();

            try {
                newObj.put("id", seqno);
                newObj.put("time", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String saved = getStringWithDefault("KEY_FCM_SEQNOS", context, "");
                PushLog.logDebug("get fcm seqnos ", saved);
                JSONArray savedArray;
                if(!TextUtils.isEmpty(saved)) {
                    savedArray = new JSONArray(saved);
                } else {
                    savedArray = new JSONArray();
                }

                JSONArray newArray = new JSONArray();
                newArray.put(newObj);

                for(int i = 0; i < savedArray.length(); ++i) {
                    JSONObject item = savedArray.getJSONObject(i);
                    long addDate = item.optLong("time");
                    String id = item.optString("id");
                    if(!isOlderThanHours(24, addDate) && !TextUtils.isEmpty(id) && !id.equals(seqno)) {
                        newArray.put(item);
                    }
                }

                PushLog.logDebug("fcm seqnos", newArray.toString());
                putStringToStorage("KEY_FCM_SEQNOS", newArray.toString(), context);
            } catch (Exception e) {
                Logger.formatException(e);
            }

        }
    }

    /**
     * KEY_UPNS_SEQNOS is a comma-separated string, and each piece must match exactly, so "12" does
     * not match a stored "123". An empty seqno or "0" gives false.
     */
    public static boolean hasUpnsSeqno(Context context, String seqno) {
        if(context == null) {
            return false;
        } else {
            boolean hasSeqno = false;
            if(TextUtils.isEmpty(seqno)) {
                return false;
            } else if(seqno.equals("0")) {
                return false;
            } else {
                String seqnos = getStringWithDefault("KEY_UPNS_SEQNOS", context, "");

                try {
                    if(!TextUtils.isEmpty(seqnos)) {
                        String[] array = seqnos.split(",");
                        List seqnoList = new ArrayList(Arrays.asList(array));
                        hasSeqno = seqnoList.contains(seqno);
                    }
                } catch (Exception e) {
                    Logger.formatException(e);
                    return false;
                }

                return hasSeqno;
            }
        }
    }

    /**
     * Keeps at most the 10 most recent ids. A new id is appended, and when the list reaches 11 the
     * oldest is removed, so "1,...,10" plus "11" becomes "2,...,11". A duplicate leaves the list
     * as it was, and the first id on an empty store is written alone.
     */
    public static void addUpnsSeqno(Context context, String seqno) {
        if(context == null) {
        } else {
            try {
                String saved = getStringWithDefault("KEY_UPNS_SEQNOS", context, "");
                StringBuffer seqnoBuffer = new StringBuffer();
                if(TextUtils.isEmpty(saved)) {
                    seqnoBuffer.append(seqno);
                } else {
                    String[] array = saved.split(",");
                    ArrayList seqnoList = new ArrayList(Arrays.asList(array));
                    if(!seqnoList.contains(seqno)) {
                        seqnoList.add(seqno);
                        if(seqnoList.size() > 10) {
                            seqnoList.remove(0);
                        }
                    }

                    int i = 0;

                    // Joins all but the last element with commas, then appends the last, so no
                    // trailing comma is written.
                    while(i < seqnoList.size() - 1) {
                        seqnoBuffer.append((String)seqnoList.get(i));
                        seqnoBuffer.append(",");
                        ++i;
                    }

                    seqnoBuffer.append((String)seqnoList.get(seqnoList.size() - 1));
                }

                putStringToStorage("KEY_UPNS_SEQNOS", seqnoBuffer.toString(), context);
            } catch (Exception e) {
                Logger.formatException(e);
            }

        }
    }

    /**
     * True when the data payload's "message" contains "DOZ_DUMMY", or contains both "appid" and
     * "seqno". && binds tighter than ||, so "appid" alone is not enough. A missing message gives
     * false.
     */
    public static boolean isMorpheusMessage(RemoteMessage remoteMessage) {
        String msg = remoteMessage.getData().get("message");

        try {
            if(!TextUtils.isEmpty(msg)) {
                if(msg.contains("DOZ_DUMMY") || msg.contains("appid") && msg.contains("seqno")) {
                    Logger.info("morpheus push : true");
                    return true;
                }
            }
        } catch (Exception e) {
            ;
        }

        return false;
    }

    /**
     * Strips one level of JSON string escaping while keeping \n and \r escapes. Those escapes are
     * first swapped for temporary markers, then all backslashes are removed, quotes around
     * embedded objects are dropped, and the markers are turned back. The text "{\"a\":1}" with its
     * outer quotes becomes {"a":1}. Input that already contains marker text is turned into an
     * escape as well.
     */
    public static String unescapeJson(String message) {
        return message.replace("\\n", "^$n^!").replace("\\r", "^$r^!").replace("\\", "").replace("\"{", "{").replace("}\",", "},").replace("}\"", "}").replace("^$n^!", "\\n").replace("^$r^!", "\\r");
    }

    /**
     * Fills only missing receiverPaths entries with the built-in receiver classes: all three path
     * keys normally, and only "fcm-action-receiver-path" when isGcm is true. Existing keys are
     * kept, so a class name put in earlier overrides the default.
     */
    private static void registerReceiverPaths(Context context, boolean isGcm) {
        if(context == null) {
        } else {
            int i;
            if(!isGcm) {
                String[] pathKeys = new String[]{"service-handler-path", "fcm-action-receiver-path", "upns-action-receiver-path"};
                String[] classNames = new String[]{ServiceHandleReceiver.class.getCanonicalName(), GcmActionReceiver.class.getCanonicalName(), UpnsActionReceiver.class.getCanonicalName()};

                for(i = 0; i < pathKeys.length; ++i) {
                    String pathKey = pathKeys[i];
                    if(!getReceiverPaths().containsKey(pathKey)) {
                        getReceiverPaths().put(pathKey, classNames[i]);
                        Logger.error(classNames[i]);
                    }
                }
            } else {
                String[] gcmPathKeys = new String[]{"fcm-action-receiver-path"};
                String[] gcmClassNames = new String[]{GcmActionReceiver.class.getCanonicalName()};

                for(i = 0; i < gcmPathKeys.length; ++i) {
                    String pathKey = gcmPathKeys[i];
                    if(!getReceiverPaths().containsKey(pathKey)) {
                        getReceiverPaths().put(pathKey, gcmClassNames[i]);
                        Logger.error(gcmClassNames[i]);
                    }
                }
            }

        }
    }

    /**
     * Registers the built-in UPNS and GCM action receivers with LocalBroadcastManager, each for
     * the package name plus its action suffix. They are recorded in localReceiverMap under the
     * path keys that sendLocalReceiverBroadcast looks up, so a receiver registered here is reused
     * there instead of an instance created by reflection.
     */
    private static void registerLocalReceivers(Context context) {
        if(context == null) {
        } else {
            BroadcastReceiver[] receivers = new BroadcastReceiver[]{new UpnsActionReceiver(), new GcmActionReceiver()};
            String[] suffixes = new String[]{".ACTION_UPNS", ".ACTION_GCM"};
            String[] pathKeys = new String[]{"upns-action-receiver-path", "fcm-action-receiver-path"};

            for(int i = 0; i < receivers.length; ++i) {
                BroadcastReceiver receiver = receivers[i];
                IntentFilter filter = new IntentFilter();
                filter.addAction(context.getPackageName() + suffixes[i]);
                if(!getLocalReceiverMap().containsKey(pathKeys[i])) {
                    Logger.info(receiver.getClass().getName() + "filter [" + filter.getAction(0) + "]");
                    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                    getLocalReceiverMap().put(pathKeys[i], receiver);
                }
            }
        }
    }

    /**
     * Deletes every file in the app's shared_prefs directory, found as the parent of getFilesDir,
     * which removes all of the app's preference files, not only the push ones. The directory must
     * exist, since File.list returns null otherwise.
     */
    public static void clearSharedPrefs(Context context) {
        if(context == null) {
        } else {
            File sharedPreferenceFile = new File(context.getFilesDir().getParent() + "/shared_prefs/");
            String[] list = sharedPreferenceFile.list();

            for(int i = 0; i < list.length; ++i) {
                File f = new File(sharedPreferenceFile, list[i]);
                f.delete();
            }

        }
    }

    /**
     * Stored through the switched boolean accessor, so it follows KEY_IS_ENCRYPTION like the other
     * flags.
     */
    public static void setBroadcastFcm(Context context, boolean isBroadcast) {
        Logger.info("setBroadcastFcm : " + isBroadcast);
        putBooleanToConfig("KEY_BROADCAST_FCM", isBroadcast, context);
    }

    /**
     * This reads the release string, not the SDK level. "3.1.2" is cut to "3.1", and "11.0.0" to
     * "11.", which parses as 11.0. Shorter non-empty strings are parsed whole, and an empty one
     * returns false. A non-numeric release throws NumberFormatException.
     */
    public static boolean isAndroidVersionAtLeast31() {
        String buildVersion = Build.VERSION.RELEASE;
        if(buildVersion != null && buildVersion.length() >= 5) {
            return Float.parseFloat(buildVersion.substring(0, 3)) >= 3.1F;
        } else {
            return buildVersion != null && buildVersion.length() >= 1?Float.parseFloat(buildVersion) >= 3.1F:false;
        }
    }

    /**
     * Queries the launcher activities of all packages and returns the first whose package equals
     * this one, ignoring case. Returns null if none is found or the context is null.
     */
    public static String getLauncherActivityName(Context context) {
        if (context == null)
            return null;

        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(launchIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * KEY_IS_SECURITY defaults to true, so string values are encrypted unless the flag is stored
     * as false.
     */
    private static boolean isSecurityEnabled(Context context) {
        return getBooleanFromConfig("KEY_IS_SECURITY", context, true);
    }

    /**
     * Both secure accessors open the EncryptedSharedPreferences file "security_mobile_config" with
     * the default master key in the AES256_GCM scheme; keys are encrypted with AES256_SIV and
     * values with AES256_GCM. Key-store and file errors are rethrown as an unchecked
     * RuntimeException, which callers must catch. A missing key returns "".
     */
    public static String getSecureString(String key, Context context){
        String value = "";

        try{
            MasterKey key1 = new MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(context,
                    "security_mobile_config",
                    key1,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            value = sharedPreferences.getString(key, "");

        }catch (GeneralSecurityException e){
            throw new RuntimeException(e);
        }catch (IOException e){
            throw new RuntimeException(e);
        }
        return value;
    }

    /**
     * Overwrites the entry synchronously with commit, using the same storage setup as
     * getSecureString.
     */
    public static void putSecureString(String key, String value, Context context){

        try{
            MasterKey key1 = new MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(context,
                    "security_mobile_config",
                    key1,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();

        }catch (GeneralSecurityException e){
            throw new RuntimeException(e);
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Kids mode is on when the stored string is "true", ignoring case and surrounding spaces: "
     * TRUE " gives true and "yes" gives false. A missing key reads as "false".
     */
    public static boolean isForKids(Context context) {
        String str = getStringWithDefault("KEY_IS_FOR_KIDS", context, "false");
        if (TextUtils.isEmpty(str))
            return false;

        return Boolean.parseBoolean(str.toLowerCase().trim());
    }

    /**
     * Whole hours are counted by integer division, so 23 h 59 min gives 23 and is not older than
     * 24. A future addedDate gives a count of zero or less and is never older.
     */
    public static boolean isOlderThanHours(int interval, long addedDate) {
        long millis = System.currentTimeMillis() - addedDate;
        int count = (int)(millis / 1000 / 60 / 60);
        if (count < interval) {
            return false;
        }
        return true;
    }
}
