/*
 * Tests the purchase log DAO against the SQLite database that RepositoryMaster sets up, running
 * under Robolectric. Each test inserts logs with its own payment sequences and items, then reads
 * them back by item and user, by status or by item alone, checking that insertOrUpdate inserts a
 * new row or updates the row of the same payment sequence or primary key. One test turns debug
 * logging on to run queries whose values hold percent signs.
 */
package com.milevo.mobill.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.DebugLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The purchase log: PurchaseLogDaoImpl on the SQLite database of RepositoryMaster.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLogDaoImplTest {
    /**
     * A shared user; other tests create their own users so their lists are not mixed with this
     * one's.
     */
    private static final UserSession ALICE = new UserSession("1", "alice");

    private PurchaseLogDao dao;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets its DAO from a freshly initialized repository.
        RepositoryMaster.initialize(RuntimeEnvironment.getApplication());
        dao = RepositoryMaster.getPurchaseLogDao();
    }

    private static PurchaseLog log(int primaryKey, String paymentSeq, String receipt, String item, UserSession user,
                                   PurchaseStatus status) {
        // The signature is derived from the payment sequence and the time is fixed, so tests can
        // assert both after a read.
        return new PurchaseLog(primaryKey, paymentSeq, receipt, "sig-" + paymentSeq, "GG", item, user, status, 1700000000123L);
    }

    @Test
    public void insertsThenUpdatesTheRowOfTheSamePaymentSeq() {
        // An insert returns the new row id, which is positive for a stored row.
        long rowId = dao.insertOrUpdate(log(0, "P1", null, "gem10", ALICE, PurchaseStatus.UNPAID));
        assertTrue(rowId > 0);

        // Passing the row id back as the primary key makes this an update, which returns the count
        // of changed rows, 1.
        assertEquals(1, dao.insertOrUpdate(log((int) rowId, "P1", "{\"paymentSeq\":\"P1\"}", "gem10", ALICE, PurchaseStatus.PURCHASED)));

        List<PurchaseLog> logs = dao.getAll("gem10", ALICE);
        assertEquals(1, logs.size());
        PurchaseLog read = logs.get(0);
        assertEquals(rowId, read.getPrimaryKey());
        assertEquals("P1", read.getPaymentSeq());
        assertEquals("{\"paymentSeq\":\"P1\"}", read.getReceipt());
        assertEquals("sig-P1", read.getSignature());
        assertEquals("gem10", read.getMarketItemId());
        assertEquals("alice", read.getUserSession().getUserId());
        assertEquals(PurchaseLog.Market.GG, read.getMarket());
        assertEquals(PurchaseStatus.PURCHASED, read.getStatus());
        assertEquals(Long.valueOf(1700000000123L), read.getPurchaseTime());

        // a log that does not carry the row's key still updates the row of its payment sequence
        assertEquals(1, dao.insertOrUpdate(log(0, "P1", "r1", "gem10", ALICE, PurchaseStatus.FAILED)));
        // Still one row, now FAILED, so the second update did not add a row.
        assertEquals(PurchaseStatus.FAILED, dao.getAll("gem10", ALICE).get(0).getStatus());
    }

    @Test
    public void statusChangeMovesTheLogBetweenStatusLists() {
        UserSession erin = new UserSession("1", "erin");
        UserSession frank = new UserSession("1", "frank");
        dao.insertOrUpdate(log(0, "P2", null, "gem10", erin, PurchaseStatus.UNPAID));
        dao.insertOrUpdate(log(0, "P3", null, "gem10", frank, PurchaseStatus.UNPAID));

        // update by payment sequence changes only the status of that sequence's row, leaving the
        // other user's UNPAID log in place.
        dao.update("P2", PurchaseStatus.FAILED);

        List<PurchaseLog> failed = dao.getListBy(PurchaseStatus.FAILED, erin);
        assertEquals(1, failed.size());
        assertEquals("P2", failed.get(0).getPaymentSeq());
        // The log left the UNPAID list of its user once its status changed.
        assertTrue(dao.getListBy(PurchaseStatus.UNPAID, erin).isEmpty());
        assertEquals(1, dao.getListBy(PurchaseStatus.UNPAID, frank).size());
    }

    @Test
    public void listsByItemAndUserAndListInsertByPrimaryKey() {
        UserSession carol = new UserSession("1", "carol");
        UserSession dave = new UserSession("1", "dave");
        dao.insertOrUpdate(Arrays.asList(
                log(0, "P4", null, "crown", carol, PurchaseStatus.UNPAID),
                log(0, "P5", null, "crown", dave, PurchaseStatus.UNPAID),
                log(0, "P6", null, "gold", carol, PurchaseStatus.UNPAID)));
        // The stored primary key is read back so the following update can target that row.
        PurchaseLog gold = dao.getAll("gold", carol).get(0);
        // a primary key already in the table updates that row
        dao.insertOrUpdate(Arrays.asList(log(gold.getPrimaryKey(), "P6", "r6", "gold", carol, PurchaseStatus.PURCHASED)));

        assertEquals(1, dao.getAll("crown", carol).size());
        // Counts across both users, since lookup by item ignores the user.
        assertEquals(2, dao.getAllByMarketItemId("crown").size());
        assertTrue(dao.hasElement("gold", carol));
        assertFalse(dao.hasElement("gold", dave));
        List<PurchaseLog> golds = dao.getAllByMarketItemId("gold");
        // One gold row, so the update by primary key did not insert a second log.
        assertEquals(1, golds.size());
        assertEquals("r6", golds.get(0).getReceipt());
        assertEquals(PurchaseStatus.PURCHASED, golds.get(0).getStatus());
    }

    @Test
    public void debugModeLogsQueriesHoldingPercentSignsWithoutFailingThem() {
        // Debug mode is static state, so it is switched off in finally to keep later tests in
        // normal mode even when an assertion fails.
        DebugLog.setDebugMode(true);
        try {
            // The percent signs in the item and in the receipt are what the logged queries must
            // carry without failing the insert or the update.
            long rowId = dao.insertOrUpdate(log(0, "P9", null, "gem%10", ALICE, PurchaseStatus.UNPAID));
            assertTrue(rowId > 0);
            assertEquals(1, dao.insertOrUpdate(log((int) rowId, "P9", "{\"discount\":\"10%\"}", "gem%10", ALICE,
                    PurchaseStatus.PURCHASED)));
        } finally {
            DebugLog.setDebugMode(false);
        }
    }

    @Test
    public void deleteRemovesTheLogsOfThePaymentSeq() {
        dao.insertOrUpdate(log(0, "P7", null, "star", ALICE, PurchaseStatus.UNPAID));
        dao.insertOrUpdate(log(0, "P8", null, "star", ALICE, PurchaseStatus.UNPAID));

        // Deleting one payment sequence leaves the other log of the same item and user.
        dao.delete("P7");

        List<PurchaseLog> logs = dao.getAll("star", ALICE);
        assertEquals(1, logs.size());
        assertEquals("P8", logs.get(0).getPaymentSeq());
    }
}
