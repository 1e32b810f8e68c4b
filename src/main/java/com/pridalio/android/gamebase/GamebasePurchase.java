/*
 * Bridges game-facing purchase calls to an in-app-purchase adapter that is loaded by name and kept
 * in mPurchase. init must run first. It creates the adapter, checks that the current store has a
 * numeric IAP app id, and only then calls the adapter's init and sets mInitialized. Each request
 * method checks the adapter, initialization and login in that order, then refreshes the adapter
 * with zone, log flag, app id, store code and user id. It forwards the call and relays the
 * adapter's success or error to the caller's callback. A successful purchase also notifies
 * registered OnPurchaseCompleteListener instances, and mEnableLog is set from launching info
 * updates.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseCompleteListener;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebasePurchase extends GamebaseModule {
    private static final String TAG = GamebasePurchase.class.getSimpleName();
    private static final String DOMAIN = GamebasePurchase.class.getCanonicalName();

    /**
     * Provider name compared case-insensitively with the last logged-in provider to decide which
     * user id purchases are tied to; see getPurchaseUserId.
     */
    private static final String AUTH_IDP_USING_PROVIDER_USERID = "ongame";

    /**
     * Null until init loads the adapter. It stays non-null but unusable when the store app id
     * check fails, which is why requests test mInitialized separately.
     */
    private Purchasable mPurchase = null;
    private boolean mInitialized = false;

    /**
     * Copy-on-write set: a listener added twice is stored once, and onPurchaseComplete iterates a
     * snapshot, so listeners may be added or removed during notification without a
     * ConcurrentModificationException.
     */
    private Set<OnPurchaseListener> apiListeners = new CopyOnWriteArraySet<>();

    private GamebasePurchase() {
    }

    public void addOnPurchaseListener(OnPurchaseListener listener) {
        apiListeners.add(listener);
    }

    public void removeOnPurchaseListener(OnPurchaseListener listener) {
        apiListeners.remove(listener);
    }

    public void removeAllOnPurchaseListener() {
        apiListeners.clear();
    }

    /**
     * 구매 요청 성공 후(PurchaseReceipt 발급 후) 등록된 리스너에 알립니다.
     *
     * @param receipt 구매 요청 성공 후 수령한 PurchaseReceipt
     */
    private void onPurchaseComplete(@NonNull PurchasableReceipt receipt) {
        // Only listeners that also implement OnPurchaseCompleteListener are called; plain
        // OnPurchaseListener entries are skipped. The store code is read from GamebaseSystemInfo
        // at notification time.
        for (OnPurchaseListener listener : apiListeners) {
            if (listener instanceof OnPurchaseCompleteListener) {
                String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
                ((OnPurchaseCompleteListener) listener).onPurchaseComplete(storeCode, receipt);
            }
        }
    }

    /**
     * Used by every request method when init never obtained an adapter; error code 10 with an
     * explanatory message appended.
     */
    private GamebaseException newErrorNotSupported() {
        return GamebaseError.newErrorWithAppendMessage(
                DOMAIN, 10, "Purchase adapter is not exist");
    }

    String getPurchaseUserId() {
        String lastLoggedInProvider = GamebaseAuth.getInstance().getLastLoggedInProvider();
        // When the last login used the provider named in AUTH_IDP_USING_PROVIDER_USERID, that
        // provider's own user id is returned. For any other provider, including null, the Gamebase
        // user id is used.
        if (AUTH_IDP_USING_PROVIDER_USERID.equalsIgnoreCase(lastLoggedInProvider)) {
            return GamebaseAuth.getInstance().getAuthProviderUserId(AUTH_IDP_USING_PROVIDER_USERID);
        } else {
            return GamebaseAuth.getInstance().getUserId();
        }
    }

    long getPurchaseAppId(String storeCode) {
        try {
            // Parses the IAP id configured in launching info for this store code. For example
            // "12345" yields 12345, while missing launching info, a null id or text such as "abc"
            // throws inside the try and falls through to return 0.
            return Long.valueOf(Long.parseLong(GamebaseLaunching.getInstance().getLaunchingInfo().getIapId(storeCode)));
        } catch (Exception e) {
            Logger.i(TAG, "[Exception] AppID is not valid : " + e.getMessage() + "(storeCode: " + storeCode + ")");
        }

        // init treats 0 as meaning the store has no IAP app id.
        return 0;
    }

    void init(@NonNull Activity activity) {
        Logger.d(TAG, "initializePurchase()");

        // Re-initialization drops the previous adapter and flag before a new adapter is created.
        if (mInitialized) {
            mInitialized = false;
            mPurchase = null;
        }

        try {
            // The adapter is created by name. If it cannot be loaded, a ReflectionException ends
            // init here, and requests report not-supported when no adapter exists.
            mPurchase = PurchaseProvider.newPurchasable("IAP");
        } catch (ReflectionException e) {
            Logger.d(TAG, "There is not purchase module in this project");
            return;
        }

        String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
        // Without a usable app id the adapter is kept but never initialized, so later requests
        // fail with error 4001 rather than not-supported.
        if (getPurchaseAppId(storeCode) == 0) {
            Logger.i(TAG, "IAP store appId is empty. This application does not use the IAP.");
            mInitialized = false;
            return;
        }

        // mInitialized becomes true only after the adapter's init returns.
        mPurchase.init();
        mInitialized = true;
    }

    /**
     * Called before every adapter request so the current zone, log flag, app id and user id reach
     * the adapter. A login change or launching info update between requests is picked up on the
     * next call. It does nothing until init has succeeded.
     */
    private void initializePurchase() {
        if (!mInitialized) {
            return;
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
        long purchaseAppId = getPurchaseAppId(storeCode);

        mPurchase.initializePurchase(zoneType, mEnableLog, purchaseAppId, storeCode, getPurchaseUserId());
    }

    void requestPurchase(@NonNull Activity activity, long purchaseSeq, @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + purchaseSeq + ")");

        // Guards run in a fixed order, and each sends one callback and returns: no adapter (code
        // 10), not initialized (4001), then not logged in (2). Every request method below repeats
        // the same order.
        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();
        // On success the purchase-complete listeners are notified before the caller's callback. On
        // error only the caller is told, and the adapter's exception is passed through unchanged.
        mPurchase.requestPurchase(activity, purchaseSeq, new Purchasable.PurchaseCallback<PurchasableReceipt>() {
            @Override
            public void onSuccess(PurchasableReceipt item) {
                Logger.d(TAG, "requestPurchase.onSuccess()");
                Logger.i(TAG, "result : " + item.toString());
                onPurchaseComplete(item);
                callback.onCallback(item, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestPurchase.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Fetches receipts the adapter reports as not yet consumed. Guards and the settings refresh
     * match requestPurchase, but no listeners are notified.
     */
    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();
        mPurchase.requestItemListOfNotConsumed(activity, new Purchasable.PurchaseCallback<List<PurchasableReceipt>>() {
            @Override
            public void onSuccess(List<PurchasableReceipt> receiptList) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onSuccess()");
                Logger.i(TAG, "result : " + receiptList.toString());
                callback.onCallback(receiptList, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Asks the adapter to retry transactions and hands back its result object; the guards match
     * the other requests.
     */
    void requestRetryTransaction(@NonNull Activity activity, @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();
        mPurchase.requestRetryTransaction(activity, new Purchasable.PurchaseCallback<PurchasableRetryTransactionResult>() {
            @Override
            public void onSuccess(PurchasableRetryTransactionResult result) {
                Logger.d(TAG, "requestRetryTransaction.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());
                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestRetryTransaction.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Returns the items the adapter reports as purchasable; guard order and error codes match
     * requestPurchase.
     */
    void requestItemListPurchasable(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();
        mPurchase.requestItemListPurchasable(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> itemList) {
                Logger.d(TAG, "requestItemListPurchasable.onSuccess()");
                Logger.i(TAG, "result : " + itemList.toString());
                callback.onCallback(itemList, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListPurchasable.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same flow as requestItemListPurchasable, forwarded to the adapter's IAP console item
     * listing.
     */
    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();
        mPurchase.requestItemListAtIAPConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> itemList) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onSuccess()");
                Logger.i(TAG, "result : " + itemList.toString());
                callback.onCallback(itemList, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same flow as requestItemListPurchasable, forwarded to the adapter's market console item
     * listing.
     */
    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();
        mPurchase.requestItemListAtMarketConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> itemList) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onSuccess()");
                Logger.i(TAG, "result : " + itemList.toString());
                callback.onCallback(itemList, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * False until the first launching info update. initializePurchase reads it, so requests made
     * before that update run the adapter with logging off.
     */
    private boolean mEnableLog = false;

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo info) {
        // The policy string must name a LogPolicy constant, or valueOf throws
        // IllegalArgumentException. SDK follows Gamebase debug mode at the moment of the update,
        // and OFF and ON force the flag. Any other constant leaves the previous value.
        LogPolicy logPolicy = LogPolicy.valueOf(info.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
        if (logPolicy == LogPolicy.SDK) {
            mEnableLog = Gamebase.isDebugMode();
        } else if (logPolicy == LogPolicy.OFF) {
            mEnableLog = false;
        } else if (logPolicy == LogPolicy.ON) {
            mEnableLog = true;
        }
    }

    /**
     * Gamebase Purchase 인스턴스를 반환합니다. Gamebase Purchase 에게 각 요청을 위임하는 데 쓰입니다.
     *
     * @return the instance of the Gamebase Purchase
     */
    static GamebasePurchase getInstance() {
        return GamebasePurchase.Singleton.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class Singleton {
        private static final GamebasePurchase INSTANCE = new GamebasePurchase();
    }
}
