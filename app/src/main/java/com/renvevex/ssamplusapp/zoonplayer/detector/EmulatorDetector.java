/*
 * Decides whether the app runs on an emulator, on a new background thread, and hands the result to
 * a listener on that thread. detect() first records root kit files and app player files or
 * packages in static result and log fields. It then combines Build values, the app player result
 * and, when enabled, the network operator name into one flag. Each run overwrites the static
 * fields, so readers take them inside the listener of the run that set them.
 */
package com.renvevex.ssamplusapp.zoonplayer.detector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Emulator check of this device, off the main thread: the build's own marks of an emulator, an app player's
 * files or apps (checkAppplayer_*), and with the telephony check the emulator's network operator. It also looks
 * for the files that custom root kits leave (CustomRootFile_*), which the root reports send.
 */
public class EmulatorDetector {
    public static boolean CustomRootFile_result = false;
    public static String CustomRootFile_log = "";
    public static boolean checkAppplayer_result = false;
    public static String checkAppplayer_result_log = "";

    /**
     * Fixed absolute paths. A path counts when File.exists() is true, whatever kind of file it is.
     */
    private static final String[] CUSTOM_ROOT_FILES = {"/system/app/Superuser.apk", "/system/xbin/daemonsu",
            "/system/etc/init.d/99SuperSUDaemon", "/system/bin/.ext/.su", "/data/adb/magisk", "/sbin/.magisk"};
    private static final String[] APP_PLAYER_FILES = {"/system/bin/nox-prop", "/system/bin/noxspeedup",
            "/data/.bluestacks.prop", "/system/bin/ldinit", "/system/lib/libmemuguest.so", "/dev/socket/genyd"};
    private static final String[] APP_PLAYER_PACKAGES = {"com.bignox.app", "com.bluestacks.appmart",
            "com.microvirt.market", "com.android.ld.appstore", "com.kaopu001.tiantianserver"};

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private boolean checkTelephony = false;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setCheckTelephony(boolean telephony) {
        this.checkTelephony = telephony;
        return this;
    }

    public void detect(final OnEmulatorDetectorListener listener) {
        // A new thread is started per call and the listener is called on it, so any UI work in the
        // listener must be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(detect());
            }
        }).start();
    }

    private boolean detect() {
        CustomRootFile_log = existing(CUSTOM_ROOT_FILES);
        // An empty log means no file was found, so the flag follows from the log's length.
        CustomRootFile_result = CustomRootFile_log.length() > 0;

        StringBuilder player = new StringBuilder(existing(APP_PLAYER_FILES));
        PackageManager pm = context.getPackageManager();
        for (String packageName : APP_PLAYER_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                // The space goes before the name because the file part may be empty. For example,
                // no files and one package give " com.bignox.app", which trim turns into
                // "com.bignox.app".
                player.append(' ').append(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        checkAppplayer_result_log = player.toString().trim();
        checkAppplayer_result = checkAppplayer_result_log.length() > 0;

        // Any single mark is enough, and an app player hit alone makes the result true.
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || checkAppplayer_result;
        if (checkTelephony) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager leaves the result as it is. |= can only turn the flag on,
            // never off.
            emulator |= tm != null && "Android".equals(tm.getNetworkOperatorName());
        }
        return emulator;
    }

    private static String existing(String[] files) {
        StringBuilder log = new StringBuilder();
        for (String file : files) {
            if (new File(file).exists()) log.append(file).append(' ');
        }
        return log.toString().trim();
    }
}
