/*
 * Single-method callback carrying two ints; a lambda can implement it.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface OnStateListener {
	/**
	 * Reports the state (the dialog that asked) together with the chosen value.
	 */
	void onStateChanged(int state, int selected);
}
