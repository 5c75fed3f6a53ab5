// Stand-in for the Google Mobile Ads SDK (AdMob): every load answers on the main thread with a blank
// ad, or fails when a test sets failLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static boolean failLoads = false;
    public static int loads = 0;
    public static AdRequest lastRequest = null;

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** Answers a load with loaded, or failed when failLoads is set. */
    public static void load(AdRequest request, Runnable loaded, Runnable failed) {
        loads++;
        lastRequest = request;
        post(failLoads ? failed : loaded);
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
