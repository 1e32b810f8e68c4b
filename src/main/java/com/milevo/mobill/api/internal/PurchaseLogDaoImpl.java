/*
 * Stores and reads purchase records in one SQLite table through a database handle from
 * RepositoryMaster. Each public instance method gets the handle and returns an empty or default
 * result when it is null. It then runs one statement or query, logs any exception instead of
 * rethrowing it, and closes its cursor and then the handle in a finally block. Reads map rows
 * through getPurchaseLogByBundle using fixed column positions. Writes go through the static
 * insertPurchaseLog and updatePurchaseLog, which use a handle the caller opened and leave it open.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; each call gets its own handle and cursor, so calls share no open
 * resources through this object.
 */
class PurchaseLogDaoImpl implements PurchaseLogDao {

    private static final String TAG = "[PurchaseLogDaoImpl]";

    /**
     * Positions of columns in a select * row, used by getPurchaseLogByBundle; they must follow the
     * table's column order, so reordering or inserting a column in the schema shifts every read
     * after it.
     */
    private static final int primaryKeyColumnIndex = 0;
    private static final int paymentSeqColumnIndex = 1;
    private static final int receiptColumnIndex = 2;
    private static final int signatureColumnIndex = 3;
    private static final int marketItemIdColumnIndex = 4;
    private static final int userIdentifierColumnIndex = 5;
    /**
     * Position 6 holds the column that insertPurchaseLog and updatePurchaseLog write as
     * markettype.
     */
    private static final int marketColumnIndex = 6;
    private static final int statusColumnIndex = 7;
    private static final int purchaseTimeColumnIndex = 8;

    @NonNull
    @Override
    public List<PurchaseLog> getAll(String marketItemId, UserSession userSession) {

        List<PurchaseLog> returnList = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {

            // A null handle returns the empty list, but the finally block still runs and passes
            // that null handle to RepositoryMaster.close.
            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return returnList;
            }

            stringBuilder.append("select * from ")
                         .append(DBScheme.tablename.getName())
                         .append(" ")
                         .append("where ")
                         .append(DBScheme.marketitemid.name())
                         .append(" = ?")
                         .append(" and ")
                         .append(DBScheme.useridentifier.name())
                         .append(" = ?");
            DebugLog.d("QUERY = %s", stringBuilder.toString());
            // String.valueOf turns a null marketItemId into the text "null", so the query then
            // matches only rows storing that text; a null userSession throws here, is logged, and
            // yields an empty list.
            cursor = database.rawQuery(stringBuilder.toString(),
                    new String[]{String.valueOf(marketItemId), String.valueOf(userSession.getUserId())});

            DebugLog.d("getAll(marketItemId, userSession), count = %d", cursor.getCount());
            // The loop runs getCount times from the first row, moving forward once per pass; if a
            // row fails to map, the exception is logged and the rows already added are still
            // returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    PurchaseLog purchaseLog = getPurchaseLogByBundle(cursor);
                    returnList.add(purchaseLog);
                    cursor.moveToNext();
                }
            }
        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(database);
        }
        return returnList;
    }

    @NonNull
    @Override
    public List<PurchaseLog> getAllByMarketItemId(String marketItemId) {

        List<PurchaseLog> returnList = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {

            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return returnList;
            }

            // Filters on the item id alone, so rows of every user are returned.
            stringBuilder.append("select * from ")
                         .append(DBScheme.tablename.getName())
                         .append(" ")
                         .append("where ")
                         .append(DBScheme.marketitemid.name())
                         .append(" = ?");
            DebugLog.d("QUERY = %s", stringBuilder.toString());
            // The item id is bound rather than spliced into the SQL, and a null id binds as the
            // text "null" just as in getAll.
            cursor = database.rawQuery(stringBuilder.toString(), new String[]{String.valueOf(marketItemId)});

            DebugLog.d("getAll(marketItemId, userSession), count = %d", cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    PurchaseLog purchaseLog = getPurchaseLogByBundle(cursor);
                    returnList.add(purchaseLog);
                    cursor.moveToNext();
                }
            }
        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(database);
        }
        return returnList;
    }

    @NonNull
    @Override
    public List<PurchaseLog> getListBy(PurchaseStatus status, UserSession userSession) {

        List<PurchaseLog> returnList = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {

            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return returnList;
            }

            // The status goes into the SQL as a quoted literal from its enum name, giving for a
            // constant X the clause status = 'X', while the user id is bound; a null status throws
            // at name() and gives an empty list.
            stringBuilder.append("select * from ")
                    .append(DBScheme.tablename.getName())
                    .append(" ")
                    .append("where ")
                    .append(DBScheme.status.name())
                    .append(" = '")
                    .append(status.name())
                    .append("'")
                    .append(" and ")
                    .append(DBScheme.useridentifier.name())
                    .append(" = ?");
            DebugLog.d("QUERY = %s", stringBuilder.toString());
            cursor = database.rawQuery(stringBuilder.toString(),
                    new String[]{String.valueOf(userSession.getUserId())});

            DebugLog.d("getListBy(status, userSession), count = %d", cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    PurchaseLog purchaseLog = getPurchaseLogByBundle(cursor);
                    returnList.add(purchaseLog);
                    cursor.moveToNext();
                }
            }
        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(database);
        }
        return returnList;
    }

    /**
     * Matches existing rows by paymentseq, and updates the stored row of that paymentseq whatever
     * primary key the log carries. The result is an insert rowid or an updated-row count. Zero
     * means the database was unavailable or any step threw, including a failed insertOrThrow.
     */
    @Override
    public long insertOrUpdate(PurchaseLog purchaseLog) {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();
        long result = 0L;

        try {

            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return 0;
            }

            // Asks for the count and the largest key among rows with this payment sequence; an
            // aggregate with no grouping always yields exactly one row, so moveToFirst and
            // getInt(0) need no count check.
            stringBuilder.append(" select count(primarykey), max(primarykey) from ")
                         .append(DBScheme.tablename.getName()).append(" ")
                         .append("where ")
                         .append(DBScheme.paymentseq.name()).append(" = ?");
            DebugLog.d("insertOrUpdate ; QUERY = %s", stringBuilder.toString());
            cursor = database.rawQuery(stringBuilder.toString(),
                    new String[]{String.valueOf(purchaseLog.getPaymentSeq())});
            cursor.moveToFirst();

            // With count 0 a new row is inserted; otherwise only the row with the largest key is
            // rewritten, so rows keyed 4, 9 and 12 for one sequence leave 4 and 9 untouched and
            // update 12.
            if (cursor.getInt(0) == 0) {
                result = insertPurchaseLog(database, purchaseLog);
            } else {
                // The log is rebuilt with that key because updatePurchaseLog picks its row by
                // primary key; the market is passed as its enum name since this constructor takes
                // it as text.
                result = updatePurchaseLog(database, new PurchaseLog(cursor.getInt(1), purchaseLog.getPaymentSeq(),
                        purchaseLog.getReceipt(), purchaseLog.getSignature(), purchaseLog.getMarket().name(),
                        purchaseLog.getMarketItemId(), purchaseLog.getUserSession(), purchaseLog.getStatus(),
                        purchaseLog.getPurchaseTime()));
            }

        } catch (Exception exception) {
            DebugLog.e(exception);
            result = 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(database);
        }

        return result;
    }

    /**
     * Matches each log by its own primary key rather than by payment sequence, and drops the row
     * ids and counts that the writes return.
     */
    @Override
    public void insertOrUpdate(List<PurchaseLog> purchaseLogList) {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return;
            }

            // The key is appended as raw text to this prefix for each log, so for key 7 the query
            // ends in primarykey = 7.
            stringBuilder.append(" select * from ")
                         .append(DBScheme.tablename.getName())
                         .append(" where ")
                         .append(DBScheme.primarykey.name())
                         .append(" = ");

            for (PurchaseLog PurchaseLog : purchaseLogList) {

                DebugLog.d(" ; QUERY = %s", stringBuilder.toString());
                // Closes the previous log's cursor before the next query replaces it; the last
                // cursor is closed in finally.
                if (cursor != null) {
                    cursor.close();
                }
                // Null selection arguments are fine here because the query has no placeholders.
                cursor = database.rawQuery(stringBuilder.toString() + PurchaseLog.getPrimaryKey(), null);

                // Logs keyed 3 and 7 where only 3 is stored update row 3 and insert the other. The
                // insert writes no key, so the new row's key comes from the table, not from the
                // log. An exception ends the loop, and this method opens no transaction around it.
                if (cursor.getCount() > 0) {
                    updatePurchaseLog(database, PurchaseLog);
                } else {
                    insertPurchaseLog(database, PurchaseLog);
                }
            }
        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(database);
        }
    }

    /**
     * Removes every row with that payment sequence; matching none is not an error, and a null
     * argument binds the text "null".
     */
    @Override
    public void delete(String paymentSeq) {

        SQLiteDatabase database = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return;
            }

            stringBuilder.append("delete from ")
                         .append(DBScheme.tablename.getName())
                         .append(" where ")
                         .append(DBScheme.paymentseq.name())
                         .append(" = ?;");

            DebugLog.d("delete(paymentSeq) ; QUERY = %s", stringBuilder.toString());
            // execSQL returns nothing, so the caller cannot learn how many rows were removed.
            database.execSQL(stringBuilder.toString(), new Object[]{String.valueOf(paymentSeq)});
        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            RepositoryMaster.close(database);
        }
    }

    /**
     * Sets the status on all rows sharing the payment sequence; the column names here are written
     * out rather than taken from DBScheme, so renaming those constants does not change this
     * statement.
     */
    @Override
    public void update(String paymentSeq, PurchaseStatus status) {
        SQLiteDatabase database = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {

            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return;
            }
            stringBuilder.append("update ").append(DBScheme.tablename.getName())
                         .append(" set status = '").append(status.name()).append("'")
                         .append(" where paymentseq = ?;");

            DebugLog.d("QUERY = %s", stringBuilder.toString());
            database.execSQL(stringBuilder.toString(), new Object[]{String.valueOf(paymentSeq)});

        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            RepositoryMaster.close(database);
        }
    }

    /**
     * Returns false when the handle is null or any step throws, so a failure reads the same as no
     * matching row.
     */
    @Override
    public boolean hasElement(String marketItemId, UserSession userSession) {

        boolean returnValue = false;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {

            database = RepositoryMaster.getDatabase();
            if (database == null) {
                return false;
            }

            stringBuilder.append("select count(primarykey) from ").append(DBScheme.tablename.getName()).append(" ")
                         .append("where ").append(DBScheme.marketitemid.name()).append(" = ?")
                         .append(" and ").append(DBScheme.useridentifier.name()).append(" = ?");
            DebugLog.d("QUERY = %s", stringBuilder.toString());
            cursor = database.rawQuery(stringBuilder.toString(),
                    new String[]{String.valueOf(marketItemId), String.valueOf(userSession.getUserId())});
            cursor.moveToFirst();
            // The count query yields one row with one column, so index 0 is the only value to
            // read.
            int count = cursor.getInt(0);

            DebugLog.d("hasElement, count = %d", count);

            returnValue = (count > 0) ? true : false;
        } catch (Exception exception) {
            DebugLog.e(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(database);
        }
        return returnValue;
    }

    /**
     * Writes all eight data columns but no primary key, and neither opens nor closes the handle.
     * insertOrThrow throws SQLException on failure instead of returning -1, and otherwise returns
     * the new row id.
     */
    public static long insertPurchaseLog(SQLiteDatabase database, PurchaseLog purchaseLog) {
        ContentValues values = new ContentValues();
        values.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
        values.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
        values.put(DBScheme.signature.name(), purchaseLog.getSignature());
        values.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
        values.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
        values.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
        values.put(DBScheme.status.name(), purchaseLog.getStatus().name());
        values.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

        // This text is only logged; the insert binds the values through ContentValues, not through
        // this string.
        DebugLog.d("QUERY = insert into "
                           + DBScheme.tablename.getName()
                           + "("
                           + DBScheme.paymentseq.name() + ", "
                           + DBScheme.receipt.name() + ", "
                           + DBScheme.signature.name() + ", "
                           + DBScheme.marketitemid.name() + ", "
                           + DBScheme.useridentifier.name() + ", "
                           + DBScheme.markettype.name() + ", "
                           + DBScheme.status.name() + ", "
                           + DBScheme.purchasetime.name()
                           + ")"
                           + "values "
                           + "("
                           + values.get(DBScheme.paymentseq.name()) + ", "
                           + values.get(DBScheme.receipt.name()) + ", "
                           + values.get(DBScheme.signature.name()) + ", "
                           + values.get(DBScheme.marketitemid.name()) + ", "
                           + values.get(DBScheme.useridentifier.name()) + ", "
                           + values.get(DBScheme.markettype.name()) + ", "
                           + values.get(DBScheme.status.name()) + ", "
                           + values.get(DBScheme.purchasetime.name())
                           + ");");
        return database.insertOrThrow(DBScheme.tablename.getName(), null, values);
    }

    /**
     * Overwrites every data column, payment sequence included, of the row whose key equals the
     * log's primary key, and returns how many rows changed: 0 when no row has that key.
     */
    public static int updatePurchaseLog(SQLiteDatabase database, PurchaseLog purchaseLog) {
        ContentValues values = new ContentValues();
        values.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
        values.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
        values.put(DBScheme.signature.name(), purchaseLog.getSignature());
        values.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
        values.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
        values.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
        values.put(DBScheme.status.name(), purchaseLog.getStatus().name());
        values.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

        // Only a log message; the update itself uses the values and the where clause below.
        DebugLog.d("QUERY = update "
                           + DBScheme.tablename.getName() + "set ("
                           + values.get(DBScheme.primarykey.name()) + ", "
                           + values.get(DBScheme.paymentseq.name()) + ", "
                           + values.get(DBScheme.receipt.name()) + ", "
                           + values.get(DBScheme.signature.name()) + ", "
                           + values.get(DBScheme.marketitemid.name()) + ", "
                           + values.get(DBScheme.useridentifier.name()) + ", "
                           + values.get(DBScheme.markettype.name()) + ", "
                           + values.get(DBScheme.status.name()) + ", "
                           + values.get(DBScheme.purchasetime.name())
                           + ");");

        // The key is written into the where clause as a quoted literal, and the selection
        // arguments are null because nothing is bound.
        return database.update(DBScheme.tablename.getName(), values, DBScheme.primarykey.name() + " = '"
                + purchaseLog.getPrimaryKey() + "'", null);
    }

    /**
     * Runs on a database the caller owns and leaves it open, closing only its cursor. Returns
     * null, not an empty list, when the query throws SQLException. Exceptions from mapping a row
     * are not caught here and reach the caller.
     */
    public static List<PurchaseLog> getAllPurchaseLog(SQLiteDatabase database) {

        // Reads the whole table with no filter on user, item or status.
        String query = "SELECT * FROM " + DBScheme.tablename.getName();

        Cursor queryResult = null;
        try {
            DebugLog.d("QUERY=%s", query);
            queryResult = database.rawQuery(query, null);
        } catch (SQLException e) {
            DebugLog.e(e);
        }

        List<PurchaseLog> purchaseLogList = null;

        if (queryResult != null) {
            purchaseLogList = new ArrayList<>();

            try {
                // A fresh cursor sits before the first row, so moveToNext alone visits each row;
                // the finally closes the cursor even when mapping a row throws.
                while (queryResult.moveToNext()) {
                    purchaseLogList.add(getPurchaseLogByBundle(queryResult));
                }
            } finally {
                queryResult.close();
            }
        }
        return purchaseLogList;
    }

    /**
     * Reads the row the cursor currently points at without moving it, so callers must position the
     * cursor first. The session is rebuilt from the stored user id alone, with null as its first
     * argument.
     */
    private static PurchaseLog getPurchaseLogByBundle(Cursor queryResult) {
        int primarykey = queryResult.getInt(primaryKeyColumnIndex);
        String paymentSeq = queryResult.getString(paymentSeqColumnIndex);
        String receipt = queryResult.getString(receiptColumnIndex);
        String signature = queryResult.getString(signatureColumnIndex);
        String marketItemId = queryResult.getString(marketItemIdColumnIndex);
        String market = queryResult.getString(marketColumnIndex);

        String userId = queryResult.getString(userIdentifierColumnIndex);
        String status = queryResult.getString(statusColumnIndex);
        Long purchaseTime = queryResult.getLong(purchaseTimeColumnIndex);

        // PurchaseStatus.valueOf throws IllegalArgumentException for text that is not an exact
        // constant name and NullPointerException for a null status, so such a row ends the
        // caller's read. The market text goes before the item id in this constructor.
        PurchaseLog purchaseLog = new PurchaseLog(primarykey, paymentSeq,
                receipt, signature, market, marketItemId, new UserSession(null, userId), PurchaseStatus.valueOf(status),
                purchaseTime);

        return purchaseLog;
    }

}
