/*
 * Runs banner, interstitial and rewarded-video adverts through Google Mobile Ads and passes
 * privacy consent to several other ad SDKs. The native side drives it: each frame, update reads a
 * flag word from ProphetNative. Event bits in that word trigger setup, view creation or teardown,
 * and showing ads, while a state bit decides banner visibility. Each ad type keeps an AdState plus
 * a timer of elapsed seconds. Listener callbacks move the state, and updateStateEngine re-requests
 * ads after failure, expiry or closing. Outcomes go back to the native side as flags 256, 512 and
 * 1024 through UpdateAdFlag, and activity lifecycle calls are forwarded to the SDKs.
 */
package com.alveza.prodarts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class ProphetAdvertising implements RewardedVideoAdListener {

    /**
     * All delays are in seconds and are compared against timers that add up the deltaTime passed
     * to update.
     */
    private static final float gmBannerReloadDelay = 15.0f;
    private static final float gmInterstitialReloadDelay = 15.0f;
    private static final float gmRewardedVideoReloadDelay = 5.0f;

    /**
     * A loaded interstitial or rewarded video older than this many seconds is requested again. A
     * Presented ad with no open callback within gmPresentTimeOut seconds is treated as Closed.
     */
    private static final float gmAdvertLifeSpan = 1800.0f;
    private static final float gmPresentTimeOut = 3.0f;

    /**
     * Banners only use NotLoaded, Loading, Loaded, FailedToLoad and Closed. Presented and Opened
     * are set only for interstitials and rewarded videos.
     */
    enum AdState {
        NotLoaded,
        Loading,
        Loaded,
        FailedToLoad,
        Presented,
        Opened,
        Closed
    }

    private AdView bannerView = null;
    private InterstitialAd interstitialView = null;
    private RelativeLayout bannerLayout = null;
    private AdState bannerState = AdState.NotLoaded;
    private float bannerStateTimer = 0.0f;
    private AdState interstitialState = AdState.NotLoaded;
    private float interstitialStateTimer = 0.0f;
    private AdState rewardedVideoState = AdState.NotLoaded;
    private float rewardedVideoStateTimer = 0.0f;

    /**
     * Consent values are read from the native side in init, and request() and the SDK consent
     * calls depend on them.
     */
    private boolean isEEA = false;
    private boolean personalizedAds = true;
    /**
     * Guards one-time SDK start-up and also gates all per-frame work in update.
     */
    private boolean isInitialized = false;
    private boolean showBanners = false;

    /**
     * Created once in init. Its being non-null is what lets the state engine start loading
     * rewarded videos.
     */
    private RewardedVideoAd rewardedVideoAd = null;
    private Location location = null;

    ProphetAdvertising() {
        isInitialized = false;
        showBanners = false;
    }

    /**
     * Runs whenever event bit 1 is seen. The consent calls run on every call, so changed settings
     * reach the networks again, while SDK start-up below runs only the first time.
     */
    private void init() {
        // Gives the native side the banner height in pixels for the current device and
        // orientation.
        ProphetNative.SetMaxAdvertHeight(getBannerAdSize().getHeightInPixels(Prophet.appContext));

        try {
            LocationManager locationManager = (LocationManager)Prophet.appActivity.getSystemService(Context.LOCATION_SERVICE);
            // Without location permission the lookup throws SecurityException, and ads are then
            // requested with no location.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        catch (SecurityException e) {
            location = null;
        }

        isEEA = ProphetNative.IsEEA();
        personalizedAds = ProphetNative.PersonalizedAds();

        MetaData privacyMetaData = new MetaData(Prophet.appActivity);
        // The GDPR key is set only inside the EEA. The general privacy key is always set, to the
        // same value.
        if (isEEA) {
            privacyMetaData.set("gdpr.consent", personalizedAds);
        }
        privacyMetaData.set("privacy.consent", personalizedAds);
        privacyMetaData.commit();

        JSONObject consentObject = null;
        // If building the JSON fails, consentObject becomes null, so InMobi gets no consent update
        // and is started without it.
        try {
            consentObject = new JSONObject();
            consentObject.put("gdpr_consent_available", personalizedAds);
            if (isEEA) {
                consentObject.put("gdpr", "1");
            }
            else {
                consentObject.put("gdpr", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            consentObject = null;
        }

        if (consentObject != null) {
            InMobiConsent.updateGDPRConsent(consentObject);
        }

        if (personalizedAds) {
            Chartboost.setPIDataUseConsent(Prophet.appContext, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
        }
        else {
            Chartboost.setPIDataUseConsent(Prophet.appContext, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
        }

        if (personalizedAds) {
            IronSource.setConsent(true);
        }
        else {
            IronSource.setConsent(false);
        }

        if (!isInitialized) {
            if (consentObject == null) {
                InMobiSdk.init(Prophet.appActivity, "YOUR_INMOBI_ACCOUNT_ID");
            }
            else {
                InMobiSdk.init(Prophet.appActivity, "YOUR_INMOBI_ACCOUNT_ID", consentObject);
            }
            if (location != null) {
                InMobiSdk.setLocation(location);
            }

            SdkConfiguration sdkConfiguration;
            // The MoPub configuration follows the banner size choice: BANNER on phones and
            // landscape tablets, the leaderboard unit otherwise.
            if (getBannerAdSize() == AdSize.BANNER) {
                sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_BANNER_AD_UNIT_ID").build();
            }
            else {
                sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_LEADERBOARD_AD_UNIT_ID").build();
            }
            MoPub.initializeSdk(Prophet.appContext, sdkConfiguration, null);

            Chartboost.startWithAppId(Prophet.appActivity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");

            MobileAds.initialize(Prophet.appActivity, "YOUR_ADMOB_APP_ID");
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(Prophet.appActivity);
            rewardedVideoAd.setRewardedVideoAdListener(this);
            // NotLoaded always resets the timer, so the next state engine pass requests the first
            // video.
            setRewardedVideoState(AdState.NotLoaded);

            isInitialized = true;
        }
    }

    public void update(float deltaTime) {
        // Event and state bits are set by the native side.
        int advertFlags = ProphetNative.GetAdFlags();

        // Bit 1 is checked before isInitialized, so the first init and other events can be handled
        // in the same frame.
        if (gmAdEvent.isSet(advertFlags, 1)) {
            init();
        }

        if (isInitialized) {
            // Bit 128 is a level, not an event. It is re-read every frame and applied by
            // updateBannerVisibility.
            showBanners = gmAdState.isSet(advertFlags, 128);

            // When bits 2 and 4 arrive together, creation wins because of the else.
            if (gmAdEvent.isSet(advertFlags, 2)) {
                createBannerView();
                createInterstitialView();
            } else if (gmAdEvent.isSet(advertFlags, 4)) {
                destroyBannerView();
                destroyInterstitialView();
            }

            updateBannerVisibility();

            if (gmAdEvent.isSet(advertFlags, 32)) {
                showInterstitial();
            }

            if (gmAdEvent.isSet(advertFlags, 64)) {
                showRewardedVideo();
            }

            // Runs after the show calls, so the Presented time-out starts counting in the same
            // frame the ad is shown.
            updateStateEngine(deltaTime);
        }
    }

    /**
     * Each ad type advances only while its object exists. Timers grow by deltaTime every frame and
     * are zeroed on each state change. Example: an interstitial fails, so the state is
     * FailedToLoad with timer 0. At about 0.0167 s per frame the timer passes 15 after roughly 900
     * frames, and requestInterstitial runs again.
     */
    private void updateStateEngine(float deltaTime) {
        if (bannerView != null) {
            bannerStateTimer += deltaTime;
            switch (bannerState) {
                // NotLoaded and Closed request at once. Loading and Loaded banners wait for the
                // listener.
                case NotLoaded:
                case Closed:
                    requestBanner();
                    break;

                case FailedToLoad:
                    if (bannerStateTimer >= gmBannerReloadDelay) {
                        requestBanner();
                    }
                    break;
            }
        }

        if (interstitialView != null) {
            interstitialStateTimer += deltaTime;
            switch (interstitialState) {
                case NotLoaded:
                case Closed:
                    requestInterstitial();
                    break;

                case Loaded:
                    // A Loaded state whose SDK object no longer reports loaded is re-requested at
                    // once. A still-loaded ad is refreshed after gmAdvertLifeSpan seconds.
                    if (interstitialView.isLoaded()) {
                        if (interstitialStateTimer >= gmAdvertLifeSpan) {
                            requestInterstitial();
                        }
                    }
                    else {
                        requestInterstitial();
                    }
                    break;

                case FailedToLoad:
                    if (interstitialStateTimer >= gmInterstitialReloadDelay) {
                        requestInterstitial();
                    }
                    break;

                // If the SDK reports no Opened within gmPresentTimeOut seconds, the ad is treated
                // as closed, which also raises the native flag.
                case Presented:
                    if (interstitialStateTimer >= gmPresentTimeOut) {
                        setInterstitialState(AdState.Closed);
                    }
                    break;
            }
        }

        if (rewardedVideoAd != null) {
            rewardedVideoStateTimer += deltaTime;
            switch (rewardedVideoState) {
                case NotLoaded:
                case Closed:
                    requestRewardedVideo();
                    break;

                case Loaded:
                    if (rewardedVideoAd.isLoaded()) {
                        if (rewardedVideoStateTimer >= gmAdvertLifeSpan) {
                            requestRewardedVideo();
                        }
                    }
                    else {
                        requestRewardedVideo();
                    }
                    break;

                case FailedToLoad:
                    if (rewardedVideoStateTimer >= gmRewardedVideoReloadDelay) {
                        requestRewardedVideo();
                    }
                    break;

                case Presented:
                    if (rewardedVideoStateTimer >= gmPresentTimeOut) {
                        setRewardedVideoState(AdState.Closed);
                    }
                    break;
            }
        }
    }

    /**
     * Repeating the same state keeps the timer running. NotLoaded is the exception and always
     * restarts it.
     */
    private void setBannerState(AdState newState) {
        if (newState == AdState.NotLoaded || bannerState != newState) {
            bannerState = newState;
            bannerStateTimer = 0.0f;
        }
    }

    /**
     * Entering Closed raises native flag 256, whether it comes from the SDK close callback or the
     * Presented time-out.
     */
    private void setInterstitialState(AdState newState) {
        if (newState == AdState.NotLoaded || interstitialState != newState) {
            interstitialState = newState;
            interstitialStateTimer = 0.0f;
            if (newState == AdState.Closed) {
                ProphetNative.UpdateAdFlag(256, true);
            }
        }
    }

    /**
     * Follows the same rules as setInterstitialState, but raises flag 512 for rewarded video.
     */
    private void setRewardedVideoState(AdState newState) {
        if (newState == AdState.NotLoaded || rewardedVideoState != newState) {
            rewardedVideoState = newState;
            rewardedVideoStateTimer = 0.0f;
            if (newState == AdState.Closed) {
                ProphetNative.UpdateAdFlag(512, true);
            }
        }
    }

    /**
     * Visibility is written only when it differs, so calling this every frame leaves an unchanged
     * view alone.
     */
    private void updateBannerVisibility() {
        if (bannerView != null) {
            if (showBanners) {
                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (bannerView.getVisibility() != View.GONE) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When no ad is ready, flag 256 is raised at once, the same signal a closed ad gives, so the
     * native side is not left waiting.
     */
    private void showInterstitial() {
        if (interstitialView != null) {
            if (interstitialView.isLoaded()) {
                setInterstitialState(AdState.Presented);
                interstitialView.show();
            }
            else {
                ProphetNative.UpdateAdFlag(256, true);
            }
        }
        else {
            ProphetNative.UpdateAdFlag(256, true);
        }
    }

    /**
     * Mirrors showInterstitial, but uses flag 512.
     */
    private void showRewardedVideo() {
        if (rewardedVideoAd != null) {
            if (rewardedVideoAd.isLoaded()) {
                setRewardedVideoState(AdState.Presented);
                rewardedVideoAd.show();
            }
            else {
                ProphetNative.UpdateAdFlag(512, true);
            }
        }
        else {
            ProphetNative.UpdateAdFlag(512, true);
        }
    }

    /**
     * Tablets in portrait get LEADERBOARD and everything else gets BANNER. isTablet already
     * returns false when that size would not fit the display width.
     */
    private AdSize getBannerAdSize() {
        if (isTablet()) {
            if (Prophet.isLandscape) {
                return AdSize.BANNER;
            } else {
                return AdSize.LEADERBOARD;
            }
        }

        return AdSize.BANNER;
    }

    private boolean isTablet() {
        boolean isTablet = ProphetNative.IsTablet();

        if (isTablet) {
            AdSize size;
            if (Prophet.isLandscape) {
                size = AdSize.BANNER;
            } else {
                size = AdSize.LEADERBOARD;
            }

            Display display = ((WindowManager)Prophet.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            // Compares ad width with display width in pixels. Example: a tablet in portrait picks
            // LEADERBOARD, 728 dp wide. If that converts to more pixels than displaySize.x, the
            // device is treated as a phone and gets BANNER.
            if (size.getWidthInPixels(Prophet.appContext) > displaySize.x) {
                isTablet = false;
            }
        }

        return isTablet;
    }

    private void createBannerView() {
        if (bannerView == null) {
            // Resets the banner state and timer so the state engine requests an ad on its next
            // pass.
            setBannerState(AdState.NotLoaded);

            bannerView = new AdView(Prophet.appActivity);
            AdSize adSize = getBannerAdSize();

            if (adSize == AdSize.BANNER) {
                bannerView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            }
            else {
                bannerView.setAdUnitId("YOUR_ADMOB_LEADERBOARD_AD_UNIT_ID");
            }
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            int maxWidth = adSize.getWidthInPixels(Prophet.appContext);
            int maxHeight = adSize.getHeightInPixels(Prophet.appContext);

            bannerView.setAdSize(adSize);
            RelativeLayout.LayoutParams layoutParams;
            if (adSize == AdSize.SMART_BANNER) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
            }
            else {
                layoutParams = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
            }
            // Keeps the banner above the display's bottom inset and the navigation bar.
            layoutParams.bottomMargin = Prophet.displayBottomInset + Prophet.navigationBarHeight;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerView.setLayoutParams(layoutParams);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Listeners act on the instance in Prophet.adverts. The null check skips a
                    // load that finishes after the banner was destroyed.
                    if (Prophet.adverts.bannerView != null) {
                        Prophet.adverts.setBannerState(AdState.Loaded);

                        super.onAdLoaded();

                        // Layout is requested on the UI thread so the container re-measures the
                        // newly loaded banner.
                        Prophet.appActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Prophet.adverts != null && Prophet.adverts.bannerLayout != null) {
                                    Prophet.adverts.bannerLayout.requestLayout();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Starts the reload wait that updateStateEngine measures against
                    // gmBannerReloadDelay.
                    Prophet.adverts.setBannerState(AdState.FailedToLoad);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });

            // A full-screen container is added over the activity content and brought to the front,
            // so the bottom-aligned banner draws above the game view.
            bannerLayout = new RelativeLayout(Prophet.appActivity);
            bannerLayout.addView(bannerView);
            RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Prophet.appActivity.addContentView(bannerLayout, bannerLayoutParams);
            bannerLayout.bringToFront();
        }
    }

    public void requestBanner() {
        // A request already in flight is not repeated, which stops the per-frame state engine from
        // issuing a load every frame.
        if (bannerView != null && bannerState != AdState.Loading) {
            AdRequest adRequest = request();
            if (adRequest != null) {
                setBannerState(AdState.Loading);
                bannerView.loadAd(adRequest);
            }
        }
    }

    public void destroyBannerView() {
        // The banner is detached from its layout before it is destroyed, and then the layout
        // itself is removed from the activity.
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
            ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            bannerLayout = null;
        }
    }

    private void createInterstitialView() {
        if (interstitialView == null) {
            setInterstitialState(AdState.NotLoaded);
            interstitialView = new InterstitialAd(Prophet.appActivity);

            // The interstitial unit uses the same tablet test as the banner size.
            if (isTablet()) {
                interstitialView.setAdUnitId("YOUR_ADMOB_TABLET_INTERSTITIAL_AD_UNIT_ID");
            }
            else {
                interstitialView.setAdUnitId("YOUR_ADMOB_PHONE_INTERSTITIAL_AD_UNIT_ID");
            }

            interstitialView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Prophet.adverts.setInterstitialState(AdState.Loaded);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Prophet.adverts.setInterstitialState(AdState.FailedToLoad);
                }

                @Override
                public void onAdOpened() {
                    Prophet.adverts.setInterstitialState(AdState.Opened);
                }

                // Closed raises flag 256 and lets the state engine load the next interstitial.
                @Override
                public void onAdClosed() {
                    Prophet.adverts.setInterstitialState(AdState.Closed);
                }
            });
        }
    }

    public void requestInterstitial() {
        if (interstitialView != null && interstitialState != AdState.Loading) {
            AdRequest adRequest = request();
            if (adRequest != null) {
                setInterstitialState(AdState.Loading);
                interstitialView.loadAd(adRequest);
            }
        }
    }

    /**
     * Only the reference is dropped. The state engine stops handling interstitials once it is
     * null.
     */
    public void destroyInterstitialView() {
        if (interstitialView != null) {
            interstitialView = null;
        }
    }

    public void requestRewardedVideo() {
        if (rewardedVideoAd != null && rewardedVideoState != AdState.Loading) {
            AdRequest adRequest = request();
            if (adRequest != null) {
                setRewardedVideoState(AdState.Loading);
                rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID", adRequest);
            }
        }
    }

    /**
     * Builds the request shared by all three ad types. When personalized ads are off, AdMob gets
     * the npa extra, and outside the EEA it also gets rdp. The last known location is attached
     * when there is one.
     */
    private AdRequest request() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (!isEEA) {
                extras.putInt("rdp", 1);
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        if (location != null) {
            builder.setLocation(location);
        }

        return builder.build();
    }

    /**
     * Returns Chartboost's result, so the caller can tell whether Chartboost handled the back
     * press.
     */
    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }

    public void onStart() {
        Chartboost.onStart(Prophet.appActivity);
    }

    public void onStop() {
        Chartboost.onStop(Prophet.appActivity);
    }

    /**
     * Banner and interstitial are released through the same methods that event bit 4 uses. The
     * rewarded video is destroyed and cleared so the state engine skips it.
     */
    public void onDestroy() {
        Chartboost.onDestroy(Prophet.appActivity);

        destroyBannerView();
        destroyInterstitialView();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(Prophet.appActivity);
            rewardedVideoAd = null;
        }
    }

    public void onPause() {
        Chartboost.onPause(Prophet.appActivity);

        IronSource.onPause(Prophet.appActivity);

        if (bannerView != null) {
            bannerView.pause();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(Prophet.appActivity);
        }
    }

    /**
     * Setting Closed after resume makes the next update request a fresh banner.
     */
    public void onResume() {
        Chartboost.onResume(Prophet.appActivity);

        IronSource.onResume(Prophet.appActivity);

        if (bannerView != null) {
            bannerView.resume();
            setBannerState(AdState.Closed);
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(Prophet.appActivity);
        }
    }

    /**
     * Flag 1024 reports an earned reward, separately from the 512 close signal.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        ProphetNative.UpdateAdFlag(1024, true);
    }

    /**
     * In Opened the state engine has no case, so the Presented time-out can no longer close the
     * video.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        Prophet.adverts.setRewardedVideoState(AdState.Opened);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Prophet.adverts.setRewardedVideoState(AdState.Closed);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Prophet.adverts.setRewardedVideoState(AdState.Loaded);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Prophet.adverts.setRewardedVideoState(AdState.FailedToLoad);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }
}
