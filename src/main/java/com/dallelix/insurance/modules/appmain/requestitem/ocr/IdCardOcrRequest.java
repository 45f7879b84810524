/*
 * Sends a picture of an identity card to the idCard OCR endpoint and maps the reply onto
 * OCRIDCardData. The base task builds the request from these overrides: the URL, a file part read
 * from filePath, and a multipart Content-type header. It then passes the response to
 * parseResponse, which leaves 0 with the parsed bean on success, and -1 otherwise.
 */
package com.dallelix.insurance.modules.appmain.requestitem.ocr;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.appmain.jsonbean.OCRIDCardData;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.net.HttpClient;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;

public class IdCardOcrRequest extends HttpRequestTask {

    /**
     * Must be set before running. It is posted as the "upfile" file parameter.
     */
    public String filePath;

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/data/ocr/idCard.json";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
        // The file parameter comes after whatever the base class adds.
        params.add(new RequestParam("upfile", filePath, RequestParam.TYPE_FILE));
    }

    @Override
    protected void addCommonHeaders(List<RequestParam> params) {
        super.addCommonHeaders(params);

        // The base Content-type entry is replaced by the multipart one, which a file body needs.
        removeParam(params, "Content-type");
        params.add(new RequestParam("Content-type", "multipart/form-data"));
    }

    @Override
    protected void parseResponse(RequestResult result) {
        // Status is set to 0 before parsing. A JSONException is printed, the status is set to -1
        // and the data cleared, so the caller does not treat the unparsed string as data.
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            result.setStatusCode(0);
            String responseText = (String) result.getData();

            JSONTokener jsonParser = new JSONTokener(responseText);

            try {
                // nextValue takes the first JSON value from the text, and toString turns it back
                // into JSON text for Gson.
                Object object = jsonParser.nextValue();
                String responseJson = object.toString();
                OCRIDCardData idCardData = GsonUtils.gson.fromJson(responseJson, OCRIDCardData.class);
                result.setData(idCardData);
            } catch (JSONException ex) {
                ex.printStackTrace();
                result.setStatusCode(-1);
                result.setData(null);
            }
        } else if (result.getStatusCode() != HttpClient.STATUS_CONNECT_FAILED) {
            // Any status other than 200 or a connect failure collapses to -1. A connect failure
            // passes through unchanged.
            result.setStatusCode(-1);
        }
    }

}
