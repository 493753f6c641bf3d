/*
 * Binder interface for download progress, completion and error callbacks, in the AIDL stub and
 * proxy layout. Each Proxy method writes the interface token and its arguments into a Parcel in
 * declaration order, then transacts. Stub.onTransact reads the arguments back in the same order
 * and calls the local implementation, so the write order in each Proxy method and the read order
 * in the matching case must stay identical. asInterface picks the local Stub for a binder in the
 * same process and a Proxy otherwise; EmptyDownloadItemListener ignores every call.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadItemListener extends IInterface {
	String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener";
	
	void onDownloadProgress(int id, int state, int progress, long downloadedBytes, long totalBytes, long bytesPerSecond, long remainTime) throws RemoteException;
	void onDownloadComplete(int id, long downloadedBytes, long bytesPerSecond) throws RemoteException;
	void onDownloadError(int id, int state, int progress, String errorDesc, int errorCode, String detail) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IDownloadItemListener {
		/**
		 * Codes follow this list, not the order of the interface methods: complete first, then
		 * error, then progress. Both sides use these constants, so the codes must stay distinct.
		 */
		static final int TRANSACTION_onDownloadComplete = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onDownloadError = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onDownloadProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IDownloadItemListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof IDownloadItemListener)) {
				return ((IDownloadItemListener) iin);
			}
			return new Proxy(obj);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// enforceInterface consumes the token that Proxy wrote first, so the next readInt in
			// each case returns id.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onDownloadComplete: {
					// Java evaluates arguments left to right, so the reads match Proxy's write
					// order: int id, then downloadedBytes, then bytesPerSecond.
					this.onDownloadComplete(data.readInt(), data.readLong(), data.readLong());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onDownloadError: {
					// Reads id, state, progress, errorDesc, errorCode and detail, matching Proxy's
					// int, int, int, string, int, string writes.
					this.onDownloadError(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onDownloadProgress: {
					// Three ints then four longs, the layout that Proxy.onDownloadProgress writes.
					this.onDownloadProgress(data.readInt(), data.readInt(), data.readInt(), data.readLong(), data.readLong(), data.readLong(), data.readLong());
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		private static class Proxy implements IDownloadItemListener {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void onDownloadComplete(int id, long downloadedBytes, long bytesPerSecond) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token goes first, because Stub's enforceInterface reads it before any
					// argument.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeLong(downloadedBytes);
					data.writeLong(bytesPerSecond);
					mRemote.transact(Stub.TRANSACTION_onDownloadComplete, data, reply, 0);
					// Rethrows any exception the callee reported; a normal return left
					// writeNoException in the reply.
					reply.readException();
				} finally {
					// Recycled in finally so the pooled Parcels are returned even if transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void onDownloadError(int id, int state, int progress, String errorDesc, int errorCode, String detail) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeInt(state);
					data.writeInt(progress);
					// writeString accepts null, and readString on the receiving side then returns
					// null.
					data.writeString(errorDesc);
					data.writeInt(errorCode);
					data.writeString(detail);
					mRemote.transact(Stub.TRANSACTION_onDownloadError, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void onDownloadProgress(int id, int state, int progress, long downloadedBytes, long totalBytes, long bytesPerSecond, long remainTime) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeInt(state);
					data.writeInt(progress);
					data.writeLong(downloadedBytes);
					data.writeLong(totalBytes);
					data.writeLong(bytesPerSecond);
					data.writeLong(remainTime);
					// Flag 0 makes this a two-way call: the caller blocks until the callee's
					// onDownloadProgress returns.
					mRemote.transact(Stub.TRANSACTION_onDownloadProgress, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	/**
	 * Every callback is empty, and asBinder returns null.
	 */
	class EmptyDownloadItemListener implements IDownloadItemListener {
		@Override
		public void onDownloadProgress(int id, int state, int progress, long downloadedBytes, long totalBytes, long bytesPerSecond, long remainTime) throws RemoteException {
		
		}
		
		@Override
		public void onDownloadComplete(int id, long downloadedBytes, long bytesPerSecond) throws RemoteException {
		
		}
		
		@Override
		public void onDownloadError(int id, int state, int progress, String errorDesc, int errorCode, String detail) throws RemoteException {
		
		}
		
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
