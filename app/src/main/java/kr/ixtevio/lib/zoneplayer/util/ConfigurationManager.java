/*
 * Stores the player's and app's settings in the application's default SharedPreferences, with one
 * key string and one static setter/getter pair per setting. Each setter opens an editor, writes a
 * single typed value and calls apply(), which updates the in-memory copy at once and writes to
 * disk in the background, so a getter called right afterwards already sees the new value. Each
 * getter passes its own fallback, which is returned while the key has never been written. The
 * class keeps no state of its own, and every call looks up the preferences through the Context it
 * is given.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import kr.ixtevio.lib.zoneplayer.IMGApplication;

/**
 * Tells lint to stop warning about any of these static accessors that have no caller.
 */
@SuppressWarnings("unused")
public class ConfigurationManager {

	/**
	 * These strings are the names saved in the preferences file. Renaming one makes the value
	 * saved under the old name unreachable, so users fall back to the getter's default. Each key
	 * must stay distinct and keep a single value type, because reading a key with a getter of a
	 * different type throws ClassCastException.
	 */
	private static final String	KEY_WIFI_ONLY							= "wifi_only";
	private static final String KEY_HEADSET_DETECT						= "headset_detect";
	private static final String	KEY_MODE_VERSION						= "mode_version";
	private static final String	KEY_PLAYER_MODE							= "player_mode";
	private static final String KEY_SCREEN_OFF_PLAY						= "screen_off_play";
	private static final String	KEY_ROTATION							= "rotation";
	private static final String	KEY_USE_EXT_SDCARD						= "use_ext_sdcard";
	private static final String	KEY_IS_ADMIN							= "is_admin";
	private static final String	KEY_ALLOW_MIRACAST						= "allow_miracast";
	private static final String	KEY_ALLOW_CAPTURE						= "allow_capture";
	private static final String	KEY_ALLOW_RATE4X						= "allow_rate4x";
	private static final String	KEY_ALLOW_NON_DRM_AUTH					= "allow_non_drm_auth";
	private static final String	KEY_PAUSE_PROGRESS						= "pause_progress";
	private static final String KEY_SUBTITLES_FILE						= "subtitles_file";
	private static final String	KEY_FAST_SEEK_TIME						= "fast_seek_time";
	private static final String	KEY_IS_PLAY_END_ALERT					= "is_play_end_alert";
	private static final String	KEY_USE_DOWNLOAD_NOTIFICATION			= "use_download_notification";
	private static final String	KEY_USE_SUBTITLES						= "use_subtitles";
	private static final String	KEY_SAVE_PLAY_RATE						= "save_play_rate";
	private static final String	KEY_PLAY_RATE							= "play_rate";
	private static final String KEY_FIRST_PLAYER_GUIDE					= "first_player_guide";
	private static final String	KEY_PLAYER_BRIGHTNESS					= "player_brightness";
	private static final String	KEY_PLAY_RATE_USE						= "play_rate_use";
	private static final String	KEY_DEBUG								= "debug";
	private static final String	KEY_WINDOW_PLAYER						= "window_player";
	private static final String	KEY_HOME_KEY_CLOSE						= "home_key_close";
	private static final String	KEY_RESTORE_HARDWARE_SETTINGS			= "restore_hardware_settings"; 
	private static final String	KEY_USE_POP_UP							= "use_pop_up";
	private static final String KEY_USE_BRIGHTNESS						= "use_brightness";
	private static final String KEY_USE_REPEAT_BUTTON					= "use_repeat_button";
	
	/*
	 * Cellular Data(3G/4G/Edge) Network Download
	 */
	public static void setWiFiOnly(Context context, boolean enable) {
		// Each setter uses apply() rather than commit(), so the call does not block on disk I/O
		// and returns no success flag.
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_WIFI_ONLY, enable);
		editor.apply();
	}
	
	public static boolean getWiFiOnly(Context context) {
		// Defaults to true, so the Wi-Fi-only restriction is on until setWiFiOnly(context, false)
		// is saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_WIFI_ONLY, true);
	}
	/*
	 * Earphone plug in to stop playback 
	 */
	public static void setHeadsetDetect(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_HEADSET_DETECT, enable);
		editor.apply();
	}
	
	public static boolean getHeadsetDetect(Context context) {
		// Off unless it has been explicitly enabled.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_HEADSET_DETECT, false);
	}
	
	public static void setRestoreHardwareSettings(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_RESTORE_HARDWARE_SETTINGS, enable);
		editor.apply();
	}
	
	public static boolean getRestoreHardwareSettings(Context context) {
		// Defaults to true when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RESTORE_HARDWARE_SETTINGS, true);
	}
	
	public static void setModeVersion(Context context, int version) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_MODE_VERSION, version);
		editor.apply();
	}

	public static int getModeVersion(Context context) {
		// Until setModeVersion has run, callers get 99, not 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_MODE_VERSION, 99);
	}
	
	public static void setDecoderMode(Context context, int decoder) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_PLAYER_MODE, decoder);
		editor.apply();
	}
	
	public static boolean alreadyDecoderMode(Context context) {		
		// Tests whether the key is present rather than reading its value. This separates "never
		// chosen" from "chosen a value equal to the default", which getDecoderMode cannot do
		// because it returns the default whenever the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(context).contains(KEY_PLAYER_MODE);
	}
	
	public static int getDecoderMode(Context context) {
		// The fallback comes from the application class on every call, not from a constant here,
		// so an unsaved mode follows whatever that field holds at the time of the call.
		int defaultValue = IMGApplication.decoderMode.defaultValue;	
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PLAYER_MODE, defaultValue);
	}
	
	public static void setRotation(Context context, int rotation) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_ROTATION, rotation);
		editor.apply();
	}
	
	public static int getRotation(Context context ) {
		// Returns 0 when no rotation has been saved. The setter stores any int without checking
		// its range.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_ROTATION, 0);
	}
	
	public static void setUseExtSDCard(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_USE_EXT_SDCARD, enable);
		editor.apply();
	}
	
	public static boolean getUseExtSDCard(Context context) {
		// Defaults to false, so the external card is not used unless that has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_EXT_SDCARD, false);
	}
	
	public static void setIsAdmin(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_IS_ADMIN, enable);
		editor.apply();
	}
	
	public static boolean getIsAdmin(Context context) {
		// Defaults to false until setIsAdmin(context, true) has been applied.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_ADMIN, false);
	}
	
	public static void setAllowMiracast(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_ALLOW_MIRACAST, enable );
		editor.apply();
	}
	
	public static boolean getAllowMiracast(Context context) {
		// Off unless it has been explicitly enabled.
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( KEY_ALLOW_MIRACAST, false );
	}
	
	public static void setAllowCapture(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean( KEY_ALLOW_CAPTURE, enable );
		editor.apply();
	}
	
	public static boolean getAllowCapture(Context context) {
		// Defaults to false when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean(KEY_ALLOW_CAPTURE, false);
	}
	
	public static void setAllowRate4x(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_ALLOW_RATE4X, enable);
		editor.apply();
	}
	
	public static boolean getAllowRate4x(Context context) {
		// Defaults to false, so this flag stays off unless it has been set.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ALLOW_RATE4X, false );
	}

	public static void setAllowNonDRMAuth(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean( KEY_ALLOW_NON_DRM_AUTH, enable );
		editor.apply();
	}
	
	public static boolean getAllowNonDRMAuth(Context context) {
		// Defaults to false when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( KEY_ALLOW_NON_DRM_AUTH, false );
	}
	
	public static void setPauseProgress(Context context, long progress) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		// Stored as a long, so it must be read back with getLong. Reading it with getInt would
		// throw.
		editor.putLong( KEY_PAUSE_PROGRESS, progress );
		editor.apply();
	}
	
	public static long getPauseProgress(Context context) {		
		// Returns 0 when no position has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_PAUSE_PROGRESS, 0);		
	}
	
	public static void setSubTitlesFile(Context context, String uri) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		// Passing a null uri counts as removing the key in SharedPreferences, so getSubtitlesFile
		// then returns its default.
		editor.putString( KEY_SUBTITLES_FILE, uri );
		editor.apply();
	}

	public static String getSubtitlesFile(Context context) {
		return PreferenceManager.getDefaultSharedPreferences( context ).getString( KEY_SUBTITLES_FILE, "");
	}
	
	public static void setFastSeekTime(Context context, int seconds) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putInt( KEY_FAST_SEEK_TIME, seconds );
		editor.apply();
	}
	
	public static int getFastSeekTime(Context context) {
		// Defaults to 10. The setter stores any int, including 0 or negative values, without a
		// range check.
		return PreferenceManager.getDefaultSharedPreferences( context ).getInt( KEY_FAST_SEEK_TIME, 10 );
	}	

	public static void setIsPlayEndAlert(Context context, boolean play) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean( KEY_IS_PLAY_END_ALERT, play );
		editor.apply();
	}
	
	public static boolean getIsPlayEndAlert(Context context) {	
		// Defaults to true when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( KEY_IS_PLAY_END_ALERT, true);
	}
	
	public static void setUseDownloadNotification(Context context, boolean use) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean( KEY_USE_DOWNLOAD_NOTIFICATION, use );
		editor.apply();
	}
	
	public static boolean getUseDownloadNotification(Context context ) {		
		// Defaults to true until it is turned off.
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( KEY_USE_DOWNLOAD_NOTIFICATION, true);
	}

	public static void setUseSubtitles(Context context, boolean use) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean( KEY_USE_SUBTITLES, use );
		editor.apply();
	}
	
	public static boolean getUseSubtitles(Context context ) {		
		// Defaults to true until it is turned off.
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( KEY_USE_SUBTITLES, true);
	}
	
	public static void setPlayRate(Context context, float rate) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		// Saves the rate exactly as given. Nothing here clamps it or checks it against
		// getAllowRate4x or getSavePlayRate, so callers must do that.
		editor.putFloat(KEY_PLAY_RATE, rate);
		editor.apply();
	}
	
	public static float getPlayRate(Context context) {
		// Returns 1f when no rate has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(KEY_PLAY_RATE, 1f);
	}

	public static void setFirstPlayerGuide(Context context, boolean isFirst) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_FIRST_PLAYER_GUIDE, isFirst);
		editor.apply();
	}
	
	public static boolean getFirstPlayerGuide(Context context) {
		// Stays true until setFirstPlayerGuide(context, false) is saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_PLAYER_GUIDE, true);
	}

	public static void setPlayerBrightness(Context context, float brightness) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		// Stored as a float and read back by getPlayerBrightness, which, unlike the other getters,
		// takes its fallback from the caller.
		editor.putFloat(KEY_PLAYER_BRIGHTNESS, brightness);
		editor.apply();	
	}
	
	public static boolean getPlayRateUse(Context context) {
		// Defaults to true when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PLAY_RATE_USE, true);		
	}
	
	public static void setPlayRateUse(Context context, boolean use) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_PLAY_RATE_USE, use);
		editor.apply();
	}
	
	public static boolean getSavePlayRate(Context context) {
		// Defaults to true. getPlayRate does not check this flag, so whether a saved rate is
		// honoured depends on the caller reading both.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SAVE_PLAY_RATE, true);	
	}
	
	public static void setSavePlayRate(Context context, boolean saveRate) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_SAVE_PLAY_RATE, saveRate);
		editor.apply();
	}

	public static float getPlayerBrightness(Context context,  float dementionOpen) {
		// Whatever the caller passes is returned until a brightness has been saved. After that,
		// the saved float is returned and the argument is ignored.
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(KEY_PLAYER_BRIGHTNESS, dementionOpen);		
	}

	public static void setDebug(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_DEBUG, enable);
		editor.apply();
	}
	
	public static boolean getDebug(Context context) {
		// Defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DEBUG, false );
	}	
	
	public static void setWindowPlayer(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_WINDOW_PLAYER, enable);
		editor.apply();
	}
	
	public static boolean getWindowPlayer(Context context) {
		// Defaults to false when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_WINDOW_PLAYER, false );
	}
	
	public static void setScreenOffPlay(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_SCREEN_OFF_PLAY, enable);
		editor.apply();
	}
	
	public static boolean getScreenOffPlay(Context context) {
		// Defaults to false, so this stays off unless it has been enabled.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SCREEN_OFF_PLAY, false );
	}
	
	public static void setHomeKeyClose(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_HOME_KEY_CLOSE, enable);
		editor.apply();
	}
	
	public static boolean getHomeKeyClose(Context context) {
		// Defaults to true when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_HOME_KEY_CLOSE, true );
	}	

	public static void setUsePopupPlayer(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_USE_POP_UP, enable);
		editor.apply();
	}
	
	public static boolean getUsePopupPlayer(Context context) {
		// Defaults to true until it is turned off.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_POP_UP, true );
	}
	
	public static void setUseBrightness(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_USE_BRIGHTNESS, enable);
		editor.apply();
	}
	
	public static boolean getUseBrightness(Context context) {
		// Defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_BRIGHTNESS, false );
	}
	
	public static void setUseRepeatButton(Context context, boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		editor.putBoolean(KEY_USE_REPEAT_BUTTON, enable);
		editor.apply();
	}
	
	public static boolean getUseRepeatButton(Context context) {
		// Defaults to true when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_REPEAT_BUTTON, true );
	}
}
