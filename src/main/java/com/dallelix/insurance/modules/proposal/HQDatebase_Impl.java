/*
 * Room database subclass that builds the SQLite open helper for the single search_history table,
 * watches that table for changes, empties it, and lazily hands out one shared DAO.
 * createOpenHelper wraps a RoomOpenHelper delegate. The delegate's callbacks create or drop the
 * table, record the identity hash, forward create and open events to the registered callbacks, and
 * check the table's shape after a migration. The DAO and clearAllTables both reach the database
 * through the RoomDatabase base class, which owns the helper returned here.
 */
package com.dallelix.insurance.modules.proposal;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dallelix.insurance.modules.proposal.dao.SearchHistoryDao;
import com.dallelix.insurance.modules.proposal.dao.SearchHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Wires the search_history schema to its DAO. Table and column names here must agree with
 * SearchHistoryDaoImpl's SQL and with the check in validateMigration() below.
 */
public class HQDatebase_Impl extends HQDatebase {

    /**
     * Written once under the lock in getSearchHistoryDao. It is volatile so that the unlocked
     * first check on another thread sees a fully constructed DAO.
     */
    private volatile SearchHistoryDao searchHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate argument 1 is the schema version. The trailing string is the identity hash that
        // RoomOpenHelper compares with the value stored in room_master_table.
        RoomOpenHelper callback = new RoomOpenHelper(configuration,new RoomOpenHelper.Delegate(1){
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The composite primary key (keywork, type) lets the same keyword be stored once
                // per type, and last_time may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`keywork` TEXT NOT NULL, `type` TEXT NOT NULL, `last_time` INTEGER, PRIMARY KEY(`keywork`, `type`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The same literal is also passed as the last argument of RoomOpenHelper below; change both
                // together.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2f8047921a3d2c54c79b3079a3cb5613\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only search_history is dropped; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `search_history`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                    // mCallbacks may be null, so the loop runs only when it is set.
                    if (HQDatebase_Impl.this.mCallbacks != null){
                        int _size = HQDatebase_Impl.this.mCallbacks.size();
                        for (int _index =0;_index<_size;_index++){
                            HQDatebase_Impl.this.mCallbacks.get(_index).onCreate(db);
                        }
                    }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Assigned before internalInitInvalidationTracker(db) and the mCallbacks entries run, so they all see it already set.
                HQDatebase_Impl.this.mDatabase = db;
                HQDatebase_Impl.this.internalInitInvalidationTracker(db);
                if (HQDatebase_Impl.this.mCallbacks != null){
                    int _size = HQDatebase_Impl.this.mCallbacks.size();
                    for (int _index=0;_index<_size;_index++){
                        HQDatebase_Impl.this.mCallbacks.get(_index).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<>(3);
                // The boolean is NOT NULL and the last argument is the column's position in the
                // primary key: 1 and 2 for the key columns, 0 for last_time. Both must match the
                // CREATE TABLE statement or validation fails.
                _columnsSearchHistory.put("keywork",new TableInfo.Column("keywork","TEXT",true,1));
                _columnsSearchHistory.put("type",new TableInfo.Column("type","TEXT",true,2));
                _columnsSearchHistory.put("last_time",new TableInfo.Column("last_time","INTEGER",false,0));

                final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<>(0);
                final TableInfo _infoSearchHistory = new TableInfo("search_history",_columnsSearchHistory,_foreignKeysSearchHistory,_indicesSearchHistory);
                final TableInfo _existingSearchHistory = TableInfo.read(db,"search_history");
                // Any difference in column type, nullability, key position, foreign keys or
                // indices makes the two TableInfo objects unequal, and opening then fails with
                // this exception showing both shapes.
                if (!_infoSearchHistory.equals(_existingSearchHistory)){
                    throw new IllegalStateException("Migration didn't properly handle search_history(com.dallelix.insurance.modules.proposal.entry.SearchHistory).\n"
                    + " Expected:\n"+_infoSearchHistory + "\n Found:\n" + _existingSearchHistory);
                }
            }
        },"2f8047921a3d2c54c79b3079a3cb5613" );
        // The helper gets the configured file name and the RoomOpenHelper as its callback, so the
        // delegate's methods run when the factory's helper creates, opens or migrates the
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only search_history is observed, so writes to it are what notify observers registered on
        // this tracker.
        return new InvalidationTracker(this,"search_history");
    }

    @Override
    public void clearAllTables() {
        // The base check throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // The DELETE runs in a transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached; otherwise the delete is rolled back.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `search_history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public SearchHistoryDao getSearchHistoryDao() {
        // This fast path takes no lock once the DAO exists. The second null check inside the lock
        // stops two threads from each creating a DAO.
        if (searchHistoryDao != null){
            return searchHistoryDao;
        }else {
            synchronized (this){
                if (searchHistoryDao == null){
                    searchHistoryDao = new SearchHistoryDaoImpl(this);
                }
                return searchHistoryDao;
            }
        }
    }
}
