/*
 * Callback that receives an int API method code, its Params and the ApiException raised for that
 * call.
 */
package com.renvevex.ssamplusapp.adapter;

public interface OnApiAlertListener {
	public void onApiAlert(int method, Params param, ApiException e);
}
