package com.pridalio.android.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.internal.PurchaseLogDao;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.DebugLog;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the IAP billing service's client. No store is reached: the store answers UNPAID,
 * so a purchase ends in {@link InAppExceptionType#INAPP_FAILED_ERROR} and gives no receipt.
 * <p>
 * TEST ONLY: {@link #setStoreAnswerForTesting(InAppExceptionType)} is the one switch to a paid
 * store (null) or to another store error; only test code calls it.
 * <p>
 * Each purchase attempt is kept in the purchase log ({@link PurchaseLogDao} of
 * {@link RepositoryMaster}) as UNPAID, then PURCHASED with its receipt when paid, or FAILED on any
 * other store error. Not-consumed purchases are the PURCHASED logs of the user; a retry asks the
 * store again for the UNPAID ones. Items are those the host registered for an app id with
 * {@link #registerItems(long, JSONArray)}. Every answer arrives later on the main looper.
 */
public final class InAppPurchase {

    /** Answer of a purchase: a receipt, or an exception. */
    public interface PurchaseCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    /** Answer of the not-consumed purchases: a list of receipts, or an exception. */
    public interface PurchaseListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }

    /** Answer of a retry: {"successList": receipts, "failList": receipts}, or an exception. */
    public interface IncompletePurchasesCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    /** Answer of an item list: a list of items, or an exception. */
    public interface ItemListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Long, JSONArray> mItemsByAppId = new HashMap<>();

    private InAppServer mServerPhase = InAppServer.REAL;
    private long mAppId = 0;
    private String mMarketId = null;
    private String mUserId = null;
    private int mPaymentCount = 0;

    /** What the store answers a payment: null pays; the default is unpaid. */
    private InAppExceptionType mStoreAnswer = InAppExceptionType.INAPP_FAILED_ERROR;

    InAppPurchase() {
    }

    /**
     * The phase's initial leads each payment sequence, so payments of the phases never collide.
     */
    public void registerServerPhase(InAppServer server) {
        mServerPhase = server;
    }

    public void setDebugMode(boolean debugMode) {
        DebugLog.setDebugMode(debugMode);
    }

    public void registerAppId(long appId) {
        mAppId = appId;
    }

    public void registerMarketId(String marketId) {
        mMarketId = marketId;
    }

    public void registerUserId(String userId) {
        mUserId = userId;
    }

    /**
     * The host registers the items of an app id, as the IAP console holds them: each a JSON object
     * with itemSeq, itemName, marketItemId, and the market's price and currency.
     */
    public synchronized void registerItems(long appId, JSONArray items) {
        mItemsByAppId.put(appId, items);
    }

    /**
     * TEST ONLY. Sets what the store answers to the next payments: null pays, any type fails the
     * payment with that error. The stand-in starts (and stays, outside tests) unpaid.
     */
    public void setStoreAnswerForTesting(InAppExceptionType storeAnswer) {
        mStoreAnswer = storeAnswer;
    }

    public void requestPurchase(final Activity activity, final long itemSeq, final PurchaseCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onCallback(purchase(activity, itemSeq), null);
                } catch (InAppPurchaseException e) {
                    callback.onCallback(null, e);
                }
            }
        });
    }

    public void queryPurchases(final Activity activity, final PurchaseListCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray receipts = new JSONArray();
                    for (PurchaseLog log : openPurchaseLog(activity).getListBy(PurchaseStatus.PURCHASED, getUserSession())) {
                        receipts.put(new JSONObject(log.getReceipt()));
                    }
                    callback.onCallback(receipts, null);
                } catch (InAppPurchaseException e) {
                    callback.onCallback(null, e);
                } catch (JSONException e) {
                    callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_FAILED_ERROR, e.getMessage()));
                }
            }
        });
    }

    public void processesIncompletePurchases(final Activity activity, final IncompletePurchasesCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onCallback(retryUnpaid(activity), null);
                } catch (InAppPurchaseException e) {
                    callback.onCallback(null, e);
                } catch (JSONException e) {
                    callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_FAILED_ERROR, e.getMessage()));
                }
            }
        });
    }

    /**
     * The market's items of the app: every registered field, the price included.
     */
    public void queryItems(Activity activity, ItemListCallback callback) {
        queryItemList(false, callback);
    }

    /**
     * The IAP console's items of the app: itemSeq, itemName and marketItemId, no market price.
     */
    public void queryTCConsoleItems(Activity activity, ItemListCallback callback) {
        queryItemList(true, callback);
    }

    private void queryItemList(final boolean consoleFieldsOnly, final ItemListCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    checkRegistered(false);
                    JSONArray items = getItems();
                    JSONArray result = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        result.put(consoleFieldsOnly
                                ? new JSONObject().put("itemSeq", item.get("itemSeq")).put("itemName", item.opt("itemName"))
                                        .put("marketItemId", item.get("marketItemId"))
                                : new JSONObject(item.toString()));
                    }
                    callback.onCallback(result, null);
                } catch (InAppPurchaseException e) {
                    callback.onCallback(null, e);
                } catch (JSONException e) {
                    callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_FAILED_ERROR, e.getMessage()));
                }
            }
        });
    }

    private JSONObject purchase(Activity activity, long itemSeq) throws InAppPurchaseException {
        PurchaseLogDao purchaseLogDao = openPurchaseLog(activity);
        JSONObject item = findItem("itemSeq", itemSeq);
        if (item == null) {
            throw new InAppPurchaseException(InAppExceptionType.INAPP_ITEM_NOT_FOUND_ERROR, "(itemSeq: " + itemSeq + ")");
        }

        String paymentSeq = String.format(Locale.US, "%c%d%04d", mServerPhase.name().charAt(0), System.currentTimeMillis(), ++mPaymentCount);
        String marketItemId = item.optString("marketItemId");
        PurchaseLog attempt = new PurchaseLog(0, paymentSeq, null, null, mMarketId, marketItemId, getUserSession(),
                PurchaseStatus.UNPAID, System.currentTimeMillis());
        long rowId = purchaseLogDao.insertOrUpdate(attempt);
        DebugLog.d("purchase attempt %s of %s by %s logged as row %d", paymentSeq, marketItemId, mUserId, rowId);
        if (rowId == 0) {
            throw new InAppPurchaseException(InAppExceptionType.INAPP_FAILED_ERROR, "The purchase log could not be written.");
        }

        InAppExceptionType storeAnswer = mStoreAnswer;
        if (storeAnswer != null) {
            if (storeAnswer != InAppExceptionType.INAPP_FAILED_ERROR) {
                purchaseLogDao.update(paymentSeq, PurchaseStatus.FAILED);
            }
            throw new InAppPurchaseException(storeAnswer, "(paymentSeq: " + paymentSeq + ")");
        }
        return markPurchased(purchaseLogDao, (int) rowId, attempt, item);
    }

    private JSONObject retryUnpaid(Activity activity) throws InAppPurchaseException, JSONException {
        PurchaseLogDao purchaseLogDao = openPurchaseLog(activity);
        JSONArray successList = new JSONArray();
        JSONArray failList = new JSONArray();
        for (PurchaseLog log : purchaseLogDao.getListBy(PurchaseStatus.UNPAID, getUserSession())) {
            JSONObject item = findItem("marketItemId", log.getMarketItemId());
            if (mStoreAnswer == null) {
                successList.put(markPurchased(purchaseLogDao, log.getPrimaryKey(), log, item));
            } else {
                failList.put(newReceipt(item, log.getPaymentSeq(), null));
            }
        }
        return new JSONObject().put("successList", successList).put("failList", failList);
    }

    /**
     * Writes the receipt of a paid attempt to its log row, now PURCHASED.
     */
    private JSONObject markPurchased(PurchaseLogDao purchaseLogDao, int primaryKey, PurchaseLog attempt, JSONObject item)
            throws InAppPurchaseException {
        JSONObject receipt = newReceipt(item, attempt.getPaymentSeq(), UUID.randomUUID().toString());
        purchaseLogDao.insertOrUpdate(new PurchaseLog(primaryKey, attempt.getPaymentSeq(), receipt.toString(), null,
                attempt.getMarket().name(), attempt.getMarketItemId(), attempt.getUserSession(), PurchaseStatus.PURCHASED,
                attempt.getPurchaseTime()));
        return receipt;
    }

    private JSONObject newReceipt(JSONObject item, String paymentSeq, String purchaseToken) throws InAppPurchaseException {
        try {
            JSONObject receipt = new JSONObject().put("paymentSeq", paymentSeq).put("purchaseToken", purchaseToken);
            if (item != null) {
                receipt.put("itemSeq", item.opt("itemSeq")).put("price", item.opt("price")).put("currency", item.opt("currency"));
            }
            return receipt;
        } catch (JSONException e) {
            throw new InAppPurchaseException(InAppExceptionType.INAPP_FAILED_ERROR, e.getMessage());
        }
    }

    private PurchaseLogDao openPurchaseLog(Activity activity) throws InAppPurchaseException {
        checkRegistered(true);
        RepositoryMaster.initialize(activity);
        return RepositoryMaster.getPurchaseLogDao();
    }

    /**
     * Purchases need the app id, a known market and the user; item lists need the app id.
     */
    private void checkRegistered(boolean forPurchase) throws InAppPurchaseException {
        String missing = null;
        if (mAppId == 0) {
            missing = "app id";
        } else if (forPurchase && !isKnownMarket(mMarketId)) {
            missing = "market id (" + mMarketId + ")";
        } else if (forPurchase && TextUtils.isEmpty(mUserId)) {
            missing = "user id";
        }
        if (missing != null) {
            throw new InAppPurchaseException(InAppExceptionType.INAPP_INITIALIZED_ERROR, "Not registered: " + missing);
        }
    }

    private static boolean isKnownMarket(String marketId) {
        for (PurchaseLog.Market market : PurchaseLog.Market.values()) {
            if (market.name().equals(marketId)) {
                return true;
            }
        }
        return false;
    }

    private UserSession getUserSession() {
        return new UserSession(String.valueOf(mAppId), mUserId);
    }

    private synchronized JSONArray getItems() {
        JSONArray items = mItemsByAppId.get(mAppId);
        return (items != null) ? items : new JSONArray();
    }

    private JSONObject findItem(String key, Object value) {
        JSONArray items = getItems();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }
}
