/*
 * Gathers static helpers: logcat output under one tag, toasts, an appended text log, a logcat
 * dump, device and system strings, and storage, network and package checks. It also formats
 * numbers and times and detects text encodings. None keep state between calls; each reads from the
 * Context, Build, Settings or the file it is given.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;

/**
 * The player library's log, toast and device helpers.
 */
public class Logger {
    private static final String TAG = "ZONEPLAYER";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        // Toast.makeText needs a thread with a Looper. Callers on worker threads, such as
        // MediaPlayerActivity.onMessage, therefore post to the main thread first.
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * Shows how many records a list holds.
     */
    public static void logCount(Context context, int count) {
        showToast(context, "count: " + count);
    }

    public static void showErrorMessage(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Whether the shared storage the downloads are written to is mounted and writable.
     */
    public static boolean isStorageAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Appends one line to zoneplayer.log in the app's files directory.
     */
    public static void writeLog(Context context, String msg) {
        // Opened in append mode, so earlier lines stay, and each line starts with epoch
        // milliseconds. A write failure is only logged, never thrown.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "zoneplayer.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
        } catch (IOException e) {
            logError(e.toString());
        }
    }

    /**
     * Dumps this process's logcat into the given file (CrashHandler).
     */
    public static void writeLogcat(String fileName) throws IOException {
        // exec starts logcat and returns without waiting, so the file may still be growing when
        // this method returns. The -d flag makes logcat exit after dumping.
        Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", fileName});
    }

    /**
     * This device as the servers know it: SDK level and the device's Android id. Callers put it
     * into URLs as it is, so it holds no character a URL would have to escape.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String concatenation turns a null Android id into the text null. Example: SDK 33 gives
        // android-33- followed by the id.
        return "android-" + Build.VERSION.SDK_INT + "-" + androidId;
    }

    public static String getSystemInfo() {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }

    /**
     * The player needs the DRM library, which LibZoneDRM loads.
     */
    public static boolean isPlayerAvailable() {
        // Reads the flag as it stands; nothing here loads the library.
        return LibZoneDRM.libraryLoaded;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only NameNotFoundException means absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A size rounded to two decimals, e.g. 12.345f is 12.35.
     */
    public static float round(float value) {
        // Multiplying by 100 before rounding keeps two decimals. For example, 0.004f becomes 0.4,
        // rounds to 0 and gives 0.0.
        return Math.round(value * 100) / 100f;
    }

    /**
     * Milliseconds as hh:mm:ss, e.g. 3723000 is "01:02:03".
     */
    public static String formatTime(long millis) {
        // Integer division drops leftover milliseconds, so 1999 gives 00:00:01. Hours are not
        // wrapped: 90061000 gives 25:01:01.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * A rate with one decimal and a dot, e.g. 1.25f is "1.3".
     */
    public static String formatRate(float rate) {
        // Locale.US fixes the decimal point as a dot whatever the device locale.
        return String.format(Locale.US, "%.1f", rate);
    }

    /**
     * "UTF-8" for a file with a UTF-8 byte order mark or that decodes as UTF-8, "UTF-16LE" or
     * "UTF-16BE" for one with that mark; null when it can't tell (callers then use their own).
     */
    public static String detectEncoding(File file) {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into memory, since both checks need its bytes.
            data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            return null;
        }
        // Byte order marks are tested before the UTF-8 decode. These bytes are never valid UTF-8,
        // so the decode would otherwise give null.
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) return "UTF-16LE";
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) return "UTF-16BE";
        try {
            // REPORT makes any invalid byte sequence throw instead of being replaced. An empty
            // file decodes cleanly and so counts as UTF-8.
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return null;
        }
    }
}
