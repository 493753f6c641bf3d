/*
 * Binder callback interface with two argument-free calls, onStart and onStop, laid out in the
 * usual AIDL stub and proxy form. Stub is the receiving side: onTransact checks the interface
 * token and dispatches on the transaction code. Proxy is the sending side: it writes the token,
 * transacts and rethrows any exception the callee reported. asInterface returns the local object
 * for a binder in the same process and a Proxy otherwise.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioServiceCallback extends IInterface {
	/**
	 * Token that both sides write and check; a mismatch makes enforceInterface throw.
	 */
	String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.interfaces.IAudioServiceCallback";
	
	public void onStart() throws RemoteException;
	public void onStop() throws RemoteException;
	
	public static abstract class Stub extends Binder implements IAudioServiceCallback {
		/**
		 * Stub and Proxy must share these codes: onStart is FIRST_CALL_TRANSACTION and onStop is
		 * the one after it.
		 */
		static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 1;
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IAudioServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from this process yields its own Stub, so calls skip parceling; a remote
			// binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof IAudioServiceCallback)) {
				return ((IAudioServiceCallback) iin);
			}
			return new Proxy(obj);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only user transaction codes carry the token; system codes such as
			// INTERFACE_TRANSACTION do not.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onStart: {
					this.onStart();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onStop: {
					this.onStop();
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		private static class Proxy implements IAudioServiceCallback {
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
			public void onStart() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onStart, data, reply, 0);
					// Rethrows an exception that the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Recycled in finally so the pooled Parcels go back even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void onStop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onStop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	/**
	 * Does nothing on either call, and asBinder returns null.
	 */
	class EmptyAudioServiceCallback implements IAudioServiceCallback {
		@Override
		public void onStart() throws RemoteException {
		
		}
		
		@Override
		public void onStop() throws RemoteException {
		
		}
		
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
