/*
 * Keeps the swipe state and drag lock of each SwipeLayout under a caller-chosen string id, so a
 * reused layout view shows the right state for whatever id it is bound to. bind attaches a layout
 * to an id, applies the stored state without animation, and installs a listener that writes every
 * drag state change back into states. openLayout and closeLayout change states and animate any
 * bound layout. States 2 and 3 count as open; 0, 1 and 4 count as closed. Only the states map, not
 * locks, goes through saveState and restoreState.
 */
package kr.ixtevio.lib.zoneplayer.swipelayout;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeStateKeeper {

	/**
	 * Key under which saveState nests the id-to-state bundle; restoreState reads only this key, so
	 * both must use the same value.
	 */
	private static final String SAVE_STATE_KEY = "ViewBinderHelper_Bundle_Map_Key";

	//SwipeLayout ID, SwipeLayout STATE
	private Map<String, Integer> states = Collections.synchronizedMap(new HashMap<String, Integer>());

	//SwipeLayout ID, SwipeLayout INSTANCE
	private Map<String, SwipeLayout> layouts = Collections.synchronizedMap(new HashMap<String, SwipeLayout>());

	/**
	 * Ids stay here even before a layout is bound to them, so bind can apply the lock at the end.
	 */
	private Set<String> lockedIds = Collections.synchronizedSet(new HashSet<String>());

	private volatile boolean openOnlyOne = false;
	private final Object stateLock = new Object();

	private void closeOthers(String exceptId, SwipeLayout exceptLayout) {
		synchronized (stateLock) {
			// Acts only once at least two layouts are open: it then marks every other id as 0 and
			// closes every other bound layout with animation.
			if (countOpen() > 1) {
				for (Map.Entry<String, Integer> entry : states.entrySet()) {
					if (!entry.getKey().equals(exceptId)) {
						entry.setValue(0);
					}
				}
				for (SwipeLayout swipeLayout : layouts.values()) {
					if (swipeLayout != exceptLayout) {
						swipeLayout.close(true);
					}
				}
			}
		}
	}

	// counts the layouts whose stored state is 2 or 3
	private int countOpen() {
		int openCount = 0;
		for (int state : states.values()) {
			if (state == 2 || state == 3) {
				openCount++;
			}
		}
		return openCount;
	}

	private void updateLock(boolean lock, String... ids) {
		if (ids != null && ids.length != 0) {
			if (lock) {
				this.lockedIds.addAll(Arrays.asList(ids));
			} else {
				this.lockedIds.removeAll(Arrays.asList(ids));
			}

			for (String id : ids) {
				SwipeLayout swipeLayout = this.layouts.get(id);
				if (swipeLayout != null) {
					swipeLayout.setLockDrag(lock);
				}
			}
		}
	}

	public void bind(final SwipeLayout layout, final String id) {
		if (layout.shouldRequestLayout()) {
			layout.requestLayout();
		}
		// Drops the entry this instance held under an earlier id, so a reused view is not listed
		// under two ids and is not moved by calls for its old id.
		layouts.values().remove(layout);
		layouts.put(id, layout);

		layout.abort();
		layout.setDragStateChangeListener(new SwipeLayout.DragStateListener() {
			@Override
			public void onDragStateChanged(int status) {
				states.put(id, status);
				if (openOnlyOne) {
					closeOthers(id, layout);
				}
			}
		});

		// first, restore the stored state without animation
		if (!this.states.containsKey(id)) {
			this.states.put(id, 0);
			layout.close(false);
		} else {
			int status = this.states.get(id);
			if (status == 0 || status == 1 || status == 4) {
				layout.close(false);
			} else {
				layout.open(false);
			}
		}

		// second, set drag lock
		layout.setLockDrag(this.lockedIds.contains(id));
	}

	public void closeLayout(String id) {
		synchronized (stateLock) {
			this.states.put(id, 0);

			if (layouts.containsKey(id)) {
				layouts.get(id).close(true);
			}
		}
	}

	public void lockLayouts(String... ids) {
		updateLock(true, ids);
	}

	public void openLayout(String id) {
		synchronized (stateLock) {
			this.states.put(id, 2);

			if (layouts.containsKey(id)) {
				layouts.get(id).open(true);
			} else if (this.openOnlyOne) {
				// The id has no bound layout, so exceptLayout is null and every bound layout is
				// closed when two or more are open.
				closeOthers(id, layouts.get(id));
			}
		}
	}

	public void restoreState(Bundle inState) {
		if (inState == null) {
			return;
		}

		if (inState.containsKey(SAVE_STATE_KEY)) {
			final HashMap<String, Integer> restoredMap = new HashMap<String, Integer>();

			Bundle restoredBundle = inState.getBundle(SAVE_STATE_KEY);
			Set<String> ids = restoredBundle.keySet();

			if (ids != null) {
				for (String id : ids) {
					restoredMap.put(id, (int) restoredBundle.getInt(id));
				}
			}

			// Replaces the whole map, so ids held before the restore that are not in the bundle
			// are forgotten.
			this.states = restoredMap;
		}
	}

	public void saveState(Bundle outState) {
		if (outState == null) {
			return;
		}

		Bundle bundleMap = new Bundle();
		for (Map.Entry<String, Integer> entry : states.entrySet()) {
			bundleMap.putInt(entry.getKey(), entry.getValue());
		}

		outState.putBundle(SAVE_STATE_KEY, bundleMap);
	}

	public void setOpenOnlyOne(boolean openOnlyOne) {
		this.openOnlyOne = openOnlyOne;
	}

	public void unlockLayouts(String... ids) {
		updateLock(false, ids);
	}
}
