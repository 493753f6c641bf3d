package com.renvevex.ssamplusapp.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.widget.Toast;

import com.renvevex.ssamplusapp.R;

import java.util.Locale;

/**
 * Helpers of the older screens and API stack: debug log, toasts and dialogs, version and network state.
 */
public class Util {

    /** Logs only when Constants.debuggable is set. */
    public static void debug(String msg) {
        if (Constants.debuggable) {
            Log.d(Constants.TAG, msg);
        }
    }

    public static void ToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A message with an OK button. */
    public static void PopupMessage(Context context, String msg) {
        alert(context, context.getString(R.string.app_name), msg, "확인", null, null, null);
    }

    public static void alertOk(Context context, String msg, DialogInterface.OnClickListener listener) {
        alert(context, context.getString(R.string.app_name), msg, "확인", null, listener, null);
    }

    /** A dialog that only its buttons close; no negative button when negative is null. */
    public static void alert(Context context, String title, String msg, String positive, String negative,
                             DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positive, onPositive);
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        builder.show();
    }

    /** The package's version name, "" when it can't be read. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** "1.5MB / 10.0MB" for a download's progress in bytes. */
    public static String toDisplayMB(long current, long total) {
        return String.format(Locale.US, "%.1fMB / %.1fMB", current / 1048576.0, total / 1048576.0);
    }
}
