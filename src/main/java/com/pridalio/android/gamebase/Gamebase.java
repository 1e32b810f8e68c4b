/*
 * Static facade over the SDK's singleton modules: auth, launching, purchase, push, network,
 * observers and the core. Each method forwards its arguments to one module and returns that
 * module's answer as is, and the class holds no state besides the version string. The nested
 * classes group the module APIs under Gamebase.Launching, Purchase, Push, Analytics, Network and
 * Util. Callbacks are @Nullable on the core calls but @NonNull on Purchase and Push.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.GamebaseObserver;

import java.util.List;
import java.util.Map;

/**
 * 게임이 호출하는 Gamebase SDK 의 진입점입니다. 각 API 는 해당 모듈에 그대로 위임합니다.
 * <ol><li>Application.onCreate() 에서 {@link #activeApp(Context)}</li>
 * <li>첫 Activity 에서 {@link #initialize(Activity, GamebaseConfiguration, GamebaseDataCallback)}</li>
 * <li>로그인 후 나머지 API</li></ol>
 */
public final class Gamebase {
    /**
     * Version of this SDK facade, reported as is by getSDKVersion.
     */
    private static final String SDK_VERSION = "2.0.0";

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private Gamebase() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * @param applicationContext the Application object (an Activity is rejected)
     */
    public static void activeApp(@NonNull Context applicationContext) {
        // Forwarded to the GamebaseCore singleton, which does whatever checking of the context is
        // done.
        GamebaseCore.getInstance().activeApp(applicationContext);
    }

    /**
     * Connects to the server and runs launching; the callback gets the launching information.
     */
    public static void initialize(@NonNull Activity activity, @NonNull GamebaseConfiguration configuration,
                                  @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        // Forwards the activity, the configuration and the callback as given; the LaunchingInfo
        // reaches the caller only through the callback.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static void setDebugMode(boolean isDebugMode) {
        // The flag lives in GamebaseCore.Debugger, so setDebugMode and isDebugMode always agree.
        GamebaseCore.Debugger.setDebugMode(isDebugMode);
    }

    public static boolean isDebugMode() {
        return GamebaseCore.Debugger.isDebugMode();
    }

    /**
     * Must be called from the game activity's onActivityResult(), so that the launching popups
     * and the IdP logins started by the SDK get their results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both modules get every result, launching first and then auth; neither call can stop the
        // other from running.
        GamebaseLaunching.getInstance().onActivityResult(requestCode, resultCode, data);
        GamebaseAuth.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The observer gets network ("network"), launching status ("launching"), heartbeat
     * ("heartbeat") and server push ("serverPush") events.
     */
    public static void addObserver(@NonNull GamebaseObserver observer) {
        // Observers are held by GamebaseObserverManager, so adding, removing and clearing all work
        // on that one list.
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(@NonNull GamebaseObserver observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    public static void removeAllObserver() {
        GamebaseObserverManager.getInstance().removeAllObserver();
    }

    // ----- 인증 -----

    /**
     * Logs in through the IdP's own SDK, then at the Gamebase server.
     */
    public static void login(@NonNull Activity activity, @NonNull String providerName,
                             @Nullable Map<String, Object> additionalInfo,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The IdP is chosen by name, and additionalInfo and the callback may be null; the
        // resulting AuthToken comes back through the callback.
        GamebaseAuth.getInstance().login(activity, providerName, additionalInfo, callback);
    }

    /**
     * Logs in at the Gamebase server with a credential the game got from the IdP itself.
     */
    public static void login(@NonNull Activity activity, @NonNull AuthProviderCredential credential,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The credential overload skips the IdP SDK step and goes straight to GamebaseAuth with
        // what the game supplies.
        GamebaseAuth.getInstance().login(activity, credential, callback);
    }

    public static void loginForLastLoggedIn(@NonNull Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Uses the provider GamebaseAuth remembers from the last login, the same one
        // getLastLoggedInProvider reports.
        GamebaseAuth.getInstance().loginForLastLoggedIn(activity, callback);
    }

    public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseAuth.getInstance().logout(activity, callback);
    }

    public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseAuth.getInstance().withdraw(activity, callback);
    }

    public static void addMapping(@NonNull Activity activity, @NonNull String providerName,
                                  @Nullable Map<String, Object> additionalInfo,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The boolean is the force flag: false here, true in addMappingForcibly. In the
        // provider-name overloads it comes after the name, while in the credential overloads it
        // comes before the credential.
        GamebaseAuth.getInstance().addMapping(activity, providerName, false, additionalInfo, callback);
    }

    public static void addMapping(@NonNull Activity activity, @NonNull AuthProviderCredential credential,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.getInstance().addMapping(activity, false, credential, callback);
    }

    /**
     * Maps the IdP account even when it is already mapped to another Gamebase user.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerName,
                                          @Nullable Map<String, Object> additionalInfo,
                                          @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Same GamebaseAuth call as addMapping with the flag set to true.
        GamebaseAuth.getInstance().addMapping(activity, providerName, true, additionalInfo, callback);
    }

    /**
     * Maps the IdP account of the credential even when it is already mapped to another Gamebase user.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull AuthProviderCredential credential,
                                          @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.getInstance().addMapping(activity, true, credential, callback);
    }

    public static void removeMapping(@NonNull Activity activity, @NonNull String providerName,
                                     @Nullable GamebaseCallback callback) {
        // Unmapping takes only the provider name and answers with a plain GamebaseCallback.
        GamebaseAuth.getInstance().removeMapping(activity, providerName, callback);
    }

    public static List<String> getAuthMappingList() {
        // The list comes from GamebaseAuth as is.
        return GamebaseAuth.getInstance().getMappingList();
    }

    public static String getUserID() {
        // The ID, token and provider getters read what GamebaseAuth holds from the latest login,
        // with no server call.
        return GamebaseAuth.getInstance().getUserId();
    }

    public static String getAccessToken() {
        return GamebaseAuth.getInstance().getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseAuth.getInstance().getLastLoggedInProvider();
    }

    public static String getAuthProviderUserID(@NonNull String providerName) {
        // The per-provider getters take the provider name; what they return for a provider the
        // user never logged in with is left to GamebaseAuth.
        return GamebaseAuth.getInstance().getAuthProviderUserId(providerName);
    }

    public static String getAuthProviderAccessToken(@NonNull String providerName) {
        return GamebaseAuth.getInstance().getAuthProviderAccessToken(providerName);
    }

    public static AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        return GamebaseAuth.getInstance().getAuthProviderProfile(providerName);
    }

    /**
     * @return the ban details after a login failed with a banned member (code 7), else null
     */
    public static BanInfo getBanInfo() {
        // Read from GamebaseAuth, like the other getters.
        return GamebaseAuth.getInstance().getBanInfo();
    }

    public static void issueTransferKey(long gamebaseId, @Nullable GamebaseDataCallback<TransferKeyInfo> callback) {
        // A key is issued for the Gamebase ID passed in and delivered as TransferKeyInfo;
        // requestTransfer later uses such a key and answers with an AuthToken.
        GamebaseAuth.getInstance().issueTransferKey(gamebaseId, callback);
    }

    public static void requestTransfer(@NonNull String transferKey, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.getInstance().requestTransfer(transferKey, callback);
    }

    // ----- 모듈별 API -----

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            // Returns the LaunchingInfo GamebaseLaunching keeps, the same kind initialize delivers
            // to its callback.
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }

        /**
         * @return the launching status code, or 0 before launching has run
         */
        public static int getLaunchingStatus() {
            // Only the code of the launching status is forwarded, not its message or playability.
            return GamebaseLaunching.getInstance().getLaunchingStatusCode();
        }
    }

    public static class Purchase {
        public static void requestPurchase(@NonNull Activity activity, long itemSeq,
                                           @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            // itemSeq is the long sequence of the item to buy; the receipt comes back through the
            // callback.
            GamebasePurchase.getInstance().requestPurchase(activity, itemSeq, callback);
        }

        public static void requestItemListOfNotConsumed(@NonNull Activity activity,
                                                        @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // The purchase list calls differ only in the GamebasePurchase method they reach; each
            // delivers a list of receipts or items through its callback.
            GamebasePurchase.getInstance().requestItemListOfNotConsumed(activity, callback);
        }

        public static void requestRetryTransaction(@NonNull Activity activity,
                                                   @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            // Answers with a PurchasableRetryTransactionResult instead of a list.
            GamebasePurchase.getInstance().requestRetryTransaction(activity, callback);
        }

        public static void requestItemListPurchasable(@NonNull Activity activity,
                                                      @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase.getInstance().requestItemListPurchasable(activity, callback);
        }

        public static void requestItemListAtIAPConsole(@NonNull Activity activity,
                                                       @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase.getInstance().requestItemListAtIAPConsole(activity, callback);
        }

        public static void requestItemListAtMarketConsole(@NonNull Activity activity,
                                                          @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase.getInstance().requestItemListAtMarketConsole(activity, callback);
        }
    }

    public static class Push {
        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration configuration,
                                        @NonNull GamebaseCallback callback) {
            // Registration answers with a plain GamebaseCallback, while queryPush hands back the
            // stored PushConfiguration.
            GamebasePush.getInstance().registerPush(activity, configuration, callback);
        }

        public static void queryPush(@NonNull Activity activity, @NonNull GamebaseDataCallback<PushConfiguration> callback) {
            GamebasePush.getInstance().queryPush(activity, callback);
        }
    }

    /**
     * Calls made before initialize() has succeeded are dropped.
     */
    public static class Analytics {
        public static void setGameUserData(@NonNull GameUserData gameUserData) {
            // Analytics calls go to GamebaseCore.Analytics rather than to a module singleton,
            // which is where calls made before initialize are dropped.
            GamebaseCore.Analytics.setGameUserData(gameUserData);
        }

        public static void traceLevelUp(@NonNull LevelUpData levelUpData) {
            // No callback, so a caller cannot tell when or whether the level-up was sent.
            GamebaseCore.Analytics.traceLevelUp(levelUpData);
        }
    }

    public static class Network {
        public static boolean isConnected() {
            // Network calls read GamebaseNetworkManager directly.
            return GamebaseNetworkManager.getInstance().isConnected();
        }

        /**
         * @return 0 mobile, 1 wifi, -1 not connected
         */
        public static int getType() {
            // The numeric type pairs with getTypeName, which gives the same state as a name.
            return GamebaseNetworkManager.getInstance().getType();
        }

        public static String getTypeName() {
            return GamebaseNetworkManager.getInstance().getTypeName();
        }
    }

    public static class Util {
        /**
         * Shows a toast from any thread.
         *
         * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
         */
        public static void showToast(@NonNull final Context context, final String message, final int duration) {
            // Posting to the main looper lets any thread call this, since the toast is built and
            // shown on the main thread. The call returns at once, and the toast appears only when
            // the main thread runs the message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
