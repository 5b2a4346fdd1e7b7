/*
 * Binder interface with a single notification, zoneAlertCallback(key, mode), which ZoneListener
 * calls on each registered client when a zone changes state. Proxy writes the descriptor token,
 * then the key string, then the mode int, and blocks until the reply. Stub reads the arguments
 * back in the same order before calling the client's implementation.
 */
package com.obdalix.OveRoad.Free.remote;

import android.os.IBinder;

public interface ZoneServiceCallback extends android.os.IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.obdalix.OveRoad.Free.remote.ZoneServiceCallback {
		/**
		 * Must equal the token written by Proxy, or enforceInterface rejects the call.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obdalix.OveRoad.Free.remote.ZoneServiceCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.obdalix.OveRoad.Free.remote.ZoneServiceCallback interface, generating a proxy if needed.
		 */
		public static com.obdalix.OveRoad.Free.remote.ZoneServiceCallback asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Callers in the same process get the Stub object directly; remote callers get a
			// Proxy.
			if (((iin != null) && (iin instanceof com.obdalix.OveRoad.Free.remote.ZoneServiceCallback))) {
				return ((com.obdalix.OveRoad.Free.remote.ZoneServiceCallback) iin);
			}
			return new com.obdalix.OveRoad.Free.remote.ZoneServiceCallback.Stub.Proxy(obj);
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
				case TRANSACTION_zoneAlertCallback: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					// Arguments are read in the order Proxy writes them: key first, then mode.
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					this.zoneAlertCallback(_arg0, _arg1);
					// Lets Proxy's readException complete without throwing.
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.obdalix.OveRoad.Free.remote.ZoneServiceCallback {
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
			public void zoneAlertCallback(java.lang.String key, int mode) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(mode);
					// With flags 0 the sender waits until the client's implementation returns, so
					// a broadcast in ZoneListener waits on each client in turn.
					mRemote.transact(Stub.TRANSACTION_zoneAlertCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The only call code of this interface, shared by Stub and Proxy.
		 */
		static final int TRANSACTION_zoneAlertCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void zoneAlertCallback(java.lang.String key, int mode) throws android.os.RemoteException;
}
