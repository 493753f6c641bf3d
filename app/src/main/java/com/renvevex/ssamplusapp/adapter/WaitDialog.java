/*
 * Shows a modal wait indicator: a Dialog in the wait_dialog style whose content is a lone
 * ProgressBar spinner. The shorter show overloads fill in defaults and end in the six-argument
 * one, which builds, shows and returns the dialog so the caller can dismiss it later.
 */
package com.renvevex.ssamplusapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvevex.ssamplusapp.R;

public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		super(context, R.style.wait_dialog);
	}
	static public WaitDialog show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, false);
	}
	static public WaitDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		// Not cancelable by default, so the back key does not close the dialog and the caller must
		// dismiss it.
		return show(context, title, message, indeterminate, false, null);
	}
	static public WaitDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate,
			boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}
	
	static public WaitDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		WaitDialog dialog = new WaitDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        
        ProgressBar pr = new ProgressBar(context);
        // A ProgressBar built without a style is the indeterminate spinner; wrap-content keeps it
        // at its natural size.
        dialog.addContentView(pr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        
        return dialog;
	}
}
