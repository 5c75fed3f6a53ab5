/*
 * Robolectric tests of the advertising, driven through ProphetActivity's frame loop. Each test
 * sets ProphetNative's flags and consent switches and advances the main looper so frames run. It
 * then checks the banner in the content view, the interstitial read by reflection, the height and
 * done bits reported in ProphetNative, and the counters and consent held by the ad SDK classes.
 * launch resets that static state before each test.
 */
package com.alveza.prodarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
    private ActivityController<ProphetActivity> controller;

    @Before
    public void launch() {
        // Static fields outlive a single test, so each one is reset before the activity is built.
        ProphetNative.adFlags = 0;
        ProphetNative.eea = false;
        ProphetNative.personalizedAds = true;
        ProphetNative.tablet = false;
        MobileAds.failLoads = false;
        MobileAds.loads = 0;
        MetaData.committed.clear();
        Chartboost.lifecycle.clear();
        // setup takes the activity through create, start and resume, so the frame loop is already
        // posted.
        controller = Robolectric.buildActivity(ProphetActivity.class).setup();
    }

    static void frames(long millis) {
        // Advancing the looper clock runs each frame post that falls due, about one every 16 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The engine raises bits for the next frame; a few frames follow. */
    static void raise(int flags) {
        // Bits in ProphetNative.EVENTS (1, 2, 4, 32, 64) are cleared by the first GetAdFlags call;
        // 100 ms covers about six frames.
        ProphetNative.adFlags |= flags;
        frames(100);
    }

    static boolean reported(int flag) {
        // The result bits 256, 512 and 1024 lie outside EVENTS, so GetAdFlags leaves them set once
        // they are reported.
        return (ProphetNative.adFlags & flag) != 0;
    }

    private AdView banner() {
        // Returns the first child of the first content child that holds any. Each content child
        // must be a ViewGroup or the cast throws, and null means no layout holds a view.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) content.getChildAt(i);
            if (layout.getChildCount() > 0) {
                return (AdView) layout.getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void initTellsBannerHeightAndAsksForRewardedVideo() {
        // Bit 1 alone is expected to report height 50 and start one load, without any create.
        raise(1);
        assertEquals(50, ProphetNative.maxAdvertHeight);
        assertEquals(1, MobileAds.loads);
    }

    @Test
    public void createPutsBannerAboveInsetsAndDestroyTakesItAway() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Recorded so the end can check that destroy removed the banner's layout as well as the
        // banner.
        int children = content.getChildCount();
        raise(1 | 2);
        AdView banner = banner();
        assertSame(AdSize.BANNER, banner.getAdSize());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner sits above both stored insets, e.g. 0 + 48 = 48 with no cutout and a 48-pixel
        // navigation bar.
        assertEquals(Prophet.displayBottomInset + Prophet.navigationBarHeight, params.bottomMargin);
        assertEquals(320, params.width);
        assertEquals("YOUR_ADMOB_PHONE_INTERSTITIAL_AD_UNIT_ID", interstitial().getAdUnitId());

        raise(4);
        assertNull(banner());
        assertNull(interstitial());
        assertEquals(children, content.getChildCount());
    }

    private InterstitialAd interstitial() {
        // The private field is read by name, so renaming interstitialView in ProphetAdvertising
        // breaks these tests.
        return ReflectionHelpers.getField(Prophet.adverts, "interstitialView");
    }

    @Test
    public void createWinsWhenCreateAndDestroyComeTogether() {
        // Create, init and destroy raised in one frame must still leave a banner.
        raise(1 | 2 | 4);
        assertNotNull(banner());
    }

    @Test
    public void bannerShowsWhileBit128IsRaisedAndEveryAdvertLoads() {
        // 128 is outside EVENTS, so it stays raised across frames until the test clears it below.
        raise(1 | 2 | 128);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(3, MobileAds.loads);
        assertTrue(interstitial().isLoaded());

        ProphetNative.adFlags &= ~128;
        // Hiding the banner must not start another load, so the count stays at 3.
        frames(100);
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(3, MobileAds.loads);
    }

    @Test
    public void shownInterstitialReports256WhenItCloses() {
        raise(1 | 2);
        // The interstitial exists after the create above, and bit 32 shows it; only its done bit
        // 256 is expected.
        raise(32);
        assertTrue(reported(256));
        assertFalse(reported(512));
    }

    @Test
    public void shownRewardedVideoReportsRewardAndClose() {
        raise(1);
        // Bit 64 shows the rewarded video loaded by init; both the reward bit and the done bit are
        // expected.
        raise(64);
        assertTrue(reported(1024));
        assertTrue(reported(512));
    }

    @Test
    public void showingWithNothingLoadedReportsDoneAtOnce() {
        MobileAds.failLoads = true;
        raise(1 | 2);
        // Even with every load failing, showing both must report 256 and 512, but never the reward
        // bit 1024.
        raise(32 | 64);
        assertTrue(reported(256));
        assertTrue(reported(512));
        assertFalse(reported(1024));
    }

    @Test
    public void requestsCarryNonPersonalisedExtrasAndLastLocation() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Outside the EEA with personalised ads off, the expected extras are npa "1" and rdp 1.
        ProphetNative.personalizedAds = false;
        raise(1);
        Bundle extras = MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        assertEquals(1, extras.getInt("rdp"));
        assertEquals(51.5, MobileAds.lastRequest.getLocation().getLatitude(), 0);
        assertEquals(51.5, InMobiSdk.location.getLatitude(), 0);

        // Inside the EEA only npa is expected, without rdp.
        ProphetNative.eea = true;
        raise(1 | 2);
        extras = MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        assertFalse(extras.containsKey("rdp"));

        ProphetNative.personalizedAds = true;
        // Destroy and init, then create in the next raise, so the last request is a new one, made
        // with personalised ads on and carrying no AdMob extras.
        raise(4 | 1);
        raise(2);
        assertNull(MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void consentReachesEveryNetworkOnEachInitWhileSdksStartOnce() throws Exception {
        raise(1);
        assertEquals(true, MetaData.committed.get("privacy.consent"));
        assertFalse(MetaData.committed.containsKey("gdpr.consent"));
        assertEquals("0", InMobiConsent.consent.getString("gdpr"));
        assertEquals(Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL, Chartboost.consent);
        assertEquals(true, IronSource.consent);

        ProphetNative.eea = true;
        ProphetNative.personalizedAds = false;
        // A second init in the EEA without personalisation must update every network's consent
        // while the load count stays at 1.
        raise(1);
        assertEquals(false, MetaData.committed.get("gdpr.consent"));
        assertEquals(false, MetaData.committed.get("privacy.consent"));
        assertEquals("1", InMobiConsent.consent.getString("gdpr"));
        assertFalse(InMobiConsent.consent.getBoolean("gdpr_consent_available"));
        assertEquals(Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL, Chartboost.consent);
        assertEquals(false, IronSource.consent);
        assertEquals("0", InMobiSdk.consent.getString("gdpr"));
        assertEquals(1, MobileAds.loads);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletInPortraitGetsLeaderboardAndTabletInterstitial() {
        ProphetNative.tablet = true;
        raise(1 | 2);
        assertEquals(90, ProphetNative.maxAdvertHeight);
        assertSame(AdSize.LEADERBOARD, banner().getAdSize());
        assertEquals("YOUR_ADMOB_TABLET_INTERSTITIAL_AD_UNIT_ID", interstitial().getAdUnitId());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletInLandscapeGetsBanner() {
        ProphetNative.tablet = true;
        raise(1 | 2);
        assertEquals(50, ProphetNative.maxAdvertHeight);
        assertSame(AdSize.BANNER, banner().getAdSize());
    }

    @Test
    public void failedLoadsRetryAfterTheirDelay() {
        MobileAds.failLoads = true;
        // The first load fails within raise's 100 ms. No retry comes by 4900 ms and one comes by
        // 5100 ms, so the retry delay falls between those.
        raise(1);
        assertEquals(1, MobileAds.loads);
        frames(4800);
        assertEquals(1, MobileAds.loads);
        frames(200);
        assertEquals(2, MobileAds.loads);
    }

    @Test
    public void lifecycleReachesTheNetworksAndResumeAsksForANewBanner() {
        raise(1 | 2);
        assertEquals(3, MobileAds.loads);
        // Pausing and resuming must ask for a new banner, which takes the loads from 3 to 4.
        controller.pause().resume();
        frames(100);
        assertEquals(4, MobileAds.loads);

        // Chartboost does not take back here, so the activity finishes.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // setup's start and resume come first, then the pause and resume above, then back and the
        // teardown.
        assertEquals(Arrays.asList("start", "resume", "pause", "resume", "back", "pause", "stop", "destroy"), Chartboost.lifecycle);
    }
}
