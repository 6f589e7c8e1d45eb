/*
 * Makes the advertising id service's two calls on a raw binder by building the parcels by hand,
 * with no generated stub. Each call writes the interface token, transacts by call code, rethrows
 * any remote exception carried in the reply and then reads the result.
 */
package com.baidu.adsbusiness.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls Play services' advertising id service through its binder (the AIDL interface
 * com.google.android.gms.ads.identifier.internal.IAdvertisingIdService: 1 = getId,
 * 2 = isLimitAdTrackingEnabled(boolean)).
 */
class AdIdBinderWrapper {
    /**
     * The token must match the service's interface name exactly, or the remote side rejects the
     * transaction.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final IBinder binder;

    AdIdBinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Flag 0 makes the call synchronous, so this blocks until the service answers.
            binder.transact(1, data, reply, 0);
            // Must come before reading the result: it throws if the service reported an exception
            // and otherwise skips the reply's status header.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The hint goes as an int, 1 for true and 0 for false, and the reply is read the same
            // way: any non-zero value means limited.
            data.writeInt(defaultHint ? 1 : 0);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
