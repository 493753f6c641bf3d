/*
 * Holds the signed-in user's identity and the player settings as mutable statics with no locking,
 * which the screens read and write directly. The player settings start at these defaults until
 * AppInitializer.initialize replaces them with saved values.
 */
package com.renvevex.ssamplusapp.common;

/**
 * State of the signed-in user and of the app, shared process-wide through static fields: BaseActivity2 and
 * BaseFragment load it from "UserInfo.db", the login and logout flows set and blank it.
 */
public class AppConfig {
    /** 1: the real site (m), 0: the other site (mtong). */
    public static int serverType = 1;
    /** 1: the web logout also resets the screen's state. */
    public static int loginMode = 0;
    /** The LOGIN_PARAM cookie, URL-decoded by HttpHelper. */
    public static String loginParam = "";

    /** Member number (mem_seq); empty when no one is signed in. */
    public static String mno = "";
    public static String userId = "";
    public static String nickname = "";
    public static String userToken = "";
    public static String extraInfo = "";
    public static String guestUserId = "";
    public static String snsType = "";
    public static String snsNumber = "";
    public static String appKey = "";
    public static String deviceToken = "";

    /**
     * AppInitializer saves and loads jumpRate, brightness, speedRate and pushCheck under the keys
     * jumprate, bright, speedrate and pushchk; autoLogin is not among them.
     */
    public static int autoLogin = 0;
    public static int pushCheck = 1;
    public static int jumpRate = 10000;
    public static float speedRate = 0;
    public static float brightness = 0;
}
