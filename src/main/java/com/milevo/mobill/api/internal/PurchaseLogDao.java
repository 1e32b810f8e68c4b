package com.milevo.mobill.api.internal;

import android.support.annotation.NonNull;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

/**
 * 구매 로그(purchase log) 저장소. Get one from {@link RepositoryMaster#getPurchaseLogDao()}; every
 * call opens the database of RepositoryMaster and closes it again.
 */
public interface PurchaseLogDao {

    /**
     * @return the logs of this item and user, never null
     */
    @NonNull
    List<PurchaseLog> getAll(String marketItemId, UserSession userSession);

    /**
     * @return the logs of this item of every user, never null
     */
    @NonNull
    List<PurchaseLog> getAllByMarketItemId(String marketItemId);

    /**
     * @return the logs of this user in this status, never null
     */
    @NonNull
    List<PurchaseLog> getListBy(PurchaseStatus status, UserSession userSession);

    /**
     * Inserts the log when its payment sequence is not logged yet; otherwise updates the row of
     * that payment sequence.
     *
     * @return the row id of an inserted log, the count of updated rows, or 0 on failure
     */
    long insertOrUpdate(PurchaseLog purchaseLog);

    /**
     * Inserts each log, or updates it when its primary key is already in the table.
     */
    void insertOrUpdate(List<PurchaseLog> purchaseLogList);

    void delete(String paymentSeq);

    void update(String paymentSeq, PurchaseStatus status);

    boolean hasElement(String marketItemId, UserSession userSession);
}
