package com.dallelix.insurance.modules.proposal.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.database.Cursor;

import com.dallelix.insurance.modules.proposal.TimestampConverter;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written DAO over search_history. Null strings are bound with the single-argument a(index)
 * form.
 */
public class SearchHistoryDaoImpl implements SearchHistoryDao{

    private final f database;

    private final c insertionAdapter;

    private final b_2 updateAdapter;

    private final j deleteStatement;

    public SearchHistoryDaoImpl(f database) {
        this.database = database;
        this.insertionAdapter = new c<SearchHistory>(database) {

            @Override
            public void a(android.arch.b.a.f statement, SearchHistory value) {
                if (value.keyword == null) {
                    statement.a(1);
                } else {
                    statement.a(1, value.keyword);
                }
                if (value.type == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.type);
                }
                statement.a(3, TimestampConverter.toTimestamp(value.lastTime));
            }

            @Override
            public String a() {
                // A row with the same keywork and type replaces the old one. Searching a keyword
                // again therefore refreshes its last_time instead of adding a duplicate.
                return "INSERT OR REPLACE INTO `search_history`(`keywork`,`type`,`last_time`) VALUES (?,?,?)";
            }
        };
        this.updateAdapter = new b_2<SearchHistory>(database) {
            @Override
            public String a() {
                return "UPDATE OR ABORT `search_history` SET `keywork` = ?,`type` = ?,`last_time` = ? WHERE `keywork` = ? AND `type` = ?";
            }
        };
        this.deleteStatement = new j(database) {
            @Override
            public String a() {
                return "DELETE FROM search_history WHERE type = ?";
            }
        };
    }
    @Override
    public void insert(SearchHistory searchHistory) {
        // g() runs in finally even when the insert throws; h() is reached only after it succeeds.
        database.f();
        try {
            insertionAdapter.a(searchHistory);
            database.h();
        }finally {
            database.g();
        }
    }

    @Override
    public void deleteByType(String type) {
        // The statement taken here is handed back through a(statement) in finally, after g(), on
        // success or failure.
        final android.arch.b.a.f statement = deleteStatement.c();
        database.f();
        try {
            // A null type deletes nothing, since type = NULL matches no row.
            if (type == null){
                statement.a(1);
            }else {
                statement.a(1,type);
            }
            statement.a();
            database.h();
        }finally {
            database.g();
            deleteStatement.a(statement);
        }

    }

    @Override
    public List<SearchHistory> queryByType(String type) {
        final i statement = i.a("SELECT * FROM search_history WHERE type = ? ORDER BY last_time DESC",1);
        if (type == null){
            statement.a(1);
        }else {
            statement.a(1,type);
        }
        final Cursor cursor = database.a(statement);
        try {
            final int _cursorIndexOfKeywork = cursor.getColumnIndexOrThrow("keywork");
            final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTime = cursor.getColumnIndexOrThrow("last_time");
            // Pre-sized to the row count so the list never grows while filling.
            final List<SearchHistory> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final SearchHistory _item;
                _item = new SearchHistory();
                _item.keyword = cursor.getString(_cursorIndexOfKeywork);
                _item.type = cursor.getString(_cursorIndexOfType);
                _item.lastTime = TimestampConverter.fromTimestamp(cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before statement.b(), on every path including exceptions.
            cursor.close();
            statement.b();
        }
    }
}
