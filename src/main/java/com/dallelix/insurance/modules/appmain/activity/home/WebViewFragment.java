/*
 * Runs a ZAWebView page inside a fragment and serves as the native side of its JavaScript bridge.
 * Page requests arrive through webViewCallback; quick ones such as titles, menus, the dictionary
 * lookup and sharing are answered at once, while pickers, scans, liveness checks and image uploads
 * start an activity under a request code. onActivityResult then sends each outcome back with
 * invokeDataResultJavaScriptMethod, tagged with a type string that names the original request.
 * setLeftPanel and setRightMenuItems build the action bar, and every click goes through one
 * ActionBarPanelDispatcher, which the audio-recording mask switches off. menuItems, leftMenuItem,
 * caSignType and eventSubscription are shared between callbacks and results. addJsInterface and
 * setUrl only take effect if called before onActivityCreated, because that is where interfaces are
 * bound and the page is loaded.
 */
package com.dallelix.insurance.modules.appmain.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.dallelix.insurance.R;
import com.dallelix.insurance.anysign.AnysignManager;
import com.dallelix.insurance.anysign.KeyWordRule;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.OCRBankCardData;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.folder.activity.PosterDetailActivity;
import com.dallelix.insurance.modules.folder.activity.ProductPosterActivity;
import com.dallelix.insurance.modules.mydata.activity.CommonOccActivity;
import com.dallelix.insurance.modules.proposal.activity.SearchActivity;
import com.dallelix.insurance.modules.proposal.event.SelectionEvent;
import com.dallelix.insurance.modules.usercenter.activity.IdCard.ScannedIdCardActivity;
import com.dallelix.insurance.modules.usercenter.activity.OCR.OCRLivenessActivity;
import com.dallelix.insurance.util.CustomerInfoMapper;
import com.dallelix.insurance.util.CallbackHolder;
import com.dallelix.insurance.util.ContentOpener;
import com.dallelix.insurance.util.ImageUtils;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.WeChatShareHelper;
import com.dallelix.insurance.util.WebViewRouter;
import com.dallelix.insurance.webview.ZAWebView;
import com.dallelix.insurance.widget.HQAudioRecordView;
import com.dallelix.insurance.widget.HQAudioRecorderPlayer;
import com.dallelix.insurance.widget.SearchView;
import com.dallelix.insurance.widget.dialog.ShareDialog;
import com.minofen.appbasemodule.core.app.AppContextHolder;
import com.minofen.appbasemodule.core.storage.StorageManager;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.image.ImageDownloader;
import com.minofen.appbasemodule.net.HttpClient;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ModuleFragment;
import com.minofen.appbasemodule.ui.region.AreaPickerFragment;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.webview.LocalShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class WebViewFragment extends BaseFragment {

    /**
     * Page address to load. setUrl stores it only when it is non-empty, and loadArguments replaces
     * it with a non-empty "url" argument before loading it.
     */
    String url;
    protected ZAWebView webView;
    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;
    /**
     * Looked up under "appmain" in onActivityCreated and null before then. Image uploads, audio
     * uploads and bank-card recognition all go through it.
     */
    AppMainService moduleDataControl;
    WeChatShareHelper shareManager;
    /**
     * Item behind the left back button. processBackEvent runs its javascript, if it has any, in
     * place of history navigation or closing.
     */
    ZAWebView.MenuItemData leftMenuItem;
    /**
     * Current right-hand menu as last stored by setRightMenuItems, including any null entries.
     * setAppLocalShareData and setWebviewMenuItems edit it in place, and clearActionBarPanel
     * rebuilds the panel from it.
     */
    List<ZAWebView.MenuItemData> menuItems;
    Handler handler = new Handler();
    /**
     * Single click listener installed on both panels. setLeftPanel and setRightMenuItems swap its
     * inner callbacks, and setMaskVisible turns it off while the recording mask is shown.
     */
    private ActionBarPanelDispatcher panelDispatcher = new ActionBarPanelDispatcher();
    /**
     * Name-to-object map filled by addJsInterface. bindJsInterfaces reads it only once, in
     * onActivityCreated, so this class does not bind entries added after that point.
     */
    Map<String, Object> jsInterfaces = new HashMap<>();
    /**
     * Read from "showclose" in loadArguments. When true, setLeftPanel puts a single close item on
     * the right and onActivityCreated installs a page-finish logger. loadArguments runs before
     * setLeftPanel in onActivityCreated, so the flag is already set when the panels are first
     * built.
     */
    boolean showClose = false;
    private ImageUtils imageUtil;
    private HQAudioRecordView audioRecordView;
    private View maskView;
    /**
     * Holds "3" while a liveness-based signature started by requestCAGestureSignData is pending.
     * Results 107 and 108 read it to add the type and recognition fields, then reset it to "".
     */
    private String caSignType;
    /**
     * RxBus subscription that waits for a search selection. listenForProposalEvent replaces it,
     * and it is disposed when a matching event arrives or in onDestroy.
     */
    private Subscription eventSubscription;
    private SearchView searchView;
    /**
     * Default back item titled "返回" (back), with no javascript. clearActionBarPanel restores it,
     * which drops any custom back item the page had set.
     */
    private ZAWebView.MenuItemData backMenuItem;

    private CallbackHolder.Callback shareResultListener = new CallbackHolder.Callback() {
        @Override
        public void onResult(int resultCode, String resultMsg) {
            ZALog.i("webview", "onShareResult\tresultCode:" + resultCode + "\tresultMsg:" + resultMsg);
            sendShareResult(resultMsg);
        }
    };

    /**
     * Created lazily by closeOnBack as an ActivityCloser for the activity at that moment. It runs
     * only when processBackEvent declines the back press.
     */
    private BackHandler backHandler;

    /**
     * Installed on webView in onActivityCreated. Each method answers one kind of page request;
     * those that start an activity are completed later by the matching case in onActivityResult.
     */
    ZAWebView.webViewJavaScriptCallback webViewCallback = new ZAWebView.webViewJavaScriptCallback() {

        // Tags the data with webType and registers the result callback through shareLocal before
        // the dialog opens, so the outcome of this share reaches the page as an "appLocalShare"
        // message.
        @Override
        public void appLocalShare(LocalShareData data) {
            data.shareType = webType;
            shareLocal(data);
            new ShareDialog(getActivity(), data).show();
        }

        // Puts a "分享" (share) item into the right menu without showing anything yet; the share
        // starts when that item is clicked in setRightMenuItems.
        @Override
        public void setAppLocalShareData(LocalShareData attachData) {
            ZALog.e("webview", "set app local share data = " + attachData.url);
            attachData.shareType = webType;
            ZAWebView.ShareMenuItemData item = new ZAWebView.ShareMenuItemData();
            item.title = "分享";
            item.attachData = attachData;
            if (menuItems == null) {
                menuItems = new ArrayList<>();
            }
            // Removes only the first existing share item and breaks at once, so the list is never
            // iterated after it changes. The new item is then added at the end; for example
            // [search, oldShare] becomes [search, newShare].
            for (ZAWebView.MenuItemData itemData : menuItems) {
                if (itemData instanceof ZAWebView.ShareMenuItemData) {
                    menuItems.remove(itemData);
                    break;
                }
            }
            menuItems.add(item);
            setRightMenuItems(menuItems);
        }

        @Override
        public void setAppLocalShareMiniData(final LocalShareData shareData) {
            ZALog.e("webview", "set app local share data = " + shareData.url);
            shareLocal(shareData);
            // The thumbnail is downloaded first, and the mini-program share starts only if that
            // download succeeds. On failure a toast is shown and nothing is shared.
            ImageDownloader.getInstance().startDownload(0, shareData.imageUrl, null, new ImageDownloader.ImageCallback() {
                @Override
                public void onImageLoaded(String url, boolean success, Bitmap image, Object extraParam) {
                    ZALog.d("download callback = " + success + " image = " + image);
                    if (success && image != null) {
                        // The height is fixed at 100 and the width keeps the aspect ratio: an
                        // 800x400 image gives ratio 2.0 and an output of 200x100, while a 300x600
                        // image gives 50x100.
                        int destWidth = 100;
                        float ratio = image.getWidth() / (float) image.getHeight();
                        destWidth = (int) (ratio * destWidth);
                        Bitmap thumb = Bitmap.createScaledBitmap(image, destWidth, 100, true);
                        shareManager.shareMiniProgram(shareData.webPageUrl, shareData.path, shareData.title, thumb, shareData.desc, 0);
                    } else {
                        Toast.makeText(getContext(), "分享图片下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void showAppLocalProgress(boolean show) {
            moduleActivity.showProgressDialog(show);
        }

        @Override
        public void setWebviewTitle(String title) {
            setActionBarTitle(title);

        }

        // Does nothing once the fragment is detached, because moduleActivity then belongs to no
        // live activity.
        @Override
        public void showActionBar(boolean show) {
            if (getActivity() == null) {
                return;
            }
            if (moduleActivity != null) {
                moduleActivity.showActionBar(show);
            }
        }

        // Replaces the whole menu, including any share item added earlier by setAppLocalShareData.
        // Iterating a null array throws, so the page has to pass an array.
        @Override
        public void setWebviewMenuItems(ZAWebView.MenuItemData[] items) {
            if (menuItems == null) {
                menuItems = new ArrayList<>();
            }
            menuItems.clear();

            for (ZAWebView.MenuItemData item : items) {
                menuItems.add(item);
            }
            setRightMenuItems(menuItems);
        }

        // Returns synchronously to the page the dictionary entries of the given type, as JSON
        // produced by HQDataDicManager.
        @Override
        public String getDicDataByType(String type) {
            return HQDataDicManager.instance.getTypeListAsJson(type);
        }

        // Shows AreaPickerFragment over R.id.activity_base and records it on the back stack so the
        // back key can dismiss it. Only result code 1 is acted on here.
        @Override
        public void popUpAddressChooseView() {
            final ModuleFragment fragment = new AreaPickerFragment();
            fragment.setup(1, null, new ModuleFragment.OnResultListener() {
                @Override
                public void onResult(int resultCode, Bundle data) {
                    switch (resultCode) {
                        case 1:
                            String province = data.getString("province");
                            String city = data.getString("city");
                            String district = data.getString("district");

                            String provinceCode = data.getString("provincee_code");
                            String cityCode = data.getString("city_code");
                            String districtCode = data.getString("district_code");

                            // Each field combines the code and the name as "code;name", so the
                            // page gets both in one string, for example
                            // "<provinceCode>;<provinceName>".
                            AreaInfo info = new AreaInfo();
                            info.province = provinceCode + ";" + province;
                            info.city = cityCode + ";" + city;
                            info.district = districtCode + ";" + district;

                            webView.setAreaChooseResult(info);

                            // The picker removes itself after delivering its result; other result
                            // codes leave it in place until it is popped from the back stack.
                            FragmentTransaction trantion = moduleActivity.getSupportFragmentManager().beginTransaction();
                            trantion.remove(fragment);
                            trantion.commit();
                            break;
                    }
                }
            });
            FragmentTransaction tran = moduleActivity.getSupportFragmentManager().beginTransaction();
            tran.add(R.id.activity_base, fragment, fragment.getFragmentTag());
            tran.addToBackStack(fragment.getFragmentTag());
            tran.commit();
        }

        // Opens the shared image selector under request 101; the result uploads the chosen images
        // and returns only the first result to the page.
        @Override
        public void takeUserImage() {
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.setPackage(moduleActivity.getPackageName());
            startActivityForResult(intent, 101);
        }

        // Same request code as the plain version, 101, with extras asking the selector to crop to
        // w by h.
        @Override
        public void takeUserImage(boolean cropOpt, int w, int h) {
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("crop", cropOpt);
            intent.putExtra("crop_image_width", w);
            intent.putExtra("crop_image_height", h);
            startActivityForResult(intent, 101);
        }

        // Request 109 returns the whole upload list. num is raised to at least 1, so 0 or -3 both
        // become a limit of 1 image.
        @Override
        public void takeUserImageMultiple(int num) {
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.setPackage(moduleActivity.getPackageName());
            num = Math.max(1, num);
            intent.putExtra("image_max_count", num);
            startActivityForResult(intent, 109);
        }

        // The given item becomes leftMenuItem, so its javascript, if it has any, takes over from
        // history navigation on back.
        @Override
        public void setActionBarBackItem(ZAWebView.MenuItemData item) {
            setLeftPanel(item);
        }

        // Opens the occupation list as a picker; result 100 serializes the chosen OccupationInfo
        // and returns it as "requestOccupationDicItem".
        @Override
        public void requestOccupationDicItem() {
            Intent intent = new Intent(getActivity(), CommonOccActivity.class);
            intent.putExtra("data_picker", true);
            startActivityForResult(intent, 100);
        }

        // Uses the same image-selector action as takeUserImage, but request 105 leads to bank-card
        // recognition and upload rather than a plain upload.
        @Override
        public void requestScanBankCard() {
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.setPackage(moduleActivity.getPackageName());
            startActivityForResult(intent, 105);
        }

        // Request 104 returns a CustomerInfo that sendCustomerInfo turns into a
        // "requestImportCustomerItem" message.
        @Override
        public void requestImportCustomerItem() {
            Intent intent = new Intent("com.dallelix.insurance.customer.picker");
            intent.setPackage(moduleActivity.getPackageName());
            startActivityForResult(intent, 104);
        }

        // Request 106 returns the scan result twice: once as "requestScanCertificateCard" and once
        // as "requestImportCustomerItem".
        @Override
        public void requestScanCertificateCard() {
            Intent intent = new Intent(getActivity(), ScannedIdCardActivity.class);
            startActivityForResult(intent, 106);
        }

        // The uri is passed through UrlResolver.resolveUrl before ContentOpener opens it with the
        // given title and id.
        @Override
        public void studyArticleDetail(String uri, String title, String id) {
            ZALog.i("webview", "url:" + uri);
            ContentOpener.openUrl((Activity) getActivity(), UrlResolver.resolveUrl(uri), title, id, null);
        }

        // "1" starts MainActivity with CLEAR_TOP and then finishes this activity; "2" only
        // finishes it. Any other value is ignored, and calling equals on a null strategy throws.
        @Override
        public void closeWebview(String stragey) {
            if (stragey.equals("1")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishActivity();
            } else if (stragey.equals("2")) {
                finishActivity();
            }
        }

        // Panel codes: "1" is the left back item, "2" all right items, "3" both. The left panel
        // only ever holds item 0.
        @Override
        public void showActionBarPanel(final String panel, boolean show) {
            if (panel.equals("1") && leftPanel != null) {
                leftPanel.setItemVisible(0, show);
            } else if (panel.equals("2") && rightPanel != null) {
                setRightItemsVisible(show);
            } else if (panel.equals("3")) {
                if (leftPanel != null) {
                    leftPanel.setItemVisible(0, show);
                }
                setRightItemsVisible(show);
            }
        }

        private void setRightItemsVisible(boolean visible) {
            // A missing right panel counts as zero items, so the loop does nothing.
            int count = rightPanel == null ? 0 : rightPanel.getCount();
            for (int i = 0; i < count; ++i) {
                rightPanel.setItemVisible(i, visible);
            }
        }

        // certType "3" asks for a face-liveness check in place of a handwritten signature, and
        // caSignType records this so results 107 and 108 can mark the type. caSignType is first
        // reset so that other types leave it empty.
        @Override
        public void requestCAGestureSignData(String name, String certType, String params) {
            ZALog.i("name:" + name + "\ttype:" + certType + "\tparam:" + params);
            caSignType = "";
            if (certType.equals("3")) {
                caSignType = "3";
                // With no usable front camera, a toast is shown and the flow falls back to a
                // handwritten signature without a keyword rule. The result then comes through
                // SignatureResultHandler and sendSignatureImages, which add the type "3" marker
                // themselves.
                if (!hasFrontCamera()) {
                    showToastRes(R.string.liveness_without_front_camera_prompt);
                    AnysignManager.showSignature(getActivity(), name, certType, null, new
                            SignatureResultHandler(certType));
                } else {
                    Intent intent = new Intent(getContext(), OCRLivenessActivity.class);
                    // The name and the ID number inside params are checked before the liveness
                    // activity starts; a missing one only shows a toast, and the page gets no
                    // result.
                    if (StringUtils.isEmpty(name)) {
                        showToast("姓名不能为空!");
                        return;
                    }

                    if (StringUtils.isEmpty(params)) {
                        showToast("身份证不能为空!");
                        return;
                    }

                    // params is JSON parsed into KeyWordRule; only its certNo is used here, and it
                    // is sent as the ID number with card type "I".
                    KeyWordRule keyWordRule = GsonUtils.gson.fromJson(params, KeyWordRule.class);
                    if (keyWordRule == null || StringUtils.isEmpty(keyWordRule.certNo)) {
                        showToast("身份证不能为空!");
                        return;
                    }
                    intent.putExtra("face-only", false);
                    intent.putExtra("username", name);
                    intent.putExtra("iccardtype", "I");
                    intent.putExtra("iccardnumber", keyWordRule.certNo);
                    startActivityForResult(intent, 108);
                }
            } else {
                // Other types go straight to the signature pad with the parsed keyword rule;
                // SignatureResultHandler uploads the images and replies to the page.
                KeyWordRule keyWordRule = GsonUtils.gson.fromJson(params, KeyWordRule.class);
                AnysignManager.showSignature(getActivity(), name, certType, keyWordRule, new
                        SignatureResultHandler(certType));
            }
        }

        @Override
        public void openNewWindow(String url) {
            WebViewRouter.instance.openUrl(getContext(), url);
        }

        // Starts the same liveness activity as the type "3" signature path, without checking its
        // input. caSignType is not changed here, so result 108 adds type fields only if it already
        // holds "3".
        @Override
        public void requestLivenessVerify(String cardNo, String name, String certType) {
            ZALog.i("webview", "requestLivenessVerify cardnumber:" + cardNo + "\tname:"
                    + name + "\ttype:" + certType);
            Intent intent = new Intent(getContext(), OCRLivenessActivity.class);
            intent.putExtra("iccardnumber", cardNo);
            intent.putExtra("iccardtype", certType);
            intent.putExtra("username", name);
            startActivityForResult(intent, 108);
        }

        // The panel's visibility follows isSingle, and the reset flag is false, so any recording
        // state the view already holds is kept.
        @Override
        public void requestAudioRecording(boolean isSingle) {
            setAudioPanelVisible(isSingle, false);
        }

        // captureScreenshot runs in the background and later starts its own PosterDetailActivity
        // with the saved screenshot. This intent, carrying the poster list and the selected index,
        // is started right away without waiting for it.
        @Override
        public void showPosterDetail(int index, List<ZAWebView.PosterInfo> urls) {
            Log.i("webview", "showPosterDetail1:" + System.currentTimeMillis());
            captureScreenshot(2f);
            Intent intent = new Intent(getContext(), PosterDetailActivity.class);
            intent.putExtra("position", index);
            intent.putExtra("images", (ArrayList) urls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.i("webview", "showPosterDetail2:" + System.currentTimeMillis());
            startActivity(intent);
            Log.i("webview", "showPosterDetail3:" + System.currentTimeMillis());
        }

        // Joins the numbers with ";" after "smsto:", so ["123","456"] becomes "smsto:123;456", and
        // a null array gives "smsto:". Any exception from starting the activity is printed and
        // swallowed.
        @Override
        public void sendSms(String[] phones, String text) {
            int i, size;
            String smsUriString = "smsto:";
            for (i = 0, size = (phones == null ? 0 : phones.length); i < size; ++i) {
                if (i != 0) {
                    smsUriString += ";";
                }
                smsUriString += phones[i];
            }
            try {
                Uri uri = Uri.parse(smsUriString);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", text);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The fragment's hashCode is passed to SearchActivity as the target and is also used to
        // filter SelectionEvents. Only selections meant for this instance are sent back to this
        // page.
        @Override
        public void openSearch(String type, String hint, String help) {
            final String target = String.valueOf(WebViewFragment.this.hashCode());
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("hint", hint);
            intent.putExtra("help", help);
            intent.putExtra("extra", target);
            startActivity(intent);
            listenForProposalEvent(type, hint, target);
        }

        @Override
        public void showSearchBox(String type, String hint) {
            showSearchBox2(type, hint, "");
        }

        // Only changes visibility; the view stays attached, and showSearchBox2 will reuse it.
        @Override
        public void hideSearchBox(boolean hide) {
            if (searchView != null) {
                searchView.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }

        // Decodes the image, writes it to DCIM and scans it on the computation scheduler, then
        // shows the toast on the main thread. A null bitmap or file gives false, which shows
        // "保存失败" (save failed).
        @Override
        public void savePictureToAlbum(String url) {
            Observable.just(url).
                    map(new Func1<String, Bitmap>() {
                        @Override
                        public Bitmap call(String url) {
                            return decode(url);
                        }

                        private Bitmap decode(String url) {
                            // Accepts a data URI or bare base64: "header,payload" splits into two
                            // parts and keeps the payload, a string without commas is used whole,
                            // and more than one comma yields "".
                            String[] pair = url.split(",");
                            String base64;
                            if (pair.length == 1) {
                                base64 = pair[0];
                            } else if (pair.length == 2) {
                                base64 = pair[1];
                            } else {
                                base64 = "";
                            }
                            return ImageUtils.decodeBase64(base64);
                        }
                    }).
                    map(new Func1<Bitmap, File>() {
                        @Override
                        public File call(Bitmap bitmap) {
                            return toFile(bitmap);
                        }

                        private File toFile(Bitmap bitmap) {
                            if (bitmap == null) {
                                return null;
                            }

                            return ImageUtils.saveBitmapToDcim(bitmap);
                        }
                    }).
                    map(new Func1<File, Boolean>() {
                        @Override
                        public Boolean call(File file) {
                            return saveToAlbum(file);
                        }

                        private Boolean saveToAlbum(File file) {
                            if (file == null) {
                                return false;
                            }

                            // Without the media scan the saved file would not be picked up by the
                            // gallery, so saving would not show in the album.
                            ImageUtils.scanMedia(file);

                            return true;
                        }
                    }).
                    subscribeOn(Schedulers.computation()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Boolean saved) {
                            showResult(saved);
                        }

                        private void showResult(Boolean saved) {
                            Toast.makeText(getContext(), (saved ? "保存成功" : "保存失败"), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        // Opens the poster viewer with the list of image URLs and the starting index.
        @Override
        public void showProductPoster(ArrayList<String> urls, int activeIndex) {
            Context context = getContext();
            Intent intent = new Intent(context, ProductPosterActivity.class);
            intent.putExtra("images", urls);
            intent.putExtra("position", activeIndex);
            context.startActivity(intent);
        }

    };

    /**
     * Share type attached to every LocalShareData sent from this page. It starts as "" and is
     * overwritten by loadArguments, which may set null when the "webtype" key is missing, and by
     * setWebType.
     */
    protected String webType = "";

    /**
     * Sets the layout and prepares the image, share and signature helpers. AnysignManager.init
     * here is matched by AnysignManager.destroy in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.webview_root_layout);
        ZALog.i("webview", "onCreate:" + this);
        new ImageUtils();
        imageUtil = ImageUtils.getInstance();
        shareManager = WeChatShareHelper.getInstance(getContext());
        AnysignManager.init(StorageManager.getStorePath());
    }

    /**
     * Empty input is ignored, so an earlier address is kept. A non-empty "url" argument read by
     * loadArguments still takes precedence.
     */
    public void setUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
    }

    /**
     * The order matters here: JavaScript interfaces are bound before loadArguments loads the page,
     * so scripts can see them, and loadArguments sets showClose before setLeftPanel reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleDataControl = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        webView = (ZAWebView) getView().findViewById(R.id.webview);

        audioRecordView = (HQAudioRecordView) getView().findViewById(R.id.audio_layout);
        maskView = getView().findViewById(R.id.mask);
        // The empty click handler makes the mask consume touches, so nothing beneath it can be
        // tapped while recording is in progress.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        audioRecordView.setActivity(getActivity());
        bindJsInterfaces();

        loadArguments();

        // Starting a recording shows the mask and disables the action-bar panels; finishing hides
        // it again and uploads the file.
        audioRecordView.setListener(new HQAudioRecorderPlayer.RecordListener() {
            @Override
            public void onRecordStart() {
                setMaskVisible(true);
            }

            @Override
            public void onRecordFinish(String path) {
                setMaskVisible(false);
                uploadAudio(path);
            }
        });
        webView.setWebViewShareCallback(webViewCallback);
        webView.getSettings().setAppCacheEnabled(false);

        // Remote WebView debugging is switched on only when the application is built as
        // debuggable.
        if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ZAWebView.setWebContentsDebuggingEnabled(true);
        }

        backMenuItem = new ZAWebView.MenuItemData();
        backMenuItem.title = "返回";

        setLeftPanel(backMenuItem);

        ZALog.d("webview", "the load url of webview is = " + url);

        if (showClose) {
            // Installed only when showClose is set; it logs the history index after each page
            // finishes loading.
            webView.setWebviewStateCallback(new ZAWebView.webviewStateCallback() {
                @Override
                public void pageLoadingFinish() {
                    ZALog.d("webview", "current page index = " + webView.copyBackForwardList().getCurrentIndex());
                }
            });
        }
    }

    /**
     * If the fragment has an arguments bundle, every value comes from it, even keys it lacks;
     * otherwise they come from the activity's intent. A bundle without "url" gives null here, so
     * the address from setUrl is kept. Each call loads the page again.
     */
    private void loadArguments() {
        // clearActionBarPanel can call this while the fragment is detached, and getActivity would
        // then be null.
        if (!isAdded()) {
            return;
        }
        setActionBarVisible(true);
        Intent intent = getActivity().getIntent();
        Bundle bundle = getArguments();
        String key = "url";
        String itemUrl;
        itemUrl = (bundle == null ? intent.getStringExtra(key) : bundle.getString(key));

        webType = bundle == null ? intent.getStringExtra("webtype") : bundle.getString("webtype");
        showClose = bundle == null ? intent.getBooleanExtra("showclose", false) : bundle.getBoolean("showclose", false);

        if (!StringUtils.isEmpty(itemUrl)) {
            url = itemUrl;
        }
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        String titleKey = "webview_title";
        String titleString = bundle == null ? intent.getStringExtra(titleKey) : bundle.getString(titleKey);
        // A missing or empty "webview_title" falls back to the app name.
        titleString = StringUtils.isEmpty(titleString) ? getResources().getString(R.string.app_name) : titleString;
        setActionBarTitle(titleString);
    }

    /**
     * Reloads the arguments, which loads the page again, restores the default back item, and
     * rebuilds the right menu from the stored menuItems.
     */
    @Override
    public void clearActionBarPanel() {
        loadArguments();
        setLeftPanel(backMenuItem);
        setRightMenuItems(menuItems);
    }

    /**
     * Wraps the single path in a one-element list for uploadAudioAsync. The resulting URL is sent
     * with the recorder's current position, so the page knows which slot it belongs to.
     */
    private void uploadAudio(String path) {
        Observable.just(path).
                toList().
                subscribeOn(Schedulers.computation()).
                flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> paths) {
                        return uploadAudioFiles(paths);
                    }

                    private Observable<String> uploadAudioFiles(List<String> paths) {
                        return uploadAudioAsync(paths);
                    }
                }).
                subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(String url) {
                        showAudioUploadResult(url);
                    }

                    private void showAudioUploadResult(String url) {
                        webView.setAudioUploadResule(url, audioRecordView.getPosition());
                    }
                });
    }

    /**
     * Also turns off the panel dispatcher, so back and menu taps are ignored while the mask is
     * visible.
     */
    private void setMaskVisible(boolean visible) {
        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        panelDispatcher.enabled = !visible;
    }

    /**
     * Turns the callback-based uploadImages into an Observable. It emits the first resolved URL
     * only when the result code is 0 and both returned lists are non-empty; a code 0 with empty
     * lists errors with "上传音频失败" (audio upload failed), and any other code errors with desc.
     */
    private Observable<String> uploadAudioAsync(final List<String> paths) {
        return Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> emitter) {
                upload(emitter);
            }

            private void upload(final Emitter<String> emitter) {
                moduleDataControl.uploadImages(paths, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String desc, Object data, Object extraData) {
                        if (resultCode == 0) {
                            List<String> urls = (List<String>) data;
                            List<String> filePaths = (List<String>) extraData;
                            if (urls != null && urls.size() > 0 && filePaths != null && filePaths.size() > 0) {
                                String url = UrlResolver.resolveUrl(urls.get(0));
                                emitter.onNext(url);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception("上传音频失败"));
                            }
                        } else {
                            emitter.onError(new Exception(desc));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }


    /**
     * Adds each collected object to the WebView under its map key.
     */
    private void bindJsInterfaces() {
        for (String name : jsInterfaces.keySet()) {
            webView.addJavascriptInterface(jsInterfaces.get(name), name);
        }
    }

    /**
     * Rebuilds the left panel from scratch on each call, with the back icon and the item's title,
     * and returns early while detached. The item becomes leftMenuItem, which processBackEvent
     * checks for javascript.
     */
    public void setLeftPanel(ZAWebView.MenuItemData item) {
        ZALog.e("jdoe", "hq fragment = setLeftActionBarPanel " + getActivity());
        if (getActivity() == null) {
            return;
        }
        setActionBarVisible(true);
        leftPanel = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.PanelType.LEFT);
        Drawable backIcon = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(backIcon, item.title);
        leftPanel.setItemVisible(0, true);
        leftPanel.setTag(item);
        leftMenuItem = item;
        panelDispatcher.setLeftCallback(new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType tp, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                // Position 0 first gives processBackEvent a chance to handle the tap: the page's
                // back script or history navigation. Only if it declines does the back handler
                // close the activity.
                if (tp == ActionBarPanel.PanelType.LEFT) {
                    if (tp == ActionBarPanel.PanelType.LEFT && position == 0) {
                        boolean processed = processBackEvent();
                        if (!processed) {
                            closeOnBack();
                        }
                    }
                }
            }
        });

        // With showClose set, the right panel is replaced by a single "关闭" (close) item. Any menu
        // built earlier by setRightMenuItems is dropped until that method runs again.
        if (showClose) {
            rightPanel = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.PanelType.RIGHT);
            rightPanel.addItem(null, "关闭");
            rightPanel.setItemVisible(0, true);
            panelDispatcher.setRightCallback(new ActionBarPanel.PanelAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ActionBarPanel.PanelType tp, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                    if (tp == ActionBarPanel.PanelType.RIGHT && position == 0) {
                        finishActivity();
                    }
                }
            });
        }

        setActionBarPanel(leftPanel, rightPanel, panelDispatcher);
    }

    /**
     * The object arrives in the parameter named index and is stored under name; a repeated name
     * replaces the earlier object. It has to be called before onActivityCreated to be bound.
     */
    public void addJsInterface(Object index, String name) {
        jsInterfaces.put(name, index);
    }

    /**
     * Does nothing until onActivityCreated has set webView.
     */
    public void notifyCommand(String commandName, String params) {
        if (webView != null) {
            webView.notifyCommand2Web(commandName, params);
        }
    }

    /**
     * Sends the "reloadPageData" command with empty params, leaving the page to refresh its own
     * data without a full reload.
     */
    public void reloadPageData() {
        notifyCommand("reloadPageData", "");
    }

    public void invokeJs(String commandName, String params) {
        if (webView != null) {
            webView.invokeJavaScriptMethod(commandName, params);
        }
    }

    /**
     * Null entries are filtered out for display, while menuItems keeps the list as passed. If the
     * fragment is detached or no non-null item is left, the method returns and leaves the previous
     * panel and menuItems unchanged.
     */
    public void setRightMenuItems(List<ZAWebView.MenuItemData> _items) {
        final List<ZAWebView.MenuItemData> items = filterNonNull(_items);

        if (getActivity() == null || items == null || items.size() == 0) {
            return;
        }

        menuItems = _items;
        rightPanel = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.PanelType.RIGHT);

        // Positions in the panel follow the filtered list, and the click handler indexes that same
        // filtered list. For [a, null, b], position 1 therefore maps to b.
        for (int i = 0; i < items.size(); i++) {
            ZAWebView.MenuItemData itemData = items.get(i);
            // A title of exactly "搜索" (search) or "HQ说明", after trimming, is shown as an icon with
            // no text.
            if (!StringUtils.isEmpty(itemData.title) && itemData.title.trim().equals("搜索")) {
                Drawable drawable = (Drawable) getResources().getDrawable(R.mipmap.icon_me_bur_search);
                rightPanel.addItem(drawable, null);
            } else if (!StringUtils.isEmpty(itemData.title) && itemData.title.trim().equals("HQ说明")) {
                Drawable drawable = (Drawable) getResources().getDrawable(R.mipmap.icon_hq_detail);
                rightPanel.addItem(drawable, null);
            } else if (!StringUtils.isEmpty(itemData.type) && itemData.type.trim().equals("image")) {
                // An "image" item carries its picture in the title as "header,payload", and the
                // header must contain "base64". Any other form is shown as text. Any exception
                // while decoding, including a null bitmap from bad bytes, also falls back to the
                // text title.
                String[] vals = itemData.title.split(",");
                if (vals.length == 2 && vals[0].contains("base64")) {
                    try {
                        byte[] decodedString = Base64.decode(vals[1], Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        ZALog.d("webview", "width = " + image.getWidth() + " height = " + image.getHeight());
                        rightPanel.addItem(image, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rightPanel.addItem(null, itemData.title);
                    }
                } else {
                    rightPanel.addItem(null, itemData.title);
                }
            } else {
                rightPanel.addItem(null, itemData.title);
            }

            rightPanel.setItemVisible(i, true);
        }

        panelDispatcher.setRightCallback(new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType tp, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                // A title of exactly "分享" runs the item's javascript if it has one, and otherwise
                // shares its attached LocalShareData. Other items load their url when they have no
                // javascript, and otherwise run the javascript.
                ZAWebView.MenuItemData item = items.get(position);
                if (!StringUtils.isEmpty(item.title) && item.title.equals("分享")) {
                    // 分享
                    if (!StringUtils.isEmpty(item.javascript)) {
                        webView.invokeJavaScriptMethod(item.javascript, item.params);
                        return;
                    }
                    LocalShareData data = (LocalShareData) item.attachData;
                    if (data == null) {
                        showToast("分享数据为空");
                        return;
                    }

                    data.shareType = webType;
                    shareLocal(data);
                    new ShareDialog(getActivity(), data).show();
                } else if (TextUtils.isEmpty(item.javascript) && !TextUtils.isEmpty(item.url)) {
                    webView.loadUrl(item.url);
                } else {
                    webView.invokeJavaScriptMethod(item.javascript, item.params);
                }
            }
        });

        setActionBarPanel(leftPanel, rightPanel, panelDispatcher);
    }

    /**
     * Returns null, not an empty list, for null, empty or all-null input, which setRightMenuItems
     * treats as nothing to show. For example [a, null, b] gives [a, b].
     */
    private List<ZAWebView.MenuItemData> filterNonNull(List<ZAWebView.MenuItemData> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        List<ZAWebView.MenuItemData> result = new ArrayList<>();
        for (ZAWebView.MenuItemData data : items) {
            if (data != null) {
                result.add(data);
            }
        }

        if (result.size() == 0) {
            return null;
        }

        return result;
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Only a back key-down is intercepted; when processBackEvent declines, the key goes on to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean processed = processBackEvent();
            if (processed) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resolves a back press in this order: hide and reset the audio panel, run the back item's
     * javascript if it has any, then step back in history. It returns false only if none of these
     * apply.
     */
    private boolean processBackEvent() {
        final Object tag = leftMenuItem;
        showAudioPanel(false);
        ZALog.e("webview", "processBackEvent tag = " + tag);
        if (tag != null) {
            ZAWebView.MenuItemData item = (ZAWebView.MenuItemData) tag;
            ZALog.d("webview", "item = " + item.javascript);
            if (!StringUtils.isEmpty(item.javascript)) {
                webView.invokeJavaScriptMethod(item.javascript, item.params);
                return true;
            }
        }

        // An index above 0 means there is a page to return to; for history [A, B] at index 1,
        // cookies for B's original URL are synced and the view goes back to A.
        if (webView != null && webView.copyBackForwardList().getCurrentIndex() > 0) {
            if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentItem() != null && webView.copyBackForwardList().getCurrentItem().getOriginalUrl() != null) {
                String url = webView.copyBackForwardList().getCurrentItem().getOriginalUrl();
                webView.synCookies(getActivity(), url);
                webView.goBack();
                return true;
            }
        }

        return false;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Each case turns its result into a JsDataResult
     * whose type names the page request that started it, and data is assumed to be non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("webview", "onActivityResult");
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100: {
                OccupationInfo info = (OccupationInfo) data.getSerializableExtra("data");
                if (info != null) {
                    String result = GsonUtils.gson.toJson(info);
                    ZALog.d("webview", "result = " + result);
                    ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                    jsData.type = "requestOccupationDicItem";
                    jsData.jsonData = result;
                    webView.invokeDataResultJavaScriptMethod(jsData);
                }

                break;
            }


            // Uploads on the io scheduler and forwards only the first result. An empty list maps
            // to null, which is still sent to the page.
            case 101: {
                // 图片选择完成
                ArrayList<String> images = data.getStringArrayListExtra("file");
                updateProgress(true, true);
                Observable.just(images).
                        subscribeOn(Schedulers.io()).
                        flatMap(new Func1<ArrayList<String>, Observable<List<ZAWebView.ImageUploadResult>>>() {
                            @Override
                            public Observable<List<ZAWebView.ImageUploadResult>> call(ArrayList<String> paths) {
                                return uploadPaths(paths);
                            }

                            private Observable<List<ZAWebView.ImageUploadResult>> uploadPaths(ArrayList<String> paths) {
                                return moduleDataControl.uploadImagesResolved(paths);
                            }
                        }).
                        map(new Func1<List<ZAWebView.ImageUploadResult>, ZAWebView.ImageUploadResult>() {
                            @Override
                            public ZAWebView.ImageUploadResult call(List<ZAWebView.ImageUploadResult> results) {
                                return firstResult(results);
                            }

                            private ZAWebView.ImageUploadResult firstResult(List<ZAWebView.ImageUploadResult> paths) {
                                int size = paths == null ? 0 : paths.size();
                                if (size > 0) {
                                    return paths.get(0);
                                }

                                return null;
                            }
                        }).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Subscriber<ZAWebView.ImageUploadResult>() {
                            @Override
                            public void onNext(ZAWebView.ImageUploadResult id) {
                                setImageResult(id);
                            }

                            @Override
                            public void onCompleted() {
                                showProgress(false);

                            }

                            @Override
                            public void onError(Throwable e) {
                                showProgress(false);
                                showToast("图像上传失败，请检查网络是否良好！");
                                e.printStackTrace();
                            }

                            private void setImageResult(ZAWebView.ImageUploadResult id) {
                                webView.setImageUploadResult(id);
                            }
                        });
                break;
            }

            // Same upload as 101, but the whole list of results goes to the page, keeping the
            // order in which images were selected.
            case 109: {
                // 图片选择完成
                ArrayList<String> images = data.getStringArrayListExtra("file");
                updateProgress(true, true);
                Observable.just(images).
                        subscribeOn(Schedulers.io()).
                        flatMap(new Func1<ArrayList<String>, Observable<List<ZAWebView.ImageUploadResult>>>() {
                            @Override
                            public Observable<List<ZAWebView.ImageUploadResult>> call(ArrayList<String> paths) {
                                return uploadPaths(paths);
                            }

                            private Observable<List<ZAWebView.ImageUploadResult>> uploadPaths(ArrayList<String> paths) {
                                return moduleDataControl.uploadImagesResolved(paths);
                            }
                        }).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Subscriber<List<ZAWebView.ImageUploadResult>>() {
                            @Override
                            public void onNext(List<ZAWebView.ImageUploadResult> id) {
                                setImageResults(id);
                            }

                            @Override
                            public void onCompleted() {
                                showProgress(false);

                            }

                            @Override
                            public void onError(Throwable e) {
                                showProgress(false);
                                showToast("图像上传失败，请检查网络是否良好！");
                                e.printStackTrace();
                            }

                            private void setImageResults(List<ZAWebView.ImageUploadResult> id) {
                                webView.setImageUploadResult(id);
                            }
                        });
                break;
            }

            // A missing customer is skipped inside sendCustomerInfo.
            case 104: {
                CustomerInfo info = (CustomerInfo) data.getSerializableExtra("data");
                sendCustomerInfo(info);
                break;
            }

            // A result without images returns with no message and no progress dialog. Compression
            // and recognition run on a new thread, and the callback reports the outcome.
            case 105: {
                // 图片选择完成
                ArrayList<String> images = data.getStringArrayListExtra("file");
                if (images == null || images.isEmpty()) {
                    return;
                }
                final String imagePath = images.get(0);
                updateProgress(true, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        imageUtil.compressFile(imagePath);
                        moduleDataControl.recognizeBankCard(imagePath,
                                new ModuleLifecycle.ModuleResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String desc, Object data, Object extraData) {
                                        showProgress(false);
                                        OCRBankCardData result = data != null ?
                                                (OCRBankCardData) data : null;
                                        // A connection failure shows the client's message; a
                                        // non-zero code or an rsp_code other than OCR_SUCCEED
                                        // shows a generic hint. Success with no data returns
                                        // silently, and only a full success goes on to
                                        // uploadBankCard.
                                        if (resultCode == HttpClient.STATUS_CONNECT_FAILED) {
                                            showToast(desc);
                                        } else if (resultCode != 0 ||
                                                (result != null && !result.rsp_code.equals
                                                        (OCRBankCardData.OCR_SUCCEED))) {
                                            showToast("OCR识别信息失败，请确保使用银行卡照片进行识别");
                                        } else {
                                            if (result == null) {
                                                return;
                                            }
                                            uploadBankCard(imagePath, result);
                                        }
                                    }

                                    @Override
                                    public boolean isCancelled() {
                                        return false;
                                    }
                                });
                    }
                }).start();
                break;

            }

            // The scan result goes back twice: as "requestScanCertificateCard" with custType
            // blanked and both card image URLs, then again as an imported customer through
            // sendCustomerInfo.
            case 106: {
                CustomerInfo info = (CustomerInfo) data.getSerializableExtra("data");
                if (info == null) {
                    return;
                }
                CustomerDTO ret = CustomerInfoMapper.toCustomerDTO(info);
                ret.custType = "";
                ret.frontImgUrl = info.frontImgUrl;
                ret.backImgUrl = info.backImgUrl;
                String resultString = GsonUtils.gson.toJson(ret);
                ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                jsData.type = "requestScanCertificateCard";
                jsData.jsonData = resultString;
                webView.invokeDataResultJavaScriptMethod(jsData);

                sendCustomerInfo(info);
                break;
            }

            // Each of the three returned paths is resolved into a URL. Only the liveness signature
            // flow adds type "3" with IDRecognizeResult "0", and caSignType is then cleared for
            // the next request.
            case 107: {
                String signData = data.getStringExtra("ca_data");
                String signBitmapPath = data.getStringExtra("ca_bitmap");
                String signCapturePath = data.getStringExtra("ca_capture");

                ZAWebView.CADataResult result = new ZAWebView.CADataResult();
                result.gestureImage = UrlResolver.resolveUrl(signBitmapPath);
                result.signData = UrlResolver.resolveUrl(signData);
                result.captureImage = UrlResolver.resolveUrl(signCapturePath);
                if (!StringUtils.isEmpty(caSignType) && caSignType.equals("3")) {
                    result.type = caSignType;
                    result.IDRecognizeResult = "0";
                }

                String resultString = GsonUtils.gson.toJson(result);
                ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                jsData.type = "requestCAGestureSignData";
                jsData.jsonData = resultString;
                webView.invokeDataResultJavaScriptMethod(jsData);

                caSignType = "";
                break;
            }

            case 108: {
                data.getBooleanExtra("face-only", false);
                // The card type decides the field that gets the image: "3" or "I" puts the path in
                // gestureImage, "2" in captureImage, and any other type leaves both "". For
                // example "I" with success true while caSignType is "3" gives a resolved
                // gestureImage, type "3" and IDRecognizeResult "1".
                String cardPath = (String) data.getSerializableExtra("data");
                String cardType = data.getStringExtra("iccardtype");
                ZALog.i("webview", "cardType:" + cardType);
                ZAWebView.CADataResult result = new ZAWebView.CADataResult();
                result.gestureImage = "3".equals(cardType) || "I".equals(cardType)
                        ? UrlResolver.resolveUrl(cardPath) : "";
                result.signData = "";
                result.captureImage = "2".equals(cardType) ? UrlResolver.resolveUrl(cardPath) : "";

                boolean success = data.getBooleanExtra("idrecognizeresult", false);

                if (!StringUtils.isEmpty(caSignType) && caSignType.equals("3")) {
                    result.type = caSignType;
                    result.IDRecognizeResult = success ? "1" : "0";
                }

                String resultString = GsonUtils.gson.toJson(result);
                ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                jsData.type = "requestCAGestureSignData";
                jsData.jsonData = resultString;
                webView.invokeDataResultJavaScriptMethod(jsData);

                caSignType = "";
                break;
            }

            // Tells the page that the document at the returned url has been read, with isread "1".
            case 20000: {
                ZALog.d("webview", "the reading response of pdf activity");
                ZAWebView.PdfResItem item = new ZAWebView.PdfResItem();
                item.url = data.getStringExtra("url");
                item.isread = "1";
                String json = GsonUtils.gson.toJson(item);
                ZALog.d("webview", "result = " + json);
                ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                jsData.type = "studyArticleDetail";
                jsData.jsonData = json;
                webView.invokeDataResultJavaScriptMethod(jsData);

                break;
            }

        }
    }

    /**
     * Stops both recording and playback when the fragment pauses, so no audio keeps running in the
     * background.
     */
    @Override
    public void onPause() {
        Log.i("webview", "onPause");
        super.onPause();
        audioRecordView.stopAll();
    }

    /**
     * Stops playback when the view is torn down, since the recorder view goes away with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        audioRecordView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("webview", "onResume");
    }

    /**
     * Uploads the card photo and stores the first returned URL, unresolved, in cardImgUrl before
     * sending "requestImportbankItem". A code 0 with empty lists sends nothing and shows no toast.
     */
    public void uploadBankCard(String path, final OCRBankCardData bankCardData) {
        updateProgress(true, true);
        List<String> paths = new ArrayList<>();
        paths.add(path);
        moduleDataControl.uploadImages(paths, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String desc, Object data, Object extraData) {
                showProgress(false);
                if (resultCode == 0) {
                    List<String> urls = (List<String>) data;
                    List<String> filePaths = (List<String>) extraData;
                    if (urls != null && urls.size() > 0 && filePaths != null && filePaths.size() > 0) {
                        String url = urls.get(0);
                        bankCardData.cardImgUrl = url;
                        String result = GsonUtils.gson.toJson(bankCardData);
                        ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                        jsData.type = "requestImportbankItem";
                        jsData.jsonData = result;
                        webView.invokeDataResultJavaScriptMethod(jsData);
                    }
                } else {
                    showToast("图片上传失败");
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    /**
     * Registers with CallbackHolder a callback that sends the raw result message as
     * "appLocalShare". If the share data names a callback, that JavaScript function is also called
     * with the same message.
     */
    private void shareLocal(final LocalShareData data) {
        CallbackHolder.setCallback(new CallbackHolder.Callback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                ZALog.i("webview", "onShareResult\tresultCode:" + resultCode + "\tresultMsg:" + resultMsg);
                sendShareResult(resultMsg);
                if (data != null && !TextUtils.isEmpty(data.callback)) {
                    invokeJs(data.callback, resultMsg);
                }
            }
        });
    }

    /**
     * Disposes any earlier listener first, so only one search is awaited. On a SelectionEvent
     * whose source equals type and whose target equals this fragment's hash, it sends the value,
     * stops listening and shows the search box filled with that value.
     */
    private void listenForProposalEvent(final String type, final String keyword, final String target) {
        unsubscribeEvents();

        eventSubscription = RxBus.
                getInstance().
                toObservable().
                subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onEvent((RxBus.BusEvent) event);
                    }

                    private void onEvent(RxBus.BusEvent event) {
                        if (event != null && event instanceof SelectionEvent) {
                            SelectionEvent selectionEvent = (SelectionEvent) event;
                            if (type.equals(selectionEvent.source) && target.equals(selectionEvent.target)) {
                                sendSearchResult(selectionEvent.source, selectionEvent.value);
                                unsubscribeEvents();
                                showSearchBox2(type, keyword, selectionEvent.value);
                            }
                        }
                    }
                });
    }

    /**
     * The view and its listener are created only while searchView is null. onSearch and onCancel
     * therefore keep the type and hint from that first call until cancel clears searchView, even
     * though later calls update what the view displays.
     */
    private void showSearchBox2(final String type, final String hint, String defaultString) {
        final ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.overlay_space);

        if (searchView == null) {
            searchView = new SearchView(getContext());
            searchView.setOnSearchListener(new SearchView.OnSearchListener() {

                @Override
                public void onSearch(String keyword) {
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("请输入" + hint);
                        return;
                    }

                    sendSearchResult(type, keyword);
                    searchView.queryProposal(type, keyword);
                }

                @Override
                public void onCancel() {
                    removeSearchBox();
                    sendSearchResult(type, "");
                    searchView = null;
                }
            });
        }

        // A view still attached to some other parent is detached first, then added to the overlay
        // container with -1 (MATCH_PARENT) for both sides.
        if (searchView.getParent() != null && searchView.getParent() != container) {
            removeSearchBox();
        }

        if (searchView.getParent() == null) {
            container.addView(searchView, new ViewGroup.LayoutParams(-1, -1));
        }

        searchView.setSearchKeyword(type);
        searchView.setHint(hint);
        searchView.setSearchText(defaultString);
    }

    /**
     * Detaches the search view but keeps the reference, so showSearchBox2 can add it back later.
     */
    private void removeSearchBox() {
        if (searchView != null && searchView.getParent() != null) {
            ((ViewGroup) searchView.getParent()).removeView(searchView);
        }
    }

    /**
     * Safe to call repeatedly: a missing or already disposed subscription is left alone.
     */
    private void unsubscribeEvents() {
        Subscription sub = eventSubscription;
        if (sub != null && !sub.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }

    /**
     * Builds {"keyword": data, "type": type}; cancelling sends an empty keyword so the page can
     * clear its search.
     */
    private void sendSearchResult(String type, String data) {
        ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
        jsData.type = "search";
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", data);
        map.put("type", type);
        jsData.jsonData = new JSONObject(map).toString();
        webView.invokeDataResultJavaScriptMethod(jsData);
    }

    /**
     * Returns without a message when the signature or type is missing. Otherwise it uploads the
     * non-empty paths in a fixed order (signature, signData, imagePath) and reports them as
     * "requestCAGestureSignData".
     */
    private void sendSignatureImages(final String type, AnysignManager.SignatureData signature) {
        if (signature == null || TextUtils.isEmpty(type)) {
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(signature.signature)) {
            paths.add(signature.signature);
        }
        if (!TextUtils.isEmpty(signature.signData)) {
            paths.add(signature.signData);
        }
        if (!TextUtils.isEmpty(signature.imagePath)) {
            paths.add(signature.imagePath);
        }

        final ZAWebView.CADataResult caResult = new ZAWebView.CADataResult();

        showProgress(true);
        Observable.just(paths).
                subscribeOn(Schedulers.io()).
                flatMap(new Func1<ArrayList<String>, Observable<List<ZAWebView.ImageUploadResult>>>() {
                    @Override
                    public Observable<List<ZAWebView.ImageUploadResult>> call(ArrayList<String> paths) {
                        return uploadPaths(paths);
                    }

                    private Observable<List<ZAWebView.ImageUploadResult>> uploadPaths(ArrayList<String> paths) {
                        return moduleDataControl.uploadImagesResolved(paths);
                    }
                }).
                map(new Func1<List<ZAWebView.ImageUploadResult>, ArrayList<ZAWebView.ImageUploadResult>>() {
                    @Override
                    public ArrayList<ZAWebView.ImageUploadResult> call(List<ZAWebView.ImageUploadResult> list) {
                        return toResults(list);
                    }

                    private ArrayList<ZAWebView.ImageUploadResult> toResults(List<ZAWebView.ImageUploadResult> list) {
                        return (ArrayList<ZAWebView.ImageUploadResult>) list;
                    }
                }).
                flatMapIterable(new Func1<ArrayList<ZAWebView.ImageUploadResult>, Iterable<ZAWebView.ImageUploadResult>>() {
                    @Override
                    public Iterable<ZAWebView.ImageUploadResult> call(ArrayList<ZAWebView.ImageUploadResult> imageUploadResults) {
                        return toIterable(imageUploadResults);
                    }

                    private Iterable<ZAWebView.ImageUploadResult> toIterable(ArrayList<ZAWebView.ImageUploadResult> imageUploadResults) {
                        return imageUploadResults;
                    }
                }).
                map(new Func1<ZAWebView.ImageUploadResult, String>() {
                    @Override
                    public String call(ZAWebView.ImageUploadResult result) {
                        return toUrl(result);
                    }

                    private String toUrl(ZAWebView.ImageUploadResult result) {
                        return result == null ? null : result.url;
                    }
                }).
                toList().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showProgress(false);
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(List<String> results) {
                        onUrls(results);
                    }

                    private void onUrls(List<String> urls) {
                        // Fields are filled by position, by count: 3 URLs fill gesture, sign and
                        // capture; 2 fill gesture and sign. A single URL fills both capture and
                        // gesture only for types "2", "3" and "4". So type "2" with only imagePath
                        // set puts that one URL in both fields.
                        if (urls.size() == 3) {
                            caResult.gestureImage = UrlResolver.resolveUrl(urls.get(0));
                            caResult.signData = UrlResolver.resolveUrl(urls.get(1));
                            caResult.captureImage = UrlResolver.resolveUrl(urls.get(2));
                        } else if (urls.size() == 2) {
                            caResult.gestureImage = UrlResolver.resolveUrl(urls.get(0));
                            caResult.signData = UrlResolver.resolveUrl(urls.get(1));
                        } else if (urls.size() == 1 && ("2".equals(type) || "3".equals(type) || "4".equals(type))) {
                            caResult.captureImage = UrlResolver.resolveUrl(urls.get(0));
                            caResult.gestureImage = UrlResolver.resolveUrl(urls.get(0));
                        }

                        caResult.type = type;

                        // Type "3" reports IDRecognizeResult "0" here, because this path delivers
                        // a handwritten signature with no face check.
                        if ("3".equals(type)) {
                            caResult.IDRecognizeResult = "0";
                        }
                        String resultString = GsonUtils.gson.toJson(caResult);
                        ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
                        jsData.type = "requestCAGestureSignData";
                        jsData.jsonData = resultString;
                        webView.invokeDataResultJavaScriptMethod(jsData);
                    }
                });
    }

    /**
     * Captures the root content view, shrinks it by scale, saves it to DCIM and opens
     * PosterDetailActivity with the file as "background".
     */
    private void captureScreenshot(final float scale) {
        Observable.just((View) getActivity().findViewById(android.R.id.content)).
                observeOn(Schedulers.computation()).
                map(new Func1<View, Bitmap>() {
                    @Override
                    public Bitmap call(View view) {
                        return captureView(view);
                    }

                    private Bitmap captureView(View rootView) {
                        rootView.destroyDrawingCache();
                        rootView.buildDrawingCache();
                        return rootView.getDrawingCache();
                    }
                }).
                map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        return scaleBitmap(bitmap);
                    }

                    private Bitmap scaleBitmap(Bitmap bitmap) {
                        if (bitmap == null) {
                            return null;
                        }
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Dividing by scale gives the output size; with scale 2, a 1080x1920
                        // capture becomes 540x960. The canvas is scaled by 1/scale so the
                        // full-size bitmap drawn at 0,0 fills it exactly.
                        Bitmap scaledBitmap = Bitmap.createBitmap((int)(width / scale),
                                (int)(height / scale), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(scaledBitmap);
                        canvas.scale(1 / scale, 1 / scale);
                        canvas.drawBitmap(bitmap, 0, 0, new Paint());
                        bitmap.recycle();
                        return scaledBitmap;
                    }
                }).
                map(new Func1<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        return saveToFile(bitmap);
                    }

                    private File saveToFile(Bitmap bitmap) {
                        if (bitmap == null) {
                            return null;
                        }
                        File result = ImageUtils.saveBitmapToDcim(bitmap);
                        bitmap.recycle();
                        return result;
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("webview", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(File file) {
                        showPoster(file);
                    }

                    private void showPoster(File file) {
                        Intent intent = new Intent(getContext(), PosterDetailActivity.class);
                        intent.putExtra("background", true);
                        intent.putExtra("filePath", file.getPath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Hides the mask first, which turns the panels back on, then shows or hides the recorder.
     * reset also clears the recorder's view state.
     */
    private void setAudioPanelVisible(boolean show, boolean reset) {
        Log.i("webview", "showAudo:" + show);
        setMaskVisible(false);
        audioRecordView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (reset) {
            audioRecordView.resetView();
        }
        Log.i("webview", "showAudio end");
    }

    /**
     * Used on back presses; passing reset true clears the recorder as it is hidden.
     */
    private void showAudioPanel(boolean show) {
        setAudioPanelVisible(show, true);
    }

    /**
     * Returns the index of the first front-facing camera, or -1 if there is none.
     */
    private int findFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, numCams = Camera.getNumberOfCameras(); i < numCams; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the camera to test it and releases it in finally, so it stays free for the liveness
     * activity. Any exception from open counts as no front camera.
     */
    private boolean hasFrontCamera() {
        Camera cam = null;
        boolean hasFrontCamera;
        try {
            cam = Camera.open(findFrontCameraId());
            hasFrontCamera = cam != null;
        } catch (Exception e) {
            hasFrontCamera = false;
        } finally {
            if (cam != null) {
                cam.release();
            }
        }
        return hasFrontCamera;
    }

    /**
     * A new intent flagged "isPickItem" carries a picked customer that is forwarded to the page,
     * just as result 104 does.
     */
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        ZALog.i("webview", "onNewInent");
        if (intent != null && intent.getBooleanExtra("isPickItem", false)) {
            CustomerInfo info = (CustomerInfo) intent.getSerializableExtra("data");
            sendCustomerInfo(info);
        }
    }

    /**
     * The result message is passed to the page as jsonData unchanged, without any parsing.
     */
    private void sendShareResult(String resultString) {
        Log.i("webview", "invokeShareResult:" + resultString);
        ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
        jsData.type = "appLocalShare";
        jsData.jsonData = resultString;
        webView.invokeDataResultJavaScriptMethod(jsData);
    }

    /**
     * A null customer is ignored. Nulls are serialized, so absent DTO fields reach the page as
     * explicit null keys.
     */
    private void sendCustomerInfo(CustomerInfo info) {
        if (info == null) {
            return;
        }
        CustomerDTO dto = CustomerInfoMapper.toCustomerDTO(info);
        String json = new GsonBuilder().serializeNulls().create().toJson(dto);
        ZAWebView.JsDataResult jsData = new ZAWebView.JsDataResult();
        jsData.type = "requestImportCustomerItem";
        jsData.jsonData = json;
        webView.invokeDataResultJavaScriptMethod(jsData);
    }

    /**
     * One listener shared by both panels; it routes each click to the callback for that panel's
     * type and drops all clicks while enabled is false.
     */
    public static class ActionBarPanelDispatcher implements ActionBarPanel.PanelAdapter.ItemClickListener {

        private ActionBarPanel.PanelAdapter.ItemClickListener leftCallback;
        private ActionBarPanel.PanelAdapter.ItemClickListener rightCallback;

        /**
         * Cleared by setMaskVisible while recording, so back and menu taps cannot interrupt it.
         */
        private boolean enabled = true;

        @Override
        public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
            if (!enabled) {
                return;
            }

            if (type == ActionBarPanel.PanelType.LEFT && leftCallback != null) {
                leftCallback.onItemClick(type, adapter, view, position);
            }

            if (type == ActionBarPanel.PanelType.RIGHT && rightCallback != null) {
                rightCallback.onItemClick(type, adapter, view, position);
            }
        }

        public void setLeftCallback(ActionBarPanel.PanelAdapter.ItemClickListener callback) {
            this.leftCallback = callback;
        }

        public void setRightCallback(ActionBarPanel.PanelAdapter.ItemClickListener callback) {
            this.rightCallback = callback;
        }

    }

    /**
     * The field named url holds the cert type from requestCAGestureSignData, which is passed on as
     * the type in sendSignatureImages.
     */
    private class SignatureResultHandler implements AnysignManager.SignatureFinishListener {

        private String url;

        public SignatureResultHandler(String url) {
            this.url = url;
        }

        @Override
        public void onSignatureFinished(AnysignManager.SignatureData signature) {
            sendSignatureImages(url, signature);
        }

    }

    /**
     * Stops listening for search selections and releases the signature manager set up in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeEvents();
        AnysignManager.destroy();
    }


    /**
     * Action taken when a back tap reaches the left panel and neither the page nor the history
     * handled it.
     */
    public interface BackHandler {

        public void onBack();

    }

    /**
     * Finishes the activity it was created with; a null activity makes onBack do nothing.
     */
    public static class ActivityCloser implements BackHandler {

        private Activity activity;

        public ActivityCloser(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onBack() {
            Activity activity = this.activity;
            if (activity != null) {
                activity.finish();
            }
        }

    }

    /**
     * The handler is created on first use from the current activity and then reused for later back
     * taps.
     */
    private void closeOnBack() {
        if (backHandler == null) {
            backHandler = new ActivityCloser(getActivity());
        }
        backHandler.onBack();
    }


    /**
     * Sets the share type directly; loadArguments still overwrites it whenever it runs.
     */
    public void setWebType(String webtype) {
        webType = webtype;
    }

}
