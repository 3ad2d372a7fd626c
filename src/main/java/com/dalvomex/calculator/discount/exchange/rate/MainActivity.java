/*
 * Runs the start screen that leads into MainFragmentActivity. Each onResume counts the launch for
 * the rating prompt, and if the AGGRESSMENTFLAG agreement flag is stored it moves straight on to
 * MainFragmentActivity; otherwise it preloads a native ad and waits for the start button. Pressing
 * start stores that flag and a no-ads timestamp, then shows the loaded ad in a full-screen dialog
 * whose close button appears after two seconds and opens MainFragmentActivity. If no ad is ready,
 * InterstitialsAdStart opens instead. The loader callback, the dialog and onDestroy share the
 * nativeAd and nativeAdView fields, so the ad must finish loading before start is pressed for the
 * dialog to appear.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MainActivity extends Activity {

    /**
     * These mirror the BANNERFREEDATA preferences; loadBannerFreeData fills them and
     * saveBannerFreeData writes both back.
     */
    private long noAdsTimestamp, noDialogTimestamp;
    /**
     * Set to SUCCESS or FAIL by the ad loader callbacks.
     */
    private String adStatus;
    /**
     * appCount and the two flags mirror the RATINGDATA preferences, which are read and rewritten
     * on every onResume.
     */
    private int appCount;
    private boolean rateFlag, showRateFlag;


    /**
     * Set by the loader callback and released before each new request and in onDestroy.
     * showAdDialog checks both for null to decide whether the ad dialog can be shown.
     */
    private UnifiedNativeAd nativeAd = null;
    private UnifiedNativeAdView nativeAdView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    /**
     * Registers each asset view with the ad view and then fills it. Each step sits in its own try
     * block, so a missing view or a view of an unexpected type skips only that asset. setNativeAd
     * comes last, after every asset view is registered.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        if (nativeAd == null || adView == null)
            return;

        try {
            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        } catch (Exception e) {
        }

        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception e) {
        }
        try {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        } catch (Exception e) {
        }
        try {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception e) {
        }

        try {
            // Hide the icon view when the ad has no icon.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }


        // A missing icon is removed from the layout with GONE, while a missing price, store or
        // rating uses INVISIBLE and keeps its space. These three share one try block, so a failure
        // in one skips the ones after it.
        try {
            // Optional assets are hidden when missing.
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        try {
            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
        }

    }

    /**
     * Destroys any earlier ad and view before a new request, so at most one loaded ad is held.
     * Loading is asynchronous: the fields stay null until the success callback runs, and remain
     * null if loading fails.
     */
    private void loadNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }

        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    nativeAd = unifiedNativeAd;

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent; showAdDialog later attaches it to the dialog's
                    // frame.
                    nativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_button_content, null);

                    populateAdView(unifiedNativeAd, nativeAdView);

                    adStatus = "SUCCESS";
                }
            });


            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("ExampleCalc", "StartAd Fail:" + errorCode);
                    adStatus = "FAIL";
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }

    }

    private void loadBannerFreeData()
    {
        SharedPreferences sp;

        sp = getSharedPreferences("BANNERFREEDATA", MODE_PRIVATE);
        // A key that was never saved reads as 0.
        noAdsTimestamp = sp.getLong("NOADSTIMESTAMP", 0);
        noDialogTimestamp = sp.getLong("NODIALOGTIMESTAMP", 0);
    }

    /**
     * Builds a full-screen untitled dialog around the preloaded ad view. Neither the back key nor
     * an outside touch can dismiss it, so the close button is the only way on.
     */
    private void showAdDialog()
    {
        final Dialog dialog = new Dialog(MainActivity.this);
        FrameLayout adFrameLayout;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.native_button);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if ( isFinishing() )
                    return;

            }
        });

        adFrameLayout = dialog.findViewById(R.id.adLayout);
        // Without a loaded ad, or without the frame in the layout, the dialog is never shown:
        // InterstitialsAdStart opens and this screen finishes.
        if ( adFrameLayout == null || nativeAd == null || nativeAdView == null ) {
            Intent intent = new Intent(MainActivity.this, InterstitialsAdStart.class);
            startActivity(intent);

            finish();
        }
        else {
            final Button button = dialog.findViewById(R.id.closeBtn);
            if (button != null) {
                // Hidden at first; the thread below reveals it after the delay.
                button.setVisibility(View.INVISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing opens MainFragmentActivity and finishes this screen, so Back
                        // does not return here.
                        dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, MainFragmentActivity.class);
                        startActivity(intent);

                        finish();
                    }
                });
            }

            // A view can have only one parent, and addView throws if the child already has one, so
            // the ad view is detached from any earlier parent. The frame is also emptied so only
            // this ad shows.
            View view = nativeAdView;
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            if (adFrameLayout.getChildCount() > 0)
                adFrameLayout.removeAllViews();

            adFrameLayout.addView(nativeAdView);

            // Waits 2000 ms off the UI thread, then posts the visibility change back with
            // runOnUiThread, since views may only be changed on the UI thread. If the sleep is
            // interrupted, the reveal is skipped.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Show the close button after the delay

                                if (button != null) {
                                    button.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (Exception ee) {
                    }
                }
            });
            thread.start();

            dialog.show();
        }
    }

    /**
     * Order matters here. The agreement flag is committed before leaving, so the next onResume
     * goes straight to MainFragmentActivity. The banner data is loaded before saving, so
     * noDialogTimestamp keeps its stored value while noAdsTimestamp takes the current time.
     */
    View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences sp;

            sp = getSharedPreferences("AGGRESSMENTDATA", MODE_PRIVATE);
            sp.edit().putBoolean("AGGRESSMENTFLAG", true).commit();

            loadBannerFreeData();
            noAdsTimestamp = System.currentTimeMillis();
            saveBannerFreeData();

            showAdDialog();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp;
        boolean isAgreementAccepted;

        sp = getSharedPreferences("AGGRESSMENTDATA", MODE_PRIVATE);
        isAgreementAccepted = sp.getBoolean("AGGRESSMENTFLAG", false);

        loadRatingData();
        // The launch count rises on every resume, and showRateFlag is set only when the count
        // reaches exactly 2. For example, a stored 1 becomes 2 and sets the flag, while later
        // counts leave the stored flag as it is.
        if ( ++appCount == 2 )
            showRateFlag = true;
        saveRatingData();

        // Finishing after starting the next screen removes this one from the back stack, so Back
        // does not return to it.
        if ( isAgreementAccepted ) {
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        }
        else {
            // The ad is requested again on each resume that reaches this branch, replacing any ad
            // loaded earlier.
            loadNativeAd();

            Button button = findViewById(R.id.btnStart);
            if ( button != null )
                button.setOnClickListener(startListener);
         }
    }

    /**
     * Releases the ad objects before the superclass tears down the activity.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        super.onDestroy();
    }


    /**
     * Missing keys read as 0 and false.
     */
    public void loadRatingData() {
        SharedPreferences sp;

        sp = getSharedPreferences("RATINGDATA", MODE_PRIVATE);
        appCount = sp.getInt("APPCOUNT", 0);
        rateFlag = sp.getBoolean("RATEFLAG", false);
        showRateFlag = sp.getBoolean("SHOWFLAG", false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveRatingData() {
        SharedPreferences sp;

        sp = getSharedPreferences("RATINGDATA", MODE_PRIVATE);
        sp.edit().putInt("APPCOUNT", appCount)
                .putBoolean("RATEFLAG", rateFlag)
                .putBoolean("SHOWFLAG", showRateFlag)
                .commit();
    }

    /**
     * Writes both timestamps back together, so the stored pair always matches the current fields.
     */
    public void saveBannerFreeData() {
        SharedPreferences sp;

        sp = getSharedPreferences("BANNERFREEDATA", MODE_PRIVATE);
        sp.edit().putLong("NOADSTIMESTAMP", noAdsTimestamp)
                .putLong("NODIALOGTIMESTAMP", noDialogTimestamp)
                .commit();
    }
}
