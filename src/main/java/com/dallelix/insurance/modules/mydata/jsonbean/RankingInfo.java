/*
 * The user's own ranking entry plus the full ranking list.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class RankingInfo extends DataBaseItem {
    public RankingDTO personalRanking;
    public List<RankingDTO> rankingList;

    public RankingDTO getPersonalRanking() {
        // When unset, a new empty RankingDTO is built on each call and not kept, so changes made
        // to it are lost.
        return personalRanking == null ? new RankingDTO() : personalRanking;
    }

    public List<RankingDTO> getRankingList() {
        // Can be null; unlike getPersonalRanking, no default is supplied.
        return rankingList;
    }
}
