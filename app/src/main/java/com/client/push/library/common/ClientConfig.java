/*
 * Holds the settings parsed from the manifest asset, set once through the constructor. Several
 * fields keep values under unrelated names: the push type sits in serverUrl and serviceName, the
 * receiver URL in model and the restart interval in sdkVersion. The field defaults are always
 * replaced, because the constructor assigns every field.
 */
package com.client.push.library.common;

/**
 * Settings read from the library's manifest asset (res/Manifest.xml) by PushRegistrar.initConfig.
 * Several getters carry other values than their names say; the comments give what callers use.
 */
public class ClientConfig {

    String serverUrl = "UPNS";      // push type: GCM, FCM, UPNS or UPNC
    String host = "UPNS";           // "ALL" when both GCM and UPNS are registered
    String userType = "user";       // registration policy: "user" or "device"
    String cuidType = "";
    String deviceType = "mobile";   // mobile, mobile_old or stb
    String model = "";              // receiver server URL, ending in "/"
    String language = "";
    String sdkVersion = "";         // restart interval of the push job, in seconds
    String version = "4.1";         // server protocol version
    String serviceName = "UPNS";
    String manufacturer = "";       // "auto" or empty: no receive confirmations
    String appId = "";
    String token = "";              // package that must be installed to send push
    boolean updateAvailable;        // results go out as ordered broadcasts under MPUSH_PERMISSION
    boolean forceUpdate;
    String serverType = "UPNS";     // "UPNC": message bodies are SEED-encrypted with the PSID

    /**
     * All values are positional Strings and booleans, so the compiler does not catch two swapped
     * arguments.
     */
    public ClientConfig(String pushType, String host, String userType, String cuidType, String deviceType, String receiverUrl,
                        String language, String restartInterval, String version, String manufacturer, String appId,
                        String token, boolean updateAvailable, boolean forceUpdate, String serverType) {
        // One argument fills both serverUrl and serviceName, so the two always start equal.
        this.serverUrl = pushType;
        this.serviceName = pushType;
        this.host = host;
        this.userType = userType;
        this.cuidType = cuidType;
        this.deviceType = deviceType;
        // The receiver URL is kept in model, the only field that can be changed later, through
        // setModel.
        this.model = receiverUrl;
        this.language = language;
        // The restart interval stays a String here; callers parse it.
        this.sdkVersion = restartInterval;
        this.version = version;
        this.manufacturer = manufacturer;
        this.appId = appId;
        this.token = token;
        this.updateAvailable = updateAvailable;
        this.forceUpdate = forceUpdate;
        this.serverType = serverType;
    }

    public String getServerUrl() { return serverUrl; }
    public String getHost() { return host; }
    public String getUserType() { return userType; }
    public String getCuidType() { return cuidType; }
    public String getDeviceType() { return deviceType; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getLanguage() { return language; }
    public String getSdkVersion() { return sdkVersion; }
    public String getVersion() { return version; }
    public String getServiceName() { return serviceName; }
    public String getManufacturer() { return manufacturer; }
    public String getAppId() { return appId; }
    public String getToken() { return token; }
    public boolean isUpdateAvailable() { return updateAvailable; }
    public boolean isForceUpdate() { return forceUpdate; }
    public String getServerType() { return serverType; }
}
