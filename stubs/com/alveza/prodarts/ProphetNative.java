// Stand-in for the game's native engine library (its JNI surface): plain state that the engine's
// part (a test, or Start) sets and reads.
package com.alveza.prodarts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProphetNative {
    /** Event bits, delivered by one GetAdFlags call and then cleared. */
    public static final int EVENTS = 1 | 2 | 4 | 32 | 64;

    public static List<String> shopItems = new ArrayList<String>();
    public static int adFlags = 0;
    public static boolean eea = false;
    public static boolean personalizedAds = true;
    public static boolean tablet = false;
    public static int maxAdvertHeight = 0;
    public static Map<String, Boolean> finalized = new LinkedHashMap<String, Boolean>();
    public static List<Boolean> resets = new ArrayList<Boolean>();

    public static int GetNumberOfShopItems() {
        return shopItems.size();
    }

    public static String GetShopItemFromIndex(int index) {
        return shopItems.get(index);
    }

    public static void FinalizePurchase(String shopItem, boolean purchased) {
        finalized.put(shopItem, purchased);
    }

    public static void ResetShop(boolean purchaseComplete) {
        resets.add(purchaseComplete);
    }

    public static int GetAdFlags() {
        int flags = adFlags;
        adFlags &= ~EVENTS;
        return flags;
    }

    public static void UpdateAdFlag(int flag, boolean set) {
        adFlags = set ? adFlags | flag : adFlags & ~flag;
    }

    public static void SetMaxAdvertHeight(int height) {
        maxAdvertHeight = height;
    }

    public static boolean IsEEA() {
        return eea;
    }

    public static boolean PersonalizedAds() {
        return personalizedAds;
    }

    public static boolean IsTablet() {
        return tablet;
    }
}
