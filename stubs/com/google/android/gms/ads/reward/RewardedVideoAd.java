// Stand-in for the Google Mobile Ads SDK's rewarded video: once shown, it opens, rewards and closes.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit ID is ignored here, while the SDK loads an ad for it.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = false;
        MobileAds.load(request, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, () -> listener.onRewardedVideoAdFailedToLoad(3));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            MobileAds.post(listener::onRewardedVideoAdOpened);
            MobileAds.post(() -> listener.onRewarded(new RewardItem() {}));
            MobileAds.post(listener::onRewardedVideoAdClosed);
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
