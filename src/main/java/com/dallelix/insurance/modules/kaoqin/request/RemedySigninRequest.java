/*
 * Request for the "/signin/remedySignin" path carrying a date, a comment and a list of image
 * references.
 */
package com.dallelix.insurance.modules.kaoqin.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RemedySigninRequest extends HttpRequestTask {
    public String date;
    public List<String> images;
    public String comments;

    public void setDate(String date) {
        this.date = date;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    protected String buildUrl(String base) {
        return base + "/signin/remedySignin";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("date", date));
        params.add(new RequestParam("comments", comments));
        // With no images, a one-element list holding "" is stored back into the field, so it is
        // sent as [""] rather than null. Later calls reuse that list.
        if (null == images) {
            images = new ArrayList<>();
            images.add("");
        }
        String json = GsonUtils.gson.toJson(images);
        // The list is serialized by Gson and tagged as a JSON array, for example
        // ["a.jpg","b.jpg"].
        params.add(new RequestParam("images", json, RequestParam.TYPE_JSON_ARRAY));
        super.addPagingParams(params);
    }
}
