/*
 * A single-method callback interface, so callers may pass a lambda.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface OnErrorListener {
	/**
	 * A tapped row of TextListAdapter: its position and its text.
	 */
	void onError(int position, String text);
}
