/*
 * Connects the Gamebase Purchasable interface to the static InAppPurchases.InAppPurchase SDK API.
 * initializePurchase must run before any request: it registers server phase, debug mode, app id,
 * an optional store code and the user id with the SDK, and keeps the store code in mStoreCode.
 * Each request method first refuses the store code "TS", then calls the SDK asynchronously. The
 * SDK callback turns an InAppPurchaseException into a GamebaseException through getResultError,
 * reports a null result as error 4201, and otherwise parses the JSON with IAPResponseJsonUtil
 * before calling onSuccess. Only requestPurchase uses the isProcessingPurchase flag, so a second
 * purchase started before the first one's callback is refused with 4003.
 */
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.purchase.iap.util.IAPResponseJsonUtil;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseIAPAdapter implements Purchasable {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = PurchaseIAPAdapter.class.getSimpleName();

    /**
     * Fully qualified class name, used as the error domain of every GamebaseError and
     * GamebaseException built here.
     */
    private static final String DOMAIN = PurchaseIAPAdapter.class.getCanonicalName();

    /**
     * True from the point where requestPurchase has passed its checks until that purchase ends
     * through its callback or a thrown exception; requestPurchase refuses new purchases while it
     * is set.
     */
    private AtomicBoolean isProcessingPurchase = new AtomicBoolean(false);

    /**
     * Null until initializePurchase runs, after which it holds iapCode as given, including an
     * empty string; isStoreCodeIsOneStoreV16 is its only reader.
     */
    private String mStoreCode = null;

    /**
     * Two-outcome callback: onSuccess carries no value, and onError carries the GamebaseException
     * that describes the failure.
     */
    public interface PermissionCheckCallback {
        void onSuccess();

        void onError(GamebaseException error);
    }

    /**
     * Only logs the adapter BUILD and the SDK version and changes no state, so it does not depend
     * on initializePurchase having run.
     */
    @Override
    public void init() {
        String sdkVersion = InAppPurchases.getSdkVersion();

        Logger.d(TAG, "Purchase IAP Adapter Version: " + PurchaseAdapterVersion.BUILD);
        Logger.d(TAG, "TOAST Cloud IAP SDK Version: " + sdkVersion);
    }

    /**
     * Pushes configuration into the SDK's global registration calls, one after another, and
     * records the store code last; the request methods below read that store code.
     */
    @Override
    public void initializePurchase(@NonNull String serverPhase, boolean debugMode, long appId, @NonNull String iapCode, @NonNull String userId) {
        Logger.d(TAG, "initializePurchase(" + serverPhase + ", " + debugMode + ", " + appId + ", " + iapCode + ", " + userId + ")");

        // Set the server phase. (real, alpha or beta)
        InAppServer server = InAppServer.REAL;
        // Matching is exact and case-sensitive: "beta" selects BETA and "alpha" selects ALPHA,
        // while any other value, such as "real", "BETA" or "", keeps REAL. A null serverPhase
        // would make the String switch throw NullPointerException.
        switch (serverPhase) {
            case "beta":
                server = InAppServer.BETA;
                break;
            case "alpha":
                server = InAppServer.ALPHA;
                break;
            default:
                break;
        }

        InAppPurchases.InAppPurchase.registerServerPhase(server);
        // Set the debug mode. (true or false)
        InAppPurchases.InAppPurchase.setDebugMode(debugMode);
        // Set the app id.
        InAppPurchases.InAppPurchase.registerAppId(appId);
        // The store code is only registered when it is given.
        if (!TextUtils.isEmpty(iapCode)) {
            // Runs only when iapCode is neither null nor "". mStoreCode is still assigned in both
            // of those cases, and isStoreCodeIsOneStoreV16 then returns false.
            InAppPurchases.InAppPurchase.registerMarketId(iapCode);
        }
        // Set the user id.
        InAppPurchases.InAppPurchase.registerUserId(userId);

        // Stored after every SDK registration call. If one of those calls throws, mStoreCode keeps
        // its previous value.
        mStoreCode = iapCode;
    }

    /**
     * Starts one purchase of itemSeq and reports exactly one outcome to callback: a parsed receipt
     * on success, or an error.
     */
    @Override
    public void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull final PurchaseCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + itemSeq + ")");

        // The busy check comes before the store-code check, so a busy adapter reports 4003 even
        // when the store code is "TS". Neither early return changes the flag.
        if (getIsProcessingPurchase() == true) {
            Logger.w(TAG, "Not finished previous purchasing yet.");
            callback.onError(GamebaseError.newError(DOMAIN, 4003));
            return;
        }

        // With the store code "TS" (any case), this method and every request method below fail
        // with 4201 without calling the SDK.
        if (isStoreCodeIsOneStoreV16() == true) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                             "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        // The flag is raised only after both guards pass. Every later exit clears it again: SDK
        // error, null result, parse failure, success, and an exception thrown by the SDK call
        // itself.
        setIsProcessingPurchase(true);

        // Request payment for item.
        try {
            // The SDK reports the outcome later through onCallback; the surrounding try only
            // catches exceptions thrown while the request is being issued.
            InAppPurchases.InAppPurchase.requestPurchase(activity, itemSeq, new InAppPurchase.PurchaseCallback() {
                @Override
                public void onCallback(JSONObject result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestPurchase.onCallback()");

                    // Null only when the SDK passed no exception; otherwise this is an already
                    // mapped error such as 4002 for a user cancel.
                    GamebaseException resultError = getResultError(exception);

                    // An SDK exception takes precedence over any result that came with it, so a
                    // non-null result is ignored whenever an exception is present.
                    if (resultError != null) {
                        setIsProcessingPurchase(false);
                        callback.onError(resultError);
                    } else if (result  == null){
                        Logger.w(TAG, "exception/result : null");
                        setIsProcessingPurchase(false);
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "The 'result(JSONObject)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        PurchasableReceipt response = null;
                        try {
                            // Any exception from parsing, checked or unchecked, is turned into a
                            // 4201 error, and the early return keeps onSuccess from also being
                            // called.
                            response = IAPResponseJsonUtil.parsePurchasableReceipt(result);
                        } catch (Exception e) {
                            setIsProcessingPurchase(false);
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "Can't parse the JSON data to the PurchasableReceipt instance!"));
                            return;
                        }
                        // The flag is cleared before onSuccess, so a requestPurchase issued from
                        // inside the success callback is accepted instead of being refused with
                        // 4003.
                        setIsProcessingPurchase(false);
                        callback.onSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            // Clears the flag raised above so that a synchronous SDK failure does not leave later
            // purchases blocked with 4003.
            setIsProcessingPurchase(false);
            callback.onError(new GamebaseException(DOMAIN, 4201, "Exception occured when calling requestPurchase API", e));
        }
    }

    /**
     * Queries purchases that have not been consumed. It does not read or set isProcessingPurchase,
     * so it can run while a purchase is in progress.
     */
    @Override
    public void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        if (isStoreCodeIsOneStoreV16() == true) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                             "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        try {
            // The callback follows the same order as requestPurchase: mapped SDK exception first,
            // then null result, then parse.
            InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListOfNotConsumed.onCallback()");

                    GamebaseException resultError = getResultError(exception);

                    if (resultError != null) {
                        callback.onError(resultError);
                    } else if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        List<PurchasableReceipt> response = null;
                        try {
                            // A parse failure anywhere in the array fails the whole call with
                            // 4201; no partial list is delivered.
                            response = IAPResponseJsonUtil.parsePurchasableReceiptList(result);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "Can't parse the JSON data to the list of the 'PurchasableReceipt' instance!"));
                            return;
                        }
                        callback.onSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while issuing queryPurchases. Errors delivered through the
            // callback never reach this catch.
            callback.onError(new GamebaseException(DOMAIN, 4201, "Exception occured when calling requestItemListOfNotConsumed API", e));
        }
    }

    /**
     * Has the SDK process incomplete purchases and delivers a single JSON object, parsed into one
     * PurchasableRetryTransactionResult.
     */
    @Override
    public void requestRetryTransaction(@NonNull Activity activity, @NonNull final PurchaseCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");

        if (isStoreCodeIsOneStoreV16() == true) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                             "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        try {
            // Like the other queries, this leaves isProcessingPurchase untouched, so it is not
            // serialized with requestPurchase.
            InAppPurchases.InAppPurchase.processesIncompletePurchases(activity, new InAppPurchase.IncompletePurchasesCallback() {
                @Override
                public void onCallback(JSONObject result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestRetryTransaction.onCallback()");

                    GamebaseException resultError = getResultError(exception);

                    if (resultError != null) {
                        callback.onError(resultError);
                    } else if (result == null){
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "The 'result(JSONObject)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        PurchasableRetryTransactionResult response = null;
                        try {
                            // Parse errors are reported as 4201 with their own message, and the
                            // exception is not attached.
                            response = IAPResponseJsonUtil.parsePurchasableRetryTransactionResult(result);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "Can't parse the JSON data to the PurchasableRetryTransactionResult instance!"));
                            return;
                        }
                        callback.onSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(new GamebaseException(DOMAIN, 4201, "Exception occured when calling requestRetryTransaction API", e));
        }
    }

    /**
     * Fetches the purchasable item list through queryItems. requestItemListAtMarketConsole makes
     * the same SDK call and parses it the same way, so both deliver the same kind of list.
     */
    @Override
    public void requestItemListPurchasable(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");

        if (isStoreCodeIsOneStoreV16() == true) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                             "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        try {
            InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListPurchasable.onCallback()");

                    GamebaseException resultError = getResultError(exception);

                    if (resultError != null) {
                        callback.onError(resultError);
                    } else if (result == null){
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        List<PurchasableItem> response = null;
                        try {
                            // Converts the JSON array into PurchasableItem objects; any exception
                            // thrown here becomes a 4201 error.
                            response = IAPResponseJsonUtil.parsePurchasableItemList(result);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                            return;
                        }
                        callback.onSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(new GamebaseException(DOMAIN, 4201, "Exception occured when calling requestItemListPurchasable API", e));
        }
    }

    /**
     * Fetches items through queryTCConsoleItems, the only method here that uses that SDK call; the
     * result handling matches the other item-list methods.
     */
    @Override
    public void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        if (isStoreCodeIsOneStoreV16() == true) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                             "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        try {
            // A null result with no exception is reported as 4201, just as an unparseable array
            // is.
            InAppPurchases.InAppPurchase.queryTCConsoleItems(activity, new InAppPurchase.ItemListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListAtIAPConsole.onCallback()");

                    GamebaseException resultError = getResultError(exception);

                    if (resultError != null) {
                        callback.onError(resultError);
                    } else if (result == null){
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        List<PurchasableItem> response = null;
                        try {
                            response = IAPResponseJsonUtil.parsePurchasableItemList(result);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                            return;
                        }

                        callback.onSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(new GamebaseException(DOMAIN, 4201, "Exception occured when calling requestItemListAtIAPConsole API", e));
        }
    }

    /**
     * Uses queryItems, the same SDK call as requestItemListPurchasable, with identical error
     * mapping and parsing.
     */
    @Override
    public void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        if (isStoreCodeIsOneStoreV16() == true) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                             "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        try {
            // The try below wraps only the synchronous call; callback errors are reported from
            // inside onCallback.
            InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListAtMarketConsole.onCallback()");

                    GamebaseException resultError = getResultError(exception);

                    if (resultError != null) {
                        callback.onError(resultError);
                    } else if (result == null){
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        List<PurchasableItem> response = null;
                        try {
                            response = IAPResponseJsonUtil.parsePurchasableItemList(result);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                            return;
                        }

                        callback.onSuccess(response);
                    }
                }
            });

        } catch (Exception e) {
            callback.onError(new GamebaseException(DOMAIN, 4201, "Exception occured when calling requestItemListAtMarketConsole API", e));
        }
    }

    /**
     * True only for a non-null code equal to "TS" ignoring case, for example "ts" or "Ts". Null,
     * "" and any other code give false, including before initializePurchase has run.
     */
    private boolean isStoreCodeIsOneStoreV16() {
        return (mStoreCode != null && mStoreCode.equalsIgnoreCase("TS"));
    }

    /**
     * Reads the flag atomically. requestPurchase reads it and sets it in two separate calls.
     */
    private boolean getIsProcessingPurchase() {
        return isProcessingPurchase.get();
    }

    /**
     * Called with true once per accepted purchase, and with false on each of that purchase's exit
     * paths.
     */
    private void setIsProcessingPurchase(boolean isProcess) {
        isProcessingPurchase.set(isProcess);
    }

    /**
     * Maps an SDK exception to a GamebaseException, or returns null when there is none, by looking
     * up the exception's numeric code among the InAppExceptionType constants.
     */
    private GamebaseException getResultError(InAppPurchaseException exception) {
        if (exception == null) {
            return null;
        }

        int errorCode = exception.getErrorCode();
        // Linear search in declaration order, so if two constants shared a code, the first one
        // declared would win.
        for (InAppExceptionType errorType : InAppExceptionType.values()) {
            if (errorType.getErrorCode() == errorCode) {
                switch (errorType) {
                    // A user cancel and a forced termination both become 4002, so callers see one
                    // code for a purchase that was stopped and not completed.
                    case USER_CANCEL:
                        Logger.d(TAG, "User canceled purchase.");
                        return GamebaseError.newError(DOMAIN, 4002);
                    case FORCED_TERMINATION_ERROR:
                        Logger.d(TAG, "Activity has been forcibly terminated.");
                        return GamebaseError.newError(DOMAIN, 4002);
                    // Insufficient cash has its own code, 4004, separate from the generic 4201.
                    case INAPP_ONGATE_CASH_INSUFFICIENT_ERROR:
                        Logger.w(TAG, "Ongate cash is insufficient.");
                        return GamebaseError.newError(DOMAIN, 4004);
                    // Other known types become 4201 with the type's message appended. The SDK code
                    // and message are kept in a nested GamebaseException whose domain is the SDK
                    // exception's simple class name.
                    default:
                        Logger.w(TAG, "[InAppPurchaseException] errorType : " + errorType.getMessage() + ", exception : " + exception.getMessage());
                        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, errorType.getMessage(),
                                                                       new GamebaseException(InAppPurchaseException.class.getSimpleName(), errorCode, exception.getMessage(), exception));
                }
            }
        }

        // Reached only when no constant has a matching code; the raw SDK exception is attached as
        // it is, with no nested code wrapper.
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                "There is not defined errorType in the InAppPurchaseErrorType.", exception);
    }

}
