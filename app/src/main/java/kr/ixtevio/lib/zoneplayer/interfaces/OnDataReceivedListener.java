/*
 * Callback that receives an id, its PlaylistItem and an int state.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;

public interface OnDataReceivedListener {
	void onDataReceived(int id, PlaylistItem item, int state);
}
