/*
 * Gives the older stack its own names for the helpers in AppUtils. Everything except debug
 * forwards there, so dialogs, toasts and version reading behave the same for both stacks.
 */
package com.renvevex.ssamplusapp.common;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.renvevex.ssamplusapp.R;

/**
 * Helpers of the older screens and API stack: debug log, toasts and dialogs, version and network state.
 */
public class Util {

    /** Logs only when Constants.debuggable is set. */
    public static void debug(String msg) {
        // Reads Constants.debuggable, not AppConfig2.loggingEnabled, so this log and AppUtils.log
        // switch on separately.
        if (Constants.debuggable) {
            Log.d(Constants.TAG, msg);
        }
    }

    public static void ToastMessage(Context context, String msg) {
        AppUtils.showShortToast(context, msg);
    }

    /** A message with an OK button. */
    public static void PopupMessage(Context context, String msg) {
        // Shows a dialog titled with app_name whose one button just closes it.
        alert(context, context.getString(R.string.app_name), msg, "확인", null, null, null);
    }

    public static void alertOk(Context context, String msg, DialogInterface.OnClickListener listener) {
        alert(context, context.getString(R.string.app_name), msg, "확인", null, listener, null);
    }

    /** A dialog that only its buttons close; no negative button when negative is null. */
    public static void alert(Context context, String title, String msg, String positive, String negative,
                             DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // Follows the rules of AppUtils.showAlert: the dialog is not cancelable, and a null
        // listener only closes it.
        AppUtils.showAlert(context, title, msg, positive, negative, onPositive, onNegative);
    }

    /** The package's version name, "" when it can't be read. */
    public static String getVersion(Context context) {
        return AppUtils.getAppVersion(context);
    }

    public static boolean isWifiConnected(Context context) {
        return AppUtils.isWifiConnected(context);
    }

    /** "1.5MB / 10.0MB" for a download's progress in bytes. */
    public static String toDisplayMB(long current, long total) {
        // Same rounding and format as AppUtils.formatProgress.
        return AppUtils.formatProgress(current, total);
    }
}
