/*
 * Android Handler that holds its target only through a weak reference; getReferent returns null
 * once the target is collected.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private WeakReference<T> reference;
	
	public WeakHandler(T target) {
		super();
		reference = new WeakReference<T>(target);
	}
	
	public T getReferent() {
		if(reference != null) {
			return reference.get();
		} else {
			return null;
		}
	}
}
