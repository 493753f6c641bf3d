/*
 * Callback handed an int method code and the untyped response object received for it.
 */
package com.renvevex.ssamplusapp.adapter;

public interface OnResponseListener {
	public void onResponseReceived(int method, Object response);
}
