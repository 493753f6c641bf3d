/*
 * Declares the single onProgress callback as a binder interface. Its Stub attaches itself under
 * DESCRIPTOR and returns itself as the binder, so calls reach the implementation directly as
 * ordinary method calls.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback DownloadService4 reports to when a task ends: onProgress(key of the item, its
 * state: 2 stopped, 3 done, 1 failed). The service runs in the app's own process, so the callback
 * is always the local Stub.
 */
public interface DownloadServiceCallback extends IInterface {
	String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.interfaces.DownloadServiceCallback";

	void onProgress(int id, int state) throws RemoteException;

	public static abstract class Stub extends Binder implements DownloadServiceCallback {
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
