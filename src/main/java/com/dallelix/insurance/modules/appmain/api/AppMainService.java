/*
 * Declares the main-screen network operations in two styles: methods that take a
 * ModuleResultCallback and return nothing, and methods that return an rx Observable. In the
 * implementation below, each Observable method wraps one of the callback methods. Both styles
 * therefore send the same request and differ only in how the outcome reaches the caller.
 */
package com.dallelix.insurance.modules.appmain.api;

import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo;
import com.dallelix.insurance.modules.appmain.presenter.AllFeaturesPresenterImpl;
import com.dallelix.insurance.webview.ZAWebView.ImageUploadResult;

import java.util.List;

import rx.Observable;

public interface AppMainService {

    /**
     * Unlike the other Observable methods here, the implementation emits false on failure instead
     * of calling onError.
     */
    Observable<Boolean> requestPushMessageAsync();

    void fetchSignInInfo(ModuleLifecycle.ModuleResultCallback callback);

    void fetchAppConfig(ModuleLifecycle.ModuleResultCallback callback);

    void checkUpdate(String currentVersion, ModuleLifecycle.ModuleResultCallback callback);

    Observable<UpdateInfo> checkUpdateInfo(String currentVersion);

    void recognizeIdCard(String filePath, ModuleLifecycle.ModuleResultCallback callback);

    void recognizeBankCard(String filePath, ModuleLifecycle.ModuleResultCallback callback);

    void fetchPointsLoginUrl(ModuleLifecycle.ModuleResultCallback callback);

    void uploadImages(List<String> files, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * Performs the same upload as uploadImagesAsync, then passes each result's url through
     * UrlResolver before emitting the list.
     */
    Observable<List<ImageUploadResult>> uploadImagesResolved(List<String> paths);

    Observable<List<ImageUploadResult>> uploadImagesAsync(List<String> files);

    void fetchRecommendProducts(int pageSize, int page, ModuleLifecycle.ModuleResultCallback callback);

    void getImageCode(String fieldName, String value, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation copies all four identity values and the picture onto the request
     * unchanged.
     */
    void submitLivenessVerify(String certiNo, String certiType, String certiName, String testPicture, ModuleLifecycle.ModuleResultCallback callback);

    Observable<String> fetchQueryResult(String query);


    Observable<List<MenuEntry>> observeMenuEntries();

    Observable<List<ModuleEntry>> observeModuleEntries();

    Observable<Boolean> saveMenuAsync(List<AllFeaturesPresenterImpl.MenuItem> menus);

    void fetchNotifyProducts(ModuleLifecycle.ModuleResultCallback callback);

    void markMessagesRead(String messageIds, ModuleLifecycle.ModuleResultCallback callback);

    Observable<Boolean> markMessagesReadAsync(String messageIds);

    /**
     * The implementation stores trim under the detail key and the image paths under the images
     * key.
     */
    Observable<Boolean> submitFeedbackWithImages(String trim, List<String> imagePath);

    void fetchBannerProducts(ModuleLifecycle.ModuleResultCallback callback);

    void fetchMessages(int pageSize, int page, ModuleLifecycle.ModuleResultCallback callback);
}
