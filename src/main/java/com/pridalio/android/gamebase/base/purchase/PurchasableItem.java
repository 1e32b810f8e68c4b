package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 구매 가능한 아이템. itemSeq and price are -1 when the store did not give them.
 */
public class PurchasableItem extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String itemName;
    public String marketItemId;
}
