package com.alveza.prodarts;

/**
 * Base of the store front the native side buys through. available turns true once the store
 * knows the shop items.
 */
public abstract class ProphetShop {
    public boolean available = false;

    public void onStart() {
    }

    public void onResume() {
    }

    public void dispose() {
    }

    public abstract void init();

    public abstract void restorePurchases();

    public abstract void purchaseItem(String shopItem);
}
