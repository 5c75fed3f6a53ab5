/*
 * Runs the game once under Robolectric as a command-line driver. It reads shop items and ad flags
 * from system properties, builds ProphetActivity and lets frames run. It then inits the shop, buys
 * the -Dbuy items and restores purchases, advancing the looper between steps so posted answers and
 * frames arrive. At the end it prints the done bits, advert height, shop state, engine purchase
 * calls and whether the banner is on screen, then tears the activity down.
 */
package com.alveza.prodarts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the game as a phone launches it and plays the engine's part: shop items from -Ditems,
 * ad flags from -Dflags, items to buy from -Dbuy. Prints what came back to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static void frames(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void start() {
        // A missing or empty -Ditems splits to one empty string, which the filter drops, leaving
        // no items.
        ProphetNative.shopItems = Arrays.stream(System.getProperty("items", "").split(",")).filter(s -> !s.isEmpty()).toList();
        // A non-numeric -Dflags throws NumberFormatException before the activity is built.
        ProphetNative.adFlags = Integer.parseInt(System.getProperty("flags", "0"));

        ActivityController<ProphetActivity> controller = Robolectric.buildActivity(ProphetActivity.class).setup();
        ProphetActivity activity = controller.get();
        System.out.println("started " + activity.getPackageName() + "/" + activity.getLocalClassName());
        frames(3);

        activity.shop.init();
        frames(1);
        for (String item : System.getProperty("buy", "").split(",")) {
            if (!item.isEmpty()) {
                activity.shop.purchaseItem(item);
            }
        }
        frames(1);
        activity.shop.restorePurchases();
        frames(3);

        // Read once so all three bits come from the same value.
        int flags = ProphetNative.adFlags;
        // The private field is read by name. isShown is true only when the banner and all its
        // ancestors are visible and attached.
        View banner = ReflectionHelpers.getField(Prophet.adverts, "bannerView");
        System.out.println("interstitial done (256): " + ((flags & 256) != 0));
        System.out.println("rewarded video done (512): " + ((flags & 512) != 0));
        System.out.println("reward earned (1024): " + ((flags & 1024) != 0));
        System.out.println("max advert height: " + ProphetNative.maxAdvertHeight);
        System.out.println("shop available: " + activity.shop.available);
        System.out.println("finalised purchases: " + ProphetNative.finalized);
        System.out.println("ResetShop values: " + ProphetNative.resets);
        System.out.println("banner shows: " + (banner != null && banner.isShown()));
        // finish comes before the teardown so the activity is finishing when it is destroyed.
        activity.finish();
        controller.pause().stop().destroy();
    }
}
