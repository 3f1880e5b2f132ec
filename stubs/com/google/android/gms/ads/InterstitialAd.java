// Stand-in for the ad service's interstitial (stubs/, not the real SDK): no ad is fetched or drawn.
// A load succeeds at once; show opens and closes the ad at once. Each step is logged under "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request goes unread in this stub, unlike the real SDK, which sends it when it fetches an
     * ad.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i("Ads", "loaded " + adUnitId);
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "shown " + adUnitId);
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
