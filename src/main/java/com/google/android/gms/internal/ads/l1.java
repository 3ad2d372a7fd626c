/*
 * Receiving side of the binder interface registered under the IAttributionInfo descriptor. The
 * static a turns an IBinder into an m1, and the instance a answers incoming transactions with the
 * results of O and G0.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

public abstract class l1 extends d52 implements m1 {

    public l1() {
        super("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
    }

    /**
     * Returns null for a null binder. Returns the binder's own object when queryLocalInterface
     * finds an m1 under this descriptor in the same process, and otherwise a new o1 wrapping the
     * binder.
     */
    public static m1 a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
        if (localInterface instanceof m1) {
            return (m1) localInterface;
        }
        return new o1(binder);
    }

    @Override
    protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
        if (code == 2) {
            String value = O();
            reply.writeNoException();
            reply.writeString(value);
            return true;
        }
        if (code != 3) {
            return false;
        }
        List<u1> list = G0();
        reply.writeNoException();
        reply.writeList(list);
        return true;
    }
}
