/*
 * Connects the game's shop to the Amazon in-app purchasing API. onStart registers an observer that
 * holds this shop, and onResume asks Amazon for the user id. init requests item data for every SKU
 * the native side lists. Purchases and restores are sent through PurchasingManager. A
 * SharedPreferences file named after the current user holds a boolean per SKU and an "offset"
 * string, and update reads those booleans back to finalize each item with the native side.
 */
package com.alveza.prodarts;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonShop extends ProphetShop {

    AmazonShop(ProphetActivity activity) {
        baseActivity = activity;
        requestIds = new HashMap<String, String>();
    }

    private ProphetActivity baseActivity = null;

    private String currentUser = null;

    public Map<String, String> requestIds;

    @Override
    public void onStart() {
        super.onStart();

        // The observer gets both the activity and this shop. It is registered in onStart, which
        // runs before onResume sends its user id request.
        ProphetAmazonObserver observer = new ProphetAmazonObserver(baseActivity);
        observer.registerShop(this);
        PurchasingManager.registerObserver(observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void init() {
        Set<String> skus = new HashSet<String>();
        // The SKU set is rebuilt from the native item list on each call, and duplicate names
        // collapse in the HashSet.
        for (int i = 0; i < ProphetNative.GetNumberOfShopItems(); i++) {
            skus.add(ProphetNative.GetShopItemFromIndex(i));
        }

        PurchasingManager.initiateItemDataRequest(skus);
    }

    @Override
    public void restorePurchases() {
        // Reads the offset saved in the current user's preferences. With none saved, it starts
        // from Offset.BEGINNING.
        Offset offset = Offset.fromString(baseActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE).getString("offset", Offset.BEGINNING.toString()));
        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
    }

    @Override
    public void purchaseItem(String shopItem) {
        // Purchase requests are dropped silently while the shop is not available.
        if (available) {
            PurchasingManager.initiatePurchaseRequest(shopItem);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * The file is named by currentUser, which only setCurrentUser changes, so each user keeps
     * separate purchase flags.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        return Prophet.appActivity.getSharedPreferences(currentUser, Context.MODE_PRIVATE);
    }

    SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    String getCurrentUser() {
        return currentUser;
    }

    void setCurrentUser(String user) {
        currentUser = user;
    }

    public void update(Boolean purchaseComplete) {
        if (available) {
            // Each native item is finalized with the boolean stored under its SKU, or false if
            // none is stored. Example: with items a and b and only a stored as true, the calls are
            // FinalizePurchase(a, true) and FinalizePurchase(b, false), then ResetShop(true).
            if (purchaseComplete) {
                SharedPreferences prefs = getSharedPreferencesForCurrentUser();

                for (int i = 0; i < ProphetNative.GetNumberOfShopItems(); i++) {
                    String shopItem = ProphetNative.GetShopItemFromIndex(i);
                    ProphetNative.FinalizePurchase(shopItem, prefs.getBoolean(shopItem, false));
                }

                ProphetNative.ResetShop(true);
            }
            else {
                ProphetNative.ResetShop(false);
            }
        }
    }
}
