/*
 * Abstract Room database for this module, exposing one accessor that returns the search-history
 * DAO.
 */
package com.dallelix.insurance.modules.proposal;

import android.arch.persistence.room.RoomDatabase;

import com.dallelix.insurance.modules.proposal.dao.SearchHistoryDao;

public abstract class HQDatebase extends RoomDatabase {

    public abstract SearchHistoryDao getSearchHistoryDao();
}
