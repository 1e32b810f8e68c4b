package com.pridalio.android.gamebase.purchase.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

/**
 * Callback for a finished purchase, which receives the purchased product ID and its receipt.
 */
public interface OnPurchaseCompleteListener extends OnPurchaseListener {
    /**
     * @param productId product ID which is purchased
     * @param purchasableReceipt purchasable receipt that is purchased
     */
    void onPurchaseComplete(@NonNull String productId, @NonNull PurchasableReceipt purchasableReceipt);
}
