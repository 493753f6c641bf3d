/*
 * Gathers the UI and device helpers the screens call directly, and Util forwards to them as well.
 * Many methods are aliases that pass straight to one implementation (log, showAlert,
 * isWifiConnected, isOnline), so a change to that one changes every alias. The dialog helpers need
 * a Context that can host a dialog, in practice an Activity.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renvevex.ssamplusapp.R;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Helpers of the newer screens: log, dialogs and toasts, network state, app version and restart.
 */
public class AppUtils {

    private static final String TAG = "ssamplus";

    /** Logs only when the app is debuggable (AppConfig2.loggingEnabled). */
    public static void log(String msg) {
        // The flag is read on every call, so logging follows it as soon as it is set.
        if (AppConfig2.loggingEnabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Plain aliases of log, gated by the same flag.
     */
    public static void debugLog(String msg) {
        log(msg);
    }

    public static void logDebug(String msg) {
        log(msg);
    }

    public static void logCookie(String cookie) {
        log("cookie: " + cookie);
    }

    /** Starts the app again from its launcher activity and closes the calling one. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the package has no launcher activity; the calling activity is finished either
        // way.
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the app's existing activities from the
            // task, so the launcher activity starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void showAlert(Context context, String message) {
        showAlert(context, context.getString(R.string.app_name), message, "확인", null, null, null);
    }

    /** A dialog that only its buttons close; no negative button when negative is null. */
    public static void showAlert(Context context, String title, String message, String positive, String negative,
                                 DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // The dialog is not cancelable, so back or a touch outside does not close it. A null
        // button listener just closes the dialog when its button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, onPositive);
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        builder.show();
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                         DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        showAlert(context, title, message, positive, negative, onPositive, onNegative);
    }

    public static void showDialog(Context context, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        showAlert(context, title, message, positive, negative, onPositive, onNegative);
    }

    public static void showError(Context context, String message) {
        showAlert(context, context.getString(R.string.warn_title), message, "확인", null, null, null);
    }

    /** A notice with one button, which calls the listener. */
    public static void showNotice(Context context, String message, DialogInterface.OnClickListener listener) {
        showAlert(context, context.getString(R.string.app_name), message, "확인", null, listener, null);
    }

    /** A message with an OK button (showToast for one that passes by itself). */
    public static void showMessage(Context context, String message) {
        showAlert(context, message);
    }

    public static void showToast(Context context, String message) {
        // LENGTH_LONG; showShortToast is the short form, which Util.ToastMessage uses.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Opens an "intent:kakaolink:" link in KakaoTalk, or its store page when KakaoTalk is missing. */
    public static void handleKakaoLink(Context context, String url) {
        try {
            // URI_INTENT_SCHEME parses the "intent:" form, in which the target package is part of
            // the link.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The store page is for the package the link names. A failure to open the store is
                // not caught here and reaches the caller.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
            }
        } catch (URISyntaxException e) {
            // A link that is not a valid intent URI opens nothing and is only logged.
            log("kakao link: " + e);
        }
    }

    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both checks below treat a null result as not connected.
        return manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isWifiOn(Context context) {
        return isWifiConnected(context);
    }

    public static boolean getWifiStatus(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isOnline(Context context) {
        NetworkCapabilities caps = capabilities(context);
        // INTERNET means the network claims internet access, not that a server was reached.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    /** The package's version name, "" when it can't be read. */
    public static String getAppVersion(Context context) {
        // Flag 0 asks for no extra data, only the basic fields such as versionName.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** "1.5MB / 10.0MB" for a download's progress in bytes. */
    public static String formatProgress(long current, long total) {
        // 1048576 is the number of bytes in an MB, so 1572864 and 10485760 give "1.5MB / 10.0MB";
        // Locale.US keeps the dot as the decimal sign.
        return String.format(Locale.US, "%.1fMB / %.1fMB", current / 1048576.0, total / 1048576.0);
    }
}
