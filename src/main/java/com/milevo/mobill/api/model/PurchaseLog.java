package com.milevo.mobill.api.model;

/**
 * One row of the purchase log: a purchase attempt of a user for a market item, identified by its
 * payment sequence. The primary key is the row id the database gave the row (0 before insert).
 */
public class PurchaseLog {

    /**
     * Markets (store codes) a purchase can be made in; stored in the log by name.
     */
    public enum Market {
        GG,
        TS,
        ONESTORE,
        ONGATE
    }

    private final int mPrimaryKey;
    private final String mPaymentSeq;
    private final String mReceipt;
    private final String mSignature;
    private final Market mMarket;
    private final String mMarketItemId;
    private final UserSession mUserSession;
    private final PurchaseStatus mStatus;
    private final Long mPurchaseTime;

    /**
     * @param market the market's name, one of {@link Market} (IllegalArgumentException otherwise)
     */
    public PurchaseLog(int primaryKey, String paymentSeq, String receipt, String signature, String market,
                       String marketItemId, UserSession userSession, PurchaseStatus status, Long purchaseTime) {
        mPrimaryKey = primaryKey;
        mPaymentSeq = paymentSeq;
        mReceipt = receipt;
        mSignature = signature;
        mMarket = Market.valueOf(market);
        mMarketItemId = marketItemId;
        mUserSession = userSession;
        mStatus = status;
        mPurchaseTime = purchaseTime;
    }

    public int getPrimaryKey() {
        return mPrimaryKey;
    }

    public String getPaymentSeq() {
        return mPaymentSeq;
    }

    public String getReceipt() {
        return mReceipt;
    }

    public String getSignature() {
        return mSignature;
    }

    public Market getMarket() {
        return mMarket;
    }

    public String getMarketItemId() {
        return mMarketItemId;
    }

    public UserSession getUserSession() {
        return mUserSession;
    }

    public PurchaseStatus getStatus() {
        return mStatus;
    }

    public Long getPurchaseTime() {
        return mPurchaseTime;
    }
}
