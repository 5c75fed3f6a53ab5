/*
 * Robolectric tests of AmazonShop and its observer against PurchasingManager, whose answers arrive
 * as posts on the main looper, so each shop call is followed by idle(). The tests check each
 * user's SharedPreferences file and what reached ProphetNative's FinalizePurchase and ResetShop.
 */
package com.alveza.prodarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingManager.Change;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private ActivityController<ProphetActivity> controller;
    private AmazonShop shop;

    @Before
    public void launch() {
        // "coins" is listed twice; finalized is a map, so it still ends up with one entry per
        // item.
        ProphetNative.shopItems = Arrays.asList("coins", "noads", "coins");
        ProphetNative.finalized.clear();
        ProphetNative.resets.clear();
        PurchasingManager.userId = "anna";
        PurchasingManager.paid.clear();
        PurchasingManager.history.clear();
        controller = Robolectric.buildActivity(ProphetActivity.class).setup();
        shop = (AmazonShop) controller.get().shop;
        // Lets the answers to requests made during setup arrive, such as the user id the first
        // test reads.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String user) {
        // Purchases are kept in a preferences file named by the user id.
        return controller.get().getSharedPreferences(user, Context.MODE_PRIVATE);
    }

    @Test
    public void everyResumeAsksWhoIsSignedIn() {
        assertEquals("anna", shop.getCurrentUser());
        PurchasingManager.userId = "ben";
        // Resume alone must ask for the user id again.
        controller.pause().resume();
        idle();
        assertEquals("ben", shop.getCurrentUser());
    }

    @Test
    public void itemDataAnswerMakesTheShopAvailable() {
        assertFalse(shop.available);
        // Only init's item data answer makes the shop available.
        shop.init();
        idle();
        assertTrue(shop.available);
    }

    @Test
    public void paidPurchaseIsStoredAndFinalisedWithTheEngine() {
        shop.init();
        idle();
        // An item in paid makes its next purchase answer SUCCESSFUL.
        PurchasingManager.paid.add("coins");
        shop.purchaseItem("coins");
        idle();
        assertTrue(prefs("anna").getBoolean("coins", false));
        assertEquals(Map.of("coins", true, "noads", false), ProphetNative.finalized);
        assertEquals(List.of(true), ProphetNative.resets);
    }

    @Test
    public void unpaidPurchaseResetsTheShopAndUnavailableShopDropsIt() {
        PurchasingManager.paid.add("coins");
        // Before init the shop is unavailable, so the purchase is dropped: nothing reaches history
        // and ResetShop is not called.
        shop.purchaseItem("coins");
        idle();
        assertTrue(PurchasingManager.history.isEmpty());
        assertTrue(ProphetNative.resets.isEmpty());

        shop.init();
        idle();
        // noads is not in paid, so the answer is FAILED: nothing is stored or finalised, and
        // ResetShop gets false.
        shop.purchaseItem("noads");
        idle();
        assertFalse(prefs("anna").getBoolean("noads", false));
        assertTrue(ProphetNative.finalized.isEmpty());
        assertEquals(List.of(false), ProphetNative.resets);
    }

    @Test
    public void restoreReadsEveryPageFromTheSavedOffset() {
        PurchasingManager.history.addAll(List.of(new Change("anna", "coins", false), new Change("ben", "noads", false),
                new Change("anna", "noads", false), new Change("anna", "gems", false), new Change("anna", "coins", true)));
        // From offset 2 the restore starts at anna's noads. Pages of at most two of her changes
        // give noads and gems, then the coins revocation, ending at 5. The revocation overwrites
        // the stored coins=true. gems is stored though it is not a shop item, and ResetShop(true)
        // comes once, after the last page.
        prefs("anna").edit().putBoolean("coins", true).putString("offset", "2").commit();
        shop.init();
        idle();
        shop.restorePurchases();
        idle();
        assertEquals(Map.of("coins", false, "noads", true), ProphetNative.finalized);
        assertTrue(prefs("anna").getBoolean("gems", false));
        assertEquals("5", prefs("anna").getString("offset", null));
        assertEquals(List.of(true), ProphetNative.resets);
    }

    @Test
    public void purchasesBelongToTheUserWhoMadeThem() {
        // ben's change is skipped for anna, yet her saved offset still moves past it to 1.
        PurchasingManager.history.add(new Change("ben", "noads", false));
        shop.init();
        idle();
        shop.restorePurchases();
        idle();
        assertEquals(Map.of("coins", false, "noads", false), ProphetNative.finalized);
        assertEquals("1", prefs("anna").getString("offset", null));
        assertFalse(prefs("ben").contains("noads"));
    }

    @Test
    public void failedRestoreResetsTheShop() {
        shop.init();
        idle();
        // With nobody signed in, the updates request fails.
        PurchasingManager.userId = null;
        shop.restorePurchases();
        idle();
        assertTrue(ProphetNative.finalized.isEmpty());
        assertEquals(List.of(false), ProphetNative.resets);
    }
}
