/*
 * Copies four player settings between AppConfig and the shared preference file. initialize must
 * run before the settings are read, or AppConfig's defaults stand. It reads each key with the
 * current value as its default, so a missing key keeps that value.
 */
package com.renvevex.ssamplusapp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player settings of AppConfig kept in the preference file Constants.PREFERENCE_FILE (Environments' job for
 * the newer screens): initialize loads them, start saves them the first time.
 */
public class AppInitializer {

    /** Whether initialize found settings saved before. */
    public static boolean initialized = false;

    public static void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Only "jumprate" is tested, and Environments writes the same keys, so settings saved by
        // either class count as found here.
        initialized = prefs.contains("jumprate");
        AppConfig.jumpRate = prefs.getInt("jumprate", AppConfig.jumpRate);
        AppConfig.brightness = prefs.getFloat("bright", AppConfig.brightness);
        AppConfig.speedRate = prefs.getFloat("speedrate", AppConfig.speedRate);
        AppConfig.pushCheck = prefs.getInt("pushchk", AppConfig.pushCheck);
    }

    public static void start(Context context) {
        context.getSharedPreferences(Constants.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putInt("jumprate", AppConfig.jumpRate)
                .putFloat("bright", AppConfig.brightness)
                .putFloat("speedrate", AppConfig.speedRate)
                .putInt("pushchk", AppConfig.pushCheck)
                .apply();
        // Set at once, although apply writes in the background.
        initialized = true;
    }
}
