package com.google.android.gms.internal.ads;

import java.io.Serializable;

/**
 * Stand-in for the ads SDK's attribution list item (the SDK is not served here): a value that a
 * Parcel can carry.
 */
public class u1 implements Serializable {
}
