/*
 * Callback that receives an id and its PlaylistItem, with no state.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;

public interface OnItemDataListener {
	void onItemData(int id, PlaylistItem item);
}
