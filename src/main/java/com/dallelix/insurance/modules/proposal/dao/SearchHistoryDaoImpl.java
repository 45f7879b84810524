/*
 * Implements the search-history DAO on a RoomDatabase with precompiled statements. There is an
 * upserting insert, an update-by-key adapter and a delete by type, plus a query that maps rows
 * back to SearchHistory objects. Insert and delete each run in their own transaction; the query
 * reads outside one. lastTime is converted to and from a stored long through TimestampConverter in
 * both directions.
 */
package com.dallelix.insurance.modules.proposal.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dallelix.insurance.modules.proposal.TimestampConverter;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written DAO over search_history. Null strings are bound with the single-argument bindNull(index)
 * form.
 */
public class SearchHistoryDaoImpl implements SearchHistoryDao{

    /**
     * Supplies transactions and queries, and is the owner passed to each adapter and to the shared
     * statement.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * One compiled DELETE reused across calls; deleteByType acquires it before each use and
     * releases it after.
     */
    private final SharedSQLiteStatement deleteStatement;

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        // The binding order must match the column order in createQuery: keyword at 1, type at 2,
        // time at 3.
        this.insertionAdapter = new EntityInsertionAdapter<SearchHistory>(database) {

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory value) {
                if (value.keyword == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.keyword);
                }
                if (value.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.type);
                }
                // A null converter result is stored as NULL, which the nullable last_time column
                // accepts.
                final Long _tmp = TimestampConverter.toTimestamp(value.lastTime);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
            }

            @Override
            public String createQuery() {
                // Because of OR REPLACE, inserting a keyword already stored for the same type
                // replaces that row instead of failing on the key. For example, inserting ("abc",
                // type) again leaves one row carrying the new time.
                return "INSERT OR REPLACE INTO `search_history`(`keywork`,`type`,`last_time`) VALUES (?,?,?)";
            }
        };
        // Parameters 1 to 3 are the new values and 4 to 5 the current key, so both key columns are
        // bound twice.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory value) {
                if (value.keyword == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.keyword);
                }
                if (value.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.type);
                }
                final Long _tmp = TimestampConverter.toTimestamp(value.lastTime);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
                if (value.keyword == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.keyword);
                }
                if (value.type == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.type);
                }
            }

            @Override
            public String createQuery() {
                // Under OR ABORT, an update whose new key collides with another row fails the
                // statement.
                return "UPDATE OR ABORT `search_history` SET `keywork` = ?,`type` = ?,`last_time` = ? WHERE `keywork` = ? AND `type` = ?";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM search_history WHERE type = ?";
            }
        };
    }
    @Override
    public void insert(SearchHistory searchHistory) {
        // endTransaction() runs in finally even when the insert throws; setTransactionSuccessful() is reached only after it succeeds.
        database.beginTransaction();
        try {
            insertionAdapter.insert(searchHistory);
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByType(String type) {
        // The statement taken here is handed back through release(statement) in finally, after endTransaction(), on
        // success or failure.
        final SupportSQLiteStatement statement = deleteStatement.acquire();
        database.beginTransaction();
        try {
            // A null type binds NULL, and because type = NULL matches no row in SQL, nothing is
            // deleted.
            if (type == null){
                statement.bindNull(1);
            }else {
                statement.bindString(1,type);
            }
            // Removes every row of this type, whatever its keyword.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
            deleteStatement.release(statement);
        }

    }

    @Override
    public List<SearchHistory> queryByType(String type) {
        // Rows come newest first by last_time; SQLite sorts NULL values last under DESC.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history WHERE type = ? ORDER BY last_time DESC",1);
        // As in deleteByType, a null type matches no row and yields an empty list.
        if (type == null){
            statement.bindNull(1);
        }else {
            statement.bindString(1,type);
        }
        final Cursor cursor = database.query(statement);
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter, and
            // a missing column throws.
            final int _cursorIndexOfKeywork = cursor.getColumnIndexOrThrow("keywork");
            final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTime = cursor.getColumnIndexOrThrow("last_time");
            // The list is sized to the row count; with no rows the method returns an empty list,
            // never null.
            final List<SearchHistory> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final SearchHistory _item;
                _item = new SearchHistory();
                _item.keyword = cursor.getString(_cursorIndexOfKeywork);
                _item.type = cursor.getString(_cursorIndexOfType);
                // isNull is checked first because getLong on a NULL value returns 0 rather than
                // null.
                _item.lastTime = TimestampConverter.fromTimestamp(cursor.isNull(_cursorIndexOfTime) ? null : cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before statement.release(), on every path including exceptions.
            cursor.close();
            statement.release();
        }
    }
}
