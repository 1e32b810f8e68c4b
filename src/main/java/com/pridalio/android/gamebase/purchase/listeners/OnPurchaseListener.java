package com.pridalio.android.gamebase.purchase.listeners;

/**
 * Common interface for purchase callback interfaces
 */
public interface OnPurchaseListener {
}
