/*
 * Receives the purchasing service's answers and turns them into calls on the registered
 * AmazonShop. User id and item data answers set the shop's user and availability. Purchase and
 * purchase update answers write SKU booleans through the shop's preferences editor and end in
 * shop.update, with true on success and false on failure. registerShop must run before the first
 * answer arrives, because every handler dereferences shop.
 */
package com.alveza.prodarts;

import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

/**
 * Takes the store's answers to AmazonShop's requests. Purchases are kept as one boolean per item,
 * and the purchase updates offset under "offset", in the current user's preferences.
 */
public class ProphetAmazonObserver extends BasePurchasingObserver {

    private AmazonShop shop = null;

    public ProphetAmazonObserver(ProphetActivity activity) {
        super(activity);
    }

    public void registerShop(AmazonShop amazonShop) {
        shop = amazonShop;
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse response) {
        // A failed answer leaves the shop's current user as it was.
        if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            shop.setCurrentUser(response.getUserId());
        }
    }

    @Override
    public void onItemDataResponse(ItemDataResponse response) {
        if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
            // Only success changes available; a failed answer never sets it back to false.
            shop.available = true;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
            shop.getSharedPreferencesEditor().putBoolean(response.getReceipt().getSku(), true).commit();
            shop.update(true);
        }
        else {
            shop.update(false);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            SharedPreferences.Editor editor = shop.getSharedPreferencesEditor();
            for (Receipt receipt : response.getReceipts()) {
                // Revocations are written after receipts, so a SKU found in both ends up false.
                editor.putBoolean(receipt.getSku(), true);
            }
            for (String sku : response.getRevokedSkus()) {
                editor.putBoolean(sku, false);
            }
            // The offset is saved with each page, so a later restore from it skips the pages
            // already read.
            editor.putString("offset", response.getOffset().toString());
            editor.commit();

            // Further pages are fetched from this page's offset, and update(true) runs once, after
            // the last page. A failure on any page gives update(false), while earlier pages stay
            // stored.
            if (response.isMore()) {
                PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
            }
            else {
                shop.update(true);
            }
        }
        else {
            shop.update(false);
        }
    }
}
