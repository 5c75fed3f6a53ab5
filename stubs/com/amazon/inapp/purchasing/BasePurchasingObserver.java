// Stand-in for the Amazon in-app purchasing SDK's observer base: the answers PurchasingManager gives.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
