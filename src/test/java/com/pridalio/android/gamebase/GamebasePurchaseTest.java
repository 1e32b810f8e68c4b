/*
 * Drives Gamebase.Purchase against a GamebaseServer configured with guest and ongame providers and
 * two store entries, GG with IAP id 5501 and TS with 5502. Two items are registered in the in-app
 * purchase library under 5501. setUp sets the store answer to INAPP_FAILED_ERROR, so purchases end
 * unpaid unless a test passes null to setStoreAnswerForTesting. Each call's callback is an Answer,
 * whose await returns it with data or error filled. Purchase logs are read from RepositoryMaster's
 * DAO and persist across tests, so tests count a user's logs first and expect exactly one more.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.Answer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.gamebase.server.GamebaseServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Purchases through Gamebase against GamebaseServer and the billing stand-in, which answers
 * unpaid unless the test switches it.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    /**
     * Equals the id of the GG entry, so GG purchases resolve to the items registered under it.
     */
    private static final long IAP_APP_ID = 5501;

    private GamebaseServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // No entry exists for ONESTORE, which requestsAreCheckedForAdapterIapIdAndLogin relies on
        // to get 4001.
        server = GamebaseServer.start(new JSONObject()
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest"))
                        .put("ongame", new JSONObject().put("clientId", "ongame")))
                .put("iap", new JSONArray()
                        .put(new JSONObject().put("storeCode", "GG").put("id", String.valueOf(IAP_APP_ID)).put("name", "gg"))
                        .put(new JSONObject().put("storeCode", "TS").put("id", "5502").put("name", "ts"))));
        System.setProperty("gamebase.serverUrl", server.getUrl());
        InAppPurchases.InAppPurchase.registerItems(IAP_APP_ID, new JSONArray()
                .put(new JSONObject().put("itemSeq", 1001).put("itemName", "Gem 10").put("marketItemId", "gem10")
                        .put("price", 1.99).put("currency", "USD"))
                .put(new JSONObject().put("itemSeq", 1002).put("itemName", "Gem 50").put("marketItemId", "gem50")
                        .put("price", 8.99).put("currency", "USD")));
        // Default store answer for every test; a test that needs a paid purchase overrides it.
        InAppPurchases.InAppPurchase.setStoreAnswerForTesting(InAppExceptionType.INAPP_FAILED_ERROR);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private void initialize(String storeCode) throws Exception {
        Answer<LaunchingInfo> answer = new Answer<>();
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("purchase-test", "1.0.0", storeCode).build(), answer);
        // Initialization must succeed before anything else is checked.
        assertNull(answer.await().error);
    }

    private String login(String providerName) throws Exception {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, providerName, null, answer);
        assertNull(answer.await().error);
        // The Gamebase user ID is what purchase logs are looked up by, except in the ongame test.
        return Gamebase.getUserID();
    }

    private Answer<PurchasableReceipt> purchase(long itemSeq) throws Exception {
        Answer<PurchasableReceipt> answer = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, itemSeq, answer);
        return answer.await();
    }

    private static List<PurchaseLog> logsOf(String userId, PurchaseStatus status) {
        // The session is keyed by user ID alone.
        return RepositoryMaster.getPurchaseLogDao().getListBy(status, new UserSession(null, userId));
    }

    /** The log the latest attempt of the user left in this status (the log outlives each test). */
    private static PurchaseLog newLog(String userId, PurchaseStatus status, int countBefore) {
        List<PurchaseLog> logs = logsOf(userId, status);
        // Requires exactly one new log, so with 3 logs before, 4 must follow, and the last one is
        // taken as the newest.
        assertEquals(countBefore + 1, logs.size());
        return logs.get(logs.size() - 1);
    }

    @Test
    public void unpaidPurchaseEndsInErrorAndIsLoggedAsAnAttempt() throws Exception {
        initialize("GG");
        String userId = login("guest");
        int unpaidBefore = logsOf(userId, PurchaseStatus.UNPAID).size();

        Answer<PurchasableReceipt> answer = purchase(1001);

        assertNull(answer.data);
        // The failure comes back as error 4201 with no receipt.
        assertEquals(4201, answer.error.getCode());
        PurchaseLog attempt = newLog(userId, PurchaseStatus.UNPAID, unpaidBefore);
        assertEquals("gem10", attempt.getMarketItemId());
        assertEquals(PurchaseLog.Market.GG, attempt.getMarket());
        // The attempt is logged with the item's market id and market, but with no receipt, and
        // nothing is reported to the server.
        assertNull(attempt.getReceipt());
        assertNull(server.lastRequest("completePurchase"));
    }

    @Test
    public void paidPurchaseGivesReceiptAndReportsItToTheServer() throws Exception {
        initialize("GG");
        String userId = login("guest");
        int purchasedBefore = logsOf(userId, PurchaseStatus.PURCHASED).size();
        // User level 7 is set before paying so it can be found in the completePurchase payload.
        Gamebase.Analytics.setGameUserData(new GameUserData(7));
        InAppPurchases.InAppPurchase.setStoreAnswerForTesting(null);

        PurchasableReceipt receipt = purchase(1002).data;

        assertEquals(1002, receipt.itemSeq);
        assertEquals(8.99f, receipt.price, 0.001f);
        assertEquals("USD", receipt.currency);
        assertNotNull(receipt.purchaseToken);
        assertEquals(receipt.paymentSeq, newLog(userId, PurchaseStatus.PURCHASED, purchasedBefore).getPaymentSeq());
        JSONObject completePurchase = null;
        // completePurchase is sent asynchronously, so the loop idles up to 500 rounds until the
        // server has recorded it.
        for (int i = 0; i < 500 && completePurchase == null; i++) {
            idle();
            completePurchase = server.lastRequest("completePurchase");
        }
        assertNotNull("completePurchase not sent", completePurchase);
        // The server receives the receipt's paymentSeq as paySeq.
        assertEquals(receipt.paymentSeq, completePurchase.getJSONObject("payload").getString("paySeq"));
        assertEquals(7, completePurchase.getJSONObject("payload").getInt("userLevel"));
    }

    @Test
    public void retryCompletesUnpaidAttemptsOncePaidAndTheyAreNotConsumed() throws Exception {
        initialize("GG");
        String userId = login("guest");
        int unpaidBefore = logsOf(userId, PurchaseStatus.UNPAID).size();
        // Fails under the default answer, leaving one unpaid log whose paymentSeq is followed
        // through the retries.
        purchase(1001);
        String paymentSeq = newLog(userId, PurchaseStatus.UNPAID, unpaidBefore).getPaymentSeq();

        Answer<PurchasableRetryTransactionResult> unpaid = new Answer<>();
        Gamebase.Purchase.requestRetryTransaction(activity, unpaid);
        // While the store still fails, the retry reports the attempt in failList.
        assertTrue(paymentSeqs(unpaid.await().data.failList).contains(paymentSeq));
        assertTrue(unpaid.data.successList.isEmpty());

        InAppPurchases.InAppPurchase.setStoreAnswerForTesting(null);
        Answer<PurchasableRetryTransactionResult> paid = new Answer<>();
        Gamebase.Purchase.requestRetryTransaction(activity, paid);
        // Once the store pays, the same attempt moves to successList and no unpaid log remains for
        // the user.
        assertTrue(paymentSeqs(paid.await().data.successList).contains(paymentSeq));
        assertTrue(paid.data.failList.isEmpty());
        assertTrue(logsOf(userId, PurchaseStatus.UNPAID).isEmpty());

        Answer<List<PurchasableReceipt>> notConsumed = new Answer<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
        // The completed attempt is expected among unconsumed items; if it were missing, indexOf
        // gives -1 and get throws.
        int index = paymentSeqs(notConsumed.await().data).indexOf(paymentSeq);
        assertEquals(1001, notConsumed.data.get(index).itemSeq);
        assertNotNull(notConsumed.data.get(index).purchaseToken);
    }

    private static List<String> paymentSeqs(List<PurchasableReceipt> receipts) {
        List<String> paymentSeqs = new ArrayList<>();
        for (PurchasableReceipt receipt : receipts) {
            paymentSeqs.add(receipt.paymentSeq);
        }
        return paymentSeqs;
    }

    @Test
    public void itemListsComeFromTheItemsRegisteredForTheIapAppId() throws Exception {
        initialize("GG");
        login("guest");

        Answer<List<PurchasableItem>> purchasable = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, purchasable);
        Answer<List<PurchasableItem>> market = new Answer<>();
        Gamebase.Purchase.requestItemListAtMarketConsole(activity, market);
        Answer<List<PurchasableItem>> console = new Answer<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, console);

        // The purchasable and market lists both hold the two registered items in registration
        // order, with market id and price.
        for (Answer<List<PurchasableItem>> list : new Answer[]{purchasable.await(), market.await()}) {
            assertEquals(2, list.data.size());
            assertEquals("gem50", list.data.get(1).marketItemId);
            assertEquals(8.99f, list.data.get(1).price, 0.001f);
        }
        assertEquals(2, console.await().data.size());
        assertEquals(1001, console.data.get(0).itemSeq);
        assertEquals("Gem 10", console.data.get(0).itemName);
        // The IAP console list carries item sequence and name, and its price is asserted as -1.
        assertEquals(-1f, console.data.get(0).price, 0f);
    }

    @Test
    public void requestsAreCheckedForAdapterIapIdAndLogin() throws Exception {
        // a module without an adapter (the "IAP" adapter was never made): 10 before anything else
        Constructor<GamebasePurchase> constructor = GamebasePurchase.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Answer<PurchasableReceipt> noAdapter = new Answer<>();
        constructor.newInstance().requestPurchase(activity, 1001, noAdapter);
        assertEquals(10, noAdapter.await().error.getCode());

        initialize("GG");
        // Login state can remain from an earlier test, so it is cleared to reach the not-logged-in
        // error 2.
        if (GamebaseAuth.getInstance().isLogin()) {
            Answer<Void> logout = new Answer<>();
            Gamebase.logout(activity, logout);
            logout.await();
        }
        assertEquals(2, purchase(1001).error.getCode());

        // no IAP id for the store: 4001 comes before the login check
        initialize("ONESTORE");
        // ONESTORE has no IAP entry, so 4001 is returned even though the user is logged out.
        assertEquals(4001, purchase(1001).error.getCode());
    }

    @Test
    public void adapterRejectsAPurchaseInProgressAndStoreTS() throws Exception {
        initialize("GG");
        login("guest");
        Answer<PurchasableReceipt> first = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, 1001, first);
        Answer<PurchasableReceipt> second = new Answer<>();
        // Issued while the first request is still running, so it is rejected with 4003; the first
        // still ends with the store's failure.
        Gamebase.Purchase.requestPurchase(activity, 1001, second);
        assertEquals(4003, second.await().error.getCode());
        assertEquals(4201, first.await().error.getCode());

        initialize("TS");
        login("guest");
        GamebaseException error = purchase(1001).error;
        assertEquals(4201, error.getCode());
        // The TS store is refused with 4201, and the message must contain the text checked here.
        assertTrue(error.getMessage(), error.getMessage().contains("OneStore v16"));
    }

    @Test
    public void storeErrorsMapToGamebaseCodes() throws Exception {
        initialize("GG");
        login("guest");
        InAppExceptionType[] storeErrors = {InAppExceptionType.USER_CANCEL, InAppExceptionType.FORCED_TERMINATION_ERROR,
                InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR};
        // Parallel to storeErrors: the first two store errors map to 4002 and the third to 4004.
        int[] codes = {4002, 4002, 4004};
        for (int i = 0; i < storeErrors.length; i++) {
            InAppPurchases.InAppPurchase.setStoreAnswerForTesting(storeErrors[i]);
            // The store error's name labels the assertion, so a failure shows which mapping broke.
            assertEquals(storeErrors[i].name(), codes[i], purchase(1001).error.getCode());
        }
    }

    @Test
    public void ongameLastProviderBuysAsTheProviderUser() throws Exception {
        initialize("GG");
        login("ongame");
        // The server reports this provider user ID for ongame.
        assertEquals("ongame-player", Gamebase.getAuthProviderUserID("ongame"));
        int unpaidBefore = logsOf("ongame-player", PurchaseStatus.UNPAID).size();
        int gamebaseUserUnpaidBefore = logsOf(Gamebase.getUserID(), PurchaseStatus.UNPAID).size();

        purchase(1002);

        assertEquals("gem50", newLog("ongame-player", PurchaseStatus.UNPAID, unpaidBefore).getMarketItemId());
        // The unpaid attempt is logged under the provider user, and the Gamebase user's unpaid
        // count is unchanged.
        assertEquals(gamebaseUserUnpaidBefore, logsOf(Gamebase.getUserID(), PurchaseStatus.UNPAID).size());
    }
}
