/*
 * Declares the download service's binder contract: queue control (start, stop, pause, resume),
 * adding and cancelling single items with an item listener, a current-task slot and callback
 * registration. Stub only attaches itself under DESCRIPTOR and marshals no transactions, so every
 * call goes straight to the implementing object as an ordinary method call.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of DownloadService4. The caller hands over a task with setCurrentTask and
 * starts it; the end of each task reaches the registered DownloadServiceCallbacks. The service
 * runs in the app's own process, so asInterface gives the local Stub.
 */
public interface DownloadService extends IInterface {
	String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.interfaces.DownloadService";

	@Deprecated
	int getState() throws RemoteException;

	void startDownload(MediaInfo item, IDownloadItemListener listener) throws RemoteException;

	void start() throws RemoteException;

	void stop() throws RemoteException;

	void pause() throws RemoteException;

	void resume() throws RemoteException;

	void setCurrentTask(PlayerStateParcelable item) throws RemoteException;

	PlayerStateParcelable getTask() throws RemoteException;

	int addTask(ContentInfo item, IDownloadItemListener listener) throws RemoteException;

	@Deprecated
	boolean removeTask(int taskId) throws RemoteException;

	boolean cancelTask(int taskId) throws RemoteException;

	boolean registerCallback(DownloadServiceCallback cb) throws RemoteException;

	boolean unregisterCallback(DownloadServiceCallback cb) throws RemoteException;

	boolean isDownloading() throws RemoteException;

	@Deprecated
	long getTotalBytes() throws RemoteException;

	public static abstract class Stub extends Binder implements DownloadService {
		public Stub() {
			// Registering under DESCRIPTOR is what lets queryLocalInterface below find this
			// object.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder, or one of another interface, gives null.
		 */
		public static DownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A proxy from another process has no local interface, so it also ends at null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof DownloadService) {
				return (DownloadService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
