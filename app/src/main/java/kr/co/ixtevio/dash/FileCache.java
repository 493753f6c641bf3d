/*
 * Caches file-backed entries by integer key, counting each entry's size as its file's byte length.
 */
package kr.co.ixtevio.dash;

import android.util.LruCache;

class FileCache extends LruCache<Integer, CacheEntry> {

	public FileCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, Integer key, CacheEntry oldValue, CacheEntry newValue) {
		// Putting the same entry back under its key keeps its file; any other removal or
		// replacement deletes the old file.
		if (newValue == null || newValue != oldValue) {
			oldValue.file.delete();
		}
	}

	@Override
	protected int sizeOf(Integer key, CacheEntry value) {
		return (int) value.file.length();
	}
}
