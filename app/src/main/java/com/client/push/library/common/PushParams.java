/*
 * Holds push connection parameters as a Serializable bean whose short field names differ from its
 * accessor names, which match DeviceInfo's. The constructor sets non-null defaults and each
 * accessor reads or writes exactly one field unchanged, so a value must be traced by the field an
 * accessor touches rather than by its name.
 */
package com.client.push.library.common;

import java.io.Serializable;

/*간편 서비스를 위한 클라이언트가 자신의 데이터를 담아서 넘겨줄때 쓰이는 값*/
public class PushParams implements Serializable {
    /**
     * Serialization stream ID; keep it unchanged or streams written with it stop deserializing.
     */
    private static final long serialVersionUID = -6846730563692137801L;

    private String pkg;               //패키지 명        ****
    private String loginType;         //로그인타입        ****
    private String host;              //호스트명 코드      ****
    private String deviceId;          //디바이스 ID      ****
    private String platform;          //플랫폼            ****
    private String appId;             //앱아이디         ****
    private String muid;              //사용자 ID        ****
    private String protoVer;          //프로토콜버전
    private String siteId;            //사이트ID
    private String retryInterval;     //재연결 간격       ****
    private String sdkVersion;        //SDKVERSION
    private String ip;                //모바일IP
    private String kaFlag;            //KEEPALIVE 사용여부 ****
    private String ccode;             //채널인증코드      ****
    private String session;           //세션키
    private String uid;               //사용자 아이디   ****
    private String pwd;               //사용자 비밀번호  ****

    /**
     * Defaults: loginType "GUEST", host "UPNS", protoVer "3", kaFlag "Y", sdkVersion "3.6",
     * retryInterval "-1", all others empty strings; unlike DeviceInfo, keep-alive starts on and a
     * protocol version is preset.
     */
    public PushParams() {
        this.appId = "";
        this.pkg = "";
        this.loginType = "GUEST";
        this.platform = "";
        this.deviceId = "";
        this.host = "UPNS";
        this.ip = "";
        this.muid = "";
        this.ccode = "";
        this.loginType = "GUEST";
        this.protoVer = "3";
        this.kaFlag = "Y";
        this.sdkVersion = "3.6";
        this.session = "";
        this.uid = "";
        this.pwd = "";
        // retryInterval is kept as text; "-1" is returned as is by getRetryInterval, with no
        // parsing in this class.
        this.retryInterval = "-1";
        this.siteId = "";
        this.platform = "";
    }


    /**
     * Accessor-to-field mapping for this group: sessionId uses session, userToken uses muid,
     * serverUrl uses ip, packageName uses pkg, protocolVersion uses protoVer and userName uses
     * uid.
     */
    public void setSessionId(String session){ this.session = session;}
    public void setUserToken(String muid) {this.muid = muid;}
    public void setServerUrl(String ip) {this.ip = ip;}
    public void setPackageName(String pkg){this.pkg = pkg;}
    public void setProtocolVersion(String protoVer){this.protoVer = protoVer;}
    public void setUserName(String uid){this.uid = uid;}
    /**
     * The push token is stored in pwd and comes back from getPushToken; no other accessor reads
     * pwd.
     */
    public void setPushToken(String pwd){this.pwd = pwd;}
    public void setSdkVersion(String sdkVersion){this.sdkVersion = sdkVersion;}

    public String getPlatform() {
        return platform;
    }


    public String getAppId() {
        return appId;
    }

    public String getRetryInterval() {
        return retryInterval;
    }

    public String getLoginType() {
        return loginType;
    }


    public String getKeepAliveFlag() {
        return kaFlag;
    }

    /**
     * The app key is kept in ccode, written by setAppKey.
     */
    public String getAppKey() {
        return ccode;
    }



    /**
     * The service name is kept in host, which defaults to "UPNS".
     */
    public String getServiceName() {
        return host;
    }

    public String getDeviceId() {return deviceId; }

    /**
     * Extra info is kept in siteId, written by setExtraInfo.
     */
    public String getExtraInfo() { return siteId; }

    public String getSessionId() {
        return session;
    }

    public String getUserToken() {
        return muid;
    }

    public String getServerUrl() {       //serverUrl
        return ip;
    }

    public String getPackageName() {
        return pkg;
    }

    public String getProtocolVersion() {
        return protoVer;
    }

    public String getUserName() {
        return uid;
    }

    public String getPushToken() { return pwd; }

    public String getSdkVersion() { return sdkVersion; }

    public void setPlatform(String platform) {
        this.platform = platform;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }


    public void setRetryInterval(String retry) {
        this.retryInterval = retry;
    }

    public void setKeepAliveFlag(String ka) {
        this.kaFlag = ka;
    }


    public void setAppKey(String appKey) {
        this.ccode = appKey;
    }

    public void setServiceName(String host) {
        this.host = host;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtraInfo(String siteId) {this.siteId = siteId;}
}
