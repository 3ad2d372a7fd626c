package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the ads SDK's binder base (the SDK is not served here): a Binder that answers
 * queryLocalInterface with itself and hands each transaction to a().
 */
public abstract class d52 extends Binder implements IInterface {

    protected d52(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected abstract boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return a(code, data, reply, flags) || super.onTransact(code, data, reply, flags);
    }
}
