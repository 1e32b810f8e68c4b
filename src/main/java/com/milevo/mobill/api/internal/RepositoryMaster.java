package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.DebugLog;

/**
 * Owns the SQLite database of the purchase log: one table as {@link DBScheme} describes, with the
 * columns in the order of its constants. {@link #initialize(Context)} must run before the DAO is
 * used; until then {@link #getDatabase()} gives null and the DAO answers empty.
 */
public final class RepositoryMaster {

    private static final String DATABASE_NAME = "mobill_purchase.db";
    private static final int DATABASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sOpenHelper;

    private RepositoryMaster() {
    }

    /**
     * Opens the repository in the application's database folder. Calling it again with the same
     * application keeps the repository that is open.
     */
    public static synchronized void initialize(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sOpenHelper != null && sContext == applicationContext) {
            return;
        }
        sContext = applicationContext;
        sOpenHelper = new OpenHelper(applicationContext);
    }

    public static PurchaseLogDao getPurchaseLogDao() {
        return new PurchaseLogDaoImpl();
    }

    /**
     * @return a writable database, or null before {@link #initialize(Context)}
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (sOpenHelper == null) {
            return null;
        }
        return sOpenHelper.getWritableDatabase();
    }

    static void close(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("create table ").append(DBScheme.tablename.getName()).append(" (");
            for (DBScheme column : DBScheme.values()) {
                if (column == DBScheme.tablename) {
                    continue;
                }
                if (column != DBScheme.primarykey) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(column.getName()).append(" ").append(column.getType());
            }
            stringBuilder.append(")");
            DebugLog.d("QUERY = %s", stringBuilder.toString());
            database.execSQL(stringBuilder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // The log of an older scheme cannot be read by column index, so it starts anew.
            database.execSQL("drop table if exists " + DBScheme.tablename.getName());
            onCreate(database);
        }
    }
}
