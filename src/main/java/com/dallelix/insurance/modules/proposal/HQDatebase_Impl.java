package com.dallelix.insurance.modules.proposal;

import android.arch.b.b.d;
import android.arch.b.b.h;

import com.dallelix.insurance.modules.proposal.dao.SearchHistoryDao;
import com.dallelix.insurance.modules.proposal.dao.SearchHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Wires the search_history schema to its DAO. Table and column names here must agree with
 * SearchHistoryDaoImpl's SQL and with the check in e() below.
 */
public class HQDatebase_Impl extends HQDatebase {

    /**
     * volatile so a thread skipping the lock in getSearchHistoryDao never sees a half-built
     * instance.
     */
    private volatile SearchHistoryDao searchHistoryDao;

    @Override
    protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
        h callback = new h(configuration,new h.a(1){
            @Override
            public void b(android.arch.b.a.b db) {
                // The table is keyed on keywork and type together, so one keyword can appear once
                // per type. INSERT OR REPLACE in the DAO depends on this key to overwrite rather
                // than duplicate.
                db.c("CREATE TABLE IF NOT EXISTS `search_history` (`keywork` TEXT NOT NULL, `type` TEXT NOT NULL, `last_time` INTEGER, PRIMARY KEY(`keywork`, `type`))");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The same literal is also passed as the last argument of h below; change both
                // together.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2f8047921a3d2c54c79b3079a3cb5613\")");
            }

            @Override
            public void a(android.arch.b.a.b db) {
                // Drops only search_history, so every stored search history is lost when this
                // runs.
                db.c("DROP TABLE IF EXISTS `search_history`");
            }

            @Override
            protected void d(android.arch.b.a.b db) {
                    // b_3 may be null, so the loop runs only when it is set.
                    if (HQDatebase_Impl.this.b_3 != null){
                        int _size = HQDatebase_Impl.this.b_3.size();
                        for (int _index =0;_index<_size;_index++){
                            HQDatebase_Impl.this.b_3.get(_index).a(db);
                        }
                    }
            }

            @Override
            public void c(android.arch.b.a.b db) {
                // Assigned before a(db) and the b_3 entries run, so they all see it already set.
                HQDatebase_Impl.this.a_4 = db;
                HQDatebase_Impl.this.a(db);
                if (HQDatebase_Impl.this.b_3 != null){
                    int _size = HQDatebase_Impl.this.b_3.size();
                    for (int _index=0;_index<_size;_index++){
                        HQDatebase_Impl.this.b_3.get(_index).b(db);
                    }
                }
            }

            @Override
            protected void e(android.arch.b.a.b db) {
                // These entries must mirror the CREATE statement column for column: keywork and
                // type TEXT NOT NULL at key positions 1 and 2, last_time nullable INTEGER outside
                // the key. Any mismatch with the table on disk makes the check below throw.
                HashMap<String, android.arch.b.b.b.a.a_2> _columnsSearchHistory = new HashMap<>(3);
                _columnsSearchHistory.put("keywork",new android.arch.b.b.b.a.a_2("keywork","TEXT",true,1));
                _columnsSearchHistory.put("type",new android.arch.b.b.b.a.a_2("type","TEXT",true,2));
                _columnsSearchHistory.put("last_time",new android.arch.b.b.b.a.a_2("last_time","INTEGER",false,0));

                final HashSet<android.arch.b.b.b.a.b> _foreignKeysSearchHistory = new HashSet<>(0);
                final HashSet<android.arch.b.b.b.a.d> _indicesSearchHistory = new HashSet<>(0);
                final android.arch.b.b.b.a _infoSearchHistory = new android.arch.b.b.b.a("search_history",_columnsSearchHistory,_foreignKeysSearchHistory,_indicesSearchHistory);
                final android.arch.b.b.b.a _existingSearchHistory = android.arch.b.b.b.a.a(db,"search_history");
                // Throws rather than continuing, listing both the expected and the found table
                // info.
                if (!_infoSearchHistory.equals(_existingSearchHistory)){
                    throw new IllegalStateException("Migration didn't properly handle search_history(com.dallelix.insurance.modules.proposal.entry.SearchHistory).\n"
                    + " Expected:\n"+_infoSearchHistory + "\n Found:\n" + _existingSearchHistory);
                }
            }
        },"2f8047921a3d2c54c79b3079a3cb5613" );
        final android.arch.b.a.c.b _sqliteConfig = android.arch.b.a.c.b.a(configuration.b).a(configuration.c).a(callback).a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    protected d c() {
        return new d(this,"search_history");
    }

    @Override
    public SearchHistoryDao getSearchHistoryDao() {
        // Unlocked fast path; the second null check under the lock keeps concurrent first calls
        // from creating two instances.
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
