// Stand-in for the Google Mobile Ads SDK's interstitial: once shown, it opens and closes.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which throws when no ad unit ID is set, this checks nothing.
     */
    public void loadAd(AdRequest request) {
        loaded = false;
        MobileAds.load(request, () -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(3));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            MobileAds.post(listener::onAdOpened);
            MobileAds.post(listener::onAdClosed);
        }
    }
}
