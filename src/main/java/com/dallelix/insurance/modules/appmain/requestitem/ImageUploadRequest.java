/*
 * Uploads local image files to /data/uploadImage as multipart form data, one file part per stored
 * path. Paths are added with addImagePath before the request runs. The reply's url field holds a
 * JSON array string, which is parsed into a List of String.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadRequest extends HttpRequestTask {

    private List<String> imagePaths = new ArrayList<>();

    public void addImagePath(String path) {
        // Empty paths are skipped, so no empty file part is sent.
        if (!StringUtils.isEmpty(path)) {
            imagePaths.add(path);
        }
    }

    @Override
    protected String buildUrl(String url) {
        return url + "/data/uploadImage";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
        for (String path : imagePaths) {
            // Every part uses the same name, file.
            params.add(new RequestParam("file", path, RequestParam.TYPE_FILE));
        }
    }

    @Override
    protected void addCommonHeaders(List<RequestParam> params) {
        super.addCommonHeaders(params);
        // Removes the inherited Content-type header first so only the multipart value remains.
        removeParam(params, "Content-type");
        params.add(new RequestParam("Content-type", "multipart/form-data"));
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        String dataStr = (String) result.getData();
        try {
            JSONObject object = new JSONObject(dataStr);
            dataStr = object.getString("url");
            result.setData(GsonUtils.fromJsonList(dataStr, new TypeToken<List<String>>() {
            }.getType()));
        } catch (JSONException e) {
            // On malformed JSON or a missing url key the data keeps the raw string.
            e.printStackTrace();
        }
    }

}
