/*
 * Callback with two forms: a bare int code, or an int code with a message string.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface PlayerEventListener {
	public void onCode(int code);
	public void onMessage(int code, String message);
}
