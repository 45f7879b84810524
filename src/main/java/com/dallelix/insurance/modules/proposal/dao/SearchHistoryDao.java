/*
 * Data access for saved search keywords: read by type, insert one entry, and delete all entries of
 * a type.
 */
package com.dallelix.insurance.modules.proposal.dao;

import com.dallelix.insurance.modules.proposal.entry.SearchHistory;

import java.util.List;

public interface SearchHistoryDao {

    List<SearchHistory> queryByType(String type);

    void insert(SearchHistory searchHistory);

    void deleteByType(String type);
}
