/*
 * Turns each ISidebarCallBack call into a Binder transaction on the remote binder. It writes the
 * interface token and arguments, blocks until the reply comes back, rethrows any exception the
 * stub reported, and recycles both parcels.
 */
package com.sysatix.sidebarlauncher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of ISidebarCallBack: marshals each call as a transaction (1 ping, 2 sendPair) to
 * the remote SidebarCallBackStub.
 */
class SidebarCallBackProxy implements ISidebarCallBack {
	/**
	 * Must match the descriptor the stub checks, or the remote side rejects the call.
	 */
	private static final String DESCRIPTOR = "com.sysatix.sidebarlauncher.ISidebarCallBack";
	private final IBinder remote;

	SidebarCallBackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void ping() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Flags 0 make the call synchronous: it blocks until the stub has replied.
			remote.transact(1, data, reply, 0);
			// Rethrows an exception that the stub wrote into the reply.
			reply.readException();
		} finally {
			// Both parcels are recycled in finally, even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void sendPair(String key, String value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Key first, then value; the stub must read them in that order.
			data.writeString(key);
			data.writeString(value);
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
