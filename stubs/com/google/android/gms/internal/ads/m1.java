package com.google.android.gms.internal.ads;

import android.os.IInterface;

import java.util.List;

/**
 * Stand-in for the ads SDK's attribution interface (the SDK is not served here): a text and a
 * list of items.
 */
public interface m1 extends IInterface {

    String O();

    List<u1> G0();
}
