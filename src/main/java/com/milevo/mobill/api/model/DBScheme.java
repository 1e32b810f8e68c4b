package com.milevo.mobill.api.model;

/**
 * 구매 로그 테이블의 스키마. {@code tablename} names the table; every other constant is a column,
 * named as the constant and declared in this order, the order in which PurchaseLogDaoImpl reads
 * the columns of "select *" by index.
 */
public enum DBScheme {
    tablename("purchaselog", null),
    primarykey(null, "integer primary key autoincrement"),
    paymentseq(null, "text"),
    receipt(null, "text"),
    signature(null, "text"),
    marketitemid(null, "text"),
    useridentifier(null, "text"),
    markettype(null, "text"),
    status(null, "text"),
    purchasetime(null, "integer");

    private final String mName;
    private final String mType;

    DBScheme(String name, String type) {
        mName = name;
        mType = type;
    }

    /**
     * @return the table name for {@code tablename}, the column name for a column
     */
    public String getName() {
        return (mName != null) ? mName : name();
    }

    /**
     * @return the SQL type of a column, null for {@code tablename}
     */
    public String getType() {
        return mType;
    }
}
