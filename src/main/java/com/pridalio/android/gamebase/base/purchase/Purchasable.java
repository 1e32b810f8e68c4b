package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

/**
 * 결제 어댑터. GamebasePurchase creates one through {@link PurchaseProvider}, calls
 * {@link #init()} once and {@link #initializePurchase} before every request. Each request answers
 * once through its callback.
 */
public interface Purchasable {

    /**
     * Success carries the result, error carries a GamebaseException.
     */
    interface PurchaseCallback<T> {
        void onSuccess(T result);

        void onError(GamebaseException error);
    }

    void init();

    /**
     * @param serverPhase Gamebase zone type ("real", "beta", "alpha")
     * @param debugMode   whether the billing library writes debug logs
     * @param appId       the IAP app id of the store
     * @param iapCode     the store code
     * @param userId      the user the purchases belong to
     */
    void initializePurchase(@NonNull String serverPhase, boolean debugMode, long appId, @NonNull String iapCode, @NonNull String userId);

    void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull PurchaseCallback<PurchasableReceipt> callback);

    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableReceipt>> callback);

    void requestRetryTransaction(@NonNull Activity activity, @NonNull PurchaseCallback<PurchasableRetryTransactionResult> callback);

    void requestItemListPurchasable(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);
}
