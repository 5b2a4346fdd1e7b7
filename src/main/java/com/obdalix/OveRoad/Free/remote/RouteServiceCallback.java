/*
 * Carries one Location across processes to a client as a blocking binder call. Stub is the
 * receiving side: onTransact checks the interface token, rebuilds the Location from the parcel and
 * calls the implementer's onLocationChanged. Proxy is the sending side: it writes the token, a
 * null flag and the Location, waits on transact and rethrows any exception the receiver reported.
 * asInterface picks between them and returns the local object itself when caller and stub share a
 * process.
 */
package com.obdalix.OveRoad.Free.remote;

import android.os.IBinder;

/**
 * Binder interface the route listener uses to pass each location fix to clients.
 */
public interface RouteServiceCallback extends android.os.IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.obdalix.OveRoad.Free.remote.RouteServiceCallback {
		/**
		 * Written by the proxy and checked by enforceInterface; both ends must hold the same
		 * string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obdalix.OveRoad.Free.remote.RouteServiceCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.obdalix.OveRoad.Free.remote.RouteServiceCallback interface, generating a proxy if needed.
		 */
		public static com.obdalix.OveRoad.Free.remote.RouteServiceCallback asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from the same process yields the implementation object itself, so calls
			// skip parceling entirely.
			if (((iin != null) && (iin instanceof com.obdalix.OveRoad.Free.remote.RouteServiceCallback))) {
				return ((com.obdalix.OveRoad.Free.remote.RouteServiceCallback) iin);
			}
			return new com.obdalix.OveRoad.Free.remote.RouteServiceCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onLocationChanged: {
					// Throws if the sender's token differs from DESCRIPTOR, before any argument is
					// read.
					data.enforceInterface(DESCRIPTOR);
					android.location.Location _arg0;
					// A leading 0 marks a null location; otherwise the location follows.
					if ((0 != data.readInt())) {
						_arg0 = android.location.Location.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.onLocationChanged(_arg0);
					// Lets the proxy's readException see that the call ended without error.
					reply.writeNoException();
					return true;
				}
			}
			// Codes other than this interface's go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.obdalix.OveRoad.Free.remote.RouteServiceCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onLocationChanged(android.location.Location location) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((location != null)) {
						_data.writeInt(1);
						location.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 make this a blocking call that returns once the receiver has written
					// its reply.
					mRemote.transact(Stub.TRANSACTION_onLocationChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Must match the code used by the other end of the binder.
		 */
		static final int TRANSACTION_onLocationChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void onLocationChanged(android.location.Location location) throws android.os.RemoteException;
}
