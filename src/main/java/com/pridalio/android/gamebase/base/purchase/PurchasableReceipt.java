package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 결제 영수증. paymentSeq identifies the payment (the server's completePurchase gets it);
 * itemSeq and price are -1 when the store did not give them.
 */
public class PurchasableReceipt extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String paymentSeq;
    public String purchaseToken;
}
