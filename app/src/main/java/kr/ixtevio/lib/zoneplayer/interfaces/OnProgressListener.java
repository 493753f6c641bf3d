/*
 * Callback that receives an id, an int state and a position.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface OnProgressListener {
	void onProgress(int id, int state, int pos);
}
