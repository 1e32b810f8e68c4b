package com.milevo.mobill.api.model;

/**
 * State of one purchase attempt in the purchase log, stored as its name.
 * <ul><li>UNPAID: the attempt is logged and the store has not taken the payment (yet); a retry
 * asks the store again.</li>
 * <li>PURCHASED: paid and holding a receipt, not consumed yet.</li>
 * <li>FAILED: the store ended the attempt with an error (canceled, insufficient cash...).</li></ul>
 */
public enum PurchaseStatus {
    UNPAID,
    PURCHASED,
    FAILED
}
