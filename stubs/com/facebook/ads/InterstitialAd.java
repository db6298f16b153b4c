// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here (see README).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * loadAd() fills at once. show() of a loaded ad logs it as shown, reports it displayed and then
 * dismissed, as if the viewer closed it at once, and uses it up; show() of an unloaded ad reports
 * an error. A listener is optional.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean show() {
        if (!loaded) {
            if (listener != null) {
                listener.onError(this, new AdError());
            }
            return false;
        }
        loaded = false;
        Log.i("InterstitialAd", "shown " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
