/*
 * Builds the completePurchase request: PurchaseRequest supplies the shared user, app and device
 * fields, and the receipt adds only its payment sequence as paySeq.
 */
package com.pridalio.android.gamebase.purchase.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

public class PurchaseCompleteRequest extends PurchaseRequest {
    private static final String API_ID = "completePurchase";

    public PurchaseCompleteRequest(@NonNull PurchasableReceipt receipt,
                                   @Nullable Integer userLevel,
                                   @NonNull AnalyticsRequestBaseInfo baseInfo) {
        super(API_ID, userLevel, baseInfo);
        // Only paymentSeq is read from the receipt, so the receipt must be non-null.
        putPayload("paySeq", receipt.paymentSeq);
    }
}
