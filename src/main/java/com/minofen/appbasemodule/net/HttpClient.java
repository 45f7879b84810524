/*
 * Builds a POST from a list of RequestParam values and headers and sends it synchronously on a
 * clone of the shared OkHttp client, using the given connect and read timeouts. It packs the HTTP
 * code and the body text into a RequestResult. The Content-type header chooses the body: a
 * multipart form when it starts with "multipart/", a JSON body otherwise. Any exception, including
 * a malformed JSON array value or an unreadable file, gives status -99 and leaves the data unset.
 * The calling thread blocks until the body has been read.
 */
package com.minofen.appbasemodule.net;

import com.minofen.appbasemodule.network.HttpClientHolder;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.ZALog;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends a request as a POST through the shared OkHttp client. The status is the HTTP code and the
 * data the body text; -99 when the server could not be reached.
 */
public class HttpClient {

    public static final int STATUS_CONNECT_FAILED = -99;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestResult request(String url, List<RequestParam> params, List<RequestParam> headers, int timeoutMs) {
        RequestResult result = new RequestResult();
        try {
            Request.Builder builder = new Request.Builder().url(url);
            Headers.Builder headerBuilder = new Headers.Builder();
            String contentType = "application/json";
            for (RequestParam header : headers) {
                // The Content-type header is matched case-insensitively and kept out of the sent
                // headers. Its value only selects the body builder, and OkHttp sends the body's
                // own media type instead.
                if ("Content-type".equalsIgnoreCase(header.getName())) {
                    contentType = header.getValue();
                } else {
                    headerBuilder.add(header.getName(), header.getValue());
                }
            }
            builder.headers(headerBuilder.build());
            // For example "multipart/form-data; boundary=x" takes the multipart path, while any
            // other value, even "application/x-www-form-urlencoded", still gets a JSON body.
            builder.post(contentType.startsWith("multipart/") ? multipartBody(params) : jsonBody(params));

            // The timeouts are set on a clone, so the shared client keeps its own settings for
            // other callers.
            OkHttpClient client = HttpClientHolder.instance.getClient().clone();
            client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            Response response = client.newCall(builder.build()).execute();
            // Error codes such as 404 or 500 do not throw, so they arrive here as ordinary
            // statuses with their body text; only failures to connect or read become -99.
            result.setStatusCode(response.code());
            result.setData(response.body().string());
        } catch (Exception e) {
            ZALog.e("HttpClient", url + ": " + e);
            result.setStatusCode(STATUS_CONNECT_FAILED);
        }
        return result;
    }

    /**
     * The first TYPE_JSON parameter becomes the whole body, and every other parameter before or
     * after it is dropped. For example, ("a","1") followed by a TYPE_JSON value {"x":2} sends
     * {"x":2}. A TYPE_JSON_ARRAY value is parsed, and a malformed one throws JSONException. Every
     * other type, TYPE_FILE included, is put as a plain string field.
     */
    private static RequestBody jsonBody(List<RequestParam> params) throws JSONException {
        JSONObject body = new JSONObject();
        for (RequestParam param : params) {
            if (param.getType() == RequestParam.TYPE_JSON) {
                return RequestBody.create(JSON, param.getValue());
            } else if (param.getType() == RequestParam.TYPE_JSON_ARRAY) {
                body.put(param.getName(), new JSONArray(param.getValue()));
            } else {
                body.put(param.getName(), param.getValue());
            }
        }
        return RequestBody.create(JSON, body.toString());
    }

    /**
     * TYPE_FILE values are local paths, sent as a file part named after the file and typed
     * application/octet-stream. Every other type becomes a plain text form field, including raw
     * JSON.
     */
    private static RequestBody multipartBody(List<RequestParam> params) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (RequestParam param : params) {
            if (param.getType() == RequestParam.TYPE_FILE) {
                File file = new File(param.getValue());
                builder.addFormDataPart(param.getName(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                builder.addFormDataPart(param.getName(), param.getValue());
            }
        }
        return builder.build();
    }
}
