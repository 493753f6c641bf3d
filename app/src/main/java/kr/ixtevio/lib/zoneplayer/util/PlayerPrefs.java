/*
 * Reads and writes player settings as single keys in the default SharedPreferences of the Context
 * passed in. Each getter supplies its own default for a key that was never written. Each setter
 * stores one value. Two flags, developerMode and debugMode, live only in static fields and are
 * never stored. The MODE_ constants name player mode values, but setPlayerMode and getPlayerMode
 * pass any int through unchanged.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;

public class PlayerPrefs {
    /**
     * Each key is read and written with one fixed type (boolean, int, long, float or String).
     * SharedPreferences throws ClassCastException when a getter asks for a different type than the
     * one stored, so changing a key's type here breaks values already saved on a device.
     */
    private static final String WIFI_ONLY_KEY = "wifi_only";
    private static final String USE_POP_UP_KEY = "use_pop_up";
    private static final String USE_DOWNLOAD_NOTIFICATION_KEY = "use_download_notification";
    private static final String WINDOW_PLAYER_KEY = "window_player";
    private static final String HOME_KEY_CLOSE_KEY = "home_key_close";
    private static final String SCREEN_OFF_PLAY_KEY = "screen_off_play";
    private static final String USE_BRIGHTNESS_KEY = "use_brightness";
    private static final String USE_EXT_SDCARD_KEY = "use_ext_sdcard";
    private static final String IS_ADMIN_KEY = "is_admin";
    private static final String IS_PLAY_END_ALERT_KEY = "is_play_end_alert";
    private static final String MODE_VERSION_KEY = "mode_version";
    private static final String PAUSE_PROGRESS_KEY = "pause_progress";
    private static final String PLAYER_BRIGHTNESS_KEY = "player_brightness";
    private static final String SAVE_PLAY_RATE_KEY = "save_play_rate";
    private static final String USE_SUBTITLES_KEY = "use_subtitles";
    private static final String USE_REPEAT_BUTTON_KEY = "use_repeat_button";
    private static final String SUBTITLES_FILE_KEY = "subtitles_file";
    private static final String SUBTITLES_MENU_TYPE_KEY = "subtitles_menu_type";
    private static final String HEADSET_DETECT_KEY = "headset_detect";
    private static final String DEBUG_KEY = "debug";
    private static final String FIRST_PLAYER_GUIDE_KEY = "first_player_guide";
    private static final String RESTORE_HARDWARE_SETTINGS_KEY = "restore_hardware_settings";
    private static final String PLAY_RATE_USE_KEY = "play_rate_use";
    private static final String PLAY_RATE_KEY = "play_rate";
    private static final String FAST_SEEK_TIME_KEY = "fast_seek_time";
    private static final String ROTATION_KEY = "rotation";
    /**
     * No default is stored for this key; getPlayerMode falls back to the application's player
     * config index, and hasPlayerMode tells the two cases apart.
     */
    private static final String PLAYER_MODE_KEY = "player_mode";
    private static final String ALLOW_MIRACAST_KEY = "allow_miracast";
    private static final String ALLOW_CAPTURE_KEY = "allow_capture";
    private static final String ALLOW_RATE4X_KEY = "allow_rate4x";
    private static final String ALLOW_NON_DRM_AUTH_KEY = "allow_non_drm_auth";
    /**
     * Written by setPlayerStarted; this class has no getter for it.
     */
    private static final String PLAYER_STARTED_KEY = "player_started";

    /**
     * Player mode values 0 to 2; nothing here enforces that range, so range checks belong to
     * callers.
     */
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;

    /**
     * Process-wide flags kept in memory only: they start as false in each new process and are
     * separate from the stored DEBUG_KEY value that isDebug reads.
     */
    private static boolean developerMode = false;
    private static boolean debugMode = false;

    //
    // 프리퍼런스 설정
    //

    public static boolean isWifiOnly(Context context){
        //default : true : wifi only
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WIFI_ONLY_KEY, true);
    }

    /**
     * Like the other getters, this fetches the default SharedPreferences on every call instead of
     * holding them in a field, so a Context must be passed each time.
     */
    public static boolean isUsePopUp(Context context){
        //default : true : use pop up
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USE_POP_UP_KEY, true);
    }

    public static boolean isUseDownloadNotification(Context context){
        //default : true : use download notification
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USE_DOWNLOAD_NOTIFICATION_KEY, true);
    }

    public static boolean isWindowPlayer(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WINDOW_PLAYER_KEY, false);
    }

    public static boolean isHomeKeyClose(Context context){
        // default : true (true - 홈 키로 종료)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HOME_KEY_CLOSE_KEY, true);
    }

    public static boolean isScreenOffPlay(Context context){
        // default : false (true - 화면 Off 중에도 재생)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SCREEN_OFF_PLAY_KEY, false);
    }

    public static boolean isUseBrightness(Context context){
        // default : false (true - 밝기 제어 사용)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USE_BRIGHTNESS_KEY, false);
    }

    /**
     * Sits among the getters but writes like the other setters; isUseBrightness reads the same key
     * back.
     */
    public static void setUseBrightness(Context context, boolean isEnable) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USE_BRIGHTNESS_KEY, isEnable);
        editor.apply();
    }

    public static boolean isUseExtSdcard(Context context){
        // default : false (true - 외부 SDCARD 사용)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USE_EXT_SDCARD_KEY, false);
    }

    /**
     * Reflects only the stored flag, and setAdmin is the only writer of it in this class.
     */
    public static boolean isAdmin(Context context){
        // default : false (true - 관리자 모드)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_ADMIN_KEY, false);
    }

    public static boolean isPlayEndAlert(Context context){
        // default : true
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_PLAY_END_ALERT_KEY, true);
    }

    /**
     * Until setModeVersion writes the key, every call returns 99, so a caller comparing versions
     * sees 99 whenever nothing is stored yet.
     */
    public static int getModeVersion(Context context){
        // default : 99
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(MODE_VERSION_KEY, 99);
    }

    /**
     * setPauseProgress writes this key as a long; writing it as an int anywhere would make getLong
     * throw.
     */
    public static long getPauseProgress(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PAUSE_PROGRESS_KEY, 0);
    }

    /**
     * The caller's currentBrightness is the fallback, so until setPlayerBrightness runs the result
     * equals the argument; for example, passing 0.4f returns 0.4f.
     */
    public static float getPlayerBrightness(Context context, float currentBrightness){
        // default : current value
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(PLAYER_BRIGHTNESS_KEY, currentBrightness);
    }

    /**
     * Stores the float as given with no range check, and getPlayerBrightness returns it unchanged.
     */
    public static void setPlayerBrightness(Context context, float brightness) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat(PLAYER_BRIGHTNESS_KEY, brightness);
        editor.apply();
    }

    /**
     * Only reports the flag; setPlayRate in this class does not consult it and always stores the
     * rate.
     */
    public static boolean isSavePlayRate(Context context){
        // default : true (true - 재생속도 저장)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SAVE_PLAY_RATE_KEY, true);
    }

    public static boolean isUseSubtitles(Context context){
        // default : true (true - 자막 사용)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USE_SUBTITLES_KEY, true);
    }

    public static boolean isUseRepeatButton(Context context){
        // default : true
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USE_REPEAT_BUTTON_KEY, true);
    }

    /**
     * Returns the stored int as is; setFastSeekTime applies no bounds, so 0 or a negative value
     * comes back unchanged.
     */
    public static int getFastSeekTime(Context context){
        // default : 10초
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(FAST_SEEK_TIME_KEY, 10);
    }
    /**
     * Returns the path exactly as stored, with no check that the file exists.
     */
    public static String getSubtitlesFile(Context context){
        // default : ""
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SUBTITLES_FILE_KEY, "");
    }

    public static int getSubtitlesMenuType(Context context){
        // default : 0
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SUBTITLES_MENU_TYPE_KEY, 0);
    }

    public static boolean isHeadsetDetect(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HEADSET_DETECT_KEY, false);
    }

    /**
     * Stored debug flag, separate from the in-memory debugMode behind isDebugMode; the two can
     * disagree.
     */
    public static boolean isDebug(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEBUG_KEY, false);
    }

    /**
     * Stays true until a caller stores false through setFirstPlayerGuide, and clearing app data
     * brings it back to true.
     */
    public static boolean isFirstPlayerGuide(Context context){
        // default : true
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRST_PLAYER_GUIDE_KEY, true);
    }

    public static boolean isRestoreHardwareSettings(Context context){
        // default : true
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RESTORE_HARDWARE_SETTINGS_KEY, true);
    }

    /**
     * The rate is a multiplier of normal speed, so 2f means double speed; the value comes back
     * exactly as setPlayRate stored it.
     */
    public static float getPlayRate(Context context){
        // default : 1 (100% - Normal speed)
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(PLAY_RATE_KEY, 1f);
    }

    /**
     * Separate from isSavePlayRate and isAllowRate4x; each is its own key, and none of them
     * changes the others.
     */
    public static boolean isPlayRateUse(Context context){
        // default : true (재생속도 UI 사용)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PLAY_RATE_USE_KEY, true);
    }

    /**
     * Returns the int last passed to setRotation; nothing here limits it to particular rotation
     * values.
     */
    public static int getRotation(Context context){
        // default : 0
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ROTATION_KEY, 0);
    }

    /**
     * True only after setPlayerMode has stored a value, so callers can tell a saved choice from
     * the config fallback.
     */
    public static boolean hasPlayerMode(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).contains(PLAYER_MODE_KEY);
    }

    public static int getPlayerMode(Context context){
        // The fallback reads ZonePlayerApplication.playerConfig.currentIndex at call time, so with
        // no saved mode the result follows that index whenever it changes.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PLAYER_MODE_KEY, ZonePlayerApplication.playerConfig.currentIndex);
    }

    /**
     * The allow flags for miracast, 4x rate, capture and non-DRM auth are independent keys, each
     * written only by its own setter.
     */
    public static boolean isAllowMiracast(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_MIRACAST_KEY, false);
    }

    public static boolean isAllowRate4x(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_RATE4X_KEY, false);
    }

    public static boolean isAllowCapture(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_CAPTURE_KEY, false);
    }

    public static boolean isAllowNonDrmAuth(Context context){
        // default : false
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_NON_DRM_AUTH_KEY, false);
    }


    //
    // 프리퍼런스 설정
    //

    public static void setWifiOnly(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(WIFI_ONLY_KEY, isEnable);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value, while the call itself reports no write
        // failure.
        editor.apply();
    }

    public static void setUsePopUp(Context context, boolean isEnable){
        // Each setter opens its own editor, so several setters called in a row make separate apply
        // calls rather than one batched write.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USE_POP_UP_KEY, isEnable);
        editor.apply();
    }

    public static void setUseDownloadNotification(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USE_DOWNLOAD_NOTIFICATION_KEY, isEnable);
        editor.apply();
    }

    public static void setWindowPlayer(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(WINDOW_PLAYER_KEY, isEnable);
        editor.apply();
    }

    public static void setHomeKeyClose(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(HOME_KEY_CLOSE_KEY, isEnable);
        editor.apply();
    }

    public static void setScreenOffPlay(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SCREEN_OFF_PLAY_KEY, isEnable);
        editor.apply();
    }

    public static void setUseExtSdcard(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USE_EXT_SDCARD_KEY, isEnable);
        editor.apply();
    }

    /**
     * The only writer of the key that isAdmin reads.
     */
    public static void setAdmin(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(IS_ADMIN_KEY, isEnable);
        editor.apply();
    }

    public static void setPlayEndAlert(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(IS_PLAY_END_ALERT_KEY, isEnable);
        editor.apply();
    }

    /**
     * Accepts any int; once this key is written, getModeVersion stops returning its default.
     */
    public static void setModeVersion(Context context, int version){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(MODE_VERSION_KEY, version);
        editor.apply();
    }

    public static void setPauseProgress(Context context, long progress) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Written as a long to match getPauseProgress, which reads the key with getLong.
        editor.putLong(PAUSE_PROGRESS_KEY, progress);
        editor.apply();
    }

    public static void setSavePlayRate(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SAVE_PLAY_RATE_KEY, isEnable);
        editor.apply();
    }

    public static void setUseSubtitles(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USE_SUBTITLES_KEY, isEnable);
        editor.apply();
    }

    public static void setUseRepeatButton(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USE_REPEAT_BUTTON_KEY, isEnable);
        editor.apply();
    }

    public static void setFastSeekTime(Context context, int time) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(FAST_SEEK_TIME_KEY, time);
        editor.apply();
    }

    public static void setSubtitlesFile(Context context, String filePath) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null filePath makes putString remove the key, after which getSubtitlesFile returns its
        // default again.
        editor.putString(SUBTITLES_FILE_KEY, filePath);
        editor.apply();
    }

    public static void setSubtitlesMenuType(Context context, int fileIndex) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(SUBTITLES_MENU_TYPE_KEY, fileIndex);
        editor.apply();
    }

    public static void setHeadsetDetect(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(HEADSET_DETECT_KEY, isEnable);
        editor.apply();
    }

    public static void setDebug(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(DEBUG_KEY, isEnable);
        editor.apply();
    }

    public static void setFirstPlayerGuide(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(FIRST_PLAYER_GUIDE_KEY, isEnable);
        editor.apply();
    }

    public static void setRestoreHardwareSettings(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(RESTORE_HARDWARE_SETTINGS_KEY, isEnable);
        editor.apply();
    }

    public static void setPlayRate(Context context, float rate){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // No bounds are applied, so any float, including 0 or a negative value, reaches
        // getPlayRate unchanged.
        editor.putFloat(PLAY_RATE_KEY, rate);
        editor.apply();
    }

    public static void setPlayRateUse(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PLAY_RATE_USE_KEY, isEnable);
        editor.apply();
    }

    public static void setRotation(Context context, int rotation) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(ROTATION_KEY, rotation);
        editor.apply();
    }

    public static void setPlayerMode(Context context, int mode){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // After this, hasPlayerMode returns true and getPlayerMode no longer uses the config
        // index.
        editor.putInt(PLAYER_MODE_KEY, mode);
        editor.apply();
    }

    public static void setAllowMiracast(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(ALLOW_MIRACAST_KEY, isEnable);
        editor.apply();
    }

    public static void setAllowRate4x(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(ALLOW_RATE4X_KEY, isEnable);
        editor.apply();
    }

    public static void setAllowCapture(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(ALLOW_CAPTURE_KEY, isEnable);
        editor.apply();
    }

    public static void setPlayerStarted(Context context, boolean isStarted){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Same pattern as the other setters, except the editor is not held in a final local.
        editor.putBoolean(PLAYER_STARTED_KEY, isStarted);
        editor.apply();
    }

    public static void setAllowNonDrmAuth(Context context, boolean isEnable){
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(ALLOW_NON_DRM_AUTH_KEY, isEnable);
        editor.apply();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // 모드 및 디버그 설정
    //
    ///////////////////////////////////////////////////////////////////////////

    public static void setDeveloperMode(boolean isEnable) {
        // Changes only this process's static field; nothing is written to preferences, so the
        // value is lost when the process ends.
        developerMode = isEnable;
    }

    public static void setDebugMode(boolean isEnable) {
        // Independent of setDebug(context, ...), which stores DEBUG_KEY.
        debugMode = isEnable;
    }

    public static boolean isDeveloperMode() {
        // Reads false until setDeveloperMode(true) has run in the current process.
        return developerMode;
    }

    public static boolean isDebugMode() {
        // Reports only the in-memory flag; a stored debug setting has to be read through
        // isDebug(context).
        return debugMode;
    }
}
