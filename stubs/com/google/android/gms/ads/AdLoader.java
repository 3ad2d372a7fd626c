package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the ads SDK's AdLoader (the SDK is not served here). It makes no network call:
 * each load hands one placeholder ad to the loaded-listener on the main thread a short while
 * later, as a network answer would come.
 */
public class AdLoader {

    private static final long ANSWER_DELAY_MS = 500;

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    /**
     * Unlike the SDK's network request, which may fail, this stub always posts one placeholder ad
     * ANSWER_DELAY_MS later.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(
                        "Placeholder ad", "No ads are loaded in this build.", "Continue"));
            }
        }, ANSWER_DELAY_MS);
    }

    public static class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        /**
         * The listener is ignored here, unlike the SDK.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(loadedListener);
        }
    }
}
