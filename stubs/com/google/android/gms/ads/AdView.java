// Stand-in for the Google Mobile Ads SDK's banner view: a plain Android view showing nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which throws when the size or ad unit ID is unset, this checks neither.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(request, () -> listener.onAdLoaded(), () -> listener.onAdFailedToLoad(3));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
