/*
 * Declares the calls a page script can make into the app through a bridge named
 * "HQAppJSInterface": closing or opening web views, logging, taking and scanning images and cards,
 * controlling the action bar, menus and search box, sharing, posters, pickers and customer or
 * article screens. Subclasses supply every method, and this class holds only the bridge name.
 * Structured arguments such as menus, share data and poster lists arrive as single strings,
 * several of them named json.
 */
package com.dallelix.insurance.webview;

import android.webkit.JavascriptInterface;

public abstract class ZAJSInterface {


    public ZAJSInterface(){
    }

    public String getName() {
       return name;
    }

    /**
     * Package-private, so classes in this package can rename the bridge before getName is read.
     */
    String name="HQAppJSInterface";

    @JavascriptInterface
    public abstract void closeWebview(String subtype);

    @JavascriptInterface
    public abstract void webappLog(String message);

    @JavascriptInterface
    public abstract void savePictureToAlbum(String picUrl);

    @JavascriptInterface
    public abstract void sendSms(String telephone, String message);

    @JavascriptInterface
    public abstract void openNewWindow(String url);

    /**
     * Only this method and getDicItemByValue return a value straight to the calling script; every
     * other method here is void.
     */
    @JavascriptInterface
    public abstract String getDicDataByType(String repKey);

    /**
     * Takes the same repKey as getDicDataByType plus a value, and also returns a String.
     */
    @JavascriptInterface
    public abstract String getDicItemByValue(String repKey, String value);

    //搜索框开关
    @JavascriptInterface
    public abstract void hideSearchBox(boolean flag);

    @JavascriptInterface
    public abstract void showSearchBox(String method, String hint);

    @JavascriptInterface
    public abstract void openSearch(String method, String hint, String remindMsg);



    //回调js
    @JavascriptInterface
    public abstract void onJSInvokeResult(String jsonData,String callback);

    @JavascriptInterface
    public abstract void requestAudioRecording(boolean flag);

    //h5请求拍照
    @JavascriptInterface
    public abstract void takeUserImage();

    //网页图片显示的
    @JavascriptInterface
    public abstract void takeUserImage(boolean hasImgCrop,int width,int height);

    //图集
    @JavascriptInterface
    public abstract void takeUserImageMultiple(int num);

    //扫描银行卡的
    @JavascriptInterface
    public abstract void requestScanBankCard();

    //扫描身份证
    @JavascriptInterface
    public abstract void  requestScanCertificateCard();

    @JavascriptInterface
    public abstract void setActionBarBackItem(String json);

    @JavascriptInterface
    public abstract void  setWebViewMenu(String menuData);

    /**
     * Takes the same parameter as setWebViewMenu but is a separate bridge method, not an overload.
     */
    @JavascriptInterface
    public abstract void setWebViewMenus(String menuData);

    @JavascriptInterface
    public abstract void showActionBarPanel(String type,boolean show);

   //顶部bar开关
    @JavascriptInterface
    public abstract void showActionBar(boolean flag);

    @JavascriptInterface
    public abstract void appLocalShare(String type,String url,String image_url,String title,String description,String result);

    /**
     * Takes the same six strings as appLocalShare, under a separate name.
     */
    @JavascriptInterface
    public abstract void setAppLocalShareData(String type,String url,String image_url,String title,String description,String result);

    @JavascriptInterface
    public abstract void setAppMinProgramShareData(String url,String path,String image_url,String title,String description,String result);

    @JavascriptInterface
    public abstract void showProductPoster(String posterUrlList,int position);

    @JavascriptInterface
    public abstract void showPosterDetail(String json,int index);

    //弹出地址选择器
    @JavascriptInterface
    public abstract void popUpAddressChooseView();

    @JavascriptInterface
    public abstract void requestImportCustomerItem();

    @JavascriptInterface
    public abstract void requestOccupationDicItem();

    //单独开启页加载框
    @JavascriptInterface
    public abstract void showAppLocalProgress(boolean flag);

    @JavascriptInterface
    public abstract void requestLivenessVerify(String cardnumber,String name,String appbizCode);

    @JavascriptInterface
    public abstract void requestCAGestureSignData(String saleCode,String salePhone,String certNumber);

    //客户详情界面
    @JavascriptInterface
    public abstract void showCustomerDetail(String custId,String wechatOpenId,String wechatName, String headerImg);

    @JavascriptInterface
    public abstract void studyArticleDetail(String studyAcrilcleId,String deadLine,String header);

}
