/*
 * Shows Material snackbars while tracking the latest one in one static field. Each show method
 * gets its snackbar from createSnackbar or createSnackbarText, which dismiss the tracked snackbar
 * if it is visible and then store the new one. The caller then attaches any action and calls
 * show(). dismiss() and isShowing() read the same field, so they act on whichever snackbar was
 * created most recently from any view.
 */
package com.renvevex.ssamplusapp.zoonplayer.widget;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    /**
     * Holds the last created snackbar, even after it hides by itself, until a later create or a
     * successful dismiss() replaces or clears it.
     */
    private static Snackbar currentSnackbar;

    public static void dismiss() {
        // When isShown() is false the field keeps its reference, and isShowing() still checks it.
        if(currentSnackbar != null && currentSnackbar.isShown()) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }
    }

    private static Snackbar createSnackbar(View view, int mesId, int duration) {
        // The previous snackbar gets dismiss() only when isShown() holds. Either way the field is overwritten
        // just below.
        if(currentSnackbar != null && currentSnackbar.isShown()) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }
        // Snackbar.make walks up from the view to find a parent to attach to. It throws
        // IllegalArgumentException if it finds none.
        currentSnackbar = Snackbar.make(view, mesId, duration);
        return currentSnackbar;
    }

    /**
     * Same replacement rule as createSnackbar, but the message is a literal string instead of a
     * string resource id.
     */
    private static Snackbar createSnackbarText(View view, String text, int duration) {
        if(currentSnackbar != null && currentSnackbar.isShown()) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }
        currentSnackbar = Snackbar.make(view, text, duration);
        return currentSnackbar;
    }

    public static boolean isShowing() {
        return currentSnackbar != null && currentSnackbar.isShown();
    }

    /**
     * duration takes Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a length in
     * milliseconds.
     */
    public static void show(View rootView, int messageId, int duration) {
        Snackbar snackbar = createSnackbar(rootView, messageId, duration);
        snackbar.show();

    }

    public static void showWithAction(View rootView, int messageId, int duration, int actionStringId, View.OnClickListener listener) {
        Snackbar snackbar = createSnackbar(rootView, messageId, duration);
        // setAction must come before show() so the action button is laid out with the message.
        snackbar.setAction(actionStringId, listener);
        snackbar.show();
    }

    /**
     * Resource-id message with a literal action label.
     */
    public static void showWithActionText(View rootView, int messageId, int duration, String actionString, View.OnClickListener listener) {
        Snackbar snackbar = createSnackbar(rootView, messageId, duration);
        snackbar.setAction(actionString, listener);
        snackbar.show();
    }

    public static void showText(View rootView, String message, int duration) {
        Snackbar snackbar = createSnackbarText(rootView, message, duration);
        snackbar.show();
    }

    /**
     * Literal message with a resource-id action label.
     */
    public static void showTextWithAction(View rootView, String message, int duration, int actionStringId, View.OnClickListener listener) {
        Snackbar snackbar = createSnackbarText(rootView, message, duration);
        snackbar.setAction(actionStringId, listener);
        snackbar.show();
    }

    public static void showTextWithActionText(View rootView, String message, int duration, String actionString, View.OnClickListener listener) {
        Snackbar snackbar = createSnackbarText(rootView, message, duration);
        snackbar.setAction(actionString, listener);
        snackbar.show();
    }
}
