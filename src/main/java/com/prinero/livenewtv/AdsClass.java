/*
 * Shows one Facebook full-screen ad each time it is asked, for the activity given at construction.
 * A new ad object is built and loaded on every call, and it is shown from the listener's load
 * callback, so display only follows a successful load.
 */
package com.prinero.livenewtv;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Shows Facebook full-screen ads for the activity it was made with.
 */
public class AdsClass {
    Activity activity;
    /**
     * Replaced on every call. The listener shows whatever ad this field holds when loading
     * finishes, not its own Ad argument.
     */
    InterstitialAd FBinterstitialAd;

    public AdsClass(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads a full-screen ad with R.string.fb_full_id and shows it once it has loaded.
     */
    public void showFacebookFullscreenAds() {
        FBinterstitialAd = new InterstitialAd(activity, activity.getString(R.string.fb_full_id));
        FBinterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // This is the only place show() is called, so an ad that fails to load is never
                // shown.
                FBinterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The listener is set before loading starts so that the onAdLoaded report has somewhere to
        // go.
        FBinterstitialAd.loadAd();
    }
}
