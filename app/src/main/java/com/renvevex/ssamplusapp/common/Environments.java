/*
 * Copies four player settings between CUser's statics and the preference file that AppInitializer
 * also uses, under the same keys, so a value one class saves is what the other loads.
 */
package com.renvevex.ssamplusapp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player settings of CUser kept in the preference file Constants.PREFERENCE_FILE.
 */
public class Environments {

    /** Whether load found settings saved before. */
    public static boolean PREFERENCE_EXIST = false;

    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCE_FILE, Context.MODE_PRIVATE);
        PREFERENCE_EXIST = prefs.contains("jumprate");
        // Each key is read with the current value as its default, so a missing key keeps CUser's
        // value.
        CUser.jumprate = prefs.getInt("jumprate", CUser.jumprate);
        CUser.bright = prefs.getFloat("bright", CUser.bright);
        CUser.speedrate = prefs.getFloat("speedrate", CUser.speedrate);
        CUser.pushchk = prefs.getInt("pushchk", CUser.pushchk);
    }

    public static void save(Context context) {
        // Unlike AppInitializer.start, saving does not set the found flag.
        context.getSharedPreferences(Constants.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putInt("jumprate", CUser.jumprate)
                .putFloat("bright", CUser.bright)
                .putFloat("speedrate", CUser.speedrate)
                .putInt("pushchk", CUser.pushchk)
                .apply();
    }
}
