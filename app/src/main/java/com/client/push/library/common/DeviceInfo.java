/*
 * Holds the login, app, device, server, user and session values a client hands over, as a
 * Serializable bean. The constructor sets every field to a non-null default and each accessor
 * reads or writes one field unchanged, with no validation or conversion.
 */
package com.client.push.library.common;

import java.io.Serializable;

/*간편 서비스를 위한 클라이언트가 자신의 데이터를 담아서 넘겨줄때 쓰이는 값*/
public class DeviceInfo implements Serializable {
    /**
     * Serialization stream ID; it must stay the same for previously serialized DeviceInfo data to
     * deserialize, and altering it triggers InvalidClassException on old streams.
     */
    private static final long serialVersionUID = -6846730563692137801L;


    private String loginType;    //로그인타입
    private String packageName;  //패키지 명
    private String appId;        //앱아이디
    private String platform;     //플랫폼
    private String deviceId;     //디바이스 ID
    private String serviceName;  //서비스명  UPNS
    private String serverUrl;    //server Url
    private String pushToken;    //PushToken
    private String userName;     //사용자 ID
    private String userToken;    //사용자 TOKEN
    private String sessionId;    //세션 아이디
    private String extraInfo;    //사용자정보
    private String sdkVersion;   //SDKVERSION
    private String appKey;       //채널인증코드
    private String protocolVersion;  //프로토콜버전
    private String keepAliveFlag;    //KEEPALIVE 사용여부
    private String authToken;    //세션키
    private String connectionMode;  //연결타입

    /**
     * Every field starts non-null: empty strings except loginType "GUEST", serviceName "UPNS",
     * sdkVersion "3.6" and connectionMode "1", so getters return the empty string rather than null
     * until a setter stores null.
     */
    public DeviceInfo() {
        this.appId = "";
        this.packageName = "";
        this.loginType = "GUEST";
        this.platform = "";
        this.deviceId = "";
        this.serviceName = "UPNS";
        this.pushToken = "";
        this.serverUrl = "";
        this.userToken = "";
        this.loginType = "GUEST";
        this.protocolVersion = "";
        this.keepAliveFlag = "";
        this.sdkVersion = "3.6";
        this.appKey = "";
        this.authToken = "";
        this.userName = "";
        this.userToken = "";
        this.sessionId = "";
        this.extraInfo = "";
        this.connectionMode = "1";  //TCP 소켓 강제 1
    }


    /**
     * These compact setters use parameter names that differ from the fields (protoVer, muid, uid,
     * extra, session, token, keepAlive, conMode), but each stores its argument unchanged into the
     * field its method name matches.
     */
    public void setProtocolVersion(String protoVer){this.protocolVersion = protoVer;}
    public void setUserToken(String muid) {this.userToken = muid;}
    public void setUserName(String uid){this.userName = uid;}
    public void setExtraInfo(String extra) {this.extraInfo = extra;}
    public void setDeviceId(String deviceId) {this.deviceId = deviceId;}
    public void setSessionId(String session){ this.sessionId = session;}
    public void setAuthToken(String token){this.authToken = token;}
    public void setKeepAliveFlag(String keepAlive){this.keepAliveFlag = keepAlive;}
    public void setConnectionMode(String conMode){this.connectionMode = conMode;}

    /**
     * SDK 버전
     *
     * @param sdkVersion the SDK 버전
     */
    public void setSdkVersion(String sdkVersion) {this.sdkVersion = sdkVersion;}

    /**
     * Getters return the stored value directly and compute no fallback, so an empty string means
     * the value was never set or was set to empty.
     */
    public String getAppId() {
        return appId;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPushToken() { return pushToken; }

    public String getAppKey() {
        return appKey;
    }

    public String getPlatform() {
        return platform;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServerUrl() { return serverUrl; }


    public String getPackageName() {
        return packageName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getDeviceId() {return deviceId; }


    public String getSessionId() { return sessionId; }

    public String getAuthToken() { return authToken; }

    /**
     * keepAliveFlag defaults to the empty string here, not to a yes or no value, so a read before
     * any set sees the empty string.
     */
    public String getKeepAliveFlag() { return keepAliveFlag; }

    /**
     * Returns "1" unless setConnectionMode changed it.
     */
    public String getConnectionMode() { return connectionMode; }

    public String getSdkVersion() { return sdkVersion; }


    /**
     * The setters below follow the same pattern: no checks, and null replaces the default.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
