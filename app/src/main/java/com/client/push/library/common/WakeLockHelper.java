/*
 * Keeps one process-wide wake lock in a static field: acquireWakeLock creates and acquires it only
 * when none exists, and releaseWakeLock releases it and clears the reference so the next acquire
 * creates a new one.
 */
package com.client.push.library.common;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
	private static PowerManager.WakeLock wakeLock;


	public static void acquireWakeLock(Context context) {
        // While a lock exists a second call does not acquire again, so one release balances any
        // number of acquires.
        if (wakeLock != null) return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "MPUSH:I'm your father");
        wakeLock.acquire();
    }

    public synchronized static void releaseWakeLock() {
		if (wakeLock != null) {
			try {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}

				wakeLock = null;
			} catch (Exception e) {
			}
		} else {
			PushLog.logError("info", "wakelock reference is null");
		}
	}
}
