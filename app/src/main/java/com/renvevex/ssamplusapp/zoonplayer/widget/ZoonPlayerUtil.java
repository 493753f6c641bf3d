/*
 * Shows Snackbar messages through one shared static reference: each snack overload builds a new
 * Snackbar via getSnack, which first dismisses the previous one if it is still on screen, then
 * optionally attaches an action and shows it. isSnack and dismissSnack read and clear that same
 * field.
 */
package com.renvevex.ssamplusapp.zoonplayer.widget;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * 재생에 필요한 공통 UTIL 클래스
 *
 */
public class ZoonPlayerUtil {
	/**
	 * Holds the last Snackbar built by any caller, so a snack from one screen replaces one still
	 * showing from another.
	 */
	private static Snackbar snackbar;
	/**
	 * The String and resource-id versions differ only in which Snackbar.make overload they call.
	 */
	private static Snackbar getSnack(View view, String message, int duration) {
		if(snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}
		// A previous Snackbar that is no longer shown is simply overwritten here without a dismiss
		// call.
		snackbar = Snackbar.make(view, message, duration);
		return snackbar;
	}
	private static Snackbar getSnack(View view, int resid, int duration) {
		if(snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}
		snackbar = Snackbar.make(view, resid, duration);
		return snackbar;
	}
	public static boolean isSnack() {
		if(snackbar != null && snackbar.isShown()) {
			return true;
		}
		return false;
	}
	public static void snack(View view, String message, int duration) {
		Snackbar snackbar = getSnack(view, message, duration);
		snackbar.show();
	}
	public static void snack(View view, int resid, int duration) {
		Snackbar snackbar = getSnack(view, resid, duration);
		snackbar.show();
	}
	public static void snack(View view, String message, int duration, String text, View.OnClickListener listener) {
		Snackbar snackbar = getSnack(view, message, duration);
		snackbar.setAction(text, listener);
		snackbar.show();
	}
	public static void snack(View view, int resid, int duration, String text, View.OnClickListener listener) {
		Snackbar snackbar = getSnack(view, resid, duration);
		snackbar.setAction(text, listener);
		snackbar.show();
	}
	public static void snack(View view, String message, int duration, int resid, View.OnClickListener listener) {
		Snackbar snackbar = getSnack(view, message, duration);
		snackbar.setAction(resid, listener);
		snackbar.show();
	}
	public static void snack(View view, int resid, int duration, int text, View.OnClickListener listener) {
		Snackbar snackbar = getSnack(view, resid, duration);
		snackbar.setAction(text, listener);
		snackbar.show();
	}
	/**
	 * Clears the field only while the Snackbar is showing; otherwise the reference is kept.
	 */
	public static void dismissSnack() {
		if(snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}
	}
}
