/*
 * Implements the main-screen service on top of BaseNetworkModule. Each callback method builds one
 * request object, sets its fields and sometimes a timeout, and hands it to executeAsync together
 * with the caller's callback. Each Observable method wraps one of those callback methods in
 * Observable.create with LATEST backpressure. A zero code becomes onNext followed by onCompleted,
 * and any other code becomes onError carrying the message. Every finished request also passes
 * through onTaskFinished, which caches the latest app config. Image uploads add one more step,
 * which pairs the returned URLs with the local paths that were sent.
 */
package com.dallelix.insurance.modules.appmain.api;

import android.content.Context;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo;
import com.dallelix.insurance.modules.appmain.presenter.AllFeaturesPresenterImpl;
import com.dallelix.insurance.modules.appmain.requestitem.AppConfigRequest;
import com.dallelix.insurance.modules.appmain.requestitem.CustomizedMenuRequest;
import com.dallelix.insurance.modules.appmain.requestitem.FeedbackRequest;
import com.dallelix.insurance.modules.appmain.requestitem.ImageCaptchaRequest;
import com.dallelix.insurance.modules.appmain.requestitem.ImageUploadRequest;
import com.dallelix.insurance.modules.appmain.requestitem.LivenessVerifyRequest;
import com.dallelix.insurance.modules.appmain.requestitem.LoginPointsRequest;
import com.dallelix.insurance.modules.appmain.requestitem.MenuListRequest;
import com.dallelix.insurance.modules.appmain.requestitem.MessagesRequest;
import com.dallelix.insurance.modules.appmain.requestitem.PushMessageRequest;
import com.dallelix.insurance.modules.appmain.requestitem.NotifyProductRequest;
import com.dallelix.insurance.modules.appmain.requestitem.RecommendProductRequest;
import com.dallelix.insurance.modules.appmain.requestitem.SaveMenuRequest;
import com.dallelix.insurance.modules.appmain.requestitem.SignInfoRequest;
import com.dallelix.insurance.modules.appmain.requestitem.UpdateMessagesRequest;
import com.dallelix.insurance.modules.appmain.requestitem.UrlRequest;
import com.dallelix.insurance.modules.appmain.requestitem.BannerProductRequest;
import com.dallelix.insurance.modules.appmain.requestitem.VersionQueryRequest;
import com.dallelix.insurance.modules.appmain.requestitem.ocr.BankCardOcrRequest;
import com.dallelix.insurance.modules.appmain.requestitem.ocr.IdCardOcrRequest;
import com.dallelix.insurance.webview.ZAWebView;
import com.dallelix.insurance.webview.ZAWebView.ImageUploadResult;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AppMainServiceImpl extends BaseNetworkModule implements AppMainService {

    /**
     * Holds the data from the most recent AppConfigRequest that returned non-null data. It is null
     * until such a result arrives and is replaced by each later one.
     */
    AppConfigData appConfig;

    @Override
    public void fetchAppConfig(ModuleLifecycle.ModuleResultCallback callback) {
        AppConfigRequest request = new AppConfigRequest();
        // Asks for the response to be parsed as AppConfigData, which matches the cast
        // onTaskFinished applies when it caches this result.
        request.setResponseClass(AppConfigData.class);
        executeAsync(request, callback);
    }

    @Override
    public void fetchSignInInfo(ModuleLifecycle.ModuleResultCallback callback) {
        SignInfoRequest request = new SignInfoRequest();
        // The parsed MainSignInfo, or an error code, goes straight to the caller's callback.
        request.setResponseClass(MainSignInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void checkUpdate(String currentVersion, ModuleLifecycle.ModuleResultCallback callback) {
        VersionQueryRequest request = new VersionQueryRequest(currentVersion);
        // 10 * 1000 gives 10000, in the same unit as the 60000 used for OCR and uploads, so the
        // version check gets one sixth of their time.
        request.setTimeout(10 * 1000);
        executeAsync(request, callback);
    }

    @Override
    public Observable<UpdateInfo> checkUpdateInfo(final String currentVersion) {
        // Nothing is sent until something subscribes. The Action1 runs checkUpdate once per
        // subscription, so two subscribers cause two requests.
        return Observable.create(new Action1<Emitter<UpdateInfo>>() {
            @Override
            public void call(final Emitter<UpdateInfo> emitter) {
                checkUpdate(currentVersion, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errorCode, String msg, Object result, Object callback) {
                        if (errorCode == 0) {
                            // This line relies on the result being an UpdateInfo. The response
                            // class is not set in checkUpdate, so the result must already arrive
                            // with that type.
                            emitter.onNext((UpdateInfo) result);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(msg));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        // The callback always reports itself as not cancelled, whether or not the
                        // subscriber is still subscribed.
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void recognizeIdCard(String filePath, ModuleLifecycle.ModuleResultCallback callback) {
        IdCardOcrRequest request = new IdCardOcrRequest();
        // OCR requests get 60000, six times the version-check timeout, and carry the image only as
        // a file path.
        request.setTimeout(60000);
        request.filePath = filePath;
        executeAsync(request, callback);
    }

    @Override
    public void recognizeBankCard(String filePath, ModuleLifecycle.ModuleResultCallback callback) {
        BankCardOcrRequest request = new BankCardOcrRequest();
        request.setTimeout(60000);
        request.filePath = filePath;
        executeAsync(request, callback);
    }

    /**
     * Reads the detail and images entries from the map. A missing or null detail is sent as an
     * empty string, and missing images are sent as null. Both values are cast, so detail must be a
     * String and images a List of String paths, which is what submitFeedbackWithImages supplies.
     */
    public void submitFeedback(Map<String, Object> details, ModuleLifecycle.ModuleResultCallback callback) {
        FeedbackRequest request = new FeedbackRequest();
        request.setDetail(details.get("detail") != null ? (String) details.get("detail") : "");
        request.setImages(details.get("images") != null ? (List<String>) details.get("images") : null);
        executeAsync(request, callback);
    }

    @Override
    public void fetchPointsLoginUrl(ModuleLifecycle.ModuleResultCallback callback) {
        LoginPointsRequest request = new LoginPointsRequest();
        executeAsync(request, callback);
    }

    @Override
    public void getImageCode(String fieldName, String value, ModuleLifecycle.ModuleResultCallback callback) {
        ImageCaptchaRequest request = new ImageCaptchaRequest();
        // fieldName goes into captchaId and value goes into captchaValue.
        request.captchaId = fieldName;
        request.captchaValue = value;
        executeAsync(request, callback);
    }

    @Override
    public void submitLivenessVerify(String certiNo, String certiType, String certiName, String testPicture, ModuleLifecycle.ModuleResultCallback callback) {
        LivenessVerifyRequest request = new LivenessVerifyRequest();
        request.certiNo = certiNo;
        request.certiType = certiType;
        request.certiName = certiName;
        request.testPicture = testPicture;
        executeAsync(request, callback);
    }

    /**
     * Helper behind fetchQueryResult; the query string is passed whole to UrlRequest's
     * constructor.
     */
    public void requestQuery(String query, ModuleLifecycle.ModuleResultCallback callback) {
        UrlRequest request = new UrlRequest(query);
        executeAsync(request, callback);
    }

    @Override
    public Observable<String> fetchQueryResult(final String query) {
        return Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(final Emitter<String> emitter) {
                // On code 0 the response is cast to String and emitted once; any other code
                // becomes an Exception carrying msg.
                requestQuery(query, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errorCode, String msg, Object result, Object callback) {
                        if (errorCode == 0) {
                            emitter.onNext((String) result);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(msg));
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

    public void requestMenuEntries(ModuleLifecycle.ModuleResultCallback callback) {
        // CustomizedMenuRequest supplies observeMenuEntries, while MenuListRequest below supplies
        // observeModuleEntries.
        CustomizedMenuRequest request = new CustomizedMenuRequest();
        executeAsync(request, callback);
    }

    @Override
    public Observable<List<MenuEntry>> observeMenuEntries() {
        return Observable.create(new Action1<Emitter<List<MenuEntry>>>() {
            @Override
            public void call(final Emitter<List<MenuEntry>> emitter) {
                requestMenuEntries(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errorCode, String msg, Object result, Object callback) {
                        if (errorCode == 0) {
                            // The generic cast is unchecked at runtime, so a wrong element type
                            // would only show up when an item is read.
                            emitter.onNext((List<MenuEntry>) result);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(msg));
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

    public void requestModuleEntries(ModuleLifecycle.ModuleResultCallback callback) {
        // Source of the list that observeModuleEntries emits.
        MenuListRequest request = new MenuListRequest();
        executeAsync(request, callback);
    }

    @Override
    public Observable<List<ModuleEntry>> observeModuleEntries() {
        return Observable.create(new Action1<Emitter<List<ModuleEntry>>>() {
            @Override
            public void call(final Emitter<List<ModuleEntry>> emitter) {
                requestModuleEntries(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errorCode, String msg, Object result, Object callback) {
                        if (errorCode == 0) {
                            emitter.onNext((List<ModuleEntry>) result);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(msg));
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



    public void saveMenu(List<AllFeaturesPresenterImpl.MenuItem> menus, ModuleLifecycle.ModuleResultCallback callback) {
        // The menu list reaches SaveMenuRequest as given, through its constructor.
        SaveMenuRequest request = new SaveMenuRequest(menus);
        executeAsync(request, callback);
    }

    @Override
    public Observable<Boolean> saveMenuAsync(final List<AllFeaturesPresenterImpl.MenuItem> menus) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                saveMenu(menus, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String msg, Object result, Object callback) {
                        if(code == 0) {
                            // The response data is ignored. Success emits only true, so
                            // subscribers learn that the save worked but receive nothing else.
                            emitter.onNext(true);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(msg));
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


    @Override
    public void onTaskFinished(long seq, HttpRequestTask task, RequestResult result, ModuleLifecycle.ModuleResultCallback callback) {
        ZALog.d("zahttp", "requestID" + task + " callback = " + callback);
        // result is dereferenced without a null check, so a RequestResult must always be supplied.
        // A null data leaves the previously cached config in place instead of clearing it.
        Object data = result.getData();
        // Keep the latest app config for later use
        if(task instanceof AppConfigRequest && data != null) {
            appConfig = (AppConfigData) data;
        }
        super.onTaskFinished(seq, task, result, callback);
    }

    public void requestPushMessage(ModuleLifecycle.ModuleResultCallback callback) {
        // Helper behind requestPushMessageAsync; the request carries no parameters.
        PushMessageRequest request = new PushMessageRequest();
        executeAsync(request, callback);
    }

    @Override
    public Observable<Boolean> requestPushMessageAsync() {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                requestPushMessage(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errorCode, String msg, Object result, Object callback) {
                        // This stream never errors: any nonzero code becomes false, so subscribers
                        // must check the emitted value rather than rely on onError.
                        emitter.onNext(errorCode == 0 ? true : false);
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void uploadImages(List<String> files, ModuleLifecycle.ModuleResultCallback callback) {
        ImageUploadRequest request = new ImageUploadRequest();
        request.setTimeout(60000);
        for (String file : files) {
            request.addImagePath(file);
        }
        // The whole list is also kept as the attachment, separately from the per-file paths added above.
        request.setAttachment(files);
        // uploadImagesAsync reads the fourth onResult argument as this list of local paths.
        executeAsync(request, callback);
    }

    @Override
    public Observable<List<ImageUploadResult>> uploadImagesResolved(List<String> paths) {
        // Flattens the list from uploadImagesAsync into single items, rewrites each url in place
        // through UrlResolver.resolveUrl, and collects the items back into one list. The objects
        // are changed rather than copied. If uploadImagesAsync emits an empty list, toList emits
        // an empty list too.
        return uploadImagesAsync(paths)
                .map(new Func1<List<ImageUploadResult>, ArrayList<ImageUploadResult>>() {
                    @Override
                    public ArrayList<ImageUploadResult> call(List<ImageUploadResult> imageList) {
                        return (ArrayList<ZAWebView.ImageUploadResult>) imageList;
                    }
                })
                .flatMapIterable(new Func1<ArrayList<ImageUploadResult>, Iterable<ImageUploadResult>>() {
                    @Override
                    public Iterable<ImageUploadResult> call(ArrayList<ImageUploadResult> imageUploadResults) {
                        return imageUploadResults;
                    }
                })
                .map(new Func1<ImageUploadResult, ImageUploadResult>() {
                    @Override
                    public ImageUploadResult call(ImageUploadResult imageUploadResult) {
                        imageUploadResult.url = UrlResolver.resolveUrl(imageUploadResult.url);
                        return imageUploadResult;
                    }
                })
                .toList();
    }

    @Override
    public Observable<List<ImageUploadResult>> uploadImagesAsync(final List<String> paths) {
        // Success needs code 0 plus non-null, non-empty URL and path lists; otherwise the stream
        // errors with the server message. With 3 paths sent and 2 URLs returned, buildImageResults
        // returns null, that null is emitted, and the flatMap below turns it into an empty list.
        return Observable.create(new Action1<Emitter<List<ImageUploadResult>>>() {
            @Override
            public void call(final Emitter<List<ImageUploadResult>> emitter) {
                uploadImages(paths, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int status, String message, Object data, Object attachment) {
                        if (status == 0) {
                            // data is taken as the uploaded URLs and attachment as the local paths
                            // that uploadImages sent, matched by index.
                            List<String> imageUrls = (List<String>) data;
                            List<String> localPaths = (List<String>) attachment;
                            if (imageUrls != null && imageUrls.size() > 0 && localPaths != null && localPaths.size() > 0) {
                                emitter.onNext(buildImageResults(imageUrls, localPaths));
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST).flatMap(new Func1<List<ImageUploadResult>, Observable<ImageUploadResult>>() {
            @Override
            public Observable<ImageUploadResult> call(List<ImageUploadResult> imageUploadResults) {
                // A null list gives size 0 and an empty array, so Observable.from emits nothing
                // and toList produces an empty list instead of null.
                int size = imageUploadResults == null ? 0 : imageUploadResults.size();
                ImageUploadResult[] temp = new ImageUploadResult[size];
                if (size > 0) {
                    imageUploadResults.toArray(temp);
                }
                // Re-emitting the items one by one lets toList build a new list rather than pass
                // on the one built in the callback.
                return Observable.from(temp);
            }
        }).toList();
    }

    private List<ImageUploadResult> buildImageResults(List<String> imageUrls, List<String> localPaths) {
        // Pairs by index: for URLs [u0, u1] and paths [p0, p1] it returns two results, u0 with p0
        // and u1 with p1. It returns null for null or empty input or for lists of unequal length,
        // which keeps index i valid in both lists.
        if (imageUrls == null || imageUrls.isEmpty() || localPaths == null || localPaths.isEmpty() || imageUrls.size() != localPaths.size()) {
            return null;
        }
        int size = imageUrls == null ? 0 : imageUrls.size();
        List<ImageUploadResult> results = new ArrayList<>();
        ImageUploadResult uploadResult = null;
        for (int i = 0; i < size; i++) {
            uploadResult = new ImageUploadResult();
            uploadResult.url = imageUrls.get(i);
            uploadResult.local = localPaths.get(i);
            results.add(uploadResult);
        }
        return results;
    }

    @Override
    public void fetchRecommendProducts(int pageSize, int page, ModuleLifecycle.ModuleResultCallback callback) {
        RecommendProductRequest request = new RecommendProductRequest();
        // page and pageSize are passed as given, with no range check here; note that the argument
        // order is pageSize first, but the setters are called page first.
        request.setRequestedPage(page);
        request.setPageSize(pageSize);
        executeAsync(request, callback);
    }

    @Override
    public void fetchNotifyProducts(ModuleLifecycle.ModuleResultCallback callback) {
        // The request takes no parameters, and the result goes straight to the callback.
        NotifyProductRequest request = new NotifyProductRequest();
        executeAsync(request, callback);
    }

    @Override
    public void fetchBannerProducts(ModuleLifecycle.ModuleResultCallback callback) {
        BannerProductRequest request = new BannerProductRequest();
        // The request takes no parameters, and the result goes straight to the callback.
        executeAsync(request, callback);
    }

    @Override
    public void markMessagesRead(String messageIds, ModuleLifecycle.ModuleResultCallback callback) {
        UpdateMessagesRequest request = new UpdateMessagesRequest();
        // All ids travel as one String, set unchanged on the request.
        request.messageIds = messageIds;
        executeAsync(request, callback);
    }

    @Override
    public Observable<Boolean> markMessagesReadAsync(final String messageIds) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                markMessagesRead(messageIds, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int status, String message, Object data, Object attachment) {
                        if (status == 0) {
                            // Success emits only true; the response data is dropped.
                            emitter.onNext(true);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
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

    @Override
    public Observable<Boolean> submitFeedbackWithImages(String content, List<String> images) {
        // content goes under detail and images under images, which are the two keys submitFeedback
        // reads. The Observable is built here, but no request is sent until it is subscribed to.
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("detail", content);
        feedback.put("images", images);
        return submitFeedbackMap(feedback);
    }

    /**
     * A caller-built map must use the same keys and value types that submitFeedback casts, or the
     * cast there fails when the request is built.
     */
    public Observable<Boolean> submitFeedbackMap(final Map<String, Object> feedback) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                submitFeedback(feedback,
                        new ModuleLifecycle.ModuleResultCallback() {
                            @Override
                            public void onResult(int status, String message, Object data, Object attachment) {
                                if (status == 0) {
                                    emitter.onNext(true);
                                    emitter.onCompleted();
                                } else {
                                    emitter.onError(new Exception(message));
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

    @Override
    public void fetchMessages(int pageSize, int page, ModuleLifecycle.ModuleResultCallback callback) {
        MessagesRequest request = new MessagesRequest();
        // The paging values go through the same setters as in fetchRecommendProducts, and the
        // result goes straight to the callback.
        request.setRequestedPage(page);
        request.setPageSize(pageSize);
        executeAsync(request, callback);
    }

}
