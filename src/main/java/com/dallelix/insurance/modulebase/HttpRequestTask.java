/*
 * A unit of network work that a module hands to its executor. run builds the URL through the
 * subclass's buildUrl and adds paging parameters and shared headers. It then sends the request
 * through HttpClient, unpacks the server's JSON envelope into the RequestResult, and posts that
 * result to the callback on the main thread. Subclasses supply buildUrl and may set a
 * responseClass to have the envelope's value field turned into an object.
 */
package com.dallelix.insurance.modulebase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.minofen.appbasemodule.core.app.AppContextHolder;
import com.minofen.appbasemodule.net.HttpClient;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.securety.DeviceInfo;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.NumberParser;
import com.minofen.appbasemodule.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestTask implements Runnable {

    /**
     * Read once at construction and passed to buildUrl as its base.
     */
    private final String apiUrl = AppConfig.getApiUrl();

    protected Class responseClass;
    protected int pageIndex;
    protected int totalPages;
    protected TaskCallback callback;
    protected RequestResult response;
    protected Object attachment;
    private long requestId;
    /**
     * A value of -1 means no paging; any value of 0 or more is a zero-based page number.
     */
    private int requestedPage = -1;
    private int pageSize = -1;
    private int timeout = 10000;
    private static String appVersion;
    private long lastId = -1;

    /**
     * Bound to the main looper whichever thread creates the task, so notifyCallback delivers on
     * the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected HttpRequestTask() {
    }

    protected abstract String buildUrl(String apiUrl);

    public void setRequestedPage(int requestedPage) {
        this.requestedPage = requestedPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * Declared final, so subclasses customize only through the overridable steps. The order
     * matters because parseResponse rewrites the result that notifyCallback then hands on.
     */
    @Override
    public final void run() {
        String urlString = buildUrl(apiUrl);
        List<RequestParam> paramList = new ArrayList<>();
        addPagingParams(paramList);
        List<RequestParam> headers = new ArrayList<>();
        addCommonHeaders(headers);
        response = sendRequest(urlString, paramList, headers);
        parseResponse(response);
        notifyCallback();
    }

    public void setCallback(TaskCallback listener) {
        this.callback = listener;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public Object getAttachment() {
        return attachment;
    }

    protected RequestResult sendRequest(String urlString, List<RequestParam> paramList, List<RequestParam> headers) {
        return HttpClient.request(urlString, paramList, headers, getTimeout());
    }

    /**
     * Pages are zero-based here and one-based on the wire, and a page size that is not positive
     * becomes 12. For example, requestedPage 0 with pageSize -1 sends pageSize 12 and pageIndex 1,
     * and the 12 is written back into pageSize.
     */
    protected void addPagingParams(List<RequestParam> paramList) {
        if (requestedPage >= 0) {
            pageSize = pageSize <= 0 ? 12 : pageSize;
            paramList.add(new RequestParam("pageSize", pageSize + ""));
            paramList.add(new RequestParam("pageIndex", (requestedPage + 1) + ""));
        }
    }

    protected int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected void notifyCallback() {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTaskResult(requestId, HttpRequestTask.this, response);
                }
            });
        }
    }

    /**
     * A success flag gives 0 or -1, which a non-empty errorCode overrides, so
     * {"success":true,"errorCode":"112"} yields 112 and opens the login screen. A missing
     * errorCode, errorMsg, success or value field throws; the exception is printed, and data stays
     * null because it was cleared before parsing. A failed connection keeps its status but gets a
     * readable message. A body that is not a String is left untouched.
     */
    protected void parseResponse(RequestResult res) {
        if (null == res) {
            return;
        }

        int resultCode = res.getStatusCode();
        if (resultCode == HttpClient.STATUS_CONNECT_FAILED) {
            String hint = HQAppManager.instance.getApplicationContext().getString(R.string.http_connect_failed_prompt);
            res.setMessage(hint);
            return;
        }
        Object rawData = res.getData();
        if (null == rawData || !(rawData instanceof String)) {
            return;
        }
        String responseText = (String) rawData;
        res.setData(null);
        try {
            JSONObject jsonObj = new JSONObject(responseText);
            String sCode = jsonObj.getString("errorCode");
            String errorMsg = jsonObj.getString("errorMsg");
            boolean isSuccess = jsonObj.getBoolean("success");
            int errorCode = isSuccess ? 0 : -1;
            if (!StringUtils.isEmpty(sCode)) {
                errorCode = NumberParser.parseInt(sCode);
            }
            if (errorCode == 1 || errorCode == 112) {
                redirectToLogin();
            }
            res.setStatusCode(errorCode);
            res.setMessage(errorMsg);
            // Paging fields are read in their own try, so their absence does not abort the rest. A
            // missing pageTotal also skips pageNum, leaving pageIndex as it was.
            try {
                String sTotal = jsonObj.getString("pageTotal");
                String sIndex = jsonObj.getString("pageNum");
                if (!StringUtils.isEmpty(sTotal)) {
                    totalPages = NumberParser.parseInt(sTotal);
                }
                if (!StringUtils.isEmpty(sIndex)) {
                    pageIndex = NumberParser.parseInt(sIndex);
                    // Converts back to zero-based: pageNum "3" gives pageIndex 2. An empty pageNum
                    // falls back to the page that was asked for.
                    --pageIndex;
                } else {
                    pageIndex = requestedPage;
                }
            } catch (JSONException e) {
                // paging fields may be absent
            }
            String value = jsonObj.getString("value");
            res.setData(value);
            convertBody(res);
            Object data = res.getData();
            // Only DataBaseItem results carry paging, stamped with the values just parsed.
            if (null != data && data instanceof DataBaseItem) {
                DataBaseItem item = (DataBaseItem) data;
                item.setPageIndex(pageIndex);
                item.setPageTotal(totalPages);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no responseClass, the value stays a raw string. An empty value becomes null, and a Gson
     * failure is printed and leaves the string in place.
     */
    protected void convertBody(RequestResult res) {
        try {
            if (responseClass == null) {
                return;
            }
            String text = (String) res.getData();
            Object obj = StringUtils.isEmpty(text) ? null : GsonUtils.gson.fromJson(text, responseClass);
            res.setData(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token header is sent only when the stored profile holds a non-empty token. The version
     * name is looked up once and kept in a static field for every later task.
     */
    protected void addCommonHeaders(List<RequestParam> headers) {
        UserProfile userProfile = UserProfile.get();
        String token = userProfile.getUserToken();
        if (!StringUtils.isEmpty(token)) {
            headers.add(new RequestParam("token", token));
        }
        if (appVersion == null) {
            appVersion = StringUtils.getVersionName(AppContextHolder.getContext());
        }
        headers.add(new RequestParam("t", "android"));
        headers.add(new RequestParam("v", appVersion));
        headers.add(new RequestParam("osVersion", DeviceInfo.getOsVersion()));
        headers.add(new RequestParam("osDevice", DeviceInfo.getDeviceName()));
        headers.add(new RequestParam("deviceId", DeviceInfo.getDeviceId()));
        headers.add(new RequestParam("Accept", "application/json"));
        headers.add(new RequestParam("Content-type", "application/json"));
    }

    /**
     * Removes only the first parameter with that name, so a subclass can drop a default after the
     * add methods have run.
     */
    protected void removeParam(List<RequestParam> list, String name) {
        RequestParam param = null;
        for (RequestParam item : list) {
            if (item.getName().equals(name)) {
                param = item;
                break;
            }
        }
        if (null != param) {
            list.remove(param);
        }
    }

    private void redirectToLogin() {
        Context context = HQAppManager.instance.getApplicationContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from the application context, as here, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * BaseNetworkModule implements this; it is called on the main thread with the id set through
     * setRequestId.
     */
    interface TaskCallback {

        void onTaskResult(long requestId, HttpRequestTask task, RequestResult result);

    }

}
