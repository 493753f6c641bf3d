/*
 * Exposes two static objects created once when the class loads: the Kotlin Metadata annotation
 * class and a single shared lock.
 */
package app.metadata;

import kotlin.Metadata;

public final class MetadataHolder {

	private static final Class<Metadata> METADATA_CLASS = Metadata.class;

	/**
	 * Every caller of getLock receives this same instance, so blocks synchronized on it exclude
	 * one another program-wide.
	 */
	private static final Object LOCK = new Object();

	public static final Object getLock() {
		return LOCK;
	}

	public static final Class getMetadataClass() {
		return METADATA_CLASS;
	}
}
