/*
 * Holds one cache file; the reference is final and set once.
 */
package kr.co.ixtevio.dash;

import java.io.File;

/**
 * One cached file of FileCache.
 */
class CacheEntry {
	final File file;

	CacheEntry(File file) {
		this.file = file;
	}
}
