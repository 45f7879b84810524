/*
 * Reports the result of sharing an ad. The request URL is the given domain plus a fixed path. The
 * four public fields, which callers set before the task runs, are packed into one JSON string, and
 * the inherited paging parameters are added after it.
 */
package com.dallelix.insurance.modules.folder.share;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告分享结果上报
 */
public class AdShareRecordRequest extends HttpRequestTask {

    public String shareType;
    public String subType;
    public String adId;
    public String staffNo;

    @Override
    protected String buildUrl(String domain) {
        return domain + "/beyond/ad/addShareRecord";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        Map<String, Object> extra = new HashMap<>();
        // The shareType field is sent under the key "type", not "shareType".
        extra.put("type", shareType);
        extra.put("subType", subType);
        extra.put("adId", adId);
        extra.put("staffNo", staffNo);

        JSONObject jsonObject = new JSONObject(extra);
        // All four values travel as a single JSON-typed parameter named "id", not as separate
        // parameters.
        params.add(new RequestParam("id", jsonObject.toString(), RequestParam.TYPE_JSON));

        super.addPagingParams(params);
    }
}
