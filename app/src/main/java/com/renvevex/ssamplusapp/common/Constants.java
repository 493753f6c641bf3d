/*
 * Gathers storage paths, database and preference names, and the live and test server URLs in
 * static fields that are set once when the class loads. Each host passes through site, so one
 * System property can replace it before the page URLs are built from it. CustomWebViewClient picks
 * mainUrl or mainUrl_test according to CUser.test_mode.
 */
package com.renvevex.ssamplusapp.common;

import android.os.Environment;

public class Constants {
	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/passone/renvevex/";
	public static final String InternalrootDirectory = Environment.getRootDirectory().getAbsolutePath() + "/passone/renvevex/";
	public static final String imageDirectory = rootDirectory + "/files/image";
	public static final String tempImage = Environment.getExternalStorageDirectory().getAbsolutePath() +"/temp.jpg";
	public static final String DATABASE_NAME = "UserInfo.db";
	public final static String PREFERENCE_FILE  = "renvevex";
	public static final boolean Eula = false;
	public static final int MOVIE_MOVE_TERM = 10;
 	public static String senderID = "YOUR_GCM_SENDER_ID";
 	
 	/** API용 URL (each site address read through the setting "ssamplus.site", see site) **/
 	
	public static String verUrl = site("http://api.acmeco.example/");
	
	/** 운영서버*/
	public static String defaultUrl = site("https://m.learnapp.example/");
	/**
	 * Calls site again instead of reusing defaultUrl, and gets the same result because both start
	 * from the same default.
	 */
	public static String baseUrl = site("https://m.learnapp.example/") + "api/";
	/**
	 * defaultUrl must stay declared above these lines, because a static initializer cannot read a
	 * later field by its simple name.
	 */
	public static String mainUrl = defaultUrl + "?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay";
	public static String joinUrl = defaultUrl + "member/join2016/mem_agree.asp?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay&snscheck=Y";
	public static String findUrl = defaultUrl + "member/join2016/mem_idpw_search.asp?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay";
	
	/** 테스트서버*/
	public static String defaultUrl_test = site("http://mtest.learnapp.example/");	
	public static String baseUrl_test = defaultUrl_test + "api/";
	public static String mainUrl_test = defaultUrl_test + "?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay";
	public static String joinUrl_test = defaultUrl_test + "member/join2016/mem_agree.asp?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay&snscheck=Y";
	public static String findUrl_test = defaultUrl_test + "member/join2016/mem_idpw_search.asp?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay";
	
	/** 전화번호*/
	public static String tel_customer = "tel:025550100";
	/** 디버깅용 패스워드 */
	public static String debug_pw = "DEBUG_PASSWORD_PLACEHOLDER";
	/** 로그 태그 */
	public static String TAG = "acmeco";
	/** 디버깅 가능여부 */
	public static boolean debuggable = false;
	/** 앱 이름 */
	public static String app_name = "러닝앱";
	
	public static String trackerId = "UA-XXXXXXXX-X";

	/** A site address, read through the setting "ssamplus.site" that a run points at this machine. */
	private static String site(String url) {
		// Returns the property when it is set, otherwise url. Once the property is set, every call
		// returns the same value, so the live and test hosts coincide.
		return System.getProperty("ssamplus.site", url);
	}
}
