/*
 * Works out the site and API addresses once, when the class is loaded.
 */
package com.renvevex.ssamplusapp.common;

/**
 * Addresses of the sites and of their API. Each site address is read through the setting "ssamplus.site",
 * which a run points at the site server on this machine; unset, the site's own address stands.
 */
public class AppConfig2 {
    /** Set from the package's debuggable flag; AppUtils logs only then. */
    public static boolean loggingEnabled = false;

    /**
     * Every site() call reads the same property, so when it is set all three bases become that one
     * address; X gives mobileApiUrl X + "api/".
     */
    public static String mobileBaseUrl = site("https://m.learnapp.example/");
    public static String mtongBaseUrl = site("https://mtong.learnapp.example/");

    /**
     * Computed from the base when the class loads; assigning mobileBaseUrl later does not change
     * these.
     */
    public static String mobileHomeUrl = mobileBaseUrl + "?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay";
    public static String mtongHomeUrl = mtongBaseUrl + "?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay";

    /** API base of each site (AppConfig.serverType 1: mobile, 0: primary) and of the platform (code 0). */
    public static String mobileApiUrl = mobileBaseUrl + "api/";
    public static String primaryApiUrl = mtongBaseUrl + "api/";
    public static String platformApiUrl = site("http://api.acmeco.example/");

    private static String site(String url) {
        return System.getProperty("ssamplus.site", url);
    }
}
