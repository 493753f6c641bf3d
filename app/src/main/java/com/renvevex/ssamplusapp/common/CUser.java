/*
 * Holds the signed-in user's identity and app settings in static fields shared across the process.
 * CustomWebViewClient reads use_sns, mno and test_mode, and clears mno, userid and username on
 * logout.
 */
package com.renvevex.ssamplusapp.common;

public class CUser
{
   	public static String userid = "";
    public static String userpw = "";
	public static String mno = "";
	public static String username = ""; 
	public static String snsnumber = "";
	public static String nicname = "";
	public static String device_token = "";
	
	public static String callback_url = "";
	public static String appkey_id = "";
	
	
	public static String snstype = ""; 
	public static int use_sns = 0;
	public static String cookie = "";
	public static boolean startLogin = false;
	public static float bright = 0;
	public static float speedrate = 0;
	public static int autochk = 0;
	public static int jumprate = 10000;
	public static int usermode = 0;
	public static int pushchk = 1;
	public static int dbclear = 1;
	/**
	 * CustomWebViewClient loads mainUrl_test only when this equals 0.
	 */
	public static int test_mode = 1; // 실서버:1 , 테스트서버: 0
}
