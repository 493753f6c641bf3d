/*
 * Wraps EmulatorDetector so a caller can start its check and get the result through
 * DetectorCallback. Before the callback runs, the detector's static results are copied into this
 * class's statics so the callback can read them. The callback runs on the detector's worker
 * thread, not on the caller's thread.
 */
package com.renvevex.ssamplusapp.zoonplayer.detector;

import android.content.Context;

/**
 * EmulatorDetector under the names IntroActivity calls: runCheck hands on detect's result, and the statics
 * read after it are the custom root file check (scanCount, scanModel) and the app player check (scanResult,
 * scanTag).
 */
public class DetectorManager {
    public static boolean scanCount = false;
    public static String scanModel = "";
    public static boolean scanResult = false;
    public static String scanTag = "";

    public interface DetectorCallback {
        void onDetected(boolean rooted);
    }

    private final EmulatorDetector detector;

    private DetectorManager(Context context) {
        detector = EmulatorDetector.with(context);
    }

    public static DetectorManager getInstance(Context context) {
        return new DetectorManager(context);
    }

    /**
     * Switches only the telephony part of the check. It returns this so it can be chained before
     * runCheck.
     */
    public DetectorManager setCheckEnabled(boolean enabled) {
        detector.setCheckTelephony(enabled);
        return this;
    }

    public void runCheck(final DetectorCallback callback) {
        detector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onResult(boolean isEmulator) {
                // Copied before the callback is called, so the callback sees this run's values.
                scanCount = EmulatorDetector.CustomRootFile_result;
                scanModel = EmulatorDetector.CustomRootFile_log;
                scanResult = EmulatorDetector.checkAppplayer_result;
                scanTag = EmulatorDetector.checkAppplayer_result_log;
                callback.onDetected(isEmulator);
            }
        });
    }
}
