package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the ads SDK's attribution proxy (the SDK is not served here): sends transaction 2
 * for the text and 3 for the list to the binder, and reads their replies.
 */
public class o1 implements m1 {

    private final IBinder remote;

    o1(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String O() {
        Parcel reply = transact(2);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<u1> G0() {
        Parcel reply = transact(3);
        try {
            return reply.readArrayList(u1.class.getClassLoader());
        } finally {
            reply.recycle();
        }
    }

    private Parcel transact(int code) {
        // The request parcel is sent empty, while a standard AIDL proxy writes the interface
        // descriptor token into it before every transaction.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }
}
