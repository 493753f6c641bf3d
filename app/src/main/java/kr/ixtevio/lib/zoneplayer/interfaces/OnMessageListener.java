/*
 * Callback that receives an int code and a message string.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface OnMessageListener {
	void onMessage(int code, String message);
}
