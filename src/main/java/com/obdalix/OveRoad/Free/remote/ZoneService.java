/*
 * Declares the cross-process operations on proximity zones: add one from a center and an edge
 * location with a mode, update or remove one by index, clear all, and register or unregister
 * ZoneServiceCallback listeners. Proxy flattens each call into a parcel in a fixed field order and
 * blocks on transact; Stub's onTransact reads the same fields back in the same order and calls the
 * implementation. The two sides share only DESCRIPTOR and the TRANSACTION codes, so a change to
 * any method's parameters has to be made both in the Proxy writer and in the matching onTransact
 * case.
 */
package com.obdalix.OveRoad.Free.remote;

import android.os.IBinder;

/**
 * Binder interface for registering zone callbacks and managing proximity zones across processes.
 */
public interface ZoneService extends android.os.IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.obdalix.OveRoad.Free.remote.ZoneService {
		/**
		 * Must equal the token the other process writes; enforceInterface throws on a mismatch.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obdalix.OveRoad.Free.remote.ZoneService";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.obdalix.OveRoad.Free.remote.ZoneService interface, generating a proxy if needed.
		 */
		public static com.obdalix.OveRoad.Free.remote.ZoneService asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same-process callers get the implementation object itself and skip parceling.
			if (((iin != null) && (iin instanceof com.obdalix.OveRoad.Free.remote.ZoneService))) {
				return ((com.obdalix.OveRoad.Free.remote.ZoneService) iin);
			}
			// Any other binder is wrapped, so each call on the result is parceled and sent through
			// transact.
			return new com.obdalix.OveRoad.Free.remote.ZoneService.Stub.Proxy(obj);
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
				case TRANSACTION_registerCallback: {
					// Every case checks the token first, so a parcel built for another interface
					// is refused before any field is read.
					data.enforceInterface(DESCRIPTOR);
					com.obdalix.OveRoad.Free.remote.ZoneServiceCallback _arg0;
					// The sender's callback arrives as a binder and is turned back into a
					// ZoneServiceCallback before registerCallback sees it.
					_arg0 = com.obdalix.OveRoad.Free.remote.ZoneServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					com.obdalix.OveRoad.Free.remote.ZoneServiceCallback _arg0;
					_arg0 = com.obdalix.OveRoad.Free.remote.ZoneServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_addProximity: {
					data.enforceInterface(DESCRIPTOR);
					// Each location comes behind a flag int, 0 for null, in the order the Proxy
					// writes them: center, edge, then the mode int.
					android.location.Location _arg0;
					if ((0 != data.readInt())) {
						_arg0 = android.location.Location.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					android.location.Location _arg1;
					if ((0 != data.readInt())) {
						_arg1 = android.location.Location.CREATOR.createFromParcel(data);
					} else {
						_arg1 = null;
					}
					int _arg2;
					_arg2 = data.readInt();
					// A null center or edge is passed on unchanged; this side checks neither the
					// locations nor the mode.
					this.addProximity(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeProximity: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					// Passed on without a range check; what an out-of-range index does is left to
					// the implementation.
					_arg0 = data.readInt();
					this.removeProximity(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_updateProximity: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					// Here the index comes first and the edge block second, the reverse of
					// addProximity's locations-then-int layout.
					_arg0 = data.readInt();
					android.location.Location _arg1;
					if ((0 != data.readInt())) {
						_arg1 = android.location.Location.CREATOR.createFromParcel(data);
					} else {
						_arg1 = null;
					}
					this.updateProximity(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeAllProximity: {
					data.enforceInterface(DESCRIPTOR);
					// Carries no arguments, only the interface token.
					this.removeAllProximity();
					reply.writeNoException();
					return true;
				}
			}
			// Codes outside the six above fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.obdalix.OveRoad.Free.remote.ZoneService {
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
			public void registerCallback(com.obdalix.OveRoad.Free.remote.ZoneServiceCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than skipped.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Flags 0 make transact block until the other side has run registerCallback
					// and written its reply.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// Rethrows on this side any exception the implementation reported through the
					// reply.
					_reply.readException();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(com.obdalix.OveRoad.Free.remote.ZoneServiceCallback cb) throws android.os.RemoteException {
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

			@Override
			public void addProximity(android.location.Location centerLoc, android.location.Location edgeLoc, int mode) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 1 followed by the location, or a lone 0 for null; onTransact reads the
					// flag first to know whether a location follows.
					if ((centerLoc != null)) {
						_data.writeInt(1);
						centerLoc.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if ((edgeLoc != null)) {
						_data.writeInt(1);
						edgeLoc.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Written last; moving it ahead of the locations would make onTransact read a
					// location flag as the mode.
					_data.writeInt(mode);
					mRemote.transact(Stub.TRANSACTION_addProximity, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeProximity(int index) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					mRemote.transact(Stub.TRANSACTION_removeProximity, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void updateProximity(int index, android.location.Location edgeLoc) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Index first, then the edge block, the order the receiving case reads them
					// in.
					_data.writeInt(index);
					if ((edgeLoc != null)) {
						_data.writeInt(1);
						edgeLoc.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_updateProximity, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeAllProximity() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is sent; no arguments follow.
					mRemote.transact(Stub.TRANSACTION_removeAllProximity, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * These codes must stay identical on both ends. Reordering or renumbering them breaks
		 * clients built against the current values.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_addProximity = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_removeProximity = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_updateProximity = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_removeAllProximity = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

	public void registerCallback(com.obdalix.OveRoad.Free.remote.ZoneServiceCallback cb) throws android.os.RemoteException;

	public void unregisterCallback(com.obdalix.OveRoad.Free.remote.ZoneServiceCallback cb) throws android.os.RemoteException;

	/**
	 * Either location may be null; the transport carries a null through its 0 flag.
	 */
	public void addProximity(android.location.Location centerLoc, android.location.Location edgeLoc, int mode) throws android.os.RemoteException;

	public void removeProximity(int index) throws android.os.RemoteException;

	public void updateProximity(int index, android.location.Location edgeLoc) throws android.os.RemoteException;

	public void removeAllProximity() throws android.os.RemoteException;
}
