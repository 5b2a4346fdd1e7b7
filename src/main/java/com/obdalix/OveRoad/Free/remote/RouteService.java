/*
 * Binder interface through which a client registers or unregisters a RouteServiceCallback with the
 * route side of the service. Stub is the receiving end: onTransact checks the descriptor token,
 * turns the incoming binder back into a callback and calls the abstract method. Proxy is the
 * sending end and writes the token and binder into a parcel before transacting with the matching
 * code. asInterface chooses between the two, so callers in the same process skip marshalling.
 */
package com.obdalix.OveRoad.Free.remote;

import android.os.IBinder;

public interface RouteService extends android.os.IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.obdalix.OveRoad.Free.remote.RouteService {
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in Stub. Both
		 * sides must use the same string, or enforceInterface rejects the call with an exception.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obdalix.OveRoad.Free.remote.RouteService";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.obdalix.OveRoad.Free.remote.RouteService interface, generating a proxy if needed.
		 */
		public static com.obdalix.OveRoad.Free.remote.RouteService asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns the Stub itself only when obj belongs to this process;
			// otherwise obj is a remote reference and calls go through Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.obdalix.OveRoad.Free.remote.RouteService))) {
				return ((com.obdalix.OveRoad.Free.remote.RouteService) iin);
			}
			return new com.obdalix.OveRoad.Free.remote.RouteService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
				// Answers the framework's descriptor query with the interface name.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					com.obdalix.OveRoad.Free.remote.RouteServiceCallback _arg0;
					// A null binder gives a null callback, which is passed straight to
					// registerCallback.
					_arg0 = com.obdalix.OveRoad.Free.remote.RouteServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					// Marks success so that Proxy's readException returns without throwing.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					com.obdalix.OveRoad.Free.remote.RouteServiceCallback _arg0;
					_arg0 = com.obdalix.OveRoad.Free.remote.RouteServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallback(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.obdalix.OveRoad.Free.remote.RouteService {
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
			public void registerCallback(com.obdalix.OveRoad.Free.remote.RouteServiceCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of being dereferenced.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Flags 0 makes this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// Rethrows any exception the remote side recorded in the reply.
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even if transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(com.obdalix.OveRoad.Free.remote.RouteServiceCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and must match between Stub and Proxy. Each added
		 * method takes the next offset.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public void registerCallback(com.obdalix.OveRoad.Free.remote.RouteServiceCallback cb) throws android.os.RemoteException;

	public void unregisterCallback(com.obdalix.OveRoad.Free.remote.RouteServiceCallback cb) throws android.os.RemoteException;
}
