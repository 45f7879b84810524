/*
 * Hosts H5 pages inside a WebView subclass and connects them to native code in both directions.
 * Construction runs initWebView, which configures the settings, registers zajsInterface as the
 * page-callable bridge and installs the chrome and page clients. Page calls land on zajsInterface,
 * which parses their string arguments into MenuItemData, LocalShareData, PosterInfo and similar
 * holders and forwards them to the host's webViewJavaScriptCallback, usually posted through
 * mHandler. Native results travel back as javascript: URLs passed to the overridden loadUrl, which
 * first writes session, OS and device cookies for the target host. A progress bar child is added
 * after the first layout and driven by updateLoadingProgress.
 */
package com.dallelix.insurance.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modules.customercenter.activity.views.AddCustomersActivity;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.minofen.appbasemodule.cookie.CookieItem;
import com.minofen.appbasemodule.securety.DeviceInfo;
import com.minofen.appbasemodule.ui.widget.HorizontalProgressBarWithNumber;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.minofen.appbasemodule.webview.ShareDataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZAWebView extends WebView {

    public final static String TAG = "webview";

    // 1 : 返回to Home
    public final static String WEBVIEW_CLOSE_AND_GOHOME = "1";
    // 2 : 返回
    public final static String WEBVIEW_CLOSE = "2";

    /**
     * Set by the host through setWebviewStateCallback and read back through
     * getWebviewStateCallback; this class only stores it.
     */
    ZAWebView.webviewStateCallback webviewStateCallback;

    /**
     * Receiver for every bridge request from the page. While it is null, the bridge methods that
     * depend on it drop the request, and getDicDataByType returns an empty string instead.
     */
    ZAWebView.webViewJavaScriptCallback webViewShareCallback;

    List<CookieItem> backupCookiesList = new ArrayList<CookieItem>();

    /**
     * Each constructor calls initWebView after the superclass is built. Field initializers such as
     * mHandler and zajsInterface have already run by then, so the bridge object is non-null when
     * initWebView registers it.
     */
    public ZAWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    public ZAWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public ZAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public ZAWebView(Context context) {
        super(context);
        initWebView();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * runnables posted to it from bridge calls run on that thread, normally the UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * set web view share call back
     * 
     * @param webViewShareCallback
     */
    public void setWebViewShareCallback(ZAWebView.webViewJavaScriptCallback webViewShareCallback) {
        this.webViewShareCallback = webViewShareCallback;
    }


    public void setWebviewStateCallback(ZAWebView.webviewStateCallback webviewStateCallback) {
        this.webviewStateCallback = webviewStateCallback;
    }

    public ZAWebView.webviewStateCallback getWebviewStateCallback() {
        return this.webviewStateCallback;
    }

    /**
     * Filled by Gson from page JSON in setWebViewMenu, setWebViewMenus and setActionBarBackItem,
     * matching JSON keys to these field names. attachData is given a concrete LocalShareData type
     * only in setWebViewMenus; elsewhere it keeps whatever generic value Gson produced.
     */
    public static class MenuItemData {
        // 菜单项对应处理标识.
        public String type;
        // 菜单项标题.
        public String title;
        // 跳转新页面的地址.
        public String url;
        // 对应的js脚本内容.
        public String javascript;

        // 参数项目,是json方式的一串文字.
        public String params;

        // 扩展数据.
        public Object attachData;
    }

    public static class ShareMenuItemData extends MenuItemData {

    }

    /**
     * Implemented by the host screen; pageLoadingFinish is the only notification it declares.
     */
    public interface webviewStateCallback {
        public void pageLoadingFinish();
    }

    /**
     * Native side of the bridge, implemented by the hosting screen. Most methods are called on the
     * mHandler thread, but savePictureToAlbum, showProductPoster, showPosterDetail,
     * takeUserImageMultiple, sendSms, openNewWindow and getDicDataByType are called directly on
     * the thread that delivered the page's call.
     */
    public interface webViewJavaScriptCallback {
        void appLocalShare(LocalShareData shareData);

        void setAppLocalShareData(LocalShareData shareData);

        void setAppLocalShareMiniData(LocalShareData shareData);

        void openSearch(String type, String hint, String message);

        void showSearchBox(String type, String hint);

        void hideSearchBox(boolean hideResultList);

        void showProductPoster(ArrayList<String> list, int index);

        void savePictureToAlbum(final String picUrl);

        void setWebviewTitle(String title);

        void setWebviewMenuItems(MenuItemData[] menuData);

        void showActionBar(boolean state);

        void popUpAddressChooseView();

        void takeUserImage();

        void takeUserImage(boolean isCut, int width, int height);

        void setActionBarBackItem(MenuItemData data);

        void requestOccupationDicItem();

        void requestScanCertificateCard();

        void requestImportCustomerItem();

        void requestScanBankCard();

        /**
         * The only method whose return value goes back to the page, as the synchronous result of
         * the bridge method of the same name.
         */
        String getDicDataByType(String type);

        void takeUserImageMultiple(int count);

        void sendSms(String[] phones, String message);

        void closeWebview(String subtype);

        void showActionBarPanel(String type, boolean visibility);

        void requestCAGestureSignData(String type, String contractId, String subType);

        void studyArticleDetail(String defaultImg, String title, String desc);

        void openNewWindow(String url);
        
        void requestLivenessVerify(String idCardID, String name, String appBizCode);
        
        void requestAudioRecording(boolean isShow);

        void showPosterDetail(int curIndex, List<PosterInfo> posters);

        void showAppLocalProgress(boolean show);
    }

    LocalShareData currentShareData;

    /**
     * writeToParcel and the Parcel constructor must handle type, subType, adId and url in the same
     * order; if either side changes order, values land in the wrong fields when a PosterInfo is
     * rebuilt.
     */
    public static class PosterInfo implements Parcelable {

        public String type;

        public static final Creator<PosterInfo> CREATOR = new Creator<PosterInfo>() {
            @Override
            public PosterInfo createFromParcel(Parcel in) {
                return new PosterInfo(in);
            }

            @Override
            public PosterInfo[] newArray(int size) {
                return new PosterInfo[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(subType);
            dest.writeString(adId);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public PosterInfo(Parcel in) {
            type = in.readString();
            subType = in.readString();
            adId = in.readString();
            url = in.readString();
        }

        public PosterInfo() {
        }

        public String url;
        public String subType;
        public String adId;
    }

    public static class PdfResItem {
        public String isread;
        public String url;
    }

    public static class CADataResult {
        public String IDRecognizeResult;
        public String captureImage;
        public String gestureImage;
        public String signData;
        public String type;
    }

    public boolean isLoginUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getEncodedPath();
            ZALog.d(TAG, "islogin url = " + path);
            if (path != null) {
                if ((path.contains("/open/login"))
                        || path.contains("/mobile/login.htm")) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Same substring test on the encoded path; the pattern has no leading slash, so it matches
     * mobile/register anywhere in the path, as in /v2/mobile/register.htm.
     */
    public boolean isRegisterUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getEncodedPath();
            ZALog.d(TAG, "isRegister url = " + path);
            if (path != null) {
                if (path.contains("mobile/register")) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Progress from 0 to 99 shows the bar and exactly 100 hides it; any other value leaves
     * visibility as it was but is still passed to setProgress. Before the first layout has created
     * the bar, the call does nothing.
     */
    public void updateLoadingProgress(int progress) {
        if (pageLoadingProgress != null) {
            if (progress >= 0 && progress < 100) {
                pageLoadingProgress.setVisibility(VISIBLE);
            } else if (progress == 100) {
                pageLoadingProgress.setVisibility(INVISIBLE);
            }
            pageLoadingProgress.setProgress(progress);
        }
    }

    HorizontalProgressBarWithNumber pageLoadingProgress;

    /**
     * Creates the progress bar lazily, once the view has a real width to size it with. The work is
     * posted rather than done inline so that addView, which requests another layout, runs after
     * this layout pass ends. The bar keeps the width measured when it was created.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0) {
            if (pageLoadingProgress == null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageLoadingProgress = new HorizontalProgressBarWithNumber(getContext());
                        pageLoadingProgress
                            .setReachedBarColor(ZAWebView.this.getResources().getColor(R.color.blue));
                        pageLoadingProgress.setTextVisible(false);
                        pageLoadingProgress.setUnReachedBarColor(Color.WHITE);

                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ZAWebView.this.getWidth(), ZAWebView.this
                            .getResources()
                            .getDimensionPixelSize(R.dimen.webview_loading_progress_height));
                        pageLoadingProgress.setLayoutParams(params);
                        addView(pageLoadingProgress);
                        // Starts hidden; updateLoadingProgress shows it once a progress value
                        // below 100 arrives.
                        pageLoadingProgress.setVisibility(INVISIBLE);
                    }
                });
            }
        }
    }

    private void initWebView() {

        WebSettings webSettings = getSettings();
        // A wide viewport together with overview mode lets pages that declare a wide layout zoom
        // out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        // Removes any interface registered under this name before the app's own bridge is added.
        removeJavascriptInterface("searchBoxJavaBridge_");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // 32 * 1024 * 1024 is 33,554,432 bytes, a 32 MB cap on the application cache, which is
        // kept in the app's cache directory.
        webSettings.setAppCacheMaxSize(32 * 1024 * 1024);
        webSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // web view接口设定
        addJavascriptInterface(zajsInterface, zajsInterface.getName());

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every page load go to the network rather than reuse cached
        // responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        setWebChromeClient(new ZAWebChromeClient());
        setWebViewClient(new ZAWebviewClient());

        // sync cookies
        CookieSyncManager.createInstance(getContext());
        // createInstance has to run before getInstance is used, both here and later in synCookies.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Every load, including the javascript: calls built by the result methods below, passes
     * through synCookies first. For a javascript: URL the parsed Uri has no authority, so
     * synCookies returns without touching any cookie.
     */
    @Override
    public void loadUrl(String url) {
        synCookies(getContext(), url);
        super.loadUrl(url);
    }

    public void synCookies(Context context, String url) {

        if (StringUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);

        String host = uri.getAuthority();
        if (StringUtils.isEmpty(host)) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        UserProfile siteUserProfile = HQAppManager.getUserCenterDataControl().getUserProfile();

        // The prefix is completed with the token only when it is sent; otherwise setCookie is not
        // called for it and any token cookie already stored for the host stays as it was.
        String usertokenstr = "hq_http_usertoken=";
        // The session token goes only to the app's own web hosts.
        if (!StringUtils.isEmpty(siteUserProfile.getUserToken()) && isAppHost(host)) {
            usertokenstr += siteUserProfile.getUserToken();
            cookieManager.setCookie(host, usertokenstr);
        }

        cookieManager.setCookie(host, "hq_http_ostype=android");

        cookieManager.setCookie(host, "hq_http_deviceid=" + DeviceInfo.getDeviceId());

        // Pushes the new cookies to the store before the load that called this method starts, so
        // the request that follows can carry them.
        CookieSyncManager.getInstance().sync();

        ZALog.d(TAG, "host url = " + host);
        // The cookie header is read back only to be logged.
        String cookies = cookieManager.getCookie(host);
        ZALog.d(TAG, "set cookies result = " + cookies);
    }

    /**
     * Exact string comparison of authorities, port included, against the two configured base URLs;
     * a subdomain or a different port does not match and so gets no token. host is non-null here
     * because synCookies returns before calling this with an empty one.
     */
    private boolean isAppHost(String host) {
        return host.equals(Uri.parse(AppConfig.getBaseUrl()).getAuthority())
                || host.equals(Uri.parse(AppConfig.getHqlifeWebUrl()).getAuthority());
    }

    /**
     * Splits on ';' keeping trailing empty parts, then keeps only the parts that parse as
     * integers. For "1;2;;x;3;" the pieces are 1, 2, empty, x, 3 and empty, and the result is {1,
     * 2, 3}; an empty string gives an empty array because parsing "" throws and is skipped.
     */
    private int[] convertType(String type) {
        String[] types = type.split(";", -1);

        List<Integer> typeList = new ArrayList<>();
        for (String t : types) {
            try {
                int ti = Integer.parseInt(t);
                typeList.add(ti);
            } catch (Exception e) {
            }
        }
        // Copied into a primitive array because the result is assigned to LocalShareData.typeSet,
        // which takes int[].
        int[] typeArray = new int[typeList.size()];
        int i = 0;
        for (int ti : typeList) {
            typeArray[i] = ti;
            ++i;
        }

        return typeArray;
    }

    /**
     * Reports a share outcome to the page function named in shareArguments.callback, which the
     * bridge filled from the page's result argument. shareResult is turned into text, so 1 becomes
     * "1", and the Gson JSON is passed as an object literal: a callback named cb yields
     * javascript:cb({...}). Without a callback name nothing is sent.
     */
    public void setShareResult(String channel, int shareResult, LocalShareData shareArguments) {

        if (shareArguments == null || StringUtils.isEmpty(shareArguments.callback)) {
            return;
        }

        ShareDataResult resultData = new ShareDataResult();
        resultData.channel = channel;
        resultData.result = "" + shareResult;

        String json = GsonUtils.gson.toJson(resultData);

        String url = "javascript:" + shareArguments.callback + "(" + json + ")";
        ZALog.d(TAG, "share result json = " + url);
        loadUrl(url);
    }

    /**
     * type names the request that a result answers, matching the bridge method that asked for it;
     * jsonData is already serialized JSON text.
     */
    public static class JsDataResult {
        public String type;
        public String jsonData;
    }

    public static class ImageUploadResult {
        public String local;
        public String url;
    }

    /**
     * Answers a takeUserImage request with one uploaded image; a null result sends nothing.
     */
    public void setImageUploadResult(ImageUploadResult data) {
        if (data == null) {
            return;
        }

        String json = GsonUtils.gson.toJson(data);

        JsDataResult res = new JsDataResult();
        res.type = "takeUserImage";
        res.jsonData = json;

        invokeDataResultJavaScriptMethod(res);
    }

    /**
     * Answers takeUserImageMultiple with the whole list serialized as one JSON array.
     */
    public void setImageUploadResult(List<ImageUploadResult> uploadResult) {
        String json = GsonUtils.gson.toJson(uploadResult);

        JsDataResult res = new JsDataResult();
        res.type = "takeUserImageMultiple";
        res.jsonData = json;

        invokeDataResultJavaScriptMethod(res);
    }

    /**
     * Answers popUpAddressChooseView with the chosen area; a null area sends nothing.
     */
    public void setAreaChooseResult(AreaInfo data) {
        if (data == null) {
            return;
        }

        String json = GsonUtils.gson.toJson(data);

        JsDataResult res = new JsDataResult();
        res.type = "popUpAddressChooseView";
        res.jsonData = json;

        invokeDataResultJavaScriptMethod(res);
    }

    /**
     * Answers requestAudioRecording. The path is resolved to a full URL first and the duration
     * goes in as a number, giving JSON with url and totalTime keys. An empty path sends nothing.
     */
    public void setAudioUploadResule(String audioPath, long totalTime) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("url", UrlResolver.resolveUrl(audioPath));
        map.put("totalTime", totalTime);
        JSONObject json = new JSONObject(map);

        JsDataResult res = new JsDataResult();
        res.type = "requestAudioRecording";
        res.jsonData = json.toString();

        invokeDataResultJavaScriptMethod(res);
    }


    /**
     * All typed results go through the single page function app2js_onDataResult. Both arguments
     * are wrapped in single quotes, so the page receives the JSON as a string: type
     * popUpAddressChooseView with JSON {"a":1} becomes
     * javascript:app2js_onDataResult('popUpAddressChooseView','{"a":1}').
     */
    public void invokeDataResultJavaScriptMethod(JsDataResult result) {
        if (result == null) {
            return;
        }
        String url = "javascript:" + "app2js_onDataResult" + "(" + "'"
            + result.type + "'" + "," + "'" + result.jsonData + "'"
            + ")";
        ZALog.d(TAG, "invokeJavaScriptMethod = " + url);
        loadUrl(url);
    }

    /**
     * Calls a named page function with either no argument or one string argument: ("refresh",
     * null) gives javascript:refresh(), and ("refresh", "x") gives javascript:refresh('x'). An
     * empty method name sends nothing.
     */
    public void invokeJavaScriptMethod(String method, String param) {
        if (StringUtils.isEmpty(method)) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(method);
        if (StringUtils.isEmpty(param)) {
            builder.append("()");
        } else {
            builder.append("('" + param + "')");
        }

        String url = builder.toString();
        ZALog.d(TAG, "invokeJavaScriptMethod = " + url);
        loadUrl(url);
    }

    /**
     * Sends a command and its data as two quoted strings to notifyCommandFromNative. There is no
     * empty check, so a null data argument becomes the text 'null' through string concatenation.
     */
    public void notifyCommand2Web(String command, String data) {
        String url = "javascript:" + "notifyCommandFromNative" + "(" + "'"
            + command + "'" + "," + "'" + data + "'"
            + ")";
        ZALog.d(TAG, "invokeJavaScriptMethod = " + url);
        loadUrl(url);
    }

    /**
     * Passes retStartFaceDetect one double-quoted string whose text lists result and img with
     * single-quoted keys and values, so the page gets text to parse rather than an object.
     */
    public void faceDetectResult(String result, String img) {
        String resultPart = "'result':'" + result + "',\n";
        String imgPart = "'img':'" + img + "'\n";
        String url = "javascript:retStartFaceDetect(" + "\"{\n" + resultPart + imgPart + "}\"" + ")";
        ZALog.d(TAG, "faceDetectResult result json = " + url);
        loadUrl(url);
    }

    /**
     * Same shape as faceDetectResult with an extra imgPortrait entry placed between result and
     * img, sent to retStartIDCardDetect.
     */
    public void idCardDetectResult(String result, String img, String imgPortrait) {
        String resultPart = "'result':'" + result + "',\n";
        String portraitPart = "'imgPortrait':'" + imgPortrait + "',\n";
        String imgPart = "'img':'" + img + "'\n";
        String url = "javascript:retStartIDCardDetect(" + "\"{\n" + resultPart + portraitPart + imgPart + "}\""
            + ")";
        ZALog.d(TAG, "retStartIDCardDetect result json = " + url);
        loadUrl(url);
    }

    /**
     * Asks the page to run HQAppGetH5Header. A javascript: load returns nothing to Java, so any
     * answer can only come back through a bridge call.
     */
    public void tryToGetWebviewTitle() {
        String url = "javascript:HQAppGetH5Header()";
        ZALog.d("zaapp", "tryToGetWebviewTitle json = " + url);
        loadUrl(url);
    }

    /**
     * Bridge object exposed to page script. Calls arrive on a thread of the web engine rather than
     * the UI thread, which is why most methods copy their arguments into final locals and post the
     * callback through mHandler.
     */
    ZAJSInterface zajsInterface = new ZAJSInterface() {

        // Builds LocalShareData from the page's arguments: type is a ';'-separated list turned
        // into typeSet by convertType, and result names the page function that setShareResult
        // later calls with the outcome. Nothing is built when no callback is set.
        @JavascriptInterface
        @Override
        public void appLocalShare(String type, final String url, String image_url, String title,
            String description, final String result) {

            ZALog.e(TAG, "appLocalShare share type = " + type + " image url = " + image_url
                + " result = " + result);

            if (webViewShareCallback != null) {
                final LocalShareData shareData = new LocalShareData();
                shareData.typeSet = convertType(type);
                shareData.url = url;
                shareData.imageUrl = image_url;
                shareData.title = title;
                shareData.desc = description;
                shareData.callback = result;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.appLocalShare(shareData);
                    }
                });
            }
        }

        // Same parsing as appLocalShare, but the data goes to setAppLocalShareData rather than to
        // appLocalShare.
        @JavascriptInterface
        @Override
        public void setAppLocalShareData(String type, final String url, String image_url, String title,
            String description, final String result) {

            ZALog.e(TAG, "setAppLocalShareData share type = " + type + " image url = " + image_url
                + " result = " + result);

            if (webViewShareCallback != null) {
                final LocalShareData shareData = new LocalShareData();
                shareData.typeSet = convertType(type);
                shareData.url = url;
                shareData.imageUrl = image_url;
                shareData.title = title;
                shareData.desc = description;
                shareData.callback = result;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.setAppLocalShareData(shareData);
                    }
                });
            }
        }

        // The type is fixed to "2", so typeSet is always {2}. The page URL goes into webPageUrl
        // instead of url, and path carries the second argument.
        @JavascriptInterface
        @Override
        public void setAppMinProgramShareData(final String url, String path, String image_url, String title,
            String description, final String result) {

            ZALog.e(TAG, "setAppLocalShareData share webPageUrl = " + url + " image url = " + image_url
                + " result = " + result);

            if (webViewShareCallback != null) {
                final LocalShareData shareData = new LocalShareData();
                shareData.typeSet = convertType("2");
                shareData.webPageUrl = url;
                shareData.path = path;
                shareData.imageUrl = image_url;
                shareData.title = title;
                shareData.desc = description;
                shareData.callback = result;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.setAppLocalShareMiniData(shareData);
                    }
                });
            }
        }

        // The arguments are final so the posted runnable can read them after this method has
        // returned.
        @JavascriptInterface
        @Override
        public void openSearch(final String method, final String hint, final String remindMsg) {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.openSearch(method, hint, remindMsg);
                    }
                });
            }
        }

        @JavascriptInterface
        @Override
        public void showSearchBox(final String method, final String hint) {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.showSearchBox(method, hint);
                    }
                });
            }
        }

        @JavascriptInterface
        @Override
        public void hideSearchBox(final boolean hideResultList) {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.hideSearchBox(hideResultList);
                    }
                });
            }
        }

        // Called straight from the bridge thread, not posted, so the callback runs off the UI
        // thread.
        @JavascriptInterface
        @Override
        public void savePictureToAlbum(String picUrl) {
            if (webViewShareCallback != null) {
                webViewShareCallback.savePictureToAlbum(picUrl);
            }
        }

        // Parses posterUrlList as a JSON array; optString turns each entry into text, so ["a","b"]
        // becomes a list of two strings. Invalid JSON is printed and the callback is not called.
        // postion is passed through unchecked, and the callback runs on the bridge thread.
        @Override
        @JavascriptInterface
        public void showProductPoster(String posterUrlList, int postion) {
            Log.i(TAG, "showProductPoster\nposterUrlList\t"
                + posterUrlList + "\npostion\t" + postion);

            try {
                JSONArray jsArray = new JSONArray(posterUrlList);

                ArrayList<String> array = new ArrayList<>();
                for (int i = 0; i < jsArray.length(); ++i) {
                    String item = jsArray.optString(i);
                    array.add(item);
                }

                if (webViewShareCallback != null) {
                    webViewShareCallback.showProductPoster(array, postion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Unlike the other bridge methods this one does not need the callback: it opens
        // AddCustomersActivity itself, with a CustomerInfo holding the four page values under the
        // extra key MyData. setPackage limits the intent to this app's own package.
        @JavascriptInterface
        @Override
        public void showCustomerDetail(String custId, String wechatOpenId, String
            wechatName, String headerImg) {
            ZALog.i(TAG, "showCustomerDetail" +
                "\tcustId:" + custId + "\twechatOpenId:" + wechatOpenId
                + "\twechatName:" + wechatName + "\timageUrl:" + headerImg);

            CustomerInfo info = new CustomerInfo();
            info.id = custId;
            info.wechatOpenId = wechatOpenId;
            info.wechatName = wechatName;
            info.headerImg = headerImg;
            Intent intent = new Intent(getContext(), AddCustomersActivity.class);
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("MyData", info);
            getContext().startActivity(intent);

        }

        // Gson builds PosterInfo objects from the page's JSON array. The callback receives the
        // index first, in the reverse of the page's argument order, and is called on the bridge
        // thread.
        @JavascriptInterface
        @Override
        public void showPosterDetail(String json, int index) {
            List<PosterInfo> posters = GsonUtils.fromJsonList(json, new TypeToken<List<PosterInfo>>() {
            }.getType());

            if (webViewShareCallback != null) {
                webViewShareCallback.showPosterDetail(index, posters);
            }
        }

        // type and show reach the callback unchanged on the mHandler thread.
        @JavascriptInterface
        @Override
        public void showActionBarPanel(final String type, final boolean show) {
            ZALog.i(TAG, "showActionBarPanel" + "\ttype:" + type
                + "\tshow:" + show);
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.showActionBarPanel(type, show);
                    }
                });
            }

        }

        // Only the second argument is used: it is posted to setWebviewTitle as the title text, and
        // jsonData is not read.
        @JavascriptInterface
        @Override
        public void onJSInvokeResult(String jsonData, final String callback) {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.setWebviewTitle(callback);

                    }
                });
            }
        }

        // Accepts one menu item as a JSON object and wraps it in a one-element array, so the
        // callback gets an array here as it does from setWebViewMenus. Empty input returns early;
        // malformed JSON is caught and printed.
        @JavascriptInterface
        @Override
        public void setWebViewMenu(String menuData) {
            ZALog.e(TAG, "menu data = " + menuData);

            if (TextUtils.isEmpty(menuData)) {
                return;
            }

            try {
                MenuItemData data = GsonUtils.gson.fromJson(menuData, MenuItemData.class);
                if (webViewShareCallback != null) {
                    if (data != null) {
                        final MenuItemData[] menus = new MenuItemData[1];
                        menus[0] = data;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                webViewShareCallback.setWebviewMenuItems(menus);

                            }
                        });

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Accepts a JSON array of menu items; empty input returns early and parse errors are
        // caught and printed.
        @JavascriptInterface
        @Override
        public void setWebViewMenus(final String menuData) {
            ZALog.e(TAG, "menu data = " + menuData);

            if (TextUtils.isEmpty(menuData)) {
                return;
            }

            try {
                List<MenuItemData> datas = GsonUtils.fromJsonList(menuData,
                    new TypeToken<List<MenuItemData>>() {
                    }.getType());
                if (datas != null) {
                    // Gson has no concrete type for the Object field attachData and fills it with
                    // generic maps and lists. Serializing it back and parsing it as LocalShareData
                    // replaces it with a typed object, so {"title":"t"} becomes a LocalShareData
                    // whose title is t.
                    for (MenuItemData data : datas) {
                        if (data.attachData != null) {
                            String attachDataJson = GsonUtils.gson.toJson(data.attachData);
                            data.attachData = GsonUtils.gson.fromJson(attachDataJson, LocalShareData.class);
                        }
                    }

                    // The array is built before posting, so the runnable works on the list exactly
                    // as it was parsed here.
                    final MenuItemData[] menus = new MenuItemData[datas.size()];
                    datas.toArray(menus);

                    if (webViewShareCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                webViewShareCallback.setWebviewMenuItems(menus);

                            }
                        });

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        @Override
        public void showActionBar(boolean state) {
            ZALog.d(TAG, "showActionBar = " + state);
            final boolean finalState = state;
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.showActionBar(finalState);

                    }
                });
            }

        }

        // The value returns synchronously to the page, so the callback is called on the bridge
        // thread instead of being posted; with no callback the page receives an empty string.
        @JavascriptInterface
        @Override
        public String getDicDataByType(final String type) {
            ZALog.d(TAG, "getdic data type = " + type + " webViewShareCallback = " + webViewShareCallback);
            if (webViewShareCallback != null) {
                return webViewShareCallback.getDicDataByType(type);
            }

            return "";
        }

        // Lacks the @JavascriptInterface annotation that the other bridge methods carry. It
        // returns an empty string when either argument is empty and null otherwise.
        @Override
        public String getDicItemByValue(String type, String dicValue) {

            if (StringUtils.isEmpty(type) || StringUtils.isEmpty(dicValue)) {
                return "";
            }

            type.equals("occupation");
            return null;
        }

        // The matching result method is setAreaChooseResult, which answers under the same type
        // name, popUpAddressChooseView.
        @JavascriptInterface
        @Override
        public void popUpAddressChooseView() {
            ZALog.d("harish", "popUpAddressChooseView");
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.popUpAddressChooseView();
                    }
                });
            }

        }

        // The matching result method is setImageUploadResult with a single ImageUploadResult,
        // answering under the type takeUserImage.
        @JavascriptInterface
        @Override
        public void takeUserImage() {
            ZALog.d("harish", "takeUserImage");

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.takeUserImage();

                    }
                });

            }
        }

        // Overload that also passes a crop flag and a target size; the values go to the callback
        // unchecked.
        @JavascriptInterface
        @Override
        public void takeUserImage(final boolean isCut, final int width, final int height) {
            ZALog.i("harish", "takeUserImage\tisCut:" + isCut
                + "\twidth:" + width + "\theight:" + height);

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.takeUserImage(isCut, width, height);
                    }
                });
            }
        }

        // Parses the JSON on the bridge thread before posting, so the callback receives a ready
        // MenuItemData; empty input returns early.
        @JavascriptInterface
        @Override
        public void setActionBarBackItem(final String json) {
            ZALog.e(TAG, "setActionBarBackItem = " + json);
            if (StringUtils.isEmpty(json)) {
                return;

            }

            final MenuItemData data = GsonUtils.gson.fromJson(json, MenuItemData.class);
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.setActionBarBackItem(data);
                    }
                });
            }
        }

        @JavascriptInterface
        @Override
        public void requestOccupationDicItem() {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestOccupationDicItem();
                    }
                });

            }
        }

        /**
         * 证件拍照
         */
        @JavascriptInterface
        @Override
        public void requestScanCertificateCard() {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestScanCertificateCard();
                    }
                });
            }
        }

        /**
         * 从客户中心导入投被保人信息
         */
        @JavascriptInterface
        @Override
        public void requestImportCustomerItem() {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestImportCustomerItem();
                    }
                });
            }
        }

        @JavascriptInterface
        @Override
        public void requestScanBankCard() {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestScanBankCard();
                    }
                });
            }
        }

        // Called directly rather than posted; the matching result method is the list overload of
        // setImageUploadResult, answering under takeUserImageMultiple.
        @JavascriptInterface
        @Override
        public void takeUserImageMultiple(int count) {

            ZALog.i("harish", "takeUserImageMultiple\tcount:" + count);
            if (webViewShareCallback != null) {
                webViewShareCallback.takeUserImageMultiple(count);
            }
        }

        @JavascriptInterface
        @Override
        public void studyArticleDetail(final String defaultImg, final String title, final String desc) {
            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.studyArticleDetail(defaultImg, title, desc);
                    }
                });
            }
        }

        // phones must be JSON array text; each entry becomes a string, so ["1","2"] gives a
        // two-element array. On a parse error the exception is printed and no message is sent.
        @JavascriptInterface
        @Override
        public void sendSms(String phones, String smsBody) {
            try {
                JSONArray jsArray = new JSONArray(phones);

                String[] array = new String[jsArray.length()];
                for (int i = 0; i < array.length; ++i) {
                    String item = jsArray.optString(i);
                    array[i] = item;
                }

                if (webViewShareCallback != null) {
                    webViewShareCallback.sendSms(array, smsBody);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty subtype is ignored. Any other value is passed on unchanged;
        // WEBVIEW_CLOSE_AND_GOHOME ("1") and WEBVIEW_CLOSE ("2") are the values defined in this
        // class.
        @JavascriptInterface
        @Override
        public void closeWebview(final String subtype) {

            if (StringUtils.isEmpty(subtype)) {
                return;
            }

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.closeWebview(subtype);
                    }
                });
            }
        }

        // The three page values are posted to the callback unchanged.
        @JavascriptInterface
        @Override
        public void requestCAGestureSignData(final String type, final String contractId, final String subType) {
            ZALog.d(TAG, "requestCAGestureSignData name = " + type
                + " type = " + contractId + " param = " + subType);

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestCAGestureSignData(type, contractId, subType);
                    }
                });
            }
        }

        // Passed to the callback directly on the bridge thread; the URL is not checked here.
        @Override
        @JavascriptInterface
        public void openNewWindow(String url) {
            if (webViewShareCallback != null) {
                webViewShareCallback.openNewWindow(url);
            }
        }

        @JavascriptInterface
        @Override
        public void requestLivenessVerify(final String cardnumber, final String name, final String appbizCode) {

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestLivenessVerify(cardnumber, name, appbizCode);

                    }
                });
            }
        }

        // Lets page script write to the native log under the webapplog tag.
        @JavascriptInterface
        @Override
        public void webappLog(String message) {
            ZALog.d("webapplog", message);
        }

        // The end log is written right after posting, so it appears before the callback has run.
        // The recording result comes back through setAudioUploadResule.
        @Override
        @JavascriptInterface
        public void requestAudioRecording(final boolean isShow) {
            ZALog.i(TAG, "requestAudioRecording\tisShow:" + isShow);

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.requestAudioRecording(isShow);

                    }
                });

            }

            ZALog.i(TAG, "requestAudioRecording\tend");
        }


        // Posted like the other UI requests, so the callback runs on the mHandler thread.
        @JavascriptInterface
        @Override
        public void showAppLocalProgress(final boolean show) {

            if (webViewShareCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewShareCallback.showAppLocalProgress(show);

                    }
                });
            }
        }
    };


    /**
     * Second bridge object whose overloads all load a URL in this view.
     */
    ZAIZuiFuLiJsInterface zuiFuLiJsInterface = new ZAIZuiFuLiJsInterface() {

        // Loads through the overridden loadUrl, so cookies for the URL's host are synced first; an
        // empty URL is ignored.
        @JavascriptInterface
        @Override
        public void goWebView(String url) {
            ZALog.d(TAG, "zuiFuLiJsInterface goWebView = " + url);
            if (!StringUtils.isEmpty(url)) {
                loadUrl(url);
            }
        }

        // extra is only logged; the call resolves to the one-argument goWebView of this same
        // object, not to the WebView's loadUrl.
        @JavascriptInterface
        @Override
        public void goWebView(String url, String extra) {
            ZALog.d(TAG, "zuiFuLiJsInterface String url, String extra = "
                + url + " extra = " + extra);
            goWebView(url);
        }

        // needRefresh and extra are not used, and the log line prints only the URL.
        @JavascriptInterface
        @Override
        public void goWebView(String url, String extra, String needRefresh) {
            ZALog.d(TAG, "zuiFuLiJsInterface String url, String extra, String" +
                " needRefresh = " + url);
            goWebView(url);
        }
    };

}
