/*
 * Sign-in submission to the "/signin/done" path, carrying the coordinate string and a comment.
 */
package com.dallelix.insurance.modules.kaoqin.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class SignDoneRequest extends HttpRequestTask {
    public String lngLatValue;
    public String comments;

    public void setLngLatValue(String lngLatValue) {
        this.lngLatValue = lngLatValue;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    protected String buildUrl(String base) {
        return base + "/signin/done";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Both values are sent as given, with no null defaulting. This differs from
        // AttendanceInfo, which turns a null coordinate into "0,0".
        params.add(new RequestParam("lngLatValue", lngLatValue));
        params.add(new RequestParam("comments", comments));
        super.addPagingParams(params);
    }
}
