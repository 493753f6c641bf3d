/*
 * Exposes each CheckRootting check as a getter that runs the check, copies that check's log into a
 * static label and returns the hit flag. Labels are shared: sizeLabel serves both package checks,
 * and valueLabel serves the su, busybox and Magisk checks. A label therefore holds only the latest
 * getter's log and must be read before the next getter runs.
 */
package com.renvevex.ssamplusapp.zoonplayer.detector;

import android.content.Context;

/**
 * CheckRootting under the names IntroActivity calls: each getter is one root check (true on a hit) in the
 * order of the root report's keys, and the label read right after it is that check's log.
 */
public class DeviceInfo extends CheckRootting {
    public static String sizeLabel = "";
    public static String valueLabel = "";
    public static String widthLabel = "";
    public static String heightLabel = "";
    public static String frequencyLabel = "";

    public DeviceInfo(Context context) {
        super(context);
    }

    /** Root management apps. */
    public boolean getRamSize() {
        boolean hit = detectRootManagementApps();
        sizeLabel = isAnyPackageFromListInstalled_log;
        return hit;
    }

    /** Potentially dangerous apps. */
    public boolean getStorageSize() {
        boolean hit = detectPotentiallyDangerousApps();
        sizeLabel = isAnyPackageFromListInstalled_log;
        return hit;
    }

    /** su binary. */
    public boolean getCoreCount() {
        boolean hit = checkForSuBinary();
        valueLabel = checkForBinary_log;
        return hit;
    }

    /** busybox binary. */
    public boolean getBatteryLevel() {
        boolean hit = checkForBusyBoxBinary();
        valueLabel = checkForBinary_log;
        return hit;
    }

    /** Dangerous system properties. */
    public boolean getScreenWidth() {
        boolean hit = checkForDangerousProps();
        widthLabel = checkForDangerousProps_log;
        return hit;
    }

    /** Paths mounted read-write. */
    public boolean getScreenHeight() {
        boolean hit = checkForRWPaths();
        heightLabel = checkForRWPaths_log;
        return hit;
    }

    /** test-keys build. */
    public boolean getDisplayDensity() {
        // The test-keys and su-on-PATH checks keep no log, so this getter and getBatteryTemp leave
        // every label untouched.
        return detectTestKeys();
    }

    /** su on the PATH. */
    public boolean getBatteryTemp() {
        return checkSuExists();
    }

    /** su found by the system call. */
    public boolean getCpuFreq() {
        boolean hit = checkForRootNative();
        frequencyLabel = checkForRootNative_log;
        return hit;
    }

    /** Magisk binary. */
    public boolean getFreeStorage() {
        boolean hit = checkForMagiskBinary();
        valueLabel = checkForBinary_log;
        return hit;
    }
}
