/*
 * Binder interface with two calls, a ping and one string key and value pair; each can throw
 * RemoteException.
 */
package com.sysatix.sidebarlauncher;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface served by SidebarCallBackStub and sent through SidebarCallBackProxy.
 */
public interface ISidebarCallBack extends IInterface {
	void ping() throws RemoteException;

	void sendPair(String key, String value) throws RemoteException;
}
