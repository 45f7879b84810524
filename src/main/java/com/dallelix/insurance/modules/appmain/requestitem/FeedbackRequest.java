/*
 * Builds a feedback submission to /user/feedBack: the detail text goes as a plain parameter, and
 * the image URLs, when set, go as a Gson-serialized JSON array parameter.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class FeedbackRequest extends HttpRequestTask {

    public String detail;
    public List<String> images;

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * A null argument is ignored, so an earlier list stays in place.
     */
    public void setImages(List<String> images) {
        if (images != null) {
            this.images = images;
        }
    }

    @Override
    protected String buildUrl(String url) {
        return url + "/user/feedBack";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("detail", detail));
        // With no images the images parameter is omitted, not sent empty.
        if (images != null) {
            String listStr = GsonUtils.gson.toJson(images);
            params.add(new RequestParam("images", listStr, RequestParam.TYPE_JSON_ARRAY));
        }
        super.addPagingParams(params);
    }

}
