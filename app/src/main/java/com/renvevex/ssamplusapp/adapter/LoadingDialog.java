/*
 * A dialog that shows only a spinner on the TransparentProgressDialog style. The shorter show
 * overloads fill in defaults and pass them on to the six-argument one, which builds the dialog,
 * shows it and returns it so the caller can dismiss it later.
 */
package com.renvevex.ssamplusapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvevex.ssamplusapp.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
    }

    /**
     * Defaults to indeterminate false, not cancelable, and no cancel listener.
     */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                       boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        // With cancelable false, the back key does not dismiss the dialog, so the caller must call
        // dismiss on the returned instance.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The spinner is created from the caller's context and added at wrap_content size.
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();
        return dialog;
    }

}
