package com.dallelix.insurance.modules.proposal.entry;

import java.util.Date;

/**
 * One row of search_history: a keyword searched under a type, and when it was last searched.
 * Keyword and type together are the key (see HQDatebase_Impl).
 */
public class SearchHistory {
    /** Column `keywork`. */
    public String keyword;
    public String type;
    /** Column `last_time`, stored as epoch milliseconds. */
    public Date lastTime;
}
