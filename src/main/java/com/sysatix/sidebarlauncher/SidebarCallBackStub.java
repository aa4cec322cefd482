/*
 * Receives ISidebarCallBack calls over Binder and dispatches them to the abstract ping and
 * sendPair methods, which a subclass implements. asInterface gives callers the local object when
 * the binder lives in the same process, and otherwise a SidebarCallBackProxy that wraps the remote
 * binder. Both sides must use the same descriptor string and the same transaction codes: 1 for
 * ping and 2 for sendPair.
 */
package com.sysatix.sidebarlauncher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SidebarCallBackStub extends Binder implements ISidebarCallBack {
    public SidebarCallBackStub() {
        // Registering the descriptor makes queryLocalInterface on this binder return this object,
        // which is how asInterface avoids a proxy inside the process.
        attachInterface(this, "com.sysatix.sidebarlauncher.ISidebarCallBack");
    }
    
    /**
     * Cast an IBinder object into an ISidebarCallBack interface,
     * generating a proxy if needed.
     */
    public static ISidebarCallBack asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iIn = binder.queryLocalInterface("com.sysatix.sidebarlauncher.ISidebarCallBack");
        if (iIn != null && (iIn instanceof ISidebarCallBack)) {
            return (ISidebarCallBack) iIn;
        }
        return new SidebarCallBackProxy(binder);
    }
    
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                // Answers the framework's descriptor query; this code makes no enforceInterface
                // check.
                reply.writeString("com.sysatix.sidebarlauncher.ISidebarCallBack");
                return true;
                
            // ping()
            case 1: 
                // enforceInterface throws a SecurityException if the caller did not write this
                // descriptor first.
                data.enforceInterface("com.sysatix.sidebarlauncher.ISidebarCallBack");
                ping();
                reply.writeNoException();
                return true;
                
            // sendPair(key, value)
            case 2:
                data.enforceInterface("com.sysatix.sidebarlauncher.ISidebarCallBack");
                // Reads must follow the order the caller wrote, key then value; readString may
                // give null for either.
                String key = data.readString();
                String value = data.readString();
                sendPair(key, value);
                reply.writeNoException();
                return true;
        }
        
        return super.onTransact(code, data, reply, flags);
    }
}
