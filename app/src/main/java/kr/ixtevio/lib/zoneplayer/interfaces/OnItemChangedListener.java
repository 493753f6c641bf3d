/*
 * Single-method callback interface; a lambda can implement it and receives the item object itself.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import kr.ixtevio.lib.zoneplayer.data.NamedPlaylistItem;

public interface OnItemChangedListener {
	/**
	 * A tapped row of LabeledTimeAdapter: its position and its item.
	 */
	void onItemChanged(int position, NamedPlaylistItem item);
}
