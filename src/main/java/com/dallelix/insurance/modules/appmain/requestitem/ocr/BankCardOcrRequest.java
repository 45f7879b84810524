/*
 * Uploads an image file to the bank-card OCR endpoint as a multipart request and turns the JSON
 * reply into an OCRBankCardData. The caller sets filePath before the task runs. The base task
 * calls these overrides to build the URL, the body parameters and the headers, then hands the
 * response to parseResponse. That method rewrites the status into the 0 or -1 convention and
 * stores the parsed bean as the result data.
 */
package com.dallelix.insurance.modules.appmain.requestitem.ocr;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.appmain.jsonbean.OCRBankCardData;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.net.HttpClient;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;

public class BankCardOcrRequest extends HttpRequestTask {

    /**
     * Local path of the image, sent as the file part "upfile".
     */
    public String filePath;

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/data/ocr/bankCard.json";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
        // This is added after the base parameters, so the file part follows any paging parameters.
        params.add(new RequestParam("upfile", filePath, RequestParam.TYPE_FILE));
    }

    @Override
    protected void addCommonHeaders(List<RequestParam> params) {
        super.addCommonHeaders(params);

        // The base Content-type entry is dropped first so that multipart/form-data is the value
        // sent with this upload.
        removeParam(params, "Content-type");
        params.add(new RequestParam("Content-type", "multipart/form-data"));
    }

    @Override
    protected void parseResponse(RequestResult result) {
        // Only 200 is parsed. The status becomes 0 before parsing, and a JSONException sets it
        // to -1 and clears the data, so the caller does not take the unparsed string as a card.
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            result.setStatusCode(0);
            String responseText = (String) result.getData();

            JSONTokener jsonParser = new JSONTokener(responseText);

            try {
                // Reads only the first JSON value in the text. Its toString re-serialises it
                // before Gson maps it onto the bean.
                Object object = jsonParser.nextValue();
                String responseJson = object.toString();
                OCRBankCardData idCardData = GsonUtils.gson.fromJson(responseJson, OCRBankCardData.class);
                result.setData(idCardData);
            } catch (JSONException ex) {
                ex.printStackTrace();
                result.setStatusCode(-1);
                result.setData(null);
            }
        } else if (result.getStatusCode() != HttpClient.STATUS_CONNECT_FAILED) {
            // A connect failure keeps its own status, so callers can still tell it apart from a
            // reply that was not 200.
            result.setStatusCode(-1);
        }
    }

}
