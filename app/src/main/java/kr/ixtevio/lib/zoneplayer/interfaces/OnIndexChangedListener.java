/*
 * Callback that receives the new index first and the previous index second.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface OnIndexChangedListener {
	void onIndexChanged(int current, int previous);
}
