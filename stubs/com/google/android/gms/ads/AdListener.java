package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener (the SDK is not served here): the callback that a failed
 * load would reach. The stand-in loader never fails.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
