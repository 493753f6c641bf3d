/*
 * Carries a client's identity and connection settings (user, auth token, app key, server URL,
 * device, push token, session) as one Serializable value object. The constructor gives every field
 * a non-null default, and each getter and setter reads or writes exactly one field with no check
 * or derived value, so an instance holds whatever was last set.
 */
package com.client.push.library.common;

import java.io.Serializable;

/*클라이언트가 자신의 데이터를 담아서 넘겨줄때 쓰이는 값*/
public class ClientInfo implements Serializable {

    /**
     * Fixed serialization stream ID; changing it makes instances serialized with the old value
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4595834181947128082L;
    private String userId;              //사용자 ID
    private String userType;        //생성 방법중 하나를 택해야한다. GUEST, ...
    private String authToken;           //서버 설정에 따른 인증 방법을 위한 토큰
    private String platform;            //A: 안드로이드
    private String appKey;              //어플리케이션 키
    private String serviceName;     //서비스명
    private String serverUrl;             //UPNS 서버 주소
    private String deviceId;         //디바이스 고유값
    private String loginType;        //로그인 타입
    private String pushToken;            //푸시 토큰
    private String sessionId;            //세션 고유 아이디
    /**
     * The constructor runs after these field initializers and assigns the same three defaults
     * again, so a default edited only here is overwritten; change the constructor as well.
     */
    private String packageName = "";
    private String userRole = "user";  //사용자권한
    private String sdkVersion = "3.6";    //SDKVersion

    /**
     * Defaults are empty strings for IDs, tokens, URL and app key, "GUEST" for both userType and
     * loginType, "A" for platform, "UPNS" for service name, "user" for role and "3.6" for SDK
     * version, so no getter returns null unless a setter was given null.
     */
    public ClientInfo() {
        this.userId = "";
        this.userType = "GUEST";
        this.authToken = "";
        this.platform = "A";  // Android
        this.serviceName = "UPNS";      //서비스명
        this.serverUrl = "";
        this.deviceId = "";
        this.loginType = "GUEST";
        this.appKey = "";
        this.pushToken = "";
        this.sessionId = "";
        this.packageName = "";
        this.userRole = "user";
        this.sdkVersion = "3.6";
    }


    /**
     * Returns the empty string, not null, until setUserId stores another value.
     */
    public String getUserId() {
        return userId;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUserType() {
        return userType;
    }


    public String getAuthToken() {
        return authToken;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {return deviceId; }

    public String getServiceName() {
        return serviceName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * @return the pushToken
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * @return the userRole
     */
    public String getUserRole() {
        return userRole;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * SDK 버전
     *
     * @return the SDK 버전
     */
    public String getSdkVersion() {
        return sdkVersion;
    }


    /**
     * Setters store the argument as is, with no trimming or validation; passing null replaces the
     * non-null default.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setUserType(String userType) {
        this.userType = userType;

    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * @param pushToken the pushToken to set
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * @param userRole the userRole to set
     */
    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * SDK 버전
     *
     * @param sdkVersion the SDK 버전
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
