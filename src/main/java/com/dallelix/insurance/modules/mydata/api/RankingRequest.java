/*
 * Fetches leaderboard data. The ranking type becomes the last path segment after "/ranking/", and
 * the range is sent as a parameter.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 获取排行榜数据
 */
public class RankingRequest extends HttpRequestTask {
    public String rankingType;
    public String range;

    public void setRankingType(String rankingType) {
        // Null is stored as an empty string, so in that case the URL ends in "/ranking/".
        this.rankingType = rankingType==null?"":rankingType;
    }

    public void setRange(String range) {
        this.range = range;
    }

    @Override
    protected String buildUrl(String host) {

        return host+ "/ranking/"+rankingType;
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // range is passed as is, with no default for null.
        params.add(new RequestParam("range",range));

        super.addPagingParams(params);

    }
}
